// Stand-in for the social-sharing SDK's sign-in records (social sign-in is not rebuilt): no
// platform is ever signed in, so there is nothing to remove.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {
    public static boolean isOauthed(Context context, SHARE_MEDIA media) {
        return false;
    }

    public static void removeOauth(Context context, SHARE_MEDIA media) {
    }
}
