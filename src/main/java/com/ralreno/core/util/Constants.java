/*
 * Gathers app-wide constants: server kinds, activity request and result codes, contact-sync
 * operation codes, platform request type names, response codes, intent and broadcast actions,
 * extra keys, event ids and app-centre status values. Nearly all are compile-time constants;
 * im_search_in_out and search_in_out are the mutable exceptions, shared process-wide by anything
 * that reads or writes them.
 */
package com.ralreno.core.util;

public class Constants {
    /**
     * 编码 <br>
     */
    public static final String ENCODE = "UTF-8";
    /**
     * Server kinds are numbered consecutively from 0, and code that switches on them relies on
     * these values staying distinct.
     */
    public static final int SERVER_SIP = 0;
    public static final int SERVER_IM = 1;
    public static final int SERVER_CONF = 2;
    public static final int SERVER_STUN = 3;
    public static final String ENTERPRISE_DEMO_CODE = "9999";
    /**
     * Kept as a string so both leading zeros survive; parsing it as an int would give 86.
     */
    public static final String DEFAULT_NATIONAL_CODE = "0086";
    
    
    /**
     * These are activity request codes; each must stay distinct from the others used by the same
     * activity, or onActivityResult cannot tell the callers apart.
     */
    public static final int SnapFinshState = 101000;
    public static final int ActivitytoSSnapPicActivity = 100100;
    public static final int ActivitytoFileSelectActivity = 100200;
    public static final int ActivitytoSpeakActivity = 10000;
    public static final int ActivitytoChooseSongActivity = 100900;
    public static final int ActivitytoMorePicActivity = 200100;
    
    /**
     * Two further request codes; equal values would route one screen's result to the other's
     * handler.
     */
    public static final int PicAlbum2PicChoose = 900100;
    public static final int PicChoose2PicPreview = 900200;
    
    /**
     * The three image codes are distinct, so one handler can switch on them without overlap.
     */
    public static final int CORP_PHOTO_CODE = 2002;
    public static final int CAMERA_RESULT_CODE = 1001;
    public static final int GALLERY_RESULT_CODE = 1002;
    
    /**
     * Intent extra key under which a member object is passed; sender and receiver must use this
     * same string.
     */
    public static final String SER_KEY = "memberToDetail";

    /**
     * Change-type codes run as add, modify, delete for organisation (1-3), department (4-6) and
     * member (7-9); they are strings, so they compare by equals.
     */
    public static final String ORG_ADD = "1";// 组织新增
    public static final String ORG_MOD = "2";// 组织变更
    public static final String ORG_DEL = "3";// 组织删除
    public static final String DEPT_ADD = "4";// 部门新增
    public static final String DEPT_MOD = "5";// 部门变更
    public static final String DEPT_DEL = "6";// 部门删除
    public static final String MEM_ADD = "7";// 成员新增
    public static final String MEM_MOD = "8";// 成员变更
    public static final String MEM_DEL = "9";// 成员删除
    public static final String DIRECT_PER_VR_DEPT = "-999";
    /**
     * Single-letter operation codes; CONTACT_SYNC_ADD, CONTACT_SYNC_MODIFY and CONTACT_SYNC_DELETE
     * below hold the same letters, so a value matches either set.
     */
    public static final String OP_ADD = "a";// a----add
    public static final String OP_DEL = "d";// d----delete
    public static final String OP_MOD = "m";// m----modifiy

    public static final String CONTACT_SYNC_GET = "sync_get";//通讯录文件同步接口
    public static final String CONTACT_SYNC_PUT = "sync_put";
    
    public static final String CONTACT_SYNC_ADD = "a";//同步接口请求文件操作方式，增加OR新增
    public static final String CONTACT_SYNC_MODIFY = "m";//同步接口请求文件操作方式，修改
    public static final String CONTACT_SYNC_DELETE = "d";//同步接口请求文件操作方式，删除
    
    /**
     * Keys read from the sync response; they must match the response's field names exactly.
     */
    public static final String CONTACT_SYNC_KEY_NOWTIME = "nowtime";//同步接口返回文件同步时答应加的字段,返回当前时间
    public static final String CONTACT_SYNC_KEY_STATUS = "status";//同步接口返回文件同步时答应加的字段,同步成功或者失败
    
    /**
     * Listener keys are spelled the same as their constant names, so a logged key maps straight
     * back to its constant.
     */
    public static final String LISTENER_CONTACT_PHOTO_UPLOAD = "LISTENER_CONTACT_PHOTO_UPLOAD";
    public static final String LISTENER_PUBLIC_ACCOUNT_SYN = "LISTENER_PUBLIC_ACCOUNT_SYN";
    public static final String LISTENER_APP_NOTI = "LISTENER_APP_NOTI";

	/**注册*/
	public static final String TYPE_REGISTER = "m1_contact_reg";
	/**登录*/
	public static final String TYPE_LOGIN = "m1_contact_login";
	/**获取COFFER服务器地址*/
	public static final String TYPE_QUERY_SERVER = "m1_contact_server_query";
	/**查询im/sip状态*/
	public static final String TYPE_IM_REG_STATUS = "m1_contact_imregstatus";
	/**修改密码*/
	public static final String TYPE_UPDATE_PASSWORD = "m1_contact_updatePwd";
	/**查询绑定设备*/
	public static final String TYPE_BINDING1 = "m1_contact_binding";
	/**找回密码*/
	public static final String TYPE_FIND_PASSWORD = "m1_contact_findPwd";
	/**查询sip/im在线状态*/
	public static final String TYPE_IMORSIP_STATUS = "m1_contact_presence";
	/**上传联系人头像*/
	public static final String TYPE_UPLOAD_PHOTO = "m1_contact_photo_upload";
	/**下载联系人头像*/
	public static final String TYPE_DOWNLOAD_PHOTO = "m1_contact_photo_query";
	/**是否上传头像*/
	public static final String TYPE_ISUPLOAD_PHOTO = "m1_contact_photo_isUpload";
	/**添加自定义标签*/
	public static final String TYPE_ADD_LABEL = "m1_contact_label";
	/**查询自定义标签*/
	public static final String TYPE_QUERY_LABEL = "m1_contact_label_query";
	/**获取表情地址*/
	public static final String TYPE_IM_FACE = "get_expression_url";
	/**查询上行数据通道状态*/
	public static final String TYPE_FULL_INTERACT_QUERY = "m1_full_interact_query";
	/**设置上行数据通道状态*/
	public static final String TYPE_FULL_INTERACT_SET = "m1_full_interact_set";
	/**一键登录获取号码*/
	public static final String TYPE_ONELOGINQUERYMOBILE = "get_a_key_1";
	/**
	 * Companion type name to TYPE_ONELOGINQUERYMOBILE, differing only in its final digit.
	 */
	public static final String TYPE_ONELOGINQUERYMOBILE_TWO = "get_a_key_2";
	
	/**应用中心接口*/
	
	/**根据应用自面标识符查询应用信息（平台返回登录地址和鉴权串）*/
	public static final String TYPE_GET_APP_DETAIL = "m1_app_queryinfo";
	/**查询个人的应用列表（包括已安装、已购买（未安装）、已取消、已删除）*/
	public static final String TYPE_GET_PERSONAL_APP_LIST = "m1_personal_applist";
	/**查询应用列表*/
	public static final String TYPE_GET_ALL_APP_LIST = "m1_all_applist";
	/**按应用分类级别查询旗下所有应用的分类信息*/
	public static final String TYPE_GET_APP_CLASS_BY_LEVEL = "m1_app_queryappclassbylevel";
	/**标记应用状态（用户发起购买或安装标记）*/
	/**实现订购和安装功能：需要登录wsdl的接口 */
	public static final String TYPE_APPCENTRE_ORDERORINSTALL = "m1_apps_install";
	/**实现卸载应用（setUserApplink）实现删除应用（setUserAppDel）：*/
	public static final String TYPE_APPCENTRE_DELPERSONALAPP = "m1_apps_uninstall";
	/**应用中心接口end*/
	
	//添加感兴趣接口
	
	public static final String TYPE_ADD_INTEREST = "m1_contact_interest_add";
	/**
	 * The delete and list type names share the m1_contact_interest_ prefix used by
	 * TYPE_ADD_INTEREST.
	 */
	public static final String TYPE_DEL_INTEREST = "m1_contact_interest_del";
	public static final String TYPE_LIST_INTEREST  = "m1_contact_interest_list";
	
	//查询应用使用情况
	public static final String TYPE_ISINSTALLED_QUERY = "m1_isinstalled_query";
	//企业背景
	public static final String TYPE_BG = "m1_contact_bg";
	
	/**
	 * 返回码
	 */
	public static final String RES_SUCCESS = "0";// 成功
	/**
	 * Response codes are strings compared with equals; server outcomes use non-negative digits and
	 * the two network failures use negatives.
	 */
	public static final String RES_FAIL = "1";// 失败
	public static final String RES_BINDED = "2";// 已绑定
	public static final String RES_NO_ORG = "5";// 机构信息为空
	public static final String RES_NET_SOCKET_EXCEPTION = "-2";// 网络无法连接
	public static final String RES_NET_ERROR = "-1";// 网络错误

	/**
	 * LOCED and LOCING reuse the digits of RES_FAIL and RES_SUCCESS, so a stored value alone does
	 * not tell which set it came from.
	 */
	public static final String LOCED = "1";// 已本地化
	public static final String LOCING = "0";// 没有本地化

	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	public static final String APPID = "YOUR_WECHAT_APP_ID";
	
	

	//用来接受平台响应广播的intent
	public static final String ACTION_RES = "response";
	//用来接受平台请求广播的intent
	public static final String ACTION_REQ = "request";
	//用来注册 绑定手机绑定状态的值
    public static final String ACTION_BINDING_PHONE = "binding_phone";
    //本机号码与短信中不一致，第一种
    public static final String ACTION_BINDING1 = "binding1";
    //本机号码与短信中不一致，第二种
    public static final String ACTION_UPDATE_PHONE = "update_phone";
    
    /**
     * Keys for values passed by name; readers and writers must use the same constant, since a
     * misspelled literal would silently find nothing.
     */
    public static final String KW_PASSWORD = "password";
	public static final String KW_USERNAME = "username";
	public static final String KW_ENTER_CODE = "enter_code";
	public static final String KW_MOBILE = "mobile";
	public static final String KW_MSG = "msg";
	public static final String KW_NAME = "name";
	public static final String KW_ENTER_ID = "enter_id";
	public static final String KW_EMPID = "empid";
	public static final String KW_CUST_PARAM = "cust_param";
	public static final String KW_PERSION_INFO = "persion_info";
	public static final String KW_MYAPP_INFO = "myapp_info";
	
	
	/**
	 * Log tag passed to android.util.Log, as ResourceUtil does for every reflection failure.
	 */
	public static final String LOG_TAG = "com.ralreno.chewutong";
	
	public static final String DEVICE_TYPE = "phone";
	/**
	 * Standard MIME types: the default form encoding sends key=value pairs joined by &, e.g.
	 * a=1&b=2.
	 */
	public static final String HTTP_CONTENT_TYPE_DEFAULT  ="application/x-www-form-urlencoded";
	public static final String HTTP_CONTENT_TYPE_TEXT ="text/html";
	
	

	public static final int WELCOME = 5;

	//应用状态
	public static final String APP_INSTALL_STATUS_BUY = "0";//已购买
	
	/**
	 * App status codes are strings from "0" to "2" and compare with equals.
	 */
	public static final String APP_INSTALL_STATUS_INSTALLED = "1";//已安装
	
	public static final String APP_INSTALL_STATUS_UNINSTALL = "2";// 已下载或未安装
	
	
	/**
	 * App types are lowercase words; equals is case-sensitive, so "Native" would match none of
	 * them.
	 */
	public static final String APP_TYPE_NATIVE = "native";// 本地应用
	public static final String APP_TYPE_PLUGIN = "plugin";// 插件
	public static final String APP_TYPE_WEB = "web";// web应用
	
	public static final String APP_SHOW_POS_APP_CENTER = "1";//展示在应用中心
	public static final String APP_SHOW_POS_BAR = "2";//展示在广告条中
	
	/**附属元素*/
	public static final String KW_APP_CUST_PARAM_SHOW_POS = "show_pos";
	
	//应用中心的在进程中用来通信的广播。
	public final static String BROAD_ONCON_APP_MSG = "com.ralreno.rhtx.action.ONCON_APP_MSG";
	/**
	 * Broadcast action names; a receiver only gets the intent if its filter lists this exact
	 * string, and the shared prefix keeps them apart from other apps' actions.
	 */
	public final static String BROAD_ONCON_IM_CONN_ERR = "com.ralreno.rhtx.action.ONCON_IM_CONN_ERR";
	
	/**
	 * Event id strings; the registration ones start with oncon_register_, the later ones with
	 * enter_, login_ or appcenter_.
	 */
	public static final String EVENTID_ONCONREGISTER_ADDITIONALINFO = "oncon_register_additionalinfo";  //选填个人资料
	public static final String EVENTID_ONCONREGISTER_CANCEL_ADDITIONALINFO = "oncon_register_cancel_additionalinfo"; //选填资料取消
	public static final String EVENTID_ONCONREGISTER_CANCEL_REGIST = "oncon_register_cancel_regist";  //注册取消
	public static final String EVENTID_ONCONREGISTER_CANCEL_SENDVALIDATECODE = "oncon_register_cancel_sendvalcode"; //验证码发送取消
	public static final String EVENTID_ONCONREGISTER_CANCEL_SYNCENTERCONTACTS = "oncon_register_cancel_syncentercontacts"; //同步通讯录取消
	public static final String EVENTID_ONCONREGISTER_CLICK = "oncon_register_click"; //注册按钮点击
	public static final String EVENTID_ONCONREGISTER_REGIST = "oncon_register_regist"; //注册
	public static final String EVENTID_ONCONREGISTER_SENDVALIDATECODE = "oncon_register_sendvalcode";  //验证码发送
	public static final String EVENTID_ONCONREGISTER_SYNCENTERCONTACTS = "oncon_register_syncentercontacts"; //同步通讯录
	public static final String EVENTID_REGISTER_CLICK = "enter_register_click";
	public static final String EVENTID_REGISTER_SUBMIT = "enter_register_submit";
	public static final String EVENTID_REGISTER_FAIL = "enter_register_fail";
	public static final String EVENTID_REGISTER_SUCCESS = "enter_register_success";
	public static final String EVENTID_ACCEPT_AGREEMENT = "enter_accept_agreement";
	public static final String EVENTID_REGISTER_NOW = "enter_register_now";
	public static final String EVENTID_LOGIN_TYPE_QQ = "login_type_qq";
	public static final String EVENTID_LOGIN_TYPE_SINA = "login_type_sina";
	public static final String EVENTID_REGISTER_RECOMMEND = "enter_register_recommend";
	public static final String EVENTID_REGISTER_LATER = "appcenter_register_later";//以后再说

	public static final String WEIBO_SINA_GOVEMENT_ID = "1000000001";
	public static final String WEIBO_QQ_GOVEMENT_ID = "sample-account";
	
	//标签分隔符
	public static final String LABEL_SPLIT = "\n";
	
	public static final String TAG_ENTER = "0";
	public static final String TAG_DEPT = "1";
	public static final String TAG_CONTACTS = "2";

	
	
	/**
	 * Public-account request type names; unlike the m1_ types above, they carry a public_account_
	 * prefix.
	 */
	public static final String TYPE_PUBLIC_ACCOUNT_GET = "public_account_get";
	public static final String TYPE_PUBLIC_ACCOUNT_MENUQUERY = "public_account_menuquery";
	public static final String TYPE_PUBLIC_ACCOUNT_QUERY = "public_account_query";
	public static final String TYPE_PUBLIC_ACCOUNT_CHECK = "public_account_check";
	public static final String TYPE_PUBLIC_ACCOUNT_DETAIL = "public_account_detail";
	public static final String TYPE_PUBLIC_ACCOUNT_SUBSCRIBLE = "public_account_subscrible";

	/**
	 * Request codes 10001 and 10002 sit next to ActivitytoSpeakActivity (10000), so all three stay
	 * distinct.
	 */
	public static final int REQUEST_CODE_MORE_APP_DETAIL = 10001;
	public static final int REQUEST_CODE_IM_MULTI_IMGS = 10002;
	
	/**
	 * Notification ids; NotificationManager replaces a notification posted again with the same id,
	 * so distinct ids let these three show at once.
	 */
	public static final int SYN_CONSTANTS_NOTIFY_ID = 1000;
	public static final int SYN_IM_INTERCOM_NOTIFY_ID = 1002;
	public static final int SYN_APP_NOTI_NOTIFY_ID = 1003;
	
	/**
	 * These static ints are not final like the rest: there is one value for the whole process, and
	 * it is reset to 0 whenever the process restarts.
	 */
	public static int im_search_in_out =  0;
	public static int search_in_out =  0;
	
	/**
	 * Nested enum of six screen states; values() returns them in the declared order, so reordering
	 * changes each ordinal.
	 */
	public static enum ActivityState{
		EnterAddressBook,MessageCenter,AppCentre,More,Ycb,CarCompany
	}
}
