/*
 * Shows the details of one group passed in through intent extras, and offers either joining it or
 * opening its chat, depending on whether local IM data already holds that group. The activity
 * registers itself as a group-manager listener in onCreate and removes itself in onDestroy. Join,
 * leave and rename events for the displayed group ID are forwarded as empty messages to UIHandler,
 * which switches the button label or refreshes the name. The icon comes from the local head-bitmap
 * cache, else from saving groupIcon locally, else from a default drawable.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

public class GroupInfoActivity extends BaseActivity implements SIXmppGroupManagerListener
{
    /**
     * Message codes posted to UIHandler by the listener callbacks; each selects one view update in
     * handleMessage.
     */
    private static final int JOIN_GROUP = 0;
    private static final int LEAVE_GROUP = 1;
    private static final int UPDATE_GROUP_NAME = 2;

    /**
     * Copied from the intent extras in initData; groupName is also overwritten by updGroupName
     * when the group is renamed.
     */
    private String groupID;
    private String groupName;
    private String groupMaster;
    private String groupType;
    private String groupLocal;
    private String groupDesc;
    private String groupIcon;
    private TextView mGroupID;
    private TextView mGroupName;
    private TextView mGroupMaster;
    private TextView mGroupType;
    private TextView mGroupLocal;
    private TextView mGroupDesc;
    private TextView mGroupJoin;
    private MsgRoundAngleImageView mIcon ;

    /**
     * Created during activity construction, so it is bound to that thread's looper; listener
     * callbacks post here so that views are only touched on that thread, whichever thread invokes
     * the listener.
     */
    private UIHandler mHandler = new UIHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        initView();
        initData();

        // Registered after initData so groupID is already set when callbacks compare against it;
        // the removal in onDestroy pairs with this registration.
        ImCore.getInstance().getGroupChatManager().addGroupManagerListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ImCore.getInstance().getGroupChatManager().removeGroupManagerListener(this);
    }

    private void initView()
    {
        mIcon=(MsgRoundAngleImageView)findViewById(R.id.group_info_icon);

        mGroupID = (TextView)findViewById(R.id.group_info_id);
        mGroupName = (TextView)findViewById(R.id.group_info_name);
        mGroupMaster = (TextView)findViewById(R.id.group_info_master_name);
        mGroupType = (TextView)findViewById(R.id.group_info_kind_name);
        mGroupLocal = (TextView)findViewById(R.id.group_info_local_name);
        mGroupDesc = (TextView)findViewById(R.id.group_info_desc_name);
        mGroupJoin = (TextView)findViewById(R.id.group_info_join_TV);
    }

    private void initData()
    {
        // Requires the starting intent to carry extras; a missing key yields a null string, which
        // the isNull fallbacks below turn into the "none" text.
        Bundle bundle = getIntent().getExtras();
        groupID = bundle.getString("groupID");
        groupName = bundle.getString("groupName");
        groupMaster = bundle.getString("groupMaster");
        groupType = bundle.getString("groupType");
        groupLocal = bundle.getString("groupLoc");
        groupDesc = bundle.getString("groupDesc");
        groupIcon=bundle.getString("groupIcon");

        mGroupID.setText(groupID);
        // Description, type and location fall back to the "none" string when empty, while ID, name
        // and master are shown as given.
        mGroupDesc.setText(StringUtils.isNull(groupDesc) ? getString(R.string.none) : groupDesc);
        mGroupName.setText(groupName);
        mGroupMaster.setText(groupMaster);
        mGroupType.setText(StringUtils.isNull(groupType) ? getString(R.string.none) : groupType);
        mGroupLocal.setText(StringUtils.isNull(groupLocal) ? getString(R.string.none) : groupLocal);

        //初始图片
        Bitmap mBitmap= HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(groupID);
        // The cached bitmap is tried first without an update check; only when it is absent is a
        // local copy made from the groupIcon value, and if that also yields null the default icon
        // is used.
        if(mBitmap==null)
        {
            mBitmap = HeadBitmapData.getInstance().saveBitmapToLocal(groupID,groupIcon);
        }
        if (mBitmap != null) {
            mIcon.setImageBitmap(mBitmap);
        } else {
            mIcon.setImageResource(R.drawable.icon);
        }


        // Membership is judged by whether ImData has info for this group ID: null means not
        // joined, so the button offers joining; otherwise it opens chat.
        if(ImData.getInstance().getGroupInfoByGroupId(groupID) == null)
        {
            mGroupJoin.setText(R.string.join_group_op);
        }
        else
        {
            mGroupJoin.setText(R.string.chat);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_title_TV_left:
                finish();
                break;
            case R.id.group_info_join_TV:
                // Re-queries ImData at click time instead of trusting the label, so the action
                // follows the current local data even if a callback has not yet updated the
                // button.
                if(ImData.getInstance().getGroupInfoByGroupId(groupID) == null)
                {
                    Intent intent = new Intent(this, JoinGroupActivity.class);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("groupID", groupID);
                    intent.putExtra("groupIcon",groupIcon);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(this, IMGroupMessageListActivity.class);
                    // The group chat screen takes the group ID under the "data" key.
                    intent.putExtra("data", groupID);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Member-level changes do not affect this screen, so they are ignored.
     */
    @Override
    public void joinMember(String groupid, String member) {

    }

    @Override
    public void joinNewGroup(SIXmppGroupInfo groupInfo) {
        // Events for other groups are ignored; only a join of the displayed group flips the button
        // to chat.
        if(groupInfo.getGroupid().equals(groupID))
        {
            mHandler.sendEmptyMessage(JOIN_GROUP);
        }
    }

    @Override
    public void leaveGroup(String groupid) {
        if(groupid.equals(groupID))
        {
            mHandler.sendEmptyMessage(LEAVE_GROUP);
        }
    }

    @Override
    public void removeMember(String groupid, String member) {

    }

    @Override
    public void updGroupName(String groupid, String groupName) {
        if(groupid.equals(groupID))
        {
            // The new name is stored before the message is posted so the handler reads the updated
            // value when it runs.
            this.groupName = groupName;
            mHandler.sendEmptyMessage(UPDATE_GROUP_NAME);
        }
    }

    /**
     * Runs on the looper thread and maps each code to a label or name change.
     */
    private class UIHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case JOIN_GROUP:
                    mGroupJoin.setText(R.string.chat);
                    break;
                case LEAVE_GROUP:
                    mGroupJoin.setText(R.string.join_group_op);
                    break;
                case UPDATE_GROUP_NAME:
                    mGroupName.setText(groupName);
                    break;
                default:
                    break;
            }
        }
    }
}
