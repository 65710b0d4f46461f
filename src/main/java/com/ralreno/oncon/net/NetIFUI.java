package com.ralreno.oncon.net;

import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.widget.InfoProgressDialog;

/**
 * Runs NetIF calls on a worker thread with a progress dialog, and hands each outcome to the
 * listener (status "1" when the call gave none). Subclasses set netIF.
 */
public class NetIFUI implements DialogInterface.OnCancelListener {
	protected NetIF netIF;
	protected Context mContext;
	private final NetInterfaceListener listener;
	private final InfoProgressDialog dialog;

	public NetIFUI(Context context, NetInterfaceListener listener) {
		mContext = context;
		this.listener = listener;
		netIF = new NetIF(context);
		dialog = new InfoProgressDialog(context, R.style.NormalProgressDialog);
		dialog.setMessage(context.getString(R.string.tip_network_loading));
		dialog.setOnCancelListener(this);
	}

	protected void showProgressDialog(final HandleInterface handleInterface) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetInterfaceStatusDataStruct result = handleInterface.run();
				if (result == null) {
					result = new NetInterfaceStatusDataStruct();
					result.setStatus("1");
				}
				if (listener != null) {
					listener.finish(result);
				}
				dialog.dismiss();
			}
		}).start();
	}

	@Override
	public void onCancel(DialogInterface d) {
		netIF.close();
	}
}
