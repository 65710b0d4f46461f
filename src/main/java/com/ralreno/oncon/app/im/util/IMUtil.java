/*
 * Static helpers for the IM screens. They map file extensions to icon drawables, check network
 * state and normalise phone numbers against the account's national number. They also format
 * timestamps, and turn "|||"-separated key=value payloads (news cards, chatroom membership
 * changes, group notices) into display text. The rest measure audio length, build the login
 * resource string, sort messages and resolve content URIs to file paths. The shared state is the
 * static imagemap, filled once when the class loads, and the AccountData singleton, which supplies
 * the national number and bound phone number. getMessageBrief is the main entry point and hands
 * special content types to toNews, parseChatroomMngMsg and parseGroupSysNoti.
 */
package com.ralreno.oncon.app.im.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ringdroid.soundfile.CheapAMR;
import com.ralreno.chewutong.R;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.FileCore;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMMessageFormat;
import com.ralreno.oncon.app.im.ui.news.ExtraNews;
import com.ralreno.oncon.app.im.ui.news.NewsBean;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.AccountData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMUtil {

    /**
     * These two constants are also keys in imagemap: "." picks the folder icon and "" picks the
     * unknown-file icon, which getImageId returns for any key it does not find.
     */
    public static final String sFolder = ".";
    public static final String sEmpty = "";

    /**
     * Keys are lowercase extensions without the dot, and lookups are exact and case-sensitive, so
     * "JPG" or ".jpg" falls through to the unknown-file icon.
     */
    private static Map<String, Integer> imagemap = new HashMap<String, Integer>();
    static {
        imagemap.put(sFolder, R.drawable.file_folder);
        imagemap.put(sEmpty, R.drawable.file_unknown);
        // 文档
        imagemap.put("doc", R.drawable.file_doc);
        imagemap.put("docx", R.drawable.file_doc);
        imagemap.put("ppt", R.drawable.file_ppt);
        imagemap.put("pptx", R.drawable.file_ppt);
        imagemap.put("pdf", R.drawable.file_pdf);
        // rar压缩
        imagemap.put("rar", R.drawable.file_rar);
        imagemap.put("zip", R.drawable.file_rar);
        // txt
        imagemap.put("txt", R.drawable.file_txt);
        // excel
        imagemap.put("xls", R.drawable.file_xls);
        imagemap.put("xlsx", R.drawable.file_xls);
        // 图片
        imagemap.put("jpg", R.drawable.file_img);
        imagemap.put("jpeg", R.drawable.file_img);
        imagemap.put("gif", R.drawable.file_img);
        imagemap.put("png", R.drawable.file_img);
        imagemap.put("bmp", R.drawable.file_img);
        imagemap.put("webp", R.drawable.file_img);
        // 音视频
        imagemap.put("3gp", R.drawable.file_music);
        imagemap.put("mp4", R.drawable.file_music);
        imagemap.put("m4a", R.drawable.file_music);
        imagemap.put("aac", R.drawable.file_music);
        imagemap.put("ts", R.drawable.file_music);
        imagemap.put("flac", R.drawable.file_music);
        // 音视频
        imagemap.put("mp3", R.drawable.file_music);
        imagemap.put("mid", R.drawable.file_music);
        imagemap.put("xmf", R.drawable.file_music);
        imagemap.put("mxmf", R.drawable.file_music);
        imagemap.put("rtttl", R.drawable.file_music);
        imagemap.put("rtx", R.drawable.file_music);
        imagemap.put("ota", R.drawable.file_music);
        imagemap.put("ogg", R.drawable.file_music);
        imagemap.put("mkv", R.drawable.file_music);
        imagemap.put("wav", R.drawable.file_music);
        imagemap.put("wma", R.drawable.file_music);
        imagemap.put("amr", R.drawable.file_music);
        imagemap.put("ogg", R.drawable.file_music);
        imagemap.put("pcm", R.drawable.file_music);
        imagemap.put("webm", R.drawable.file_music);
    }

    /**
     * 判断WIFI网络是否可用
     */
    public static boolean isOpenWIFI(Context context) {
        // Only the CONNECTED state counts, so CONNECTING, DISCONNECTED or a missing Wi-Fi
        // NetworkInfo all leave this false.
        boolean success = false;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            NetworkInfo ni = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (ni != null) {
                NetworkInfo.State state = ni.getState();

                if (NetworkInfo.State.CONNECTED == state) {
                    success = true;
                }
            }
        }

        return success;
    }

    /***
     * 检测是否有可用的网络连接
     * 
     * @return true 有可用的网络连接 false 无可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context returns false. getActiveNetworkInfo returns null when there is no default
        // network, which also gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 国内去掉国家码
     */
    public static String removeCCode(String str) {
        // Prefixes are stripped only when the account itself is "+86" or "0086". For example,
        // "008613800000000" becomes "13800000000". Accounts with any other national number get the
        // input back unchanged.
        if ("+86".equals(AccountData.getInstance().getNationalNumber())
                || "0086".equals(AccountData.getInstance().getNationalNumber())) {
            if (str.startsWith("0086")) {
                str = str.substring("0086".length(), str.length());
            } else if (str.startsWith("+86")) {
                str = str.substring("+86".length(), str.length());
            }
        }
        return str;
    }

    /**
     * 去掉空格，本地电话补充+86国家码
     */
    public static String getInfosJid(String mobile) {
        // Spaces are removed from m, but the prefix tests below run on the original mobile string.
        // When the account is "0086", nothing is ever prefixed. With any other account, "138 0000
        // 0000" becomes "+8613800000000".
        String m = mobile.replaceAll(" ", "");
        if ("0086".equals(AccountData.getInstance().getNationalNumber())
                || mobile.startsWith("00") || mobile.startsWith("+") || mobile.startsWith("+86") || mobile.startsWith("0086")) {
            // 国际电话或国内电话
        } else {
            // 本地电话
            m = "+86" + m;
        }
        return m;
    }

    /**
     * 生成创建聊天用的JID：去掉国内国家码，本地电话加上当前国家码
     */
    public static String getCreateChatJID(String mOnconId) {
        // "+8613800000000" and "008613800000000" both become "13800000000". Any other number is
        // prefixed with the account's national number unless that number is "0086". With a "+1"
        // account, "5551234" becomes "+15551234"; with a "+86" account, a bare "138..." becomes
        // "+86138...".
        String toWho = mOnconId.replaceAll(" ", "");
        if (toWho.startsWith("+86")) {// 国内电话
            toWho = toWho.substring("+86".length(), toWho.length());
        } else if (toWho.startsWith("0086")) {// 国内电话
            toWho = toWho.substring("0086".length(), toWho.length());
        } else {
            if (!"0086".equals(AccountData.getInstance().getNationalNumber())) {// 本地电话
                toWho = (AccountData.getInstance().getNationalNumber() + toWho);
            }
        }
        return toWho;
    }

    public static String getStringByTime(long time) {
        String s = "";
        try {
            // A new formatter is built on each call and uses the default locale and time zone. Any
            // exception is logged and yields "".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date(time);
            s = dateFormat.format(date);
            if (s == null)
                s = "";
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
            s = "";
        }
        return s;
    }

    public static String getArtStringByTime(long time) {
        String text = "";
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        Calendar currentDate = Calendar.getInstance();
        // The format is chosen by comparing the year, month and day fields with now. The same day
        // gives "HH:mm", another day in the same year gives "MM/dd", and any other year gives
        // "yyyy/MM/dd".
        if (date.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) && date.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
                && date.get(Calendar.DATE) == currentDate.get(Calendar.DATE)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            text = dateFormat.format(date.getTime());
        } else if (date.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
            text = dateFormat.format(date.getTime());
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            text = dateFormat.format(date.getTime());
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * 获取图片名称
     */
    public static String getNewsPicName(String url) {
        // Returns whatever follows the last '/'. With no slash, lastIndexOf is -1, so the whole
        // string comes back; a trailing slash gives "".
        int index = url.lastIndexOf("/");
        String name = url.substring(index + 1);
        return name;
    }

    /**
     * 获取Key
     */
    public static String getKey(String s) {
        // The split is at the first '=', so "url=a?b=c" has key "url" and value "a?b=c". A string
        // without '=' gives null for both getKey and getValue.
        int index = s.indexOf("=");
        return index == -1 ? null : s.substring(0, index);
    }

    /**
     * 获取value
     */
    public static String getValue(String s) {
        int index = s.indexOf("=");
        return index == -1 ? null : s.substring(index + 1);
    }

    public static NewsBean toNews(String news) {
        // Segments are separated by "|||" and keys match case-insensitively. A segment without '='
        // has a null key, which matches nothing, so it is skipped along with unknown keys. A key
        // that appears again overwrites the earlier value.
        String[] item = news.split("\\|\\|\\|");
        NewsBean bean = new NewsBean();
        List<ExtraNews> list = new ArrayList<ExtraNews>();
        for (String str : item) {
            if ("type".equalsIgnoreCase(IMUtil.getKey(str))) {
                bean.setType(IMUtil.getValue(str));
            } else if ("id".equalsIgnoreCase(IMUtil.getKey(str))) {
                bean.setId(IMUtil.getValue(str));
            } else if ("name".equalsIgnoreCase(IMUtil.getKey(str))) {
                bean.setName(IMUtil.getValue(str));
            } else if ("title".equalsIgnoreCase(IMUtil.getKey(str))) {
                bean.title = IMUtil.getValue(str);
            } else if ("brief".equalsIgnoreCase(IMUtil.getKey(str))) {
                bean.setBriefBig(IMUtil.getValue(str));
            } else if ("image".equalsIgnoreCase(IMUtil.getKey(str))) {
                bean.setImageUrlBig(IMUtil.getValue(str));
            } else if ("url".equalsIgnoreCase(IMUtil.getKey(str))) {
                bean.setWholeUrlBig(IMUtil.getValue(str));
            } else if ("count".equalsIgnoreCase(IMUtil.getKey(str))) {
                bean.setExtraCount(IMUtil.getValue(str));
            } else if ("newslist".equalsIgnoreCase(IMUtil.getKey(str))) {
                // The newslist value is split on "**" into items, each shaped "url#brief#image",
                // with missing parts set to "". For example, "u1#b1#i1**u2#b2" gives two
                // ExtraNews, the second with image "". A repeated newslist segment appends to the
                // same list.
                String[] littleItem = IMUtil.getValue(str).split("\\*\\*");
                for (String s : littleItem) {
                    ExtraNews en = new ExtraNews();
                    String[] one = s.split("#");
                    en.setExtraUrl(one.length > 0 ? one[0] : "");
                    en.setExtraBrief(one.length > 1 ? one[1] : "");
                    en.setExtraImageUrl((one.length > 2 ? one[2] : ""));
                    list.add(en);
                }
                bean.setExtraList(list);
            }
        }
        return bean;
    }

    /**
     * 生成对讲聊天室号
     */
    public static String genIntercomConfNo(String no, String noType) {
        // For one-to-one chats the two numbers are joined with "&", smaller string first, so both
        // ends build the same room number. For example, own "139" and peer "138" gives "138&139",
        // and own "138" and peer "139" gives "138&139" as well. Group numbers are returned
        // unchanged.
        if (!SIXmppThreadInfo.Type.GROUP.toString().equals(noType)) {
            if (AccountData.getInstance().getBindphonenumber().compareTo(no) >= 0) {
                no += "&" + AccountData.getInstance().getBindphonenumber();
            } else {
                no = AccountData.getInstance().getBindphonenumber() + "&" + no;
            }
        }
        return no;
    }

    /**
     * 获取消息摘要
     */
    public static String getMessageBrief(SIXmppMessage msg, ContactController contactController, boolean isGroup) {
        String msgBrief = "";

        // Text messages show their own content; most media types show a bracketed localized label,
        // and any type not listed shows UNKNOWN_MSG.
        switch (msg.getContentType()) {
        case TYPE_TEXT:
            msgBrief = msg.getTextContent();
            break;
        case TYPE_IMAGE:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.image) + "]";
            break;
        case TYPE_AUDIO:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.record) + "]";
            break;
        case TYPE_NEWS:
            NewsBean news = IMUtil.toNews(msg.getTextContent());
            // A news card that has extra items is summarised by its big brief; a single card is
            // summarised by its title.
            if (news.getExtraList() != null && news.getExtraList().size() != 0) {
                msgBrief = StringUtils.repNull(news.getBriefBig());
            } else {
                msgBrief = StringUtils.repNull(news.title);
            }

            break;
        case TYPE_LOC:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.loc) + "]";
            break;
        case TYPE_DYN_EXP:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.dyn_exp) + "]";
            break;
        case TYPE_TALK_PIC:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.talk_pic) + "]";
            break;
        case TYPE_SNAP_PIC:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.snap_pic) + "]";
            break;
        case TYPE_INTERCOM:
            // A received intercom message names the sender by looking up the from-number in
            // contacts; one this user sent shows the fixed init text.
            if (msg.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                msgBrief = contactController.findNameByMobile(msg.getFrom()) + IMMessageFormat.INTERCOM_MSG;
            } else {
                msgBrief = MyApplication.getInstance().getString(R.string.im_intercom_init_msg);
            }
            break;
        case TYPE_APP_MSG:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.app_msg) + "]";
            break;
        case TYPE_FILE:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.file_msg) + "]";
            break;
        case TYPE_SYSTEM:
            // 处理群消息
            if ("900".equals(msg.getFrom()) && msg.getTextContent() != null && msg.getTextContent().startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
                String str = parseChatroomMngMsg(msg, contactController);
                msgBrief = str;
            } else if (msg.getTextContent() == null) {
                msgBrief = "";
            } else {
                msgBrief = msg.getTextContent();
            }
            break;

        case TYPE_GROUP_SYS_NOTI:
            msgBrief = parseGroupSysNoti(msg);
            break;
        case TYPE_MUSIC:
            msgBrief = "[" + MyApplication.getInstance().getString(R.string.im_music) + "]";
            break;
        default:
            msgBrief = IMMessageFormat.UNKNOWN_MSG;
            break;
        }

        String namePrefix = "";
        // The "name:" prefix is added only to received group messages that are neither system nor
        // intercom messages. Those two types already carry names in their brief.
        if (isGroup && msg.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE && msg.getContentType() != SIXmppMessage.ContentType.TYPE_SYSTEM
                && msg.getContentType() != SIXmppMessage.ContentType.TYPE_INTERCOM) {
            // 群聊，接收的消息，非系统消息，非对讲，需要加姓名
            // 先给出姓名，然后用冒号隔开
            namePrefix = contactController.findNameByMobile(msg.getFrom()) + ":";
        }
        return namePrefix + msgBrief.trim();
    }

    /**
     * 获取文件类型对应的图标
     */
    public static int getImageId(String s) {
        // The caller passes a bare extension such as "pdf", or sFolder for directories. Anything
        // unmapped gets the sEmpty icon.
        if (imagemap == null) {
            return 0;
        } else if (imagemap.containsKey(s)) {
            return imagemap.get(s);
        } else {
            return imagemap.get(sEmpty);
        }
    }

    /**
     * 系统消息摘要显示
     */
    public static String parseChatroomMngMsg(SIXmppMessage msg, ContactController contactController) {
        String msgStr = "";

        String roomJID = "";
        String userJID = "";
        String memberJID = "";
        String opt = "";

        // Element 0 is the marker header and is skipped. Each later element must split on '=' into
        // exactly two parts, so values that contain '=' or are empty are dropped. Unknown keys and
        // timestamp are ignored.
        String[] elements = msg.getTextContent().split("\\|\\|\\|");
        if (elements != null && elements.length > 1) {
            for (int i = 1; i < elements.length; i++) {
                String element = elements[i];
                String[] params = element.split("=");
                if (params != null && params.length == 2) {
                    if (params[0].equals("roomJID")) {
                        roomJID = params[1];
                    } else if (params[0].equals("userJID")) {
                        userJID = params[1];
                    } else if (params[0].equals("memberJID")) {
                        memberJID = params[1];
                    } else if (params[0].equals("opt")) {
                        opt = params[1];
                    } else if (params[0].equals("timestamp")) {
                    } else {
                    }
                }
            }
        }

        try {
            // Several members are joined by "&&". Splitting an empty memberJID still gives one
            // empty element, so the length checks below always pass.
            String[] members = memberJID.split("&&");
            StringBuffer inviteMember = new StringBuffer();
            // 处理邀请
            if (opt.equals("invite") && members != null && members.length > 0) {
                for (int i = 0; i < members.length; i++) {
                    if (i > 0) {
                        inviteMember.append(",");
                    }
                    if (members[i].equals(AccountData.getInstance().getBindphonenumber())) {
                        inviteMember.append(MyApplication.getInstance().getString(R.string.you));
                    } else {
                        inviteMember.append(contactController.findNameByMobile(members[i]));
                    }
                }

                if (userJID.equals(AccountData.getInstance().getBindphonenumber())) {
                    msgStr = MyApplication.getInstance().getString(R.string.invite_group_msg, MyApplication.getInstance().getString(R.string.you), inviteMember);
                } else {
                    msgStr = MyApplication.getInstance().getString(R.string.invite_group_msg, contactController.findNameByMobile(userJID), inviteMember);
                }
            } else if (opt.equals("kick") && members != null && members.length > 0) { // 处理退出|踢出群
                // kickMe records whether this user is among the removed members, which picks one
                // of the self-leave, kicked-by-other or plain kick texts below.
                boolean kickMe = false;
                for (int i = 0; i < members.length; i++) {
                    if (i > 0) {
                        inviteMember.append(",");
                    }
                    if (members[i].equals(AccountData.getInstance().getBindphonenumber())) {
                        inviteMember.append(MyApplication.getInstance().getString(R.string.you));
                        kickMe = true;
                    } else {
                        inviteMember.append(contactController.findNameByMobile(members[i]));

                    }
                }

                if (userJID.equals(AccountData.getInstance().getBindphonenumber())) {
                    if (kickMe) {
                        // The group name falls back to the literal default when ImData has no
                        // record for roomJID, for example after the group is already gone locally.
                        String groupname = "群聊";
                        SIXmppGroupInfo groupInfo = ImData.getInstance().getGroupInfoByGroupId(roomJID);
                        if (groupInfo != null) {
                            groupname = groupInfo.getName();
                        }
                        msgStr = "您退出了群 " + groupname;
                    } else {
                        msgStr = MyApplication.getInstance().getString(R.string.kick_group_msg2, MyApplication.getInstance().getString(R.string.you), inviteMember);
                    }
                } else {
                    if (kickMe) {
                        String groupname = "群聊";
                        SIXmppGroupInfo groupInfo = ImData.getInstance().getGroupInfoByGroupId(roomJID);
                        if (groupInfo != null) {
                            groupname = groupInfo.getName();
                        }
                        msgStr = MyApplication.getInstance().getString(R.string.kick_group_msg3, inviteMember, contactController.findNameByMobile(userJID),
                                groupname);
                    } else {
                        // When the actor's JID equals the whole memberJID, the actor removed only
                        // themselves, so the destroy_group_msg text is used with the member list.
                        if (userJID.equals(memberJID)) {
                            msgStr = MyApplication.getInstance().getString(R.string.destroy_group_msg, inviteMember);
                        } else {
                            msgStr = MyApplication.getInstance().getString(R.string.kick_group_msg, inviteMember, contactController.findNameByMobile(userJID));
                        }
                    }
                }
            } else if (opt.equalsIgnoreCase("agree") && members != null && members.length > 0) { // 处理加入群
                for (int i = 0; i < members.length; i++) {
                    if (i > 0) {
                        inviteMember.append(",");
                    }
                    if (members[i].equals(AccountData.getInstance().getBindphonenumber())) {
                        inviteMember.append(MyApplication.getInstance().getString(R.string.you));
                    } else {
                        inviteMember.append(contactController.findNameByMobile(members[i]));
                    }
                }
                msgStr = MyApplication.getInstance().getString(R.string.join_group_msg2, inviteMember);
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }

        return msgStr;
    }

    /**
     * 判断自己是否被踢出群
     */
    public static boolean isKickMe(SIXmppMessage msg) {
        boolean isKickMe = false;

        String memberJID = "";
        String opt = "";
        // Parsing mirrors parseChatroomMngMsg but keeps only memberJID and opt. The result is true
        // only for a "kick" whose member list contains the bound phone number; "invite" and any
        // other opt leave it false.
        String[] elements = msg.getTextContent().split("\\|\\|\\|");
        if (elements != null && elements.length > 1) {
            for (int i = 1; i < elements.length; i++) {
                String element = elements[i];
                String[] params = element.split("=");
                if (params != null && params.length == 2 && !params[0].equals("roomJID") && !params[0].equals("userJID")) {
                    if (params[0].equals("memberJID")) {
                        memberJID = params[1];
                    } else if (params[0].equals("opt")) {
                        opt = params[1];
                    } else if (params[0].equals("timestamp")) {
                    } else {
                    }
                }
            }
        }

        try {
            String[] members = memberJID.split("&&");
            // 处理邀请
            if (opt.equals("invite") && members != null && members.length > 0) {
            } else if (opt.equals("kick") && members != null && members.length > 0) { // 处理退出|踢出群
                for (int i = 0; i < members.length; i++) {
                    if (members[i].equals(AccountData.getInstance().getBindphonenumber())) {
                        isKickMe = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return isKickMe;
    }

    /**
     * Duration in whole seconds, chosen by file extension; missing files and extensions other than
     * .amr and .caf return 0.
     */
    public static int getAudioSeconds(String audioPath) {
        int seconds = 0;
        try {
            if (!TextUtils.isEmpty(audioPath) && FileCore.isExists(audioPath)) {
                File file = new File(audioPath);
                if (file.exists()) {
                    if (audioPath.endsWith(".amr")) {
                        CheapAMR amr;
                        try {
                            amr = new CheapAMR();
                            amr.ReadFile(file);
                            // The AMR frame count is divided by 200 with integer truncation, so
                            // 1000 frames gives 5. Read errors are logged and leave 0.
                            seconds = amr.getNumFrames() / 200;
                        } catch (FileNotFoundException e) {
                            Log.e("com.ralreno.chewutong", e.getMessage(), e);
                        } catch (IOException e) {
                            Log.e("com.ralreno.chewutong", e.getMessage(), e);
                        }
                    } else if (audioPath.endsWith(".caf")) {
                        // The CAF estimate comes from file size alone: a 19068-byte file gives
                        // (19068 - 68) / 1900 = 10. Integer division truncates toward zero, so
                        // files of up to 1967 bytes give 0.
                        seconds = (int) ((file.length() - 68) / 1900);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return seconds;
    }

    /**
     * 解析群系统消息
     */
    public static String parseGroupSysNoti(SIXmppMessage msg) {
        String msgStr = "";

        String groupName = "";
        String joinerName = "";
        String subtype = "";
        String adminName = "";

        // Parsed like the chatroom messages: the header is skipped and only exact key=value pairs
        // are kept. Subtype "1" is a join notice, "2" an approved request and "3" a refused
        // request; any other subtype gives "".
        String[] elements = msg.getTextContent().split("\\|\\|\\|");
        if (elements != null && elements.length > 1) {
            for (int i = 1; i < elements.length; i++) {
                String element = elements[i];
                String[] params = element.split("=");
                if (params != null && params.length == 2) {
                    if (params[0].equals("groupName")) {
                        groupName = params[1];
                    } else if (params[0].equals("joinerName")) {
                        joinerName = params[1];
                    } else if (params[0].equals("subtype")) {
                        subtype = params[1];
                    } else if (params[0].equals("adminName")) {
                        adminName = params[1];
                    }
                }
            }
        }

        try {
            if ("1".equals(subtype)) {
                msgStr = MyApplication.getInstance().getString(R.string.join_group_msg, joinerName, groupName);
            } else if ("2".equals(subtype)) {
                msgStr = MyApplication.getInstance().getString(R.string.audit_ok_msg, adminName);
            } else if ("3".equals(subtype)) {
                msgStr = MyApplication.getInstance().getString(R.string.audit_refuse_msg, adminName);
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }

        return msgStr;
    }

    /**
     * 生成登录资源 3_android_XXXXXX
     * 
     **/
    public static String genIMResource() {
        // Builds "3_android_<last six UDID chars>_<app short name>". For example, a UDID ending
        // "a1b2c3" and short name "cwt" give "3_android_a1b2c3_cwt". Each suffix is silently left
        // out if its step throws, such as a UDID shorter than six characters, and the short name
        // is also left out when empty.
        String res = "3_android";
        try {
            String UDID = DeviceUtils.getUDID();
            // XXXXXX = UDID 后六位
            res += "_" + UDID.substring(UDID.length() - 6);
        } catch (Exception e) {
        }
        // _应用短名称
        try {
            String app_short_name = MyApplication.getInstance().getString(R.string.app_short_name);
            if (!TextUtils.isEmpty(app_short_name)) {
                res += "_" + app_short_name; // 使用AppShortName拼接
            }
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * 对消息进行排序
     */
    public static void sortMsgs(ArrayList<SIXmppMessage> msgs) {
        try {
            // Sorts the caller's list in place with CompareSIXmppMessage. A comparator failure is
            // logged instead of thrown.
            Collections.sort(msgs, new CompareSIXmppMessage());
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
    }

    public static String getFilePathFromResourceUri(Uri uri) {
        if (uri == null)
            return null;

        // Queries the URI and reads the MediaStore DATA column of the first row. The result is
        // null for a null URI, an empty or null cursor, a missing column (getColumnIndexOrThrow
        // throws and is caught), or a failed query. The finally block closes the cursor even when
        // the catch returns early.
        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        String url = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int col_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                url = cursor.getString(col_index);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return url;

    }

}
