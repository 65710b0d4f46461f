/*
 * Shows the account screen: the head picture from a local file, the bound phone number, and a
 * nickname cached in NickNameHelper under that phone number. The nickname is fetched from the
 * server on a background thread when the cache has no time for it or the time is more than a day
 * old. Background work and upload callbacks post messages to UIHandler, which updates the views on
 * the main thread. The upload listener is added in onCreate and removed in onDestroy under the
 * same key.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.ImageThumbUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.listener.AccHeadPicUploadListener;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.widget.RoundAngleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreActivity extends BaseActivity implements
        AccHeadPicUploadListener {

    public static final String SYNCRESULT_KEY = "sync_result";
    /**
     * Static so the static UIHandler can reach them directly; each onCreate replaces the helper,
     * and the handler reads whichever one is current.
     */
    private static NickNameHelper mHelper;
    private static TextView nicknamev;
    private RoundAngleImageView headIv;
    private TextView telv;
    private Bitmap b;
    /**
     * Message codes that UIHandler.handleMessage switches on.
     */
    private final static int SHOW_NICKNAME = 1;
    private final static int LOAD_NICKNAME = 2;
    private final static int LOAD_HEADPIC = 3;

    private UIHandler mUIHandler = new UIHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initContentView();
        initViews();
        setValues();

        // Built after setValues, but onResume runs only after onCreate, so setNickNameValue always
        // finds the helper set.
        mHelper = new NickNameHelper(AccountData.getInstance().getUsername());

        getIntent();

        // The same key must be passed to removeListener in onDestroy, or the application keeps a
        // reference to this activity.
        MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
    }

    public void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
    }

    public void initContentView() {
        setContentView(R.layout.activity_more);
    }

    public void initViews() {
        headIv = (RoundAngleImageView) findViewById(R.id.mng_selfinfo_IV_headpic);
        nicknamev = (TextView) findViewById(R.id.nickname_v);
        telv = (TextView) findViewById(R.id.tel_v);
    }

    public void setValues() {

        // 头像
        loadHeadPic();

        // 手机号
        telv.setText(StringUtils.repNull(AccountData.getInstance().getBindphonenumber()));

    }

    /**
     * find returns an array where index 0 is the nickname and index 1 is its update time in the
     * yyyy-MM-dd HH:mm:ss pattern. With no time, the label is cleared and the server is queried.
     * With a time, the cached name is shown and refreshed once it is older than 86,400,000 ms. For
     * example, cached at 10:00 yesterday and checked at 10:01 today gives 86,460,000 ms, so it
     * refreshes. An unparseable time is logged and no query is made.
     */
    public void setNickNameValue() {
        String[] nickName = mHelper.find(StringUtils.repNull(AccountData.getInstance().getBindphonenumber()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (StringUtils.isNull(nickName[1])) {
                nicknamev.setText("");

                loadNickNameFromServer();
            } else {
                nicknamev.setText(nickName[0]);
                Date updTime = sdf.parse(nickName[1]);
                if ((System.currentTimeMillis() - updTime.getTime()) > (24 * 60 * 60 * 1000L))
                {
                    loadNickNameFromServer();
                }
            }
        } catch (ParseException e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
    }

    /**
     * LOAD_NICKNAME is posted first so the label shows the loading text while the blocking query
     * runs off the UI thread. A null result sends nothing, so the loading text stays.
     */
    private void loadNickNameFromServer()
    {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Message loadmessage = mUIHandler.obtainMessage();
                        loadmessage.what = LOAD_NICKNAME;
                        mUIHandler.sendMessage(loadmessage);
                        NetInterfaceStatusDataStruct niStatusData = new NetInterface(MyApplication.getInstance()).queryNickName(StringUtils.repNull(AccountData.getInstance().getBindphonenumber()));
                        if(niStatusData != null) {
                            Message message = mUIHandler.obtainMessage();
                            message.what = SHOW_NICKNAME;
                            message.obj = niStatusData;
                            mUIHandler.sendMessage(message);
                        }
                    }
                }
        ).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and only moves the app to the background, so this activity is not
        // finished. Other keys return false without calling super.
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppUtil.toBackground(this);
                b = true;
                break;
            default:
                b = false;
        }
        return b;
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the one-day freshness check is redone each time.
        setNickNameValue();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 发送反馈
            case  R.id.more_question: {
                Intent intent = new Intent(this, IMMessageListActivity.class);
                // The entrance extra tells the opened list which screen started it.
                intent.putExtra("entrance", this.getClass().getSimpleName());
                intent.putExtra("data", "800");
                startActivity(intent);
            }
            break;
            // 设置
            case R.id.more_setting: {

                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
            break;
        }

    }

    /**
     * The default drawable is used when the file is missing or decoding returns null. An
     * IOException is only logged and leaves the current image as it is.
     */
    private void loadHeadPic() {
        File headpic = AccountController.getLocalHeadPicFile(AccountData.getInstance().getUsername(), ".png");
        if (headpic.exists()) {
            try {
                b = ImageThumbUtil.getInstance().loadImageFromFile(headpic.getAbsolutePath());
                if (b == null) {
                    headIv.setImageResource(R.drawable.qmen);
                } else {
                    headIv.setImageBitmap(b);
                }
            } catch (IOException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        } else {
            headIv.setImageResource(R.drawable.qmen);
        }
    }

    /**
     * This callback may arrive off the main thread, so it only posts a message and the handler
     * does the view work.
     */
    @Override
    public void accHeadPicUpload() {
        mUIHandler.sendEmptyMessage(LOAD_HEADPIC);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Only LOAD_HEADPIC goes through that reference; the other cases use the static fields.
     */
    static class UIHandler extends Handler {
        WeakReference<MoreActivity> mActivity;

        UIHandler(MoreActivity act) {
            mActivity = new WeakReference<MoreActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast runs for every message. Messages without an obj give null, and casting null
            // is harmless.
            NetInterfaceStatusDataStruct niStatusData=(NetInterfaceStatusDataStruct)msg.obj;
            switch (msg.what) {
                case SHOW_NICKNAME:
                    String status=niStatusData.getStatus();
                    // Status "0" takes the success path: the name is shown and written back to the
                    // cache. Any other status shows the cached name instead, with a toast if that
                    // is empty too.
                    if("0".equalsIgnoreCase(status)){
                        String nickname=(String) niStatusData.getObj();
                        nicknamev.setText(nickname);
                        mHelper.add(StringUtils.repNull(AccountData.getInstance().getBindphonenumber()),nickname);
                    }else{
                        String[] cached = mHelper.find(StringUtils.repNull(AccountData.getInstance().getBindphonenumber()));
                        nicknamev.setText(StringUtils.repNull(cached[0]));
                        if (TextUtils.isEmpty(nicknamev.getText())){
                            Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getResources().getString(R.string.loding_nickname_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case LOAD_HEADPIC:
                    MoreActivity theActivity = mActivity.get();
                    if (theActivity != null) {
                        theActivity.loadHeadPic();
                    }
                    break;
                case LOAD_NICKNAME:
                    // This is the last case, so the missing break changes nothing.
                    nicknamev.setText(MyApplication.getInstance().getResources().getString(R.string.loding_nickname));


            }
        }
    }
}
