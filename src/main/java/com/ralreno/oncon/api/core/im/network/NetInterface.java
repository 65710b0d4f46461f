/*
 * Builds JSON requests for chatroom, group, talk, direct-message, report and login operations,
 * POSTs them over HTTP through one shared NetworkPostCore, and turns the JSON replies into status
 * values, strings or filled info objects. Each public operation stamps a version, an id and a
 * type, picks one of four endpoints, and hands the text to callService. callService logs the
 * request and the reply in chunks, masks the password, and passes a reply on only when its id and
 * type echo the request. For a missing, empty or mismatched reply the caller's parse throws and
 * ends in its failure branch. All calls on an instance share the one post client, and close()
 * delegates to it.
 */
package com.ralreno.oncon.api.core.im.network;

import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.AccoutData;
import com.ralreno.core.network.NetworkPostCore;
import com.ralreno.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not static: each instance owns its own post client. Endpoint-specific methods differ only in the
 * request fields, the endpoint and how the reply is read.
 */
public class NetInterface {

    /**
     * Charset used to turn the request string into bytes for the POST body.
     */
    public static final String ENCODE = "UTF-8";

    /**
     * Default request version for most operations. group_search, m1_contact_p2p_send,
     * put_report_groupinfo and m1_user_auth put literal versions instead, so changing this field
     * does not affect them.
     */
    public String version = "1.0";

    /**
     * Result of the chatroom and talk operations. Only chatroom_member_add ever yields
     * WITHOUT_PERMISSION, when the server status is "2".
     */
    public static enum STATUS {
        SUCCESS, FAILED, WITHOUT_PERMISSION
    }

    /**
     * Role strings as they appear in member lists. Parsing here only acts on owner and member;
     * entries with any other role are skipped.
     */
    public static final String ROLE_OWNER = "owner";
    public static final String ROLE_MEMBER = "member";
    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_OUTCAST = "outcast";

    /**
     * Chatroom and group operations use the first endpoint, talk_query the second, p2p send and
     * auth the third, and the report call the fourth with a path appended.
     */
    private static String address = "http://im.service.example:9090/plugins/controlchatroom/chatroomservlet";
    private static String address2 = "http://im.service.example:9090/plugins/contacts/apis";
    private static String address3 = "https://im.service.example:9091/plugins/contacts/apis";
    private static String address4 = "https://im.service.example:9110/apis";

    /**
     * Created in the constructor and reused by every request from this instance.
     */
    private NetworkPostCore httpPost;

    public NetInterface() {
        httpPost = new NetworkPostCore();
    }

    /**
     * Delegates to the post client; the instance shares that client, so this ends it for every
     * later call too.
     */
    public void close() {
        httpPost.close();
    }

    /**
     * Convenience overload that sends with the extra flag set to false.
     */
    private String callService(String url, String req) {
        return callService(url, req, false);
    }

    /**
     * Returns the raw reply text, null when the POST yields nothing, and "" when the reply cannot
     * be parsed or does not answer this request. The isNew flag is passed unchanged to sendPost.
     */
    private String callService(String url, String req, boolean isNew) {
        String strRes = "";
        try {
            // the password must not reach the log
            String logReq = req.replaceAll("\"passwd\":\"(?:[^\"\\\\]|\\\\.)*\"", "\"passwd\":\"***\"");
            // The regex above also skips escaped characters such as \" inside the password value,
            // so the whole value is masked and the match does not stop early at an escaped quote.
            int maxLogSize = 1000;
            int num;

            // log in chunks of maxLogSize characters
            if (logReq.length() % maxLogSize == 0) {
                num = logReq.length() / maxLogSize;
            } else {
                num = (logReq.length() / maxLogSize) + 1;
            }

            // Ceiling division gives the chunk count: a 2500-char request gives num 3, logged as
            // 0–1000, 1000–2000 and 2000–2500. A 2000-char request gives exactly 2, and an empty
            // one logs nothing.
            for (int i = 0; i < num; i++) {
                int start = i * maxLogSize;
                int end = (i + 1) * maxLogSize;
                end = end > logReq.length() ? logReq.length() : end;
                String c = logReq.substring(start, end);
                Log.d("com.ralreno.chewutong", "req:" + num + ":" + i + ":" + c);
            }
            // The id and type are read before sending so the reply can be matched against them. A
            // missing or null field becomes "". A request that is not valid JSON throws here, and
            // nothing is sent.
            JSONObject jsonReq = new JSONObject(req);
            String idReq = jsonReq.isNull("id") ? "" : jsonReq.getString("id");
            String typeReq = jsonReq.isNull("type") ? "" : jsonReq.getString("type");
            try {
                // A send failure is only logged. strRes stays "", and the check below turns that
                // into a null return.
                strRes = httpPost.sendPost(url, req.getBytes(ENCODE), isNew);
            } catch (Exception e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
            // Callers pass this null straight to new JSONObject, which throws, so an empty reply
            // always reaches their catch block.
            if (TextUtils.isEmpty(strRes)) {
                return null;
            }

            maxLogSize = 1000;
            if (strRes.length() % maxLogSize == 0) {
                num = strRes.length() / maxLogSize;
            } else {
                num = (strRes.length() / maxLogSize) + 1;
            }

            for (int i = 0; i < num; i++) {
                int start = i * maxLogSize;
                int end = (i + 1) * maxLogSize;
                end = end > strRes.length() ? strRes.length() : end;
                String c = strRes.substring(start, end);
                Log.d("com.ralreno.chewutong", "res:" + num + ":" + i + ":" + c);
            }
            // Unlike the request, the reply must carry id and type; getString throws if either is
            // absent, and the outer catch then returns "".
            JSONObject jsonRes = new JSONObject(strRes);
            String idRes = jsonRes.getString("id");
            String typeRes = jsonRes.getString("type");
            // only accept a response that answers this request
            strRes = ((idReq.equalsIgnoreCase(idRes)&&typeReq.equalsIgnoreCase(typeRes)) ? strRes : "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or lookup failure above ends here, so callers see "" rather than an
            // exception.
            strRes = "";
        }
        return strRes;
    }

    /**
     * memberJIDs and roles are parallel lists read by the same index. If roles is shorter, get
     * throws and the method returns FAILED without sending anything.
     */
    public STATUS chatroom_member_add(String roomJID, String userJID, ArrayList<String> memberJIDs, ArrayList<String> roles) {
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_chatroom_member_add");
            req.put("action", "request");
            // Rooms are addressed by bare id, so the conference domain from the account singleton
            // is appended, e.g. "42" becomes "42@" plus that domain.
            req.put("roomJID", roomJID + "@" + AccoutData.getInstance().conferenceDomain);
            req.put("userJID", userJID);
            req.put("sysflag", true);
            JSONArray memberlist = new JSONArray();
            for (int i = 0; i < memberJIDs.size(); i++) {
                JSONObject memberJson = new JSONObject();
                memberJson.put("memberJID", memberJIDs.get(i));
                memberJson.put("role", roles.get(i));
                memberlist.put(memberJson);
            }
            req.put("memberlist", memberlist);
            String res = callService(address, req.toString());
            JSONObject resJson = new JSONObject(res);

            String statusString = resJson.getString("status");
            // Status "0" maps to SUCCESS, "2" to WITHOUT_PERMISSION, and anything else, including
            // a reply with no status, to FAILED.
            return "0".equals(statusString) ? STATUS.SUCCESS : ("2".equals(statusString) ? STATUS.WITHOUT_PERMISSION : STATUS.FAILED);
        } catch (Exception e) {
            return STATUS.FAILED;
        }
    }

    /**
     * Sends the room, the acting user and the member who leaves. Only status "0" counts as
     * success; there is no WITHOUT_PERMISSION case here.
     */
    public STATUS chatroom_leave(String roomJID, String userJID, String memberJID) {
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_chatroom_leave");
            req.put("action", "request");
            req.put("roomJID", roomJID + "@" + AccoutData.getInstance().conferenceDomain);
            req.put("userJID", userJID);
            req.put("memberJID", memberJID);
            req.put("sysflag", true);
            String res = callService(address, req.toString());
            JSONObject resJson = new JSONObject(res);
            String statusString = resJson.getString("status");
            return "0".equals(statusString) ? STATUS.SUCCESS : STATUS.FAILED;
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
            return STATUS.FAILED;
        }
    }

    /**
     * Fills groupInfo in place, and only when the status is "0". On any other outcome groupInfo is
     * left as it was, unless a member entry fails to parse partway through the loop.
     */
    public STATUS chatroom_members_query(String groupid, SIXmppGroupInfo groupInfo) {
        if (groupInfo == null) {
            return STATUS.FAILED;
        }
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_chatroom_members_query");
            req.put("action", "request");
            req.put("roomJID", groupid + "@" + AccoutData.getInstance().conferenceDomain);
            String res = callService(address, req.toString());
            JSONObject resJson = new JSONObject(res);
            String statusString = resJson.getString("status");
            if ("0".equals(statusString)) {
                groupInfo.setGroupid(groupid);
                // The owner is cleared first, so it stays null when no entry has the owner role.
                // The member list is rebuilt from scratch, not merged.
                groupInfo.setOwner(null);
                ArrayList<String> members = new ArrayList<String>();
                JSONArray membersArray = resJson.getJSONArray("memberlist");
                for (int i = 0; i < membersArray.length(); i++) {
                    JSONObject memberJson = membersArray.getJSONObject(i);
                    String role = memberJson.getString("role");
                    if (role.equals(ROLE_OWNER)) {
                        // User ids are cut at the first '@', so "1380@host" is stored as "1380".
                        // An id without '@' is kept whole.
                        groupInfo.setOwner(memberJson.getString("userJID").split("@")[0]);
                    } else if (role.equals(ROLE_MEMBER)) {
                        members.add(memberJson.getString("userJID").split("@")[0]);
                    }
                }
                groupInfo.setMembers(members);
                return STATUS.SUCCESS;
            } else {
                return STATUS.FAILED;
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
            return STATUS.FAILED;
        }
    }

    /**
     * On success the caller's list is cleared and refilled with bare room ids. On failure it is
     * left untouched.
     */
    public STATUS chatroom_query(String userJID, ArrayList<String> roomJIDs) {
        if (userJID == null) {
            return STATUS.FAILED;
        }
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_chatroom_query");
            req.put("action", "request");
            req.put("userJID", userJID);
            String res = callService(address, req.toString());
            JSONObject resJson = new JSONObject(res);
            String statusString = resJson.getString("status");
            if ("0".equals(statusString)) {
                if (roomJIDs == null) {
                    roomJIDs = new ArrayList<String>();
                } else {
                    roomJIDs.clear();
                }
                JSONArray roomsArray = resJson.getJSONArray("roomlist");
                for (int i = 0; i < roomsArray.length(); i++) {
                    JSONObject roomJson = roomsArray.getJSONObject(i);
                    roomJIDs.add(roomJson.getString("roomJID").split("@")[0]);
                }
                return STATUS.SUCCESS;
            } else {
                return STATUS.FAILED;
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
            return STATUS.FAILED;
        }
    }

    /**
     * Builds one SIXmppGroupInfo per room from a single reply, with the owner and members split by
     * role exactly as chatroom_members_query does. Each room must carry a memberlist array, or the
     * parse throws and the method returns FAILED.
     */
    public STATUS chatroom_all_members(String userJID, ArrayList<SIXmppGroupInfo> rooms) {
        if (userJID == null) {
            return STATUS.FAILED;
        }
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_chatroom_all_members");
            req.put("action", "request");
            req.put("userJID", userJID);
            String res = callService(address, req.toString());
            JSONObject resJson = new JSONObject(res);
            String statusString = resJson.getString("status");
            if ("0".equals(statusString)) {
                if (rooms == null) {
                    rooms = new ArrayList<SIXmppGroupInfo>();
                } else {
                    rooms.clear();
                }
                JSONArray roomsArray = resJson.getJSONArray("roomlist");
                for (int i = 0; i < roomsArray.length(); i++) {
                    JSONObject roomJson = roomsArray.getJSONObject(i);
                    SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
                    groupInfo.setGroupid(roomJson.getString("roomJID").split("@")[0]);
                    ArrayList<String> members = new ArrayList<String>();
                    JSONArray membersArray = roomJson.getJSONArray("memberlist");
                    for (int j = 0; j < membersArray.length(); j++) {
                        JSONObject memberJson = membersArray.getJSONObject(j);
                        String role = memberJson.getString("role");
                        if (role.equals(ROLE_OWNER)) {
                            groupInfo.setOwner(memberJson.getString("userJID").split("@")[0]);
                        } else if (role.equals(ROLE_MEMBER)) {
                            members.add(memberJson.getString("userJID").split("@")[0]);
                        }
                    }
                    groupInfo.setMembers(members);
                    rooms.add(groupInfo);
                }
                return STATUS.SUCCESS;
            } else {
                return STATUS.FAILED;
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
            return STATUS.FAILED;
        }
    }

    /**
     * Uses the second endpoint, and the request has no action field. On success the caller's list
     * is cleared and refilled with one thread per conference.
     */
    public STATUS talk_query(String userJID, ArrayList<SIXmppThreadInfo> talkThreads) {
        if (userJID == null) {
            return STATUS.FAILED;
        }
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_talk_query");
            // The user id is sent as "mobile". It is also the text removed from P2P conference
            // numbers below.
            req.put("mobile", userJID);
            String res = callService(address2, req.toString());
            JSONObject resJson = new JSONObject(res);
            String statusString = resJson.getString("status");
            if ("0".equals(statusString)) {
                if (talkThreads == null) {
                    talkThreads = new ArrayList<SIXmppThreadInfo>();
                } else {
                    talkThreads.clear();
                }
                JSONArray confsArray = resJson.getJSONArray("conflist");
                for (int i = 0; i < confsArray.length(); i++) {
                    JSONObject confJson = confsArray.getJSONObject(i);
                    SIXmppThreadInfo threadInfo = new SIXmppThreadInfo();
                    String confno = confJson.getString("confno");
                    // a P2P conference number joins both parties with '&'
                    if (confno.indexOf("&amp;") >= 0 || confno.indexOf("&") >= 0) {
                        // The caller's own id and the separator are stripped, leaving the other
                        // party. For userJID "1380" and confno "1380&1390" the username becomes
                        // "1390".
                        threadInfo.setUsername(confno.replace(userJID, "").replace("&amp;", "").replace("&", ""));
                        threadInfo.setType(SIXmppThreadInfo.Type.P2P);
                    } else {
                        threadInfo.setUsername(confno);
                        threadInfo.setType(SIXmppThreadInfo.Type.GROUP);
                    }
                    ArrayList<String> members = new ArrayList<String>();
                    JSONArray membersArray = confJson.getJSONArray("memlist");
                    for (int j = 0; j < membersArray.length(); j++) {
                        members.add(membersArray.getString(j));
                    }
                    // The intercom count is just the length of memlist for that conference.
                    threadInfo.setIntercomCount(members.size());
                    threadInfo.setIntercomMembers(members);
                    talkThreads.add(threadInfo);
                }
                return STATUS.SUCCESS;
            } else {
                return STATUS.FAILED;
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
            return STATUS.FAILED;
        }
    }

    /**
     * Returns the new group id from the reply, or "" when the call fails or the reply has no
     * groupId. This method does not read the reply status.
     */
    public String group_add(SIXmppGroupInfo groupInfo) {
        String groupId = "";
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_group_add");
            req.put("action", "request");
            req.put("subject", groupInfo.getName());
            // Size is sent as a string, not a number.
            req.put("size", groupInfo.size + "");
            req.put("category", groupInfo.category);
            req.put("place", groupInfo.place);
            req.put("geo", groupInfo.geo);
            req.put("introduct", groupInfo.introduct);
            req.put("creator", groupInfo.creator);
            String resStr = callService(address, req.toString());
            Log.d("jordan", "resStr:" + resStr);
            JSONObject res = new JSONObject(resStr);
            if (res.has("groupId")) {
                groupId = res.getString("groupId");
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return groupId;
    }

    /**
     * Returns the server's integer status when present. It returns 1 when the call fails, the
     * reply has no status, or the status is not an integer.
     */
    public int group_edit(SIXmppGroupInfo groupInfo) {
        int status = 1;
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_group_edit");
            req.put("action", "request");
            req.put("groupId", groupInfo.getGroupid());
            req.put("subject", groupInfo.getName());
            req.put("size", groupInfo.size + "");
            req.put("category", groupInfo.category);
            req.put("place", groupInfo.place);
            req.put("geo", groupInfo.geo);
            req.put("introduct", groupInfo.introduct);
            req.put("editor", groupInfo.editor);
            String resStr = callService(address, req.toString());
            JSONObject res = new JSONObject(resStr);
            if (res.has("status")) {
                status = res.getInt("status");
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return status;
    }

    /**
     * Returns null unless the reply status is 0. With status 0 but no list field it returns an
     * empty list. start and num are sent as strings for paging.
     */
    public List<SIXmppGroupInfo> group_search(String search, int start, int num, String mobile) {
        List<SIXmppGroupInfo> list = null;
        try {
            JSONObject req = new JSONObject();
            // This request always goes out as version "2.0", whatever the version field holds.
            req.put("version", "2.0");
            req.put("id", getRandomNumber());
            req.put("type", "m1_group_search");
            req.put("action", "request");
            req.put("search", search);
            req.put("start", start + "");
            req.put("num", num + "");
            req.put("mobile", mobile);
            String resStr = callService(address, req.toString());
            JSONObject res = new JSONObject(resStr);
            if (res.has("status")) {
                int status = res.getInt("status");
                if (status == 0) {
                    list = new ArrayList<SIXmppGroupInfo>();
                    if (res.has("list")) {
                        JSONArray jsonList = res.getJSONArray("list");
                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject obj = (JSONObject) jsonList.get(i);
                            SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
                            groupInfo.setGroupid(obj.has("groupId") ? obj.getString("groupId") : "");
                            groupInfo.setOwner(obj.has("owner") ? obj.getString("owner") : "");
                            try {
                                // count arrives as a string. If it does not parse, count keeps the
                                // value it got when the object was created, and the other fields
                                // are still filled.
                                groupInfo.count = obj.has("count") ? Integer.parseInt(obj.getString("count")) : 0;
                            } catch (Exception e) {
                            }
                            groupInfo.groupImage = obj.has("groupImage") ? obj.getString("groupImage") : "";
                            groupInfo.setName(obj.has("subject") ? obj.getString("subject") : "");
                            groupInfo.size = obj.has("size") ? obj.getInt("size") : 0;
                            groupInfo.category = obj.has("category") ? obj.getString("category") : "";
                            groupInfo.place = obj.has("place") ? obj.getString("place") : "";
                            groupInfo.introduct = obj.has("introduct") ? obj.getString("introduct") : "";
                            list.add(groupInfo);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return list;
    }

    /**
     * Sends a join request for one user with a reason. The return value follows group_edit: the
     * server status, or 1 on any failure.
     */
    public int group_join(SIXmppGroupJoinInfo groupJoinInfo) {
        int status = 1;
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_group_join");
            req.put("action", "request");
            req.put("groupId", groupJoinInfo.groupId);
            req.put("joiner", groupJoinInfo.joiner);
            req.put("joinReason", groupJoinInfo.joinReason);
            String resStr = callService(address, req.toString());
            JSONObject res = new JSONObject(resStr);
            if (res.has("status")) {
                status = res.getInt("status");
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return status;
    }

    /**
     * The auditor accepts or rejects a joiner by operateType. The reject reason goes through
     * StringUtils.repNull before it is sent, and the result follows the same 1-on-failure rule.
     */
    public int group_audit(SIXmppGroupJoinInfo groupJoinInfo) {
        int status = 1;
        try {
            JSONObject req = new JSONObject();
            req.put("version", version);
            req.put("id", getRandomNumber());
            req.put("type", "m1_group_audit");
            req.put("action", "request");
            req.put("groupId", groupJoinInfo.groupId);
            req.put("joiner", groupJoinInfo.joiner);
            req.put("auditor", groupJoinInfo.auditor);
            req.put("operateType", groupJoinInfo.operateType);
            req.put("rejectReason", StringUtils.repNull(groupJoinInfo.rejectReason));
            // The blacklist value is turned into a string before it is put in the request.
            req.put("blacklist", groupJoinInfo.blacklist + "");
            String resStr = callService(address, req.toString());
            JSONObject res = new JSONObject(resStr);
            if (res.has("status")) {
                status = res.getInt("status");
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return status;
    }


    /**
     * Sends a message body from one user to another via the third endpoint, returning the server
     * status or 1 on failure.
     */
    public int m1_contact_p2p_send(String id, String from_user, String to_user, String body) {
        int status = 1;
        try {
            JSONObject req = new JSONObject();
            req.put("version", "2.0");
            // The id comes from the caller, not getRandomNumber, so callService checks that the
            // reply echoes this caller-chosen id.
            req.put("id", id);
            req.put("type", "m1_contact_p2p_send");
            req.put("action", "request");

            req.put("from_user", from_user);
            req.put("to_user", to_user);
            req.put("body", body);
            req.put("device_code", "1");

            String resStr = callService(address3, req.toString());
            JSONObject res = new JSONObject(resStr);
            if (res.has("status")) {
                status = res.getInt("status");
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return status;
    }

    /**
     * Posts to a fixed path under the fourth endpoint with the flag set to true. It returns the
     * server status, or 1 on failure.
     */
    public int put_report_groupinfo(String roomid, String client_id, String mobile) {
        int status = 1;
        try {
            JSONObject req = new JSONObject();
            req.put("version", "1.0");
            req.put("id", getRandomNumber());
            req.put("type", "put_report_groupinfo");
            req.put("action", "request");
            req.put("roomid", roomid);
            req.put("client_id", client_id);
            req.put("mobile", mobile);
            String resStr = callService(address4 + "/put_report_groupinfo/v1.0", req.toString(), true);
            JSONObject res = new JSONObject(resStr);
            if (res.has("status")) {
                status = res.getInt("status");
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return status;
    }

    /**
     * Returns the server status for the credentials, or 1 on any failure, so a 1 cannot tell a
     * rejected login from a failed call.
     */
    public int m1_user_auth(String username, String passwd) {
        int status = 1;
        try {
            JSONObject req = new JSONObject();
            req.put("version", "1.0");
            req.put("id", getRandomNumber());
            req.put("type", "m1_user_auth");
            req.put("action", "request");

            req.put("username", username);
            // The password travels in the request body. Only the log copy built in callService has
            // it replaced with ***.
            req.put("passwd", passwd);

            String resStr = callService(address3, req.toString(), true);
            JSONObject res = new JSONObject(resStr);
            if (res.has("status")) {
                status = res.getInt("status");
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return status;
    }

    /**
     * Makes a six-digit request id: nextInt(899999) yields 0–899998, so adding 100000 gives
     * 100000–999998. A new Random is created on every call.
     */
    public String getRandomNumber() {
        Random rand = new Random();
        int num = rand.nextInt(899999) + 100000;
        return String.valueOf(num);
    }
}
