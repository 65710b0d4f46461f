package com.ralreno.chewutong;

public final class R {
	public static final class string {
        public static final int my_invitation = 2131297106;
		
		public static final int personal_title = 2131297010;
		
		public static final int tab_attention = 2131296546;
		
		public static final int tab_current = 2131296545;
		
		public static final int tab_organization = 2131296547;

		public static final int new_msg_noti = 2131296959;

        public static final int no_right_sendsms = 2131296928;

        public static final int no_right_tel = 2131296929;
		
		public static final int msg_noti_sound = 2131296961;

		public static final int msg_resend_content = 2131296720;

		public static final int my_phonenum = 2131296787;
		
		public static final int my_username = 2131296786;

		public static final int my_selfinfo = 2131296810;
		
		public static final int my_accountinfo = 2131296811;

		public static final int my_modifynick = 2131296813;

		public static final int networktimeout = 2131296691;
		
		public static final int moreapp_no_data = 2131296661;
		public static final int moreapp_operate_fail = 2131296662;
		public static final int moreapp_check_network_setting = 2131296663;
		
		public static final int tip_network_loading = 2131296479;
		public static final int tip_register_loading = 2131296480;
		public static final int tip_login_loading = 2131296481;
		public static final int tip_login_binding = 2131296482;
		public static final int tip_send_sms = 2131296483;
		public static final int sync_contacts = 2131296484;
		public static final int password_memo = 2131296487;
		public static final int softname = 2131296493;
		public static final int softver = 2131296494;
		public static final int sync_contants_memo = 2131296485;
		public static final int search_memo = 2131296492;
		
		public static final int stop_syn_contacts = 2131296502;
		public static final int start_syn_contacts = 2131296501;
		public static final int stop_syn_interest = 2131296506;
		public static final int start_syn_interest = 2131296505;
		public static final int syn_enter_contact_ing = 2131296957;
		
		public static final int skip = 2131297026;
		public static final int skip_contacts_memo = 2131297027;
		public static final int next = 2131297029;
		
		public static final int my = 2131296445;
		public static final int selfinfo = 2131296436;
		public static final int setting = 2131296962;
		public static final int synchaddr = 2131296439;
		public static final int synchaddr_full = 2131296440;
		public static final int no_right_read_imei = 2131297066;
		public static final int read_2dbarcode_error = 2131297067;
		public static final int search = 2131297068;
		
		public static final int my_modifypwd = 2131296812;

		public static final int start_use = 2131297058;
		public static final int start_use_title = 2131297059;
		public static final int start_use_content = 2131297060;
		
		public static final int oldpwd = 2131296395;
		public static final int newpwd = 2131296396;
		
		public static final int password = 2131296394;
		public static final int time = 2131296458;
		public static final int plan = 2131296459;
		public static final int office_location = 2131296460;
		public static final int tag = 2131296400;
		public static final int nickname = 2131297039;
		public static final int nickname_example = 2131297040;
		public static final int sendverificode = 2131296427;
		
		public static final int read_photo_null = 2131296543;
		
		public static final int read_contacts_memo = 2131297025 ;
		public static final int receive_sms_about_time = 2131297020 ;
		public static final int reg_memo = 2131297022 ;
		public static final int to_mobile = 2131297035 ;
		
		public static final int not_reg_memo = 2131297021 ;
		public static final int syn_contacts = 2131297041 ;
		public static final int syn_contacts_memo = 2131297044 ;
		public static final int syn_enterprise_contacts = 2131297043 ;
		public static final int try_find_your_enterprise = 2131297042 ;
		public static final int please_enter_groupname = 2131297074;
		public static final int please_enter_groupsize = 2131297075;
		public static final int please_enter_groupkind = 2131297076;
		public static final int please_enter_grouploc = 2131297077;
		public static final int permission_no_add = 2131296737;
		public static final int permission_no_invite = 2131296736;
		
		public static final int network_disconnection = 2131296638;
		public static final int parameter_error = 2131296641;
		
		public static final int please_enter = 2131296470;
		
		public static final int public_account_geo_set_memo = 2131297130;
		public static final int set_top_chat = 2131296960;
		public static final int open_web_fail = 2131297103;

        public static final int msg_sendstatus_resend = 2131296719;

        public static final int msg_sendstatus_sent = 2131296717;

        public static final int record_time_unit = 2131296731;

        public static final int my_recently = 2131296783;

        public static final int regain_verifycode = 2131297036;

        public static final int my_attention = 2131296376;

        public static final int snapp_camera = 2131296850;
        
        public static final int select_coll_type = 2131296792;
        public static final int public_account = 2131296378;
        public static final int moreapp_download = 2131296672;
        public static final int moreapp_open = 2131296673;
        public static final int moreapp_pause = 2131296674;
        public static final int moreapp_sdcard_not_exist = 2131296675;
        public static final int moreapp_download_fail = 2131296676;
        public static final int moreapp_download_nextbatch = 2131296677;
        public static final int moreapp_downloading = 2131296678;

        public static final int setting_sync_enterprise = 2131296822;
        public static final int setting_syncpcontact = 2131296823;
        public static final int setting_smstransfer = 2131296824;
        
        public static final int service_contact = 2131296377;
        
        public static final int my_nickname = 2131296785;

        public static final int sd_card_read_err = 2131296944;

        public static final int read_photo_fail = 2131296542;
        
        public static final int page_load_tipcount = 2131296381;

        public static final int page_load_tipcountOne = 2131296382;

        public static final int page_load_tipwhen = 2131296380;

        public static final int mycoll_detail = 2131296799;

        public static final int open_file = 2131296939;

        public static final int sip_incoming = 2131296528;

        public static final int sip_outgoing = 2131296529;

        public static final int sip_incall = 2131296530;

        public static final int sip_end = 2131296531;

        public static final int str_length_not_more_than = 2131296534;

        public static final int str_length_not_less_than = 2131296535;

        public static final int str_format_error = 2131296536;

        public static final int pref_codec_g722_key = 2131296326;

        public static final int pref_codec_g729_key = 2131296327;

        public static final int pref_codec_amrwb_key = 2131296329;

        public static final int pref_media_encryption_key_zrtp = 2131296343;

        public static final int pref_codec_speex32_key = 2131296333;

        public static final int pref_audio_ringtone = 2131296293;

        public static final int pref_autostart_key = 2131296321;

        public static final int pref_wifi_only_key = 2131296309;

        public static final int pref_push_notification_key = 2131296345;

        public static final int pref_user_name_key = 2131296351;
        
        public static final int pref_rfc2833_dtmf_key = 2131296353;
        
        public static final int pull_to_refresh_pull_label = 2131297197;
        public static final int pull_to_refresh_release_label = 2131297198;
        public static final int pull_to_refresh_refreshing_label = 2131297199;
        public static final int pull_to_refresh_tap_label = 2131297200;
        
        public static final int publisher_record_text = 2131296848;
        public static final int no_enterid_memo = 2131297008;
        
        public static final int time_setting = 2131296849;
        public static final int snapp_rep_camera = 2131296852;
        public static final int snapp_send = 2131296853;
        
        public static final int snapp_cancal = 2131296851;
        public static final int snapp_select = 2131296854;
        
        public static final int share_add_theme = 2131296866;
        
        public static final int share_at_who = 2131296868;
        public static final int share_choose_at_who = 2131296871;
        
        public static final int share_wx_no_circle = 2131296882;
        public static final int share_wx_yixin = 2131296883;
        
        public static final int share_wx_form_yixin = 2131296885;
        
        public static final int share_by_weibo = 2131296995;
        public static final int share_by_weixin = 2131296996;
        
        public static final int sharefrom_sina = 2131296864;
        public static final int sharefrom_tencent = 2131296865;
        public static final int share_get_attention_fail = 2131296880;
        
        public static final int share_more_five = 2131296867;
        public static final int share_friend_list = 2131296870;
        
        public static final int share_word_over_limit = 2131296873;
        
        public static final int share_sina_s = 2131296876;
        public static final int share_sina_f = 2131296877;
        public static final int share_tencent_s = 2131296878;
        public static final int share_tencent_f = 2131296879;
        
        public static final int person_detail_email        = 2131297097;
       
        public static final int person_detail_job        =  2131297094;
       
        public static final int person_detail_label       =  2131297095;
       
        public static final int person_detail_mobile       =  2131297096;
       
        public static final int person_detail_zone       =  2131297098;
        
        public static final int please_choose_contacts 		= 2131297108;
        
        public static final int recommend_success 				= 2131297109;
        
        public static final int recommend_fail 					= 2131297110;
        
        public static final int setting_fail 					= 2131297111;
        
        public static final int refuse 							= 2131297081;
        
        public static final int searching 						= 2131297085;
        
        public static final int submiting 						= 2131297084;
        
        public static final int none = 2131297093;
        
        public static final int refuse_fail 					        = 2131297090;
        
        public static final int search_group_fail                        = 2131297092;
        
		public static final int my_team = 2131296372;
		public static final int my_coll = 2131296782;

        public static final int more_syncpcontact_nosync = 2131296933;
        public static final int more_syncpcontact_off = 2131296932;
        public static final int more_syncpcontact_on = 2131296931;
        public static final int more_weibo_sharefail = 2131296762;
        public static final int more_weibo_sharefinish = 2131296761;
        public static final int more_weibo_sharing = 2131296760;
        public static final int moreapp_buy = 2131296669;
        public static final int moreapp_buy_fail_rebuy = 2131296664;
        public static final int moreapp_buy_seccuss = 2131296666;
        public static final int moreapp_install = 2131296670;
        public static final int moreapp_install_fail_reinstall = 2131296668;
        public static final int moreapp_install_seccuss = 2131296667;
        public static final int moreapp_installed = 2131296671;
        public static final int moreapp_waiting_to_install = 2131296665;
        public static final int msg_center_delete = 2131296721;
        public static final int msg_record = 2131297105;
        public static final int msg_sendstatus_toserver = 2131296718;
        public static final int music_choose = 2131297137;
        public static final int music_get_fails = 2131297136;
        public static final int music_get_success = 2131297135;
        public static final int music_getting = 2131297134;
        public static final int music_input = 2131297138;
        public static final int music_play = 2131297132;
        public static final int music_send = 2131297139;
        public static final int music_stop = 2131297133;
        public static final int mute = 2131296465;
        public static final int my_customer = 2131296373;
        public static final int my_enterprisesreg = 2131296818;
        public static final int my_file = 2131296781;
        public static final int my_group = 2131296370;
        public static final int my_modifynick_fail = 2131296815;
        public static final int my_modifynick_fail_null = 2131296816;
        public static final int my_modifynick_hint = 2131296817;
        public static final int my_modifynick_success = 2131296814;
        public static final int my_question = 2131296784;
        public static final int my_service = 2131296374;
        public static final int my_share = 2131296819;
        public static final int mycoll_addtexthint = 2131296805;
        public static final int mycoll_loc = 2131296797;
        public static final int newpwd_confirmpwd_noequal = 2131296478;
        public static final int news = 2131296723;
        public static final int news_detail_title = 2131296363;
        public static final int news_single_lookall = 2131296362;
        public static final int no_change = 2131296507;
        public static final int no_data = 2131296549;
        public static final int no_more_than_20_receivers_selected = 2131297155;
        public static final int no_public_account = 2131296998;
        public static final int no_receiver_selected = 2131297154;
        public static final int no_search_data = 2131296550;
        public static final int no_search_word = 2131296551;
        public static final int no_simcard = 2131296412;
        public static final int no_simcard_bandphone = 2131296413;
        public static final int nonetwork = 2131296690;
        public static final int nonewifi = 2131296749;
        public static final int oauth_fails = 2131296863;
        public static final int oauth_success = 2131296862;
        public static final int one_bandweibo_msg = 2131296411;
        public static final int one_login = 2131296408;
        public static final int one_login_fail = 2131296414;
        public static final int one_login_msg = 2131296410;
        public static final int one_login_socket_exception = 2131296415;
        public static final int one_login_suc = 2131296409;
        public static final int org_go_up = 2131296581;
        public static final int please_enter_verifycode = 2131297019;
        public static final int pref_animation_enable_key = 2131296318;
        public static final int pref_audio_hacks_use_galaxys_hack_key = 2131296290;
        public static final int pref_audio_hacks_use_routing_api_key = 2131296291;
        public static final int pref_audio_port_key = 2131296348;
        public static final int pref_audio_soft_volume_key = 2131296292;
        public static final int pref_audio_use_specific_mode_default = 2131296275;
        public static final int pref_audio_use_specific_mode_key = 2131296289;
        public static final int pref_codec_amr_key = 2131296328;
        public static final int pref_codec_gsm_key = 2131296325;
        public static final int pref_codec_ilbc_key = 2131296330;
        public static final int pref_codec_pcma_key = 2131296323;
        public static final int pref_codec_pcmu_key = 2131296324;
        public static final int pref_codec_silk16_key = 2131296335;
        public static final int pref_codec_silk8_key = 2131296334;
        public static final int pref_codec_speex16_key = 2131296332;
        public static final int pref_codec_speex8_key = 2131296331;
        public static final int pref_codecs_key = 2131296336;
        public static final int pref_debug_key = 2131296307;
        public static final int pref_default_account_key = 2131296281;
        public static final int pref_disable_account_key = 2131296279;
        public static final int pref_display_name_default = 2131296277;
        public static final int pref_display_name_key = 2131296350;
        public static final int pref_domain_key = 2131296304;
        public static final int pref_echo_cancellation_key = 2131296320;
        public static final int pref_echo_canceller_calibration_key = 2131296301;
        public static final int pref_enable_outbound_proxy_key = 2131296322;
        public static final int pref_escape_plus_key = 2131296319;
        public static final int pref_expire_default = 2131296276;
        public static final int pref_expire_key = 2131296352;
        public static final int pref_extra_accounts = 2131296280;
        public static final int pref_ice_enable_key = 2131296338;
        public static final int pref_image_sharing_server_default = 2131296273;
        public static final int pref_incoming_call_timeout_default = 2131296272;
        public static final int pref_incoming_call_timeout_key = 2131296349;
        public static final int pref_ipv6_key = 2131296294;
        public static final int pref_media_encryption_default = 2131296271;
        public static final int pref_media_encryption_key = 2131296340;
        public static final int pref_media_encryption_key_none = 2131296341;
        public static final int pref_media_encryption_key_srtp = 2131296342;
        public static final int pref_passwd_key = 2131296305;
        public static final int pref_prefix_key = 2131296302;
        public static final int pref_proxy_key = 2131296303;
        public static final int pref_remote_provisioning_default = 2131296274;
        public static final int pref_remote_provisioning_key = 2131296346;
        public static final int pref_sip_port_default = 2131296267;
        public static final int pref_sip_port_key = 2131296300;
        public static final int pref_sipinfo_dtmf_key = 2131296354;
        public static final int pref_stun_server_key = 2131296337;
        public static final int pref_transport_default = 2131296268;
        public static final int pref_transport_key = 2131296295;
        public static final int pref_transport_tcp_key = 2131296297;
        public static final int pref_transport_tls_key = 2131296298;
        public static final int pref_transport_udp_key = 2131296296;
        public static final int pref_transport_use_random_ports_key = 2131296299;
        public static final int pref_tunnel_host_default = 2131296263;
        public static final int pref_tunnel_host_key = 2131296286;
        public static final int pref_tunnel_mode_key = 2131296282;
        public static final int pref_tunnel_port_default = 2131296264;
        public static final int pref_tunnel_port_key = 2131296287;
        public static final int pref_user_name_default = 2131296278;
        public static final int pref_username_key = 2131296306;
        public static final int pref_video_automatically_accept_video_key = 2131296315;
        public static final int pref_video_automatically_share_my_video_key = 2131296314;
        public static final int pref_video_codec_h263_key = 2131296311;
        public static final int pref_video_codec_h264_key = 2131296313;
        public static final int pref_video_codec_mpeg4_key = 2131296312;
        public static final int pref_video_codec_vp8_key = 2131296339;
        public static final int pref_video_enable_key = 2131296317;
        public static final int pref_video_initiate_call_with_video_key = 2131296316;
        public static final int pref_video_port_key = 2131296347;
        public static final int pref_video_use_front_camera_key = 2131296310;
        public static final int push_reg_id_key = 2131296344;
        public static final int push_sender_id = 2131296257;
        public static final int qry_busi_open = 2131297053;
        public static final int query_fail = 2131296997;
        public static final int receiver = 2131297150;
        public static final int recently = 2131296716;
        public static final int recommend = 2131296544;
        public static final int recommend_attention = 2131296375;
        public static final int recommend_to_others = 2131297107;
        public static final int record = 2131296722;
        public static final int record_drag_tip = 2131296730;
        public static final int record_time_short = 2131296379;
        public static final int refuse_success = 2131297089;
        public static final int register = 2131296422;
        public static final int release_refresh = 2131296965;
        public static final int reset_sas_fmt = 2131296920;
        public static final int reupload_or_not = 2131296512;
        public static final int s_baidu_offline_map_city_hot_title = 2131297180;
        public static final int s_baidu_offline_map_city_id_title = 2131297176;
        public static final int s_baidu_offline_map_city_name_title = 2131297177;
        public static final int s_baidu_offline_map_city_no_wifi_confirm = 2131297185;
        public static final int s_baidu_offline_map_city_package_download_cancel_fail = 2131297191;
        public static final int s_baidu_offline_map_city_package_download_cancel_success = 2131297190;
        public static final int s_baidu_offline_map_city_package_download_confirm = 2131297183;
        public static final int s_baidu_offline_map_city_package_download_start_fail = 2131297187;
        public static final int s_baidu_offline_map_city_package_download_start_success = 2131297186;
        public static final int s_baidu_offline_map_city_package_downloading_tips = 2131297182;
        public static final int s_baidu_offline_map_city_package_import_fail = 2131297195;
        public static final int s_baidu_offline_map_city_package_import_success = 2131297196;
        public static final int s_baidu_offline_map_city_package_remove_confirm = 2131297184;
        public static final int s_baidu_offline_map_city_package_remove_fail = 2131297189;
        public static final int s_baidu_offline_map_city_package_remove_success = 2131297188;
        public static final int s_baidu_offline_map_city_size_title = 2131297179;
        public static final int s_baidu_offline_map_city_type_title = 2131297178;
        public static final int s_baidu_offline_map_city_type_value_city = 2131297167;
        public static final int s_baidu_offline_map_city_type_value_nation = 2131297165;
        public static final int s_baidu_offline_map_city_type_value_province = 2131297166;
        public static final int s_baidu_offline_map_city_updated_title = 2131297181;
        public static final int s_baidu_offline_map_download_dialog_message_nothing = 2131297194;
        public static final int s_baidu_offline_map_download_dialog_title_nothing = 2131297193;
        public static final int s_baidu_offline_map_list_item_city_downloaded_tips = 2131297169;
        public static final int s_baidu_offline_map_list_item_city_hot_tips = 2131297168;
        public static final int s_baidu_offline_map_list_item_menu_child_cities = 2131297174;
        public static final int s_baidu_offline_map_list_item_menu_download = 2131297172;
        public static final int s_baidu_offline_map_list_item_menu_get = 2131297170;
        public static final int s_baidu_offline_map_list_item_menu_get_dialog_msg_not_installed = 2131297175;
        public static final int s_baidu_offline_map_list_item_menu_remove = 2131297173;
        public static final int s_baidu_offline_map_list_item_menu_view = 2131297171;
        public static final int s_baidu_offline_map_menu_download_title = 2131297192;
        public static final int s_baidu_offline_map_scan_offline_package_number = 2131297164;
        public static final int s_base_map_menu_save_map_success_tips = 2131297163;
        public static final int s_base_map_menu_save_map_title = 2131297161;
        public static final int s_base_map_menu_save_offline_title = 2131297162;
        public static final int sd_card = 2131296943;
        public static final int search_group_result = 2131296978;
        public static final int send_mail_fail = 2131297069;
        public static final int send_verifycode_fail = 2131297045;
        public static final int set_headpic_nickname_memo = 2131297038;
        public static final int share_choose_one_playform = 2131296875;
        public static final int share_content = 2131296872;
        public static final int share_current_at_attention = 2131296881;
        public static final int share_no_auo_no_choose = 2131296874;
        public static final int share_search = 2131296869;
        public static final int share_wx_link = 2131296884;
        public static final int signIning = 2131296521;
        public static final int signOuting = 2131296522;
        public static final int signin = 2131296453;
        public static final int signin_fail = 2131296515;
        public static final int signin_loc_error = 2131296517;
        public static final int signin_network_error = 2131296513;
        public static final int signin_submit = 2131296454;
        public static final int signin_time_memo = 2131296509;
        public static final int signout = 2131296455;
        public static final int signout_fail = 2131296516;
        public static final int signout_loc_error = 2131296518;
        public static final int signout_network_error = 2131296514;
        public static final int signout_submit = 2131296456;
        public static final int signout_time_memo = 2131296510;
        public static final int sip_local_net_2g_memo = 2131297119;
        public static final int sip_msg_info = 2131296526;
        public static final int sip_net_2g_memo = 2131297121;
        public static final int sip_no_answer_memo = 2131297124;
        public static final int sip_not_reg_user_memo = 2131297120;
        public static final int sip_registrationprogress = 2131297140;
        public static final int sip_status_invalid = 2131296523;
        public static final int sip_status_invalid_msg = 2131296525;
        public static final int sip_user_is_busy_memo = 2131297122;
        public static final int sip_user_offline_memo = 2131297123;
        public static final int snap_pic = 2131296727;
        public static final int speaker = 2131296466;
        public static final int status_connected = 2131296916;
        public static final int status_error = 2131296919;
        public static final int status_in_progress = 2131296918;
        public static final int status_not_connected = 2131296917;
        public static final int storage_bakup = 2131297117;
        public static final int success = 2131296472;
        public static final int sync_contact_check_add = 2131296776;
        public static final int sync_contact_check_delete = 2131296777;
        public static final int sync_contact_check_modify = 2131296778;
        public static final int sync_contact_check_noneed = 2131296774;
        public static final int sync_contact_check_original = 2131296775;
        public static final int sync_contact_check_tail = 2131296779;
        public static final int sync_contact_check_tip = 2131296773;
        public static final int sync_contact_sync_doing = 2131296780;
        public static final int system_msg = 2131296956;
        public static final int talk_pic = 2131296726;
        public static final int temp_photo_name = 2131296261;
        public static final int temp_photo_name_with_date = 2131296262;
        public static final int time_s = 2131296798;
        public static final int total_storage = 2131297113;
        public static final int tunnel_host = 2131296256;
        public static final int tunnel_mode_entry_value_3G_only = 2131296284;
        public static final int tunnel_mode_entry_value_always = 2131296285;
	}
}
