/*
 * onCreate takes the driver from the intent and looks up the same driver id in the store kept for
 * the logged-in user. It then shows either the stored copy or the passed one. When the stored copy
 * is incomplete, a worker thread asks the server, replaces the shared driver field and sends one
 * of two message codes to mUIHandler. On the UI thread, mUIHandler closes the progress dialog and,
 * on success, stores the new record and shows it again. The driver field is written by the thread
 * before its message is sent, so the handler reads the updated record.
 */
package com.ralreno.oncon.activity.chewutong;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.DriverInfo;
import com.ralreno.oncon.data.db.DriverInfoHelper;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.widget.InfoProgressDialog;
import com.ralreno.oncon.widget.TitleView;

import org.json.JSONObject;

/**
 * Shows one driver, passed in the "driver" extra. Like the car detail's driver page, a stored
 * record without licence or effect date is completed with driverInfoGet; the full record is stored
 * and read back, so the coded fields show their labels.
 */
public class DriverDetailActivity extends BaseActivity {

	/**
	 * Codes the worker thread sends to mUIHandler; the handler treats any code other than the
	 * success one as a failure.
	 */
	public static final int GET_FINISH_DRIVER_SUCCESS = 100;
	public static final int GET_FINISH_DRIVER_FAIL = 101;

	DriverInfo driver;
	DriverInfoHelper helper;
	NetInterface net;
	InfoProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		driver = (DriverInfo) getIntent().getSerializableExtra("driver");
		setContentView(R.layout.driver_detail);
		((TitleView) findViewById(R.id.title)).setTitle(driver.getDriverName());
		// Records are kept per logged-in user name, so this lookup and the later add both use that
		// user's store.
		helper = new DriverInfoHelper(AccountData.getInstance().getUsername());
		net = new NetInterface(this);
		dialog = new InfoProgressDialog(this, R.style.NormalProgressDialog);
		DriverInfo stored = helper.findByDriverId(driver.getDriverId());
		// When StringUtils.isNull holds for either field, the record counts as incomplete: the
		// passed driver is shown at once and the full record is fetched. For example, a stored
		// record that has a licence but no effect date still triggers the fetch.
		if (StringUtils.isNull(stored.getDrivingLicence()) || StringUtils.isNull(stored.getEffectDate())) {
			showDriver(driver);
			loadDriverFromRemote();
		} else {
			showDriver(stored);
		}
	}

	private void showDriver(DriverInfo d) {
		// ids and values are parallel arrays, so the view at ids[i] gets values[i]; a new field
		// has to be added to both arrays at the same index.
		int[] ids = { R.id.driver_detail_driverName, R.id.driver_detail_sex, R.id.driver_detail_phone,
				R.id.driver_detail_idCard, R.id.driver_detail_address, R.id.driver_detail_politicalStatus,
				R.id.driver_detail_education, R.id.driver_detail_drivingLicence, R.id.driver_detail_eligibilityNo,
				R.id.driver_detail_licenceOrg, R.id.driver_detail_birthday, R.id.driver_detail_employedDate,
				R.id.driver_detail_effectDate };
		String[] values = { d.getDriverName(), d.getSexStr(), d.getPhone(), d.getIdCard(), d.getAddress(),
				d.getPoliticalStatusStr(), d.getEducationStr(), d.getDrivingLicenceStr(), d.getEligibilityNo(),
				d.getLicenceOrg(), d.getBirthday(), d.getEmployedDate(), d.getEffectDate() };
		for (int i = 0; i < ids.length; i++) {
			((TextView) findViewById(ids[i])).setText(values[i]);
		}
	}

	private void loadDriverFromRemote() {
		dialog.setMessage("正在加载数据...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs off the UI thread; the corp number comes from the account and the
					// driver id from the passed driver.
					JSONObject r = net.getDriverInfo(AccountData.getInstance().getCorpNo(), driver.getDriverId());
					// Status "0" is success. A null answer, any other status, or an exception
					// (including a key missing for getString) ends in the fail message.
					if (r != null && "0".equals(r.getString("status"))) {
						// Replaces the shared field before the message is sent, so the handler
						// sees the new record. createTime is carried over from the passed driver,
						// not read from the answer.
						driver = new DriverInfo(AccountData.getInstance().getCorpNo(), r.getString("driverId"),
								r.getString("driverName"), r.getString("sex"), r.getString("phone"),
								r.getString("idCard"), r.getString("address"), r.getString("politicalStatus"),
								r.getString("education"), r.getString("drivingLicence"), r.getString("eligibilityNo"),
								r.getString("licenceOrg"), r.getString("birthday"), r.getString("employedDate"),
								r.getString("effectDate"), driver.getCreateTime());
						mUIHandler.sendEmptyMessage(GET_FINISH_DRIVER_SUCCESS);
					} else {
						mUIHandler.sendEmptyMessage(GET_FINISH_DRIVER_FAIL);
					}
				} catch (Exception e) {
					mUIHandler.sendEmptyMessage(GET_FINISH_DRIVER_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}

	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// loadDriverFromRemote shows the dialog and is the only sender, so both outcomes close
			// it.
			dialog.dismiss();
			if (msg.what == GET_FINISH_DRIVER_SUCCESS) {
				// The record is stored and then read back by id, so the screen shows what the
				// store returns rather than the parsed object.
				helper.add(driver);
				showDriver(helper.findByDriverId(driver.getDriverId()));
			} else {
				// On failure the driver shown first stays on screen.
				toastToMessage("获取司机信息失败！");
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The title's left button closes the screen.
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}
}
