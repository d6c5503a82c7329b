/*
 * Builds a VIEW intent carrying the APK MIME type, which opens the package installer; NEW_TASK
 * allows starting it from a non-activity context.
 */
package com.zenlarel.app.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OpenIntent {

    /**
     * 打开安装包的 intent
     */
    public static Intent getApkFileIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;
    }
}
