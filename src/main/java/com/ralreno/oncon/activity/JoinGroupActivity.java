/*
 * A form for requesting to join a group: it shows the group name, ID and cached icon from the
 * intent extras, and the right title button submits. onSubmit shows a non-cancelable progress
 * dialog, then runs the join request on a background thread with the account's bound phone number
 * and the typed reason. The result code comes back to UIHandler, which dismisses the dialog, shows
 * a toast unless the request was refused, and closes the screen.
 */
package com.ralreno.oncon.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.InfoToast;

public class JoinGroupActivity extends BaseActivity
{

    private ImageView icon;
    private TextView groupName;
    private EditText joinReason;
    private TextView groupIDTV;
    private String groupID;
    private ProgressDialog progressDialog;

    private UIHandler mHandler;

    /**
     * Result codes returned by group_join and compared in toastInfo and UIHandler.
     */
    private final int RESIG_SUCC = 0;
    private final int RESIG_FAIL = 1;
    private final int RESIG_RESUB = 2;
    private final int RESIG_REFUSE = 3;

    /**
     * The only message code UIHandler reacts to; arg1 carries the join result.
     */
    private static final int MSG_SUBMITED = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_form);
        initView();
        initData();
    }

    private void initView()
    {
        joinReason = (EditText)findViewById(R.id.join_group_msg);
        icon = (ImageView)findViewById(R.id.join_group_icon);
        groupName = (TextView)findViewById(R.id.join_group_name);
        groupIDTV = (TextView)findViewById(R.id.join_group_groudID);
    }

    private void initData()
    {
        // Created on the main thread before any submit can happen, so the worker thread in
        // onSubmit always has a handler to post to.
        mHandler = new UIHandler();
        Bundle bundle = getIntent().getExtras();
        groupName.setText(bundle.getString("groupName"));
        groupID = bundle.getString("groupID");
        groupIDTV.setText(groupID);

        // Only the cached bitmap is used here, with no download fallback; a cache miss shows the
        // default icon.
        Bitmap mBitmap= HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(groupID);
        if (mBitmap != null)
        {
            icon.setImageBitmap(mBitmap);
        }
        else
        {
            icon.setImageResource(R.drawable.icon);
        }
    }

    private void onSubmit()
    {
        // The final false makes the dialog non-cancelable, so the user cannot dismiss it while the
        // request runs; only UIHandler dismisses it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.submiting), false, false);
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                SIXmppGroupJoinInfo mInfo = new SIXmppGroupJoinInfo();
                mInfo.groupId = groupID;
                mInfo.joiner = AccountData.getInstance().getBindphonenumber();
                mInfo.joinReason = joinReason.getText().toString();
                // group_join runs on this worker thread, and its integer result travels back to
                // the UI thread in arg1.
                int resig = mInfo.group_join();
                Message msg = new Message();
                msg.what = MSG_SUBMITED;
                msg.arg1 = resig;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void toastInfo(int resultSig)
    {
        String reTips = "";
        // A resubmission is reported with the same success tip as a fresh success, and RESIG_FAIL
        // gets the failure tip.
        switch (resultSig)
        {
            case RESIG_SUCC:
            case RESIG_RESUB:
                reTips = getString(R.string.join_group_tips_succ);
                break;
            case RESIG_FAIL:
                reTips = getString(R.string.join_group_tips_fail);
                break;
            default:
                break;
        }
        InfoToast.makeText(getApplicationContext(), reTips, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0).show();
    }
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.common_title_TV_left:
                finish();
                break;
            case R.id.common_title_TV_right:
                onSubmit();
                break;
            default:
                break;
        }
    }

    class UIHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Whatever the result, the dialog is dismissed and the activity finishes; a refusal
            // just skips the toast.
            if (msg.what == MSG_SUBMITED)
            {
                progressDialog.dismiss();
                int resig = msg.arg1;
                if(resig != RESIG_REFUSE)
                {
                    toastInfo(resig);
                }
                finish();
            }
        }
    }
}
