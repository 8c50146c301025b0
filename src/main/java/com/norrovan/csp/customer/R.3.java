package com.norrovan.csp.customer;

/**
 * Generated resource identifiers. This portion holds the layout resource
 * identifiers from about_activity through xlistview_header.
 */
public final class R {

	public static final class layout {
		/** about_activity id */
		public static final int about_activity = 0x7f040000;
		/** activity_custom_service id */
		public static final int activity_custom_service = 0x7f040001;
		/** add_contact_header id */
		public static final int add_contact_header = 0x7f040002;
		/** add_item_dialog id */
		public static final int add_item_dialog = 0x7f040003;
		/** add_record_header id */
		public static final int add_record_header = 0x7f040004;
		/** add_share_user_activity id */
		public static final int add_share_user_activity = 0x7f040005;
		/** add_todocontent id */
		public static final int add_todocontent = 0x7f040006;
		/** add_todoremind id */
		public static final int add_todoremind = 0x7f040007;
		/** alert_dialog id */
		public static final int alert_dialog = 0x7f040008;
		/** alert_dialog_button_3 id */
		public static final int alert_dialog_button_3 = 0x7f040009;
		/** app_help id */
		public static final int app_help = 0x7f04000a;
		/** app_invite id */
		public static final int app_invite = 0x7f04000b;
		/** app_msg id */
		public static final int app_msg = 0x7f04000c;
		/** apply_activity id */
		public static final int apply_activity = 0x7f04000d;
		/** audio_layout id */
		public static final int audio_layout = 0x7f04000e;
		/** audio_play id */
		public static final int audio_play = 0x7f04000f;
		/** bindfacilitator_activity id */
		public static final int bindfacilitator_activity = 0x7f040010;
		/** bindmobile_activity id */
		public static final int bindmobile_activity = 0x7f040011;
		/** bindmobile_info_activity id */
		public static final int bindmobile_info_activity = 0x7f040012;
		/** black_screen_layout id */
		public static final int black_screen_layout = 0x7f040013;
		/** card_scan_introduction_activity id */
		public static final int card_scan_introduction_activity = 0x7f040014;
		/** card_scan_introduction_page0 id */
		public static final int card_scan_introduction_page0 = 0x7f040015;
		/** card_scan_introduction_page1 id */
		public static final int card_scan_introduction_page1 = 0x7f040016;
		/** cardscan_main id */
		public static final int cardscan_main = 0x7f040017;
		/** check_card_result_main id */
		public static final int check_card_result_main = 0x7f040018;
		/** check_contact_choose_customer_item id */
		public static final int check_contact_choose_customer_item = 0x7f040019;
		/** check_contact_info_activity id */
		public static final int check_contact_info_activity = 0x7f04001a;
		/** check_contact_info_item id */
		public static final int check_contact_info_item = 0x7f04001b;
		/** check_in_activity id */
		public static final int check_in_activity = 0x7f04001c;
		/** check_in_detail_activity id */
		public static final int check_in_detail_activity = 0x7f04001d;
		/** check_list_popmenu id */
		public static final int check_list_popmenu = 0x7f04001e;
		/** checkin_dialog id */
		public static final int checkin_dialog = 0x7f04001f;
		/** checkin_list_emtpy_view id */
		public static final int checkin_list_emtpy_view = 0x7f040020;
		/** checkin_list_item id */
		public static final int checkin_list_item = 0x7f040021;
		/** checkin_list_main id */
		public static final int checkin_list_main = 0x7f040022;
		/** child_item_layout id */
		public static final int child_item_layout = 0x7f040023;
		/** clock id */
		public static final int clock = 0x7f040024;
		/** comm_horizontallist_main id */
		public static final int comm_horizontallist_main = 0x7f040025;
		/** comment_layout id */
		public static final int comment_layout = 0x7f040026;
		/** comment_left_layout id */
		public static final int comment_left_layout = 0x7f040027;
		/** comment_right_layout id */
		public static final int comment_right_layout = 0x7f040028;
		/** common_edit_header id */
		public static final int common_edit_header = 0x7f040029;
		/** common_home_header id */
		public static final int common_home_header = 0x7f04002a;
		/** common_view_header id */
		public static final int common_view_header = 0x7f04002b;
		/** company_list_item id */
		public static final int company_list_item = 0x7f04002c;
		/** company_manager id */
		public static final int company_manager = 0x7f04002d;
		/** companylist_main id */
		public static final int companylist_main = 0x7f04002e;
		/** conflict_check_contact_item id */
		public static final int conflict_check_contact_item = 0x7f04002f;
		/** conflict_check_customer_item id */
		public static final int conflict_check_customer_item = 0x7f040030;
		/** conflict_contact_result_item id */
		public static final int conflict_contact_result_item = 0x7f040031;
		/** contact_card_item id */
		public static final int contact_card_item = 0x7f040032;
		/** contact_detail_activity id */
		public static final int contact_detail_activity = 0x7f040033;
		/** contact_list_item id */
		public static final int contact_list_item = 0x7f040034;
		/** contact_list_main id */
		public static final int contact_list_main = 0x7f040035;
		/** contact_remind_introduction_dialog id */
		public static final int contact_remind_introduction_dialog = 0x7f040036;
		/** contact_remind_setting_introduction_dialog id */
		public static final int contact_remind_setting_introduction_dialog = 0x7f040037;
		/** contact_reminder_activity id */
		public static final int contact_reminder_activity = 0x7f040038;
		/** contact_reminder_item id */
		public static final int contact_reminder_item = 0x7f040039;
		/** contact_reminder_setting id */
		public static final int contact_reminder_setting = 0x7f04003a;
		/** contact_us_activity id */
		public static final int contact_us_activity = 0x7f04003b;
		/** create_gesture_layout id */
		public static final int create_gesture_layout = 0x7f04003c;
		/** cus_contact_add_new id */
		public static final int cus_contact_add_new = 0x7f04003d;
		/** cus_contact_deatail_pager id */
		public static final int cus_contact_deatail_pager = 0x7f04003e;
		/** cus_customer_dictionary_list id */
		public static final int cus_customer_dictionary_list = 0x7f04003f;
		/** cus_customer_workrecord id */
		public static final int cus_customer_workrecord = 0x7f040040;
		/** cus_enum_list_item id */
		public static final int cus_enum_list_item = 0x7f040041;
		/** cus_login_activity id */
		public static final int cus_login_activity = 0x7f040042;
		/** cus_regist_code_activity id */
		public static final int cus_regist_code_activity = 0x7f040043;
		/** cus_workrecord_item id */
		public static final int cus_workrecord_item = 0x7f040044;
		/** customer_add_menu_layout id */
		public static final int customer_add_menu_layout = 0x7f040045;
		/** customer_add_new id */
		public static final int customer_add_new = 0x7f040046;
		/** customer_contact id */
		public static final int customer_contact = 0x7f040047;
		/** customer_contact_conflict_check_result id */
		public static final int customer_contact_conflict_check_result = 0x7f040048;
		/** customer_detail id */
		public static final int customer_detail = 0x7f040049;
		/** customer_detail_introduction_dialog id */
		public static final int customer_detail_introduction_dialog = 0x7f04004a;
		/** customer_detail_main id */
		public static final int customer_detail_main = 0x7f04004b;
		/** customer_detail_main_new id */
		public static final int customer_detail_main_new = 0x7f04004c;
		/** customer_detail_popmenu id */
		public static final int customer_detail_popmenu = 0x7f04004d;
		/** customer_emtpy_view id */
		public static final int customer_emtpy_view = 0x7f04004e;
		/** customer_filter_empty_view id */
		public static final int customer_filter_empty_view = 0x7f04004f;
		/** customer_fragment_main id */
		public static final int customer_fragment_main = 0x7f040050;
		/** customer_list_item id */
		public static final int customer_list_item = 0x7f040051;
		/** customer_list_item_contact id */
		public static final int customer_list_item_contact = 0x7f040052;
		/** customer_list_item_new id */
		public static final int customer_list_item_new = 0x7f040053;
		/** customer_list_item_new_toolbar id */
		public static final int customer_list_item_new_toolbar = 0x7f040054;
		/** customer_list_item_record id */
		public static final int customer_list_item_record = 0x7f040055;
		/** customer_list_item_todo id */
		public static final int customer_list_item_todo = 0x7f040056;
		/** customer_list_main id */
		public static final int customer_list_main = 0x7f040057;
		/** customer_list_popmenu id */
		public static final int customer_list_popmenu = 0x7f040058;
		/** customer_manager_introduction_dialog id */
		public static final int customer_manager_introduction_dialog = 0x7f040059;
		/** customer_record_list_layout id */
		public static final int customer_record_list_layout = 0x7f04005a;
		/** customer_search_main id */
		public static final int customer_search_main = 0x7f04005b;
		/** customer_search_pop_window id */
		public static final int customer_search_pop_window = 0x7f04005c;
		/** customer_share_introduction_activity id */
		public static final int customer_share_introduction_activity = 0x7f04005d;
		/** customer_team_layout id */
		public static final int customer_team_layout = 0x7f04005e;
		/** done_apply_list_item id */
		public static final int done_apply_list_item = 0x7f04005f;
		/** draft_item id */
		public static final int draft_item = 0x7f040060;
		/** draft_main id */
		public static final int draft_main = 0x7f040061;
		/** duration_scroll_time_view id */
		public static final int duration_scroll_time_view = 0x7f040062;
		/** duration_tag_time_item id */
		public static final int duration_tag_time_item = 0x7f040063;
		/** duration_tag_time_view id */
		public static final int duration_tag_time_view = 0x7f040064;
		/** duration_time_dialog id */
		public static final int duration_time_dialog = 0x7f040065;
		/** edit_info_layout id */
		public static final int edit_info_layout = 0x7f040066;
		/** empty_data_view id */
		public static final int empty_data_view = 0x7f040067;
		/** empty_view id */
		public static final int empty_view = 0x7f040068;
		/** entrance_activity id */
		public static final int entrance_activity = 0x7f040069;
		/** entrance_activity_newyear id */
		public static final int entrance_activity_newyear = 0x7f04006a;
		/** error_layout id */
		public static final int error_layout = 0x7f04006b;
		/** expandable_layout id */
		public static final int expandable_layout = 0x7f04006c;
		/** facilitatorinfo_activity id */
		public static final int facilitatorinfo_activity = 0x7f04006d;
		/** fast_add_customer id */
		public static final int fast_add_customer = 0x7f04006e;
		/** filter_empty_view id */
		public static final int filter_empty_view = 0x7f04006f;
		/** followup_activity id */
		public static final int followup_activity = 0x7f040070;
		/** forget_pwd_step1_activity id */
		public static final int forget_pwd_step1_activity = 0x7f040071;
		/** forget_pwd_step2_activity id */
		public static final int forget_pwd_step2_activity = 0x7f040072;
		/** forget_pwd_step3_activity id */
		public static final int forget_pwd_step3_activity = 0x7f040073;
		/** form_labeled_element id */
		public static final int form_labeled_element = 0x7f040074;
		/** form_section id */
		public static final int form_section = 0x7f040075;
		/** gallery_layout id */
		public static final int gallery_layout = 0x7f040076;
		/** gesture_dialog_layout id */
		public static final int gesture_dialog_layout = 0x7f040077;
		/** gesture_manager_layout id */
		public static final int gesture_manager_layout = 0x7f040078;
		/** getui_notification id */
		public static final int getui_notification = 0x7f040079;
		/** grid_layout id */
		public static final int grid_layout = 0x7f04007a;
		/** gridview_image_item id */
		public static final int gridview_image_item = 0x7f04007b;
		/** group_item_layout id */
		public static final int group_item_layout = 0x7f04007c;
		/** h5_webview id */
		public static final int h5_webview = 0x7f04007d;
		/** headpic_item_layout id */
		public static final int headpic_item_layout = 0x7f04007e;
		/** help_and_feedback_activity id */
		public static final int help_and_feedback_activity = 0x7f04007f;
		/** image_viewer_dialog id */
		public static final int image_viewer_dialog = 0x7f040080;
		/** import_contact_from_local id */
		public static final int import_contact_from_local = 0x7f040081;
		/** import_contact_from_local_item id */
		public static final int import_contact_from_local_item = 0x7f040082;
		/** import_contact_item id */
		public static final int import_contact_item = 0x7f040083;
		/** import_contact_item_new id */
		public static final int import_contact_item_new = 0x7f040084;
		/** import_contact_main id */
		public static final int import_contact_main = 0x7f040085;
		/** import_dialog id */
		public static final int import_dialog = 0x7f040086;
		/** import_list_emtpy_view id */
		public static final int import_list_emtpy_view = 0x7f040087;
		/** import_success_layout id */
		public static final int import_success_layout = 0x7f040088;
		/** increment_popup_dialog id */
		public static final int increment_popup_dialog = 0x7f040089;
		/** invite_contact_activity id */
		public static final int invite_contact_activity = 0x7f04008a;
		/** invite_success_dialog id */
		public static final int invite_success_dialog = 0x7f04008b;
		/** invite_user_activity id */
		public static final int invite_user_activity = 0x7f04008c;
		/** invited_list id */
		public static final int invited_list = 0x7f04008d;
		/** invited_list_item id */
		public static final int invited_list_item = 0x7f04008e;
		/** invitedme_activity id */
		public static final int invitedme_activity = 0x7f04008f;
		/** invitedme_list_item id */
		public static final int invitedme_list_item = 0x7f040090;
		/** inviteuser_manager id */
		public static final int inviteuser_manager = 0x7f040091;
		/** layout_materialdialog id */
		public static final int layout_materialdialog = 0x7f040092;
		/** list_emtpy_view id */
		public static final int list_emtpy_view = 0x7f040093;
		/** list_popmenu id */
		public static final int list_popmenu = 0x7f040094;
		/** list_progress_view id */
		public static final int list_progress_view = 0x7f040095;
		/** location_poi id */
		public static final int location_poi = 0x7f040096;
		/** location_poi_item id */
		public static final int location_poi_item = 0x7f040097;
		/** logout_dialog id */
		public static final int logout_dialog = 0x7f040098;
		/** main_todo_empty_view id */
		public static final int main_todo_empty_view = 0x7f040099;
		/** map_dialog id */
		public static final int map_dialog = 0x7f04009a;
		/** map_pio_layout id */
		public static final int map_pio_layout = 0x7f04009b;
		/** member_item id */
		public static final int member_item = 0x7f04009c;
		/** merger_item id */
		public static final int merger_item = 0x7f04009d;
		/** message_list_account_stop_item id */
		public static final int message_list_account_stop_item = 0x7f04009e;
		/** message_list_activity id */
		public static final int message_list_activity = 0x7f04009f;
		/** message_list_commment_at_item id */
		public static final int message_list_commment_at_item = 0x7f0400a0;
		/** message_list_commment_item id */
		public static final int message_list_commment_item = 0x7f0400a1;
		/** message_list_commment_reply_item id */
		public static final int message_list_commment_reply_item = 0x7f0400a2;
		/** message_list_customer_cancel_share_item id */
		public static final int message_list_customer_cancel_share_item = 0x7f0400a3;
		/** message_list_customer_share_item id */
		public static final int message_list_customer_share_item = 0x7f0400a4;
		/** message_list_customer_transfer_item id */
		public static final int message_list_customer_transfer_item = 0x7f0400a5;
		/** message_list_permissions_change_item id */
		public static final int message_list_permissions_change_item = 0x7f0400a6;
		/** message_list_system_item id */
		public static final int message_list_system_item = 0x7f0400a7;
		/** message_list_work_record_at_item id */
		public static final int message_list_work_record_at_item = 0x7f0400a8;
		/** modify_org_name_activity id */
		public static final int modify_org_name_activity = 0x7f0400a9;
		/** modify_pwd_activity id */
		public static final int modify_pwd_activity = 0x7f0400aa;
		/** month_pager id */
		public static final int month_pager = 0x7f0400ab;
		/** multi_select_group_layout id */
		public static final int multi_select_group_layout = 0x7f0400ac;
		/** my_info_layout id */
		public static final int my_info_layout = 0x7f0400ad;
		/** my_layout id */
		public static final int my_layout = 0x7f0400ae;
		/** my_orglist_activity id */
		public static final int my_orglist_activity = 0x7f0400af;
		/** my_orglist_hasauth_item id */
		public static final int my_orglist_hasauth_item = 0x7f0400b0;
		/** my_orglist_noauth_item id */
		public static final int my_orglist_noauth_item = 0x7f0400b1;
		/** my_working_activity id */
		public static final int my_working_activity = 0x7f0400b2;
		/** my_working_customer_activity id */
		public static final int my_working_customer_activity = 0x7f0400b3;
		/** my_working_done_todo_list_item id */
		public static final int my_working_done_todo_list_item = 0x7f0400b4;
		/** my_working_expired_todo_list_item id */
		public static final int my_working_expired_todo_list_item = 0x7f0400b5;
		/** my_working_list_item id */
		public static final int my_working_list_item = 0x7f0400b6;
		/** my_working_normal_todo_list_item id */
		public static final int my_working_normal_todo_list_item = 0x7f0400b7;
		/** my_working_todo_activity id */
		public static final int my_working_todo_activity = 0x7f0400b8;
		/** my_working_todo_search_activity id */
		public static final int my_working_todo_search_activity = 0x7f0400b9;
		/** my_working_wheel_day id */
		public static final int my_working_wheel_day = 0x7f0400ba;
		/** my_working_wheel_month id */
		public static final int my_working_wheel_month = 0x7f0400bb;
		/** my_working_wheel_week id */
		public static final int my_working_wheel_week = 0x7f0400bc;
		/** my_working_with_team_activity id */
		public static final int my_working_with_team_activity = 0x7f0400bd;
		/** my_working_with_team_group_item id */
		public static final int my_working_with_team_group_item = 0x7f0400be;
		/** my_working_with_team_user_item id */
		public static final int my_working_with_team_user_item = 0x7f0400bf;
		/** nothing_selected id */
		public static final int nothing_selected = 0x7f0400c0;
		/** notification_inc id */
		public static final int notification_inc = 0x7f0400c1;
		/** online_help_activity id */
		public static final int online_help_activity = 0x7f0400c2;
		/** online_list_header id */
		public static final int online_list_header = 0x7f0400c3;
		/** online_list_item id */
		public static final int online_list_item = 0x7f0400c4;
		/** page0 id */
		public static final int page0 = 0x7f0400c5;
		/** page1 id */
		public static final int page1 = 0x7f0400c6;
		/** page2 id */
		public static final int page2 = 0x7f0400c7;
		/** page3 id */
		public static final int page3 = 0x7f0400c8;
		/** page_index_item id */
		public static final int page_index_item = 0x7f0400c9;
		/** partners_qrcode_share_activity id */
		public static final int partners_qrcode_share_activity = 0x7f0400ca;
		/** partners_share_info_activity id */
		public static final int partners_share_info_activity = 0x7f0400cb;
		/** perfect_name_dialog id */
		public static final int perfect_name_dialog = 0x7f0400cc;
		/** perfect_org_dialog id */
		public static final int perfect_org_dialog = 0x7f0400cd;
		/** perfect_user_info id */
		public static final int perfect_user_info = 0x7f0400ce;
		/** phone_list_item id */
		public static final int phone_list_item = 0x7f0400cf;
		/** phonecall_dialog id */
		public static final int phonecall_dialog = 0x7f0400d0;
		/** pio_layout id */
		public static final int pio_layout = 0x7f0400d1;
		/** popmenu_list_item id */
		public static final int popmenu_list_item = 0x7f0400d2;
		/** popup_add_todo_view id */
		public static final int popup_add_todo_view = 0x7f0400d3;
		/** portal id */
		public static final int portal = 0x7f0400d4;
		/** portal_activity id */
		public static final int portal_activity = 0x7f0400d5;
		/** portal_customer_fragment id */
		public static final int portal_customer_fragment = 0x7f0400d6;
		/** portal_main_fragment id */
		public static final int portal_main_fragment = 0x7f0400d7;
		/** portal_main_fragment2 id */
		public static final int portal_main_fragment2 = 0x7f0400d8;
		/** portal_my_fragment id */
		public static final int portal_my_fragment = 0x7f0400d9;
		/** portal_record_fragment id */
		public static final int portal_record_fragment = 0x7f0400da;
		/** position_layout id */
		public static final int position_layout = 0x7f0400db;
		/** possible_pager id */
		public static final int possible_pager = 0x7f0400dc;
		/** privilege_control_activity id */
		public static final int privilege_control_activity = 0x7f0400dd;
		/** process_dialg id */
		public static final int process_dialg = 0x7f0400de;
		/** progressing id */
		public static final int progressing = 0x7f0400df;
		/** protocol id */
		public static final int protocol = 0x7f0400e0;
		/** push_message_history_item id */
		public static final int push_message_history_item = 0x7f0400e1;
		/** push_message_history_main id */
		public static final int push_message_history_main = 0x7f0400e2;
		/** qq_login_web_activity id */
		public static final int qq_login_web_activity = 0x7f0400e3;
		/** rc_action_bar id */
		public static final int rc_action_bar = 0x7f0400e4;
		/** rc_action_bar_conversation_list_select id */
		public static final int rc_action_bar_conversation_list_select = 0x7f0400e5;
		/** rc_action_bar_conversation_settings id */
		public static final int rc_action_bar_conversation_settings = 0x7f0400e6;
		/** rc_action_bar_save_image id */
		public static final int rc_action_bar_save_image = 0x7f0400e7;
		/** rc_activity id */
		public static final int rc_activity = 0x7f0400e8;
		/** rc_calledside_layout id */
		public static final int rc_calledside_layout = 0x7f0400e9;
		/** rc_callside_layout id */
		public static final int rc_callside_layout = 0x7f0400ea;
		/** rc_conversation_message_bar id */
		public static final int rc_conversation_message_bar = 0x7f0400eb;
		/** rc_dialog id */
		public static final int rc_dialog = 0x7f0400ec;
		/** rc_dialog_loading id */
		public static final int rc_dialog_loading = 0x7f0400ed;
		/** rc_dialog_select_item id */
		public static final int rc_dialog_select_item = 0x7f0400ee;
		/** rc_edit_dialog id */
		public static final int rc_edit_dialog = 0x7f0400ef;
		/** rc_emotion id */
		public static final int rc_emotion = 0x7f0400f0;
		/** rc_fragment_conversation id */
		public static final int rc_fragment_conversation = 0x7f0400f1;
		/** rc_fragment_conversation_list id */
		public static final int rc_fragment_conversation_list = 0x7f0400f2;
		/** rc_fragment_conversation_setting id */
		public static final int rc_fragment_conversation_setting = 0x7f0400f3;
		/** rc_fragment_friend_list id */
		public static final int rc_fragment_friend_list = 0x7f0400f4;
		/** rc_fragment_show_dowload_image id */
		public static final int rc_fragment_show_dowload_image = 0x7f0400f5;
		/** rc_fragment_show_image id */
		public static final int rc_fragment_show_image = 0x7f0400f6;
		/** rc_image_text_left id */
		public static final int rc_image_text_left = 0x7f0400f7;
		/** rc_image_text_right id */
		public static final int rc_image_text_right = 0x7f0400f8;
		/** rc_item_conversation id */
		public static final int rc_item_conversation = 0x7f0400f9;
		/** rc_item_conversation_member id */
		public static final int rc_item_conversation_member = 0x7f0400fa;
		/** rc_item_conversationlist id */
		public static final int rc_item_conversationlist = 0x7f0400fb;
		/** rc_item_emotion id */
		public static final int rc_item_emotion = 0x7f0400fc;
		/** rc_item_friend id */
		public static final int rc_item_friend = 0x7f0400fd;
		/** rc_item_friend_index id */
		public static final int rc_item_friend_index = 0x7f0400fe;
		/** rc_item_group_list id */
		public static final int rc_item_group_list = 0x7f0400ff;
		/** rc_item_image_conversation id */
		public static final int rc_item_image_conversation = 0x7f040100;
		/** rc_item_image_text_conversation id */
		public static final int rc_item_image_text_conversation = 0x7f040101;
		/** rc_item_location_conversation id */
		public static final int rc_item_location_conversation = 0x7f040102;
		/** rc_item_notification_message_conversation id */
		public static final int rc_item_notification_message_conversation = 0x7f040103;
		/** rc_item_text_conversation id */
		public static final int rc_item_text_conversation = 0x7f040104;
		/** rc_item_unknown_message_conversation id */
		public static final int rc_item_unknown_message_conversation = 0x7f040105;
		/** rc_item_voice_conversation id */
		public static final int rc_item_voice_conversation = 0x7f040106;
		/** rc_pinned_item id */
		public static final int rc_pinned_item = 0x7f040107;
		/** rc_pull_head id */
		public static final int rc_pull_head = 0x7f040108;
		/** rc_toast id */
		public static final int rc_toast = 0x7f040109;
		/** rc_view_emotion id */
		public static final int rc_view_emotion = 0x7f04010a;
		/** rc_view_headerview_search id */
		public static final int rc_view_headerview_search = 0x7f04010b;
		/** rc_view_message_bar id */
		public static final int rc_view_message_bar = 0x7f04010c;
		/** rc_view_rich_text id */
		public static final int rc_view_rich_text = 0x7f04010d;
		/** rc_voice_cover id */
		public static final int rc_voice_cover = 0x7f04010e;
		/** rc_wi_btn_selector id */
		public static final int rc_wi_btn_selector = 0x7f04010f;
		/** recommend_contact_list_header id */
		public static final int recommend_contact_list_header = 0x7f040110;
		/** record_add_activity id */
		public static final int record_add_activity = 0x7f040111;
		/** record_detail_activity id */
		public static final int record_detail_activity = 0x7f040112;
		/** record_detail_content id */
		public static final int record_detail_content = 0x7f040113;
		/** record_edit_dialog id */
		public static final int record_edit_dialog = 0x7f040114;
		/** record_emtpy_view id */
		public static final int record_emtpy_view = 0x7f040115;
		/** record_filter_empty_view id */
		public static final int record_filter_empty_view = 0x7f040116;
		/** record_map_layout id */
		public static final int record_map_layout = 0x7f040117;
		/** record_search_main id */
		public static final int record_search_main = 0x7f040118;
		/** reg_invitedme_activity id */
		public static final int reg_invitedme_activity = 0x7f040119;
		/** regist_step1_activity id */
		public static final int regist_step1_activity = 0x7f04011a;
		/** regist_step2_activity id */
		public static final int regist_step2_activity = 0x7f04011b;
		/** remind_select_dialog id */
		public static final int remind_select_dialog = 0x7f04011c;
		/** remind_update_to_todo id */
		public static final int remind_update_to_todo = 0x7f04011d;
		/** reminder_list_item id */
		public static final int reminder_list_item = 0x7f04011e;
		/** robot_list_main id */
		public static final int robot_list_main = 0x7f04011f;
		/** robot_search_item id */
		public static final int robot_search_item = 0x7f040120;
		/** robot_speak_left_layout id */
		public static final int robot_speak_left_layout = 0x7f040121;
		/** robot_speak_right_layout id */
		public static final int robot_speak_right_layout = 0x7f040122;
		/** robot_toolbar id */
		public static final int robot_toolbar = 0x7f040123;
		/** search_customer_contact_activity id */
		public static final int search_customer_contact_activity = 0x7f040124;
		/** search_customer_header id */
		public static final int search_customer_header = 0x7f040125;
		/** searchable_listview id */
		public static final int searchable_listview = 0x7f040126;
		/** searchbar_history_item id */
		public static final int searchbar_history_item = 0x7f040127;
		/** searchbar_main id */
		public static final int searchbar_main = 0x7f040128;
		/** see_image_item id */
		public static final int see_image_item = 0x7f040129;
		/** select_customer_dialog id */
		public static final int select_customer_dialog = 0x7f04012a;
		/** select_customer_item id */
		public static final int select_customer_item = 0x7f04012b;
		/** select_customer_main id */
		public static final int select_customer_main = 0x7f04012c;
		/** select_group_layout id */
		public static final int select_group_layout = 0x7f04012d;
		/** select_member_activity id */
		public static final int select_member_activity = 0x7f04012e;
		/** select_merger_contact_item id */
		public static final int select_merger_contact_item = 0x7f04012f;
		/** select_near_customer_item id */
		public static final int select_near_customer_item = 0x7f040130;
		/** select_near_customer_main id */
		public static final int select_near_customer_main = 0x7f040131;
		/** select_pic_view_layout id */
		public static final int select_pic_view_layout = 0x7f040132;
		/** select_reminder_enum id */
		public static final int select_reminder_enum = 0x7f040133;
		/** select_view_layout id */
		public static final int select_view_layout = 0x7f040134;
		/** selectphoto_dialog id */
		public static final int selectphoto_dialog = 0x7f040135;
		/** separator id */
		public static final int separator = 0x7f040136;
		/** set_work_time_activity id */
		public static final int set_work_time_activity = 0x7f040137;
		/** settings_activity id */
		public static final int settings_activity = 0x7f040138;
		/** shake_umeng_socialize_scrshot_snapshot id */
		public static final int shake_umeng_socialize_scrshot_snapshot = 0x7f040139;
		/** shake_umeng_socialize_share_dlg id */
		public static final int shake_umeng_socialize_share_dlg = 0x7f04013a;
		/** share_activity id */
		public static final int share_activity = 0x7f04013b;
		/** share_dialog id */
		public static final int share_dialog = 0x7f04013c;
		/** share_user_item id */
		public static final int share_user_item = 0x7f04013d;
		/** show_select_pop id */
		public static final int show_select_pop = 0x7f04013e;
		/** similar_customer_item id */
		public static final int similar_customer_item = 0x7f04013f;
		/** social_button id */
		public static final int social_button = 0x7f040140;
		/** speak_left_layout id */
		public static final int speak_left_layout = 0x7f040141;
		/** speak_right_layout id */
		public static final int speak_right_layout = 0x7f040142;
		/** splash_main id */
		public static final int splash_main = 0x7f040143;
		/** splash_main_newyear id */
		public static final int splash_main_newyear = 0x7f040144;
		/** stop_privilege_list_item id */
		public static final int stop_privilege_list_item = 0x7f040145;
		/** suggestion_activity id */
		public static final int suggestion_activity = 0x7f040146;
		/** swipe_customer_list_main id */
		public static final int swipe_customer_list_main = 0x7f040147;
		/** switch_org_list_item id */
		public static final int switch_org_list_item = 0x7f040148;
		/** sync_addcontact_item id */
		public static final int sync_addcontact_item = 0x7f040149;
		/** sync_contact_item id */
		public static final int sync_contact_item = 0x7f04014a;
		/** sync_contact_layout id */
		public static final int sync_contact_layout = 0x7f04014b;
		/** sync_contact_result_item id */
		public static final int sync_contact_result_item = 0x7f04014c;
		/** sync_contact_result_layout id */
		public static final int sync_contact_result_layout = 0x7f04014d;
		/** sync_find_new_abcontacts id */
		public static final int sync_find_new_abcontacts = 0x7f04014e;
		/** sync_menu_layout id */
		public static final int sync_menu_layout = 0x7f04014f;
		/** sync_merge_layout id */
		public static final int sync_merge_layout = 0x7f040150;
		/** sync_select_merge_contact_layout id */
		public static final int sync_select_merge_contact_layout = 0x7f040151;
		/** tag id */
		public static final int tag = 0x7f040152;
		/** textview_popup_window id */
		public static final int textview_popup_window = 0x7f040153;
		/** themes_activity id */
		public static final int themes_activity = 0x7f040154;
		/** today_pager id */
		public static final int today_pager = 0x7f040155;
		/** todo_activity id */
		public static final int todo_activity = 0x7f040156;
		/** todo_emtpy_view id */
		public static final int todo_emtpy_view = 0x7f040157;
		/** todo_layout id */
		public static final int todo_layout = 0x7f040158;
		/** todo_list_done_item id */
		public static final int todo_list_done_item = 0x7f040159;
		/** todo_list_introduction_dialog id */
		public static final int todo_list_introduction_dialog = 0x7f04015a;
		/** todo_list_item id */
		public static final int todo_list_item = 0x7f04015b;
		/** todo_new_activity id */
		public static final int todo_new_activity = 0x7f04015c;
		/** todo_possible_item id */
		public static final int todo_possible_item = 0x7f04015d;
		/** todo_tip_edit_activity id */
		public static final int todo_tip_edit_activity = 0x7f04015e;
		/** todo_tips_introduction_dialog id */
		public static final int todo_tips_introduction_dialog = 0x7f04015f;
		/** todo_tips_list_activity id */
		public static final int todo_tips_list_activity = 0x7f040160;
		/** todo_tips_list_item id */
		public static final int todo_tips_list_item = 0x7f040161;
		/** todo_tips_pop_item id */
		public static final int todo_tips_pop_item = 0x7f040162;
		/** todo_tips_popview id */
		public static final int todo_tips_popview = 0x7f040163;
		/** todo_today_item_head id */
		public static final int todo_today_item_head = 0x7f040164;
		/** umeng_bak_at_list id */
		public static final int umeng_bak_at_list = 0x7f040165;
		/** umeng_bak_at_list_item id */
		public static final int umeng_bak_at_list_item = 0x7f040166;
		/** umeng_bak_platform_item_simple id */
		public static final int umeng_bak_platform_item_simple = 0x7f040167;
		/** umeng_bak_platform_selector_dialog id */
		public static final int umeng_bak_platform_selector_dialog = 0x7f040168;
		/** umeng_socialize_actionbar id */
		public static final int umeng_socialize_actionbar = 0x7f040169;
		/** umeng_socialize_at_item id */
		public static final int umeng_socialize_at_item = 0x7f04016a;
		/** umeng_socialize_at_overlay id */
		public static final int umeng_socialize_at_overlay = 0x7f04016b;
		/** umeng_socialize_at_view id */
		public static final int umeng_socialize_at_view = 0x7f04016c;
		/** umeng_socialize_base_alert_dialog id */
		public static final int umeng_socialize_base_alert_dialog = 0x7f04016d;
		/** umeng_socialize_base_alert_dialog_button id */
		public static final int umeng_socialize_base_alert_dialog_button = 0x7f04016e;
		/** umeng_socialize_bind_select_dialog id */
		public static final int umeng_socialize_bind_select_dialog = 0x7f04016f;
		/** umeng_socialize_comment_content id */
		public static final int umeng_socialize_comment_content = 0x7f040170;
		/** umeng_socialize_comment_detail id */
		public static final int umeng_socialize_comment_detail = 0x7f040171;
		/** umeng_socialize_comment_detail_nomap id */
		public static final int umeng_socialize_comment_detail_nomap = 0x7f040172;
		/** umeng_socialize_comment_item id */
		public static final int umeng_socialize_comment_item = 0x7f040173;
		/** umeng_socialize_comment_more id */
		public static final int umeng_socialize_comment_more = 0x7f040174;
		/** umeng_socialize_comment_view id */
		public static final int umeng_socialize_comment_view = 0x7f040175;
		/** umeng_socialize_composer_header id */
		public static final int umeng_socialize_composer_header = 0x7f040176;
		/** umeng_socialize_facebook_login_activity_layout id */
		public static final int umeng_socialize_facebook_login_activity_layout = 0x7f040177;
		/** umeng_socialize_failed_load_page id */
		public static final int umeng_socialize_failed_load_page = 0x7f040178;
		/** umeng_socialize_full_alert_dialog id */
		public static final int umeng_socialize_full_alert_dialog = 0x7f040179;
		/** umeng_socialize_full_alert_dialog_item id */
		public static final int umeng_socialize_full_alert_dialog_item = 0x7f04017a;
		/** umeng_socialize_full_curtain id */
		public static final int umeng_socialize_full_curtain = 0x7f04017b;
		/** umeng_socialize_oauth_dialog id */
		public static final int umeng_socialize_oauth_dialog = 0x7f04017c;
		/** umeng_socialize_post_comment id */
		public static final int umeng_socialize_post_comment = 0x7f04017d;
		/** umeng_socialize_post_comment_platform id */
		public static final int umeng_socialize_post_comment_platform = 0x7f04017e;
		/** umeng_socialize_post_share id */
		public static final int umeng_socialize_post_share = 0x7f04017f;
		/** umeng_socialize_pull_to_refresh_header id */
		public static final int umeng_socialize_pull_to_refresh_header = 0x7f040180;
		/** umeng_socialize_shareboard_item id */
		public static final int umeng_socialize_shareboard_item = 0x7f040181;
		/** umeng_socialize_simple_spinner_item id */
		public static final int umeng_socialize_simple_spinner_item = 0x7f040182;
		/** umeng_socialize_titile_bar id */
		public static final int umeng_socialize_titile_bar = 0x7f040183;
		/** umeng_socialize_titile_bar_comment id */
		public static final int umeng_socialize_titile_bar_comment = 0x7f040184;
		/** umeng_socialize_ucenter id */
		public static final int umeng_socialize_ucenter = 0x7f040185;
		/** umeng_socialize_ucenter_platform_item id */
		public static final int umeng_socialize_ucenter_platform_item = 0x7f040186;
		/** unbind_activity id */
		public static final int unbind_activity = 0x7f040187;
		/** upgrade_database_dialog id */
		public static final int upgrade_database_dialog = 0x7f040188;
		/** upgrade_dialog id */
		public static final int upgrade_dialog = 0x7f040189;
		/** upgrade_process_dialog id */
		public static final int upgrade_process_dialog = 0x7f04018a;
		/** user_list_group_item id */
		public static final int user_list_group_item = 0x7f04018b;
		/** user_list_item id */
		public static final int user_list_item = 0x7f04018c;
		/** userlist_layout id */
		public static final int userlist_layout = 0x7f04018d;
		/** using_help_activity id */
		public static final int using_help_activity = 0x7f04018e;
		/** usinghelp_list_item id */
		public static final int usinghelp_list_item = 0x7f04018f;
		/** value_field id */
		public static final int value_field = 0x7f040190;
		/** version_check id */
		public static final int version_check = 0x7f040191;
		/** view_lx_web_container id */
		public static final int view_lx_web_container = 0x7f040192;
		/** view_share_user_activity id */
		public static final int view_share_user_activity = 0x7f040193;
		/** view_shared_user_item id */
		public static final int view_shared_user_item = 0x7f040194;
		/** vm_wait_dialog id */
		public static final int vm_wait_dialog = 0x7f040195;
		/** voice_dialog_layout id */
		public static final int voice_dialog_layout = 0x7f040196;
		/** voice_toolbar_layout id */
		public static final int voice_toolbar_layout = 0x7f040197;
		/** waiting_dialog id */
		public static final int waiting_dialog = 0x7f040198;
		/** webview_activity id */
		public static final int webview_activity = 0x7f040199;
		/** welcome_dialog id */
		public static final int welcome_dialog = 0x7f04019a;
		/** wheel_dialog id */
		public static final int wheel_dialog = 0x7f04019b;
		/** wheel_picker id */
		public static final int wheel_picker = 0x7f04019c;
		/** widget_float_labeled_edit_text id */
		public static final int widget_float_labeled_edit_text = 0x7f04019d;
		/** work_extend_activity id */
		public static final int work_extend_activity = 0x7f04019e;
		/** work_time_wheel_picker id */
		public static final int work_time_wheel_picker = 0x7f04019f;
		/** workrecord_list_layout id */
		public static final int workrecord_list_layout = 0x7f0401a0;
		/** workrecord_pic_item id */
		public static final int workrecord_pic_item = 0x7f0401a1;
		/** workrecord_pic_view id */
		public static final int workrecord_pic_view = 0x7f0401a2;
		/** workrecord_selectphoto_dialog id */
		public static final int workrecord_selectphoto_dialog = 0x7f0401a3;
		/** xlistview_footer id */
		public static final int xlistview_footer = 0x7f0401a4;
		/** xlistview_header id */
		public static final int xlistview_header = 0x7f0401a5;
	}
}
