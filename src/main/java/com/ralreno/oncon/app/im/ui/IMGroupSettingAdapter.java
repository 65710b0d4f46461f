/*
 * Backs the member grid of a group chat's settings screen, where each entry is a member id string
 * plus up to two marker entries, "add" and "remove". When editing is allowed, the constructor and
 * update() append these markers to the end of the caller's own list. getView draws a head picture
 * and contact name for a member, or an icon for a marker. It shows the close badge only in EDIT
 * mode, and never on a marker or the group owner. setMode only stores the mode, so the change
 * appears once the views are redrawn.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.app.im.data.MySIXmppGroupInfo;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.ArrayList;

/**
 * <p/>
 * 聊天群设置的成员
 * <p/>
 */
public class IMGroupSettingAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * The same list object the caller passed in, not a copy, so the appended markers also show up
     * in the caller's list.
     */
    private ArrayList<String> mDatas;

    public static enum Mode {
        NORMAL,
        EDIT
    }

    /**
     * Read only in getView, so a mode change shows only after the list is notified or redrawn.
     */
    private Mode mMode = Mode.NORMAL;

    private boolean canEdit;

    private MySIXmppGroupInfo mGroupInfo;

    /**
     * The markers are found with equals(), so a member whose id equals one of these strings would
     * be drawn as that button.
     */
    private final String ID_ADD = "add";
    private final String ID_REMOVE = "remove";

    private ContactController mContactController;

    public void setMode(Mode mode) {
        this.mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Editing is allowed by default, so both marker entries get appended.
     */
    public IMGroupSettingAdapter(Context context, ArrayList<String> datas, MySIXmppGroupInfo groupInfo) {
        this(context, datas, groupInfo, true);
    }

    public IMGroupSettingAdapter(Context context, ArrayList<String> datas, MySIXmppGroupInfo groupInfo, boolean canEdit) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;

        this.canEdit = canEdit;
        // A size of exactly 1 gets only "add": ["a"] becomes ["a","add"]. Any other size, 0
        // included, gets both: ["a","b"] becomes ["a","b","add","remove"].
        if (canEdit) {
            if (datas.size() == 1) {
                mDatas.add(ID_ADD);
            }
            else {
                mDatas.add(ID_ADD);
                mDatas.add(ID_REMOVE);
            }
        }

        mGroupInfo = groupInfo;
        mContactController = new ContactController(context);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or a null list gives null instead of throwing.
        return mDatas != null && position < mDatas.size() && position >= 0 ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Reuses the recycled row and its cached view references, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.app_im_groupsetting_item, null);
            holder.head = (ImageView) convertView.findViewById(R.id.groupsetting_item_ImageView_head);
            holder.close = (ImageView) convertView.findViewById(R.id.groupsetting_item_ImageView_close);
            holder.name = (TextView) convertView.findViewById(R.id.groupsetting_item_TextView_name);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        String onconid = mDatas.get(position);
        //为特殊成员加图标
        if (onconid.equals(ID_ADD)) {
            holder.head.setImageResource(R.drawable.icon_add);
            holder.name.setText("");
        }
        else if (onconid.equals(ID_REMOVE)) {
            holder.head.setImageResource(R.drawable.remove);
            holder.name.setText("");
        }
        else {
            // Falls back to the default drawable when no cached head bitmap exists; the id is also
            // used as the phone number to look up the display name.
            Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(onconid);
            if (headBitmap != null) {
                holder.head.setImageBitmap(headBitmap);
            }
            else {
                holder.head.setImageResource(R.drawable.qmen);
            }
            holder.name.setText(mContactController.findNameByMobile(onconid));
        }

        switch (mMode) {
            case NORMAL:
                holder.close.setVisibility(View.GONE);
                if (onconid.equals(ID_ADD) || onconid.equals(ID_REMOVE)) {
                    holder.head.setVisibility(View.VISIBLE);
                }
                else {
                    holder.head.setVisibility(View.VISIBLE);
                }
                break;
            case EDIT:
                holder.close.setVisibility(View.VISIBLE);
                if (onconid.equals(ID_ADD)) {
                    // INVISIBLE keeps the add cell's space in the grid while hiding it during
                    // editing.
                    holder.head.setVisibility(View.INVISIBLE);
                    holder.close.setVisibility(View.GONE);
                }
                else if (onconid.equals(ID_REMOVE)) {
                    holder.close.setVisibility(View.GONE);
                    holder.head.setVisibility(View.VISIBLE);
                }
                else if (onconid.equals(mGroupInfo.getOwner())) {
                    holder.close.setVisibility(View.GONE);
                    holder.head.setVisibility(View.VISIBLE);
                }
                else {
                    holder.head.setVisibility(View.VISIBLE);
                }
                break;
        }

        return convertView;
    }

    /**
     * Expects a list without markers, since they are appended again on every call, as in the
     * constructor.
     */
    public void update(ArrayList<String> datas) {
        mDatas = datas;
        if (canEdit) {
            if (datas.size() == 1) {
                mDatas.add(ID_ADD);
            }
            else {
                mDatas.add(ID_ADD);
                mDatas.add(ID_REMOVE);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Caches the three child views of a row in its tag.
     */
    static class ViewHolder {
        public ImageView head;
        public ImageView close;
        public TextView name;
    }

}
