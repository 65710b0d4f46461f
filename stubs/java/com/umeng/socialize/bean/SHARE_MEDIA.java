// Stand-in for the social-sharing SDK's platform names (social sign-in is not rebuilt).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, TENCENT
}
