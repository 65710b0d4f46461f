/*
 * Dialog builder that lists the wx_share_menu entries. setShareContent must be called before the
 * dialog is created, because that is where the items and their handler are set.
 */
package com.ralreno.oncon.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.app.im.util.WeiXinShareUtil;

public class Share2WeixinDialog extends AlertDialog.Builder {
	Context mContext;
	String[] share_wx;

	public Share2WeixinDialog(Context context) {
		super(context);
		mContext=context;
		share_wx = context.getResources().getStringArray(R.array.wx_share_menu);
	}
	public void setShareContent(final String text,final String picPath,final int type){
		setItems(share_wx, new android.content.DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// The index of the tapped item is passed as the share choice, with picPath
		    	// appended directly to text.
		    	WeiXinShareUtil.wx_share_text(mContext,which, text+picPath);
		    }
		});
	}

}
