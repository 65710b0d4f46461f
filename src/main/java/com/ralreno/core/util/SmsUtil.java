/*
 * Sends a text message either by opening a messaging app prefilled with number and body, or
 * directly through SmsManager; both return whether the call went through, and show a short toast
 * if it throws.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.ralreno.chewutong.R;

public class SmsUtil {
	
	public static boolean sendSMS(Context ctx,String number, String msg) {
		boolean fag = false;
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + number));
			intent.putExtra("sms_body", StringUtils.repNull(msg));
			ctx.startActivity(intent);
			fag = true;
		} catch (Exception ex) {
			try {
				// Any failure while showing the toast is swallowed, so the method still returns
				// false.
				Toast.makeText(ctx, R.string.no_right_sendsms, Toast.LENGTH_SHORT).show();
			} catch (Exception ex1) {
				
			}
		}
		return fag;
	}
	
	public static boolean sendSMSBG(Context ctx,String number, String msg) {
		boolean fag = false;
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// One sendTextMessage call with no sent or delivery intents, so true means the request
			// was handed off, not that it arrived.
			smsManager.sendTextMessage(number, null, msg, null, null);
			
			fag = true;
		} catch (Exception ex) {
			try {
				Toast.makeText(ctx, R.string.no_right_sendsms, Toast.LENGTH_SHORT).show();
			} catch (Exception ex2) {
			}
		}
		return fag;
	}

}
