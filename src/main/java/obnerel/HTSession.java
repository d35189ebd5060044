/*
 * Static fields holding one Application and one Activity for the whole process.
 */
package obnerel;

import android.app.Activity;
import android.app.Application;

public class HTSession {

    public static Application application;
    public static Activity activity;
}
