/*
 * PopupWindow subclass that adds no members of its own.
 */
package obnerel.union.helper;

import android.widget.PopupWindow;

public class BPopWindow extends PopupWindow {
}
