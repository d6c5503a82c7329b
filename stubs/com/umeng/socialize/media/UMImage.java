// Stand-in for Umeng share's image (Umeng share is not served; see ShareAction, whose send intent carries text only).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
