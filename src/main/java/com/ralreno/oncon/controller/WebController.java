/*
 * Opens a URL either in the in-app WebViewActivity or through any ACTION_VIEW handler. Before
 * opening, ${mobileno} and ${corpno} are replaced with the account's bound phone number and corp
 * number.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONException;

public class WebController extends BaseController {
	/**
	 * Markers that loadUrl searches for in the URL. The first one found picks the branch.
	 */
	public static final String PARAM_1 = "d1ea3d6dce37eaf0=";
	public static final String PARAM_2 = "ukoow300hgoe5umc=";
	public static final String PARAM_3 = "yixin=1";
	
	public WebController(Context mContext) {
		super(mContext);
	}

	@Override
	public void initDatabase() {
	}

	@Override
	public void onDestroy() {
	}	
	
	public void loadUrl(String url,String title, boolean loadNative) throws JSONException{
		// A null or empty url does nothing.
		if(!TextUtils.isEmpty(url)){
			
			// Branch order matters: a URL containing PARAM_1 or PARAM_2 never reaches the
			// loadNative check.
			if(url.indexOf(PARAM_1) >= 0){
				StringBuffer buffer = new StringBuffer();
				buffer.append(url.substring(0, url.indexOf(PARAM_1)));
				buffer.append("param=");
				url.substring(url.indexOf(PARAM_1) + PARAM_1.length());
			}else if(url.indexOf(PARAM_2) >= 0){
				StringBuffer buffer = new StringBuffer();
				buffer.append(url.substring(0, url.indexOf(PARAM_2)));
				buffer.append("param=");
			}else if(url.indexOf(PARAM_3) >= 0 ||loadNative){
				Intent intent = new Intent(mContext,WebViewActivity.class);
				intent.putExtra("url", url.replace("${mobileno}",StringUtils.repNull(AccountData.getInstance().getBindphonenumber())).replace("${corpno}", StringUtils.repNull(AccountData.getInstance().getCorpNo())));
				intent.putExtra("title", title);
				mContext.startActivity(intent);
			}else{
				// If no handler exists, startActivity throws ActivityNotFoundException to the
				// caller.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url.replace("${mobileno}",StringUtils.repNull(AccountData.getInstance().getBindphonenumber())).replace("${corpno}", StringUtils.repNull(AccountData.getInstance().getCorpNo())));
				intent.setData(content_url);
				mContext.startActivity(intent);
			}
		}
	}
}
