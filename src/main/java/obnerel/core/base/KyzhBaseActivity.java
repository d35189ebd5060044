/*
 * Base for SDK screens that keeps KyzhSdk.activitys in step with their lifetime: each screen adds
 * itself on create and removes itself before the superclass destroy runs.
 */
package obnerel.core.base;

import android.app.Activity;
import android.os.Bundle;

import obnerel.core.init.KyzhSdk;

/**
 * Describe: SDK 页面的基类,存活期间记在 KyzhSdk.activitys 中
 */
public class KyzhBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KyzhSdk.activitys.add(this);
    }

    @Override
    protected void onDestroy() {
        KyzhSdk.activitys.remove(this);
        super.onDestroy();
    }
}
