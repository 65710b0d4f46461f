/*
 * Runs public-account subscription and geo-setting requests through NetIFUI's showProgressDialog,
 * each wrapped in a HandleInterface whose run calls the matching NetIF_PublicAccount method and
 * returns its status struct.
 */
package com.ralreno.oncon.net;

import android.content.Context;
import android.content.DialogInterface;

public class NetIFUI_PublicAccount extends NetIFUI implements
		DialogInterface.OnCancelListener {

	public NetIFUI_PublicAccount(Context context, NetInterfaceListener listner) {
		super(context, listner);
		// Replaces the inherited netIF so the casts in the run methods hold.
		netIF = new NetIF_PublicAccount(context);
	}

	public void public_account_subscrible(final String op, final String pubaccountid) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return ((NetIF_PublicAccount) netIF).public_account_subscrible(op, pubaccountid);
			}
		});
	}
	
	
	public void public_account_geo_set(final String pubaccountid, final String open_type) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return ((NetIF_PublicAccount) netIF).public_account_geo_set(pubaccountid, open_type);
			}
		});
	}
}
