/*
 * Adds FLAG_TRANSLUCENT_STATUS to the activity's window, so layout content is drawn beneath the
 * status bar.
 */
package com.zenlarel.app.utils;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
