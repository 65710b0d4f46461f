/*
 * Stand-in for WeChat's open SDK (the share API), an outside service that is not rebuilt here.
 * WeChat counts as installed when the package manager knows its package; its supported API level is
 * the one its package's meta-data names (0 without WeChat). A sent request opens WeChat's entry
 * screen with the scene and the text as extras; without WeChat nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				return info() != null;
			}

			public int getWXAppSupportAPI() {
				ApplicationInfo info = info();
				return info == null || info.metaData == null ? 0
						: info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION");
			}

			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				Intent intent = new Intent().setComponent(new ComponentName(WECHAT, WECHAT + ".plugin.base.stub.WXEntryActivity"))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("scene", send.scene)
						.putExtra("text", ((WXTextObject) send.message.mediaObject).text);
				context.startActivity(intent);
				return true;
			}

			private ApplicationInfo info() {
				try {
					return context.getPackageManager().getApplicationInfo(WECHAT, PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}
		};
	}
}
