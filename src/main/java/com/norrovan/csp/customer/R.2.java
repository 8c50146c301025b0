package com.norrovan.csp.customer;

public final class R {

    public static final class string {
        public static final int record_content_count=0x7f0f01df;
        public static final int record_content_empty=0x7f0f01e0;
        public static final int record_default_text=0x7f0f01e1;
        public static final int record_detail_title=0x7f0f01e2;
        public static final int record_file_error=0x7f0f01e3;
        public static final int record_not_exist=0x7f0f01e4;
        public static final int recording_audio=0x7f0f01e5;
        public static final int recording_need_to_stop_msg=0x7f0f01e6;
        public static final int reg_complete_loading=0x7f0f01e7;
        public static final int reg_input_code_hint=0x7f0f01e8;
        public static final int reg_input_name_hint=0x7f0f01e9;
        public static final int reg_input_password_hint=0x7f0f01ea;
        public static final int reg_input_phone_hint=0x7f0f01eb;
        public static final int reg_org_full_name_hint=0x7f0f01ec;
        public static final int reg_org_full_name_info=0x7f0f01ed;
        public static final int reg_password_hint=0x7f0f01ee;
        public static final int reg_password_info=0x7f0f01ef;
        public static final int reg_perfect_information=0x7f0f01f0;
        public static final int reg_pwd_length_error=0x7f0f01f1;
        public static final int reg_title=0x7f0f01f2;
        public static final int reg_user_name_hint=0x7f0f01f3;
        public static final int reg_user_name_info=0x7f0f01f4;
        public static final int regist_code_error=0x7f0f01f5;
        public static final int regist_complete=0x7f0f01f6;
        public static final int regist_name=0x7f0f01f7;
        public static final int regist_no_net=0x7f0f01f8;
        public static final int regist_now=0x7f0f01f9;
        public static final int regist_pwd_msg=0x7f0f01fa;
        public static final int regist_rightnow=0x7f0f01fb;
        public static final int registcode_edittext_hint=0x7f0f01fc;
        public static final int registcode_error_text=0x7f0f01fd;
        public static final int registcode_text=0x7f0f01fe;
        public static final int register_button_caption=0x7f0f01ff;
        public static final int registing=0x7f0f0200;
        public static final int reminder_child_label=0x7f0f0201;
        public static final int reminder_child_label_admin=0x7f0f0202;
        public static final int reminder_label_admind=0x7f0f0203;
        public static final int reminder_label_normal=0x7f0f0204;
        public static final int reminder_value_label=0x7f0f0205;
        public static final int reminder_value_label_admin=0x7f0f0206;
        public static final int request_code=0x7f0f0207;
        public static final int required_field_error_msg=0x7f0f0208;
        public static final int reselect_customer = 0x7f0f0209;
        public static final int resend_identify_code=0x7f0f020a;
        public static final int revert_add=0x7f0f020b;
        public static final int revert_del=0x7f0f020c;
        public static final int revert_modify=0x7f0f020d;
        public static final int rich_icon_image_txt=0x7f0f020e;
        public static final int rich_icon_location_txt=0x7f0f020f;
        public static final int rich_icon_phone_txt=0x7f0f0210;
        public static final int rich_icon_take_photo_txt=0x7f0f0211;
        public static final int same_contact_msg=0x7f0f0212;
        public static final int same_customer_name_msg=0x7f0f0213;
        public static final int save=0x7f0f0214;
        public static final int save_dialog_msg=0x7f0f0215;
        public static final int save_empty_contact_dialog_msg=0x7f0f0216;
        public static final int save_empty_customername_msg=0x7f0f0217;
        public static final int save_empty_name_contact_msg=0x7f0f0218;
        public static final int save_empty_workrecord_dialog_msg=0x7f0f0219;
        public static final int save_error_no_network=0x7f0f021a;
        public static final int scan_fail=0x7f0f021b;
        public static final int scan_no_name_error=0x7f0f021c;
        public static final int search_contact_result_empty=0x7f0f021d;
        public static final int search_customer_contact_hint=0x7f0f021e;
        public static final int search_customer_result_empty=0x7f0f021f;

        public static final int search_hint=0x7f0f0220;
        public static final int search_key_is_empty=0x7f0f0221;
        public static final int search_record_result_empty=0x7f0f0222;
        public static final int security_code_empty=0x7f0f0223;
        public static final int selectTodoTips = 0x7f0f0224;
        public static final int select_all = 0x7f0f0225;
        public static final int select_company = 0x7f0f0226;
        public static final int select_contact_count=0x7f0f0227;
        public static final int select_customer = 0x7f0f0228;

        public static final int select_import_count=0x7f0f0229;
        public static final int select_parent = 0x7f0f022a;

        public static final int select_picture_error_msg=0x7f0f022b;
        public static final int select_record_status_error=0x7f0f022c;
        public static final int select_relation_customer = 0x7f0f022d;
        public static final int select_status=0x7f0f022e;
        public static final int select_title=0x7f0f022f;
        public static final int select_user_tips=0x7f0f0230;

        public static final int select_vistor_customer = 0x7f0f0231;
        public static final int selected_contact = 0x7f0f0232;
        public static final int send = 0x7f0f0233;
        public static final int send_data_process = 0x7f0f0234;
        public static final int send_invite=0x7f0f0235;
        public static final int setWorkTimeDesc=0x7f0f0236;
        public static final int setWorkTimeTitle=0x7f0f0237;
        public static final int set_owner=0x7f0f0238;
        public static final int set_reminder=0x7f0f0239;
        public static final int set_todotime = 0x7f0f023a;
        public static final int share_success_message = 0x7f0f023b;
        public static final int show_download_image_loading=0x7f0f023c;
        public static final int show_download_image_title=0x7f0f023d;
        public static final int show_image_comfirm=0x7f0f023e;
        public static final int show_image_download_failure=0x7f0f023f;
        public static final int show_image_reselect=0x7f0f0240;
        public static final int show_image_save=0x7f0f0241;
        public static final int show_image_save_failure=0x7f0f0242;
        public static final int show_image_save_success=0x7f0f0243;
        public static final int start_record=0x7f0f0244;
        public static final int stop_audio=0x7f0f0245;
        public static final int stop_play=0x7f0f0246;
        public static final int stop_privilege = 0x7f0f0247;
        public static final int stop_privilege_desc=0x7f0f0248;
        public static final int subscribe_exist=0x7f0f0249;
        public static final int subscribe_success=0x7f0f024a;
        public static final int suggest_tips = 0x7f0f024b;
        public static final int suggestion=0x7f0f024c;
        public static final int superuser_modify_error=0x7f0f024d;

        public static final int switch_=0x7f0f024e;
        public static final int switch_company_msg = 0x7f0f024f;

        public static final int sync_account_type=0x7f0f0250;
        public static final int sync_button_caption=0x7f0f0251;
        public static final int sync_check_contact_info=0x7f0f0252;
        public static final int sync_contact_error_message=0x7f0f0253;
        public static final int sync_contact_mimetype=0x7f0f0254;
        public static final int sync_customer_title=0x7f0f0255;
        public static final int sync_fail_help=0x7f0f0256;
        public static final int sync_fail_message=0x7f0f0257;
        public static final int sync_message_caption=0x7f0f0258;
        public static final int sync_mimetype_addrecord=0x7f0f0259;

        public static final int sync_mimetype_customer_detail=0x7f0f025a;

        public static final int sync_my_contact_caption=0x7f0f025b;
        public static final int sync_my_follow_caption=0x7f0f025c;
        public static final int sync_my_follow_message=0x7f0f025d;
        public static final int sync_my_shared_caption=0x7f0f025e;
        public static final int sync_my_shared_message=0x7f0f025f;
        public static final int sync_my_sub_caption=0x7f0f0260;
        public static final int sync_my_sub_message=0x7f0f0261;
        public static final int sync_new_contact=0x7f0f0262;
        public static final int sync_new_contact_add=0x7f0f0263;
        public static final int sync_record_title=0x7f0f0264;
        public static final int sync_result_title=0x7f0f0265;
        public static final int sync_select_merge_contact_message=0x7f0f0266;
        public static final int sync_select_merge_title=0x7f0f0267;
        public static final int sync_success_message=0x7f0f0268;
        public static final int sys_resource_dir=0x7f0f0269;
        public static final int system_contact_list_empty=0x7f0f026a;
        public static final int tag_id=0x7f0f026b;
        public static final int take_picture_error=0x7f0f026c;
        public static final int test_fun_dialog_title=0x7f0f026d;
        public static final int test_fun_dialog_title1=0x7f0f026e;
        public static final int test_fun_dialog_title2=0x7f0f026f;
        public static final int test_fun_dialog_title3=0x7f0f0270;
        public static final int time_before_error=0x7f0f0271;
        public static final int timeout_day_info=0x7f0f0272;
        public static final int todoTipEditActivityTitle = 0x7f0f0273;
        public static final int todoTipsActivityTitle = 0x7f0f0274;
        public static final int todo_detail = 0x7f0f0275;
        public static final int todo_label = 0x7f0f0276;
        public static final int todo_loading = 0x7f0f0277;
        public static final int trail_button_caption=0x7f0f0278;
        public static final int trail_error=0x7f0f0279;
        public static final int tumblr_content=0x7f0f027a;
        public static final int tumblr_no_client=0x7f0f027b;

        public static final int tumblr_no_content=0x7f0f027c;
        public static final int tumblr_showword=0x7f0f027d;

        public static final int turnon_trail=0x7f0f027e;
        public static final int ui_button_title_forget_pwd=0x7f0f027f;
        public static final int ui_button_title_login=0x7f0f0280;
        public static final int ui_find_pwd_uid_activity_title=0x7f0f0281;
        public static final int ui_find_pwd_uid_edittext_uid_hint=0x7f0f0282;
        public static final int ui_login_new_uid_pwd_activity_title=0x7f0f0283;
        public static final int ui_security_code_edittext_hint=0x7f0f0284;
        public static final int ui_uid_phone_hint=0x7f0f0285;
        public static final int ui_uid_pwd_edittext_pwd_hint=0x7f0f0286;
        public static final int ui_uid_pwd_edittext_uid_hint=0x7f0f0287;
        public static final int umeng_example_home_btn_plus=0x7f0f0288;
        public static final int umeng_socialize_back=0x7f0f0289;
        public static final int umeng_socialize_cancel_btn_str=0x7f0f028a;
        public static final int umeng_socialize_comment=0x7f0f028b;
        public static final int umeng_socialize_comment_detail=0x7f0f028c;
        public static final int umeng_socialize_content_hint=0x7f0f028d;
        public static final int umeng_socialize_friends=0x7f0f028e;
        public static final int umeng_socialize_img_des=0x7f0f028f;
        public static final int umeng_socialize_laiwang_default_content=0x7f0f0290;
        public static final int umeng_socialize_login=0x7f0f0291;
        public static final int umeng_socialize_login_qq=0x7f0f0292;

        public static final int umeng_socialize_msg_hor=0x7f0f0293;
        public static final int umeng_socialize_msg_min=0x7f0f0294;
        public static final int umeng_socialize_msg_sec=0x7f0f0295;
        public static final int umeng_socialize_near_At=0x7f0f0296;
        public static final int umeng_socialize_network_break_alert=0x7f0f0297;
        public static final int umeng_socialize_send=0x7f0f0298;
        public static final int umeng_socialize_send_btn_str=0x7f0f0299;
        public static final int umeng_socialize_share=0x7f0f029a;

        public static final int umeng_socialize_share_content=0x7f0f029b;
        public static final int umeng_socialize_text_add_custom_platform=0x7f0f029c;
        public static final int umeng_socialize_text_authorize=0x7f0f029d;
        public static final int umeng_socialize_text_choose_account=0x7f0f029e;
        public static final int umeng_socialize_text_comment_hint=0x7f0f029f;
        public static final int umeng_socialize_text_douban_key=0x7f0f02a0;
        public static final int umeng_socialize_text_friend_list=0x7f0f02a1;
        public static final int umeng_socialize_text_laiwang_dynamic_key=0x7f0f02a2;
        public static final int umeng_socialize_text_laiwang_key=0x7f0f02a3;
        public static final int umeng_socialize_text_loading_message=0x7f0f02a4;
        public static final int umeng_socialize_text_login_fail=0x7f0f02a5;
        public static final int umeng_socialize_text_qq_key=0x7f0f02a6;
        public static final int umeng_socialize_text_qq_zone_key=0x7f0f02a7;
        public static final int umeng_socialize_text_renren_key=0x7f0f02a8;
        public static final int umeng_socialize_text_sina_key=0x7f0f02a9;
        public static final int umeng_socialize_text_tencent_key=0x7f0f02aa;
        public static final int umeng_socialize_text_tencent_no_connection=0x7f0f02ab;
        public static final int umeng_socialize_text_tencent_no_install=0x7f0f02ac;
        public static final int umeng_socialize_text_tencent_oauth_login_fail=0x7f0f02ad;
        public static final int umeng_socialize_text_tencent_version_no_match=0x7f0f02ae;
        public static final int umeng_socialize_text_ucenter=0x7f0f02af;
        public static final int umeng_socialize_text_unauthorize=0x7f0f02b0;

        public static final int umeng_socialize_text_visitor=0x7f0f02b1;
        public static final int umeng_socialize_text_waitting=0x7f0f02b2;
        public static final int umeng_socialize_text_waitting_message=0x7f0f02b3;
        public static final int umeng_socialize_text_waitting_qq=0x7f0f02b4;
        public static final int umeng_socialize_text_waitting_qzone=0x7f0f02b5;

        public static final int umeng_socialize_text_waitting_redirect=0x7f0f02b6;
        public static final int umeng_socialize_text_waitting_share=0x7f0f02b7;
        public static final int umeng_socialize_text_waitting_weixin=0x7f0f02b8;
        public static final int umeng_socialize_text_waitting_weixin_circle=0x7f0f02b9;
        public static final int umeng_socialize_text_waitting_yixin=0x7f0f02ba;
        public static final int umeng_socialize_text_waitting_yixin_circle=0x7f0f02bb;
        public static final int umeng_socialize_text_weixin_circle_key=0x7f0f02bc;
        public static final int umeng_socialize_text_weixin_key=0x7f0f02bd;
        public static final int umeng_socialize_tip_blacklist=0x7f0f02be;
        public static final int umeng_socialize_tip_loginfailed=0x7f0f02bf;
        public static final int umeng_socialize_ucenter_login_title_guide=0x7f0f02c0;
        public static final int umeng_socialize_ucenter_login_title_platform=0x7f0f02c1;
        public static final int unbind_caption=0x7f0f02c2;
        public static final int unknown=0x7f0f02c3;
        public static final int upgrade=0x7f0f02c4;

        public static final int upload_contact_list_empty=0x7f0f02c5;
        public static final int upload_data_type_error=0x7f0f02c6;
        public static final int upload_error_message=0x7f0f02c7;
        public static final int upload_head_pic=0x7f0f02c8;
        public static final int upload_head_pic_error=0x7f0f02c9;

        public static final int uploading_attachment_error=0x7f0f02ca;
        public static final int user_already_regist=0x7f0f02cb;
        public static final int user_info_manage=0x7f0f02cc;
        public static final int user_name_hint=0x7f0f02cd;
        public static final int user_protocol=0x7f0f02ce;

        public static final int validation_error_title=0x7f0f02cf;
        public static final int version_number=0x7f0f02d0;

        public static final int view_message_bar_send=0x7f0f02d1;
        public static final int view_message_bar_voice_speak=0x7f0f02d2;
        public static final int view_message_bar_voice_speak_end=0x7f0f02d3;
        public static final int view_share_user_title = 0x7f0f02d4;
        public static final int voice_dialog_cancel_send=0x7f0f02d5;
        public static final int voice_dialog_collect=0x7f0f02d6;
        public static final int voice_dialog_time_short=0x7f0f02d7;
        public static final int voice_length=0x7f0f02d8;
        public static final int whatsapp_content=0x7f0f02d9;
        public static final int whatsapp_no_client=0x7f0f02da;

        public static final int whatsapp_no_content=0x7f0f02db;
        public static final int whatsapp_showword=0x7f0f02dc;

        public static final int work_record_list=0x7f0f02dd;
        public static final int work_record_list_empty=0x7f0f02de;
        public static final int workrecord_not_exit=0x7f0f02df;
        public static final int xlistview_footer_hint_loading=0x7f0f02e0;
        public static final int xlistview_footer_hint_normal=0x7f0f02e1;
        public static final int xlistview_footer_hint_ready=0x7f0f02e2;
        public static final int xlistview_header_hint_loading=0x7f0f02e3;
        public static final int xlistview_header_hint_normal=0x7f0f02e4;
        public static final int xlistview_header_hint_ready=0x7f0f02e5;
        public static final int xlistview_header_last_time=0x7f0f02e6;
        public static final int ynote_content=0x7f0f02e7;
        public static final int ynote_no_client=0x7f0f02e8;
        public static final int ynote_no_content=0x7f0f02e9;
        public static final int ynote_showword=0x7f0f02ea;
    }

    public static final class raw {
        public static final int im_push=0x7f070000;
        public static final int shake_sound=0x7f070001;
    }

    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
        public static final int push=0x7f030001;
        public static final int splash_back=0x7f030002;
    }
}
