package com.norrovan.csp.customer;

public final class R {

	public static final class styleable {
		public static final int[] AsyncImageView = { 0x7f010008, 0x7f010009 };
		public static final int AsyncImageView_shape = 0;
		public static final int AsyncImageView_defDrawable = 1;

		public static final int[] AutofitTextView = { 0x7f01000a, 0x7f01000b,
				0x7f01000c };
		public static final int AutofitTextView_minTextSize = 0;
		public static final int AutofitTextView_precision = 1;
		public static final int AutofitTextView_sizeToFit = 2;
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_centered_ = 2;
		public static final int CirclePageIndicator_strokeWidth_ = 3;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_radius_ = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;
		public static final int[] CirclePageIndicator = { 0x010100c4,
				0x010100d4, 0x7f010001, 0x7f010005, 0x7f01000d, 0x7f01000e,
				0x7f01000f, 0x7f010010, 0x7f010011 };

		public static final int[] CircleProgressBar = { 0x7f010012,
				0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
				0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
				0x7f01001d, 0x7f01001e };
		public static final int CircleProgressBar_mlpb_background_color = 1;
		public static final int CircleProgressBar_mlpb_inner_radius = 0;
		public static final int CircleProgressBar_mlpb_max = 9;
		public static final int CircleProgressBar_mlpb_enable_circle_background = 5;
		public static final int CircleProgressBar_mlpb_arrow_width = 6;
		public static final int CircleProgressBar_mlpb_progress_stoke_width = 3;
		public static final int CircleProgressBar_mlpb_progress_text_size = 10;
		public static final int CircleProgressBar_mlpb_progress = 8;
		public static final int CircleProgressBar_mlpb_show_arrow = 4;
		public static final int CircleProgressBar_mlpb_progress_color = 2;
		public static final int CircleProgressBar_mlpb_progress_text_color = 11;
		public static final int CircleProgressBar_mlpb_progress_text_visibility = 12;
		public static final int CircleProgressBar_mlpb_arrow_height = 7;

		public static final int[] CoverFrameLayout = { 0x7f01001f,
				0x7f010020, 0x7f010021 };
		public static final int CoverFrameLayout_coverView = 0x0;
		public static final int CoverFrameLayout_triggerView = 0x1;
		public static final int CoverFrameLayout_triggerLimit = 0x2;

		public static final int[] DragSortListView = { 0x7f010022, 0x7f010023,
				0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
				0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
				0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
				0x7f010033 };
		public static final int DragSortListView_collapsed_height = 0;
		public static final int DragSortListView_drag_scroll_start = 1;
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		public static final int DragSortListView_float_background_color = 3;
		public static final int DragSortListView_remove_mode = 4;
		public static final int DragSortListView_track_drag_sort = 5;
		public static final int DragSortListView_float_alpha = 6;
		public static final int DragSortListView_slide_shuffle_speed = 7;
		public static final int DragSortListView_remove_animation_duration = 8;
		public static final int DragSortListView_drop_animation_duration = 9;
		public static final int DragSortListView_drag_enabled = 10;
		public static final int DragSortListView_sort_enabled = 11;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_drag_start_mode = 13;
		public static final int DragSortListView_drag_handle_id = 14;
		public static final int DragSortListView_fling_handle_id = 15;
		public static final int DragSortListView_click_remove_id = 16;
		public static final int DragSortListView_use_default_controller = 17;

		public static final int[] ExpandableTextView = { 0x7f010034,
				0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038 };
		public static final int ExpandableTextView_maxCollapsedLines = 0;
		public static final int ExpandableTextView_animDuration = 1;
		public static final int ExpandableTextView_animAlphaStart = 2;
		public static final int ExpandableTextView_expandDrawable = 3;
		public static final int ExpandableTextView_collapseDrawable = 4;

		public static final int[] ExtendedListView = { 0x7f010039, 0x7f01003a,
				0x7f01003b };
		public static final int ExtendedListView_scrollBarPanel = 0x0;
		public static final int ExtendedListView_scrollBarPanelInAnimation = 0x1;
		public static final int ExtendedListView_scrollBarPanelOutAnimation = 0x2;

		public static final int[] FloatLabeledEditText = { 0x7f01003c,
				0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
				0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046,
				0x7f010047 };
		public static final int FloatLabeledEditText_fletFloatingHint = 0x0;
		public static final int FloatLabeledEditText_fletImeActionId = 0x9;
		public static final int FloatLabeledEditText_fletInputType = 0xa;
		public static final int FloatLabeledEditText_fletPassword = 0x2;
		public static final int FloatLabeledEditText_fletTextBackground = 0x3;
		public static final int FloatLabeledEditText_fletTextGravity = 0x4;
		public static final int FloatLabeledEditText_fletTextLines = 0x5;
		public static final int FloatLabeledEditText_fletHintTextColor = 0x6;
		public static final int FloatLabeledEditText_fletTextColor = 0x7;
		public static final int FloatLabeledEditText_fletImeActionLabel = 0x8;
		public static final int FloatLabeledEditText_fletSingleLine = 0x1;
		public static final int FloatLabeledEditText_fletImeOptions = 0xb;
		public static final int[] FlowLayout = { 0x7f010048, 0x7f010049,
				0x7f01004a, 0x7f01004b };
		public static final int FlowLayout_horizontalSpacing = 0x0;
		public static final int FlowLayout_orientation = 0x2;
		public static final int FlowLayout_verticalSpacing = 0x1;
		public static final int FlowLayout_debugDraw = 0x3;
		public static final int[] FlowLayout_LayoutParams = { 0x7f01004c,
				0x7f01004d, 0x7f01004e };
		public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 0x1;
		public static final int FlowLayout_LayoutParams_layout_newLine = 0x0;
		public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 0x2;

		public static final int[] GestureLockViewGroup = { 0x7f01004f,
				0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054 };

		public static final int GestureLockViewGroup_color_no_finger_inner_circle = 0x0;
		public static final int GestureLockViewGroup_color_no_finger_outer_circle = 0x1;
		public static final int GestureLockViewGroup_color_finger_on = 0x2;
		public static final int GestureLockViewGroup_color_finger_up = 0x3;
		public static final int GestureLockViewGroup_count = 0x4;
		public static final int GestureLockViewGroup_tryTimes = 0x5;

		public static final int[] GestureLockView = { 0x7f01004f, 0x7f010050,
				0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054 };
		public static final int GestureLockView_color_no_finger_inner_circle = 0x0;
		public static final int GestureLockView_color_no_finger_outer_circle = 0x1;
		public static final int GestureLockView_color_finger_on = 0x2;
		public static final int GestureLockView_color_finger_up = 0x3;
		public static final int GestureLockView_count = 0x4;
		public static final int GestureLockView_tryTimes = 0x5;

		public static final int[] LinePageIndicator = { 0x010100d4,
				0x7f010001, 0x7f010003, 0x7f010005, 0x7f010007, 0x7f010055,
				0x7f010056 };
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered_ = 1;
		public static final int LinePageIndicator_strokeWidth_ = 3;
		public static final int LinePageIndicator_selectedColor_ = 2;
		public static final int LinePageIndicator_unselectedColor_ = 4;
		public static final int LinePageIndicator_lineWidth = 5;
		public static final int LinePageIndicator_gapWidth = 6;
		public static final int[] LockPatternView = { 0x7f010057 };
		public static final int LockPatternView_aspect = 0;
		public static final int[] Lx = { 0x7f010058, 0x7f010059, 0x7f01005a,
				0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f,
				0x7f010060, 0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064,
				0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069,
				0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e,
				0x7f01006f };
		public static final int Lx_allow_content_access = 0;
		public static final int Lx_allow_file_access = 1;
		public static final int Lx_allow_file_access_from_file_urls = 2;
		public static final int Lx_allow_universal_access_from_file_urls = 3;
		public static final int Lx_app_cache_enabled = 4;
		public static final int Lx_block_network_image = 5;
		public static final int Lx_block_network_loads = 6;
		public static final int Lx_built_in_zoom_controls = 18;
		public static final int Lx_cache_mode = 16;
		public static final int Lx_database_enabled = 14;
		public static final int Lx_display_zoom_controls = 19;
		public static final int Lx_dom_storage_enabled = 13;
		public static final int Lx_geolocation_enabled = 7;
		public static final int Lx_java_script_can_open_windows_automatically = 8;
		public static final int Lx_java_script_enabled = 12;
		public static final int Lx_load_with_overview_mode = 22;
		public static final int Lx_loads_images_automatically = 9;
		public static final int Lx_media_playback_requires_user_gesture = 10;
		public static final int Lx_need_initial_focus = 17;
		public static final int Lx_save_form_data = 15;
		public static final int Lx_scroll_bar_style = 23;
		public static final int Lx_support_multiple_windows = 11;
		public static final int Lx_support_zoom = 20;
		public static final int Lx_use_wide_view_port = 21;

		public static final int[] PullLayout = { 0x7f010070, 0x7f010071 };
		public static final int PullLayout_pull_limit = 0;
		public static final int PullLayout_support_over = 1;

		public static final int[] SlipButton = { 0x7f010072, 0x7f010073,
				0x7f010074 };

		public static final int SlipButton_slipButtonBG = 0x0;
		public static final int SlipButton_slipButtonOff = 0x1;
		public static final int SlipButton_slipButtonOn = 0x2;

		public static final int[] SwipeLayout = { 0x7f010075, 0x7f010076,
				0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b };
		public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
		public static final int SwipeLayout_clickToClose = 6;
		public static final int SwipeLayout_drag_edge = 0;
		public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
		public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
		public static final int SwipeLayout_show_mode = 5;
		public static final int SwipeLayout_topEdgeSwipeOffset = 3;
		public static final int[] UnderlinePageIndicator = { 0x010100d4,
				0x7f010003, 0x7f010096, 0x7f010097, 0x7f010098 };
		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_fadeDelay = 3;
		public static final int UnderlinePageIndicator_fadeLength = 4;
		public static final int UnderlinePageIndicator_fades = 2;
		public static final int UnderlinePageIndicator_selectedColor_ = 1;

		public static final int[] TitlePageIndicator = { 0x01010095,
				0x01010098, 0x010100d4, 0x7f010003, 0x7f01008b, 0x7f01008c,
				0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091,
				0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095 };
		public static final int TitlePageIndicator_android_textSize = 0x0;
		public static final int TitlePageIndicator_android_textColor = 0x1;
		public static final int TitlePageIndicator_selectedColor_ = 0x3;
		public static final int TitlePageIndicator_clipPadding = 0x4;
		public static final int TitlePageIndicator_footerColor = 0x5;
		public static final int TitlePageIndicator_footerIndicatorHeight = 0x8;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 0x9;
		public static final int TitlePageIndicator_selectedBold = 0xc;
		public static final int TitlePageIndicator_titlePadding = 0xd;
		public static final int TitlePageIndicator_topPadding = 0xe;
		public static final int TitlePageIndicator_footerIndicatorStyle = 0x7;
		public static final int TitlePageIndicator_linePosition = 0xb;
		public static final int TitlePageIndicator_footerPadding = 0xa;
		public static final int TitlePageIndicator_android_background = 0x2;
		public static final int TitlePageIndicator_footerLineHeight = 0x6;
		public static final int[] SwipeListView = {
				0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f, 0x7f010080,
				0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085,
				0x7f010086, 0x7f010087 };
		public static final int SwipeListView_swipeActionLeft = 8;
		public static final int SwipeListView_swipeActionRight = 9;
		public static final int SwipeListView_swipeAnimationTime = 1;
		public static final int SwipeListView_swipeBackView = 6;
		public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
		public static final int SwipeListView_swipeDrawableChecked = 10;
		public static final int SwipeListView_swipeDrawableUnchecked = 11;
		public static final int SwipeListView_swipeFrontView = 5;
		public static final int SwipeListView_swipeMode = 7;
		public static final int SwipeListView_swipeOffsetLeft = 2;
		public static final int SwipeListView_swipeOffsetRight = 3;
		public static final int SwipeListView_swipeOpenOnLongPress = 0;
		public static final int SwitchGroup[] = { 0x7f010088, 0x7f010089,
				0x7f01008a };
		public static final int SwitchGroup_pinned_item = 1;
		public static final int SwitchGroup_pinned_item_array = 2;
		public static final int SwitchGroup_pinned_view = 0;

		public static final int[] ViewPagerIndicator = { 0x7f010099,
				0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e };
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

		public static final int[] norrovanDynamicLayout = { 0x7f01009f,
				0x7f0100a0, 0x7f0100a1, 0x7f0100a2 };
		public static final int norrovanDynamicLayout_editModeItemSelect = 3;
		public static final int norrovanDynamicLayout_textColor = 0;
		public static final int norrovanDynamicLayout_textSize = 1;
		public static final int norrovanDynamicLayout_viewModeItemSelect = 2;
	}

	public static final class xml {
		public static final int account_preferences = 0x7f060000;
		public static final int authenticator = 0x7f060001;
		public static final int contacts = 0x7f060002;
		public static final int sync_contacts = 0x7f060003;
	}

	public static final class style {
		public static final int AnimBottom = 0x7f090001;
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppSplash = 0x7f090002;
		public static final int AppTheme = 0x7f090003;
		public static final int AppThemeNoTitle = 0x7f090004;
		public static final int AppThemeTransparent = 0x7f090005;
		public static final int AppThemeTransparentSplash = 0x7f090006;
		public static final int CustomTabPageIndicator = 0x7f090007;
		public static final int Dialog_Fullscreen = 0x7f090008;
		public static final int FullDialog = 0x7f090009;
		public static final int FullHeightDialog = 0x7f09000a;
		public static final int Notitle_Fullscreen = 0x7f09000b;
		public static final int PopupAnimation = 0x7f09000c;
		public static final int PopupAnimation_left = 0x7f09000d;
		public static final int RcDialog = 0x7f09000e;
		public static final int RcTheme = 0x7f09000f;
		public static final int RcTheme_ActionBar = 0x7f090010;
		public static final int RcTheme_ActionBar_Back = 0x7f090011;
		public static final int RcTheme_ActionBar_Button = 0x7f090012;
		public static final int RcTheme_ActionBar_Logo = 0x7f090013;
		public static final int RcTheme_ActionBar_Title = 0x7f090014;
		public static final int RcTheme_Setting = 0x7f090015;
		public static final int RcTheme_Setting_HighLight = 0x7f090016;
		public static final int RcTheme_Setting_Submit = 0x7f090017;
		public static final int RcTheme_Toolbar = 0x7f090018;
		public static final int Theme_UMDefault = 0x7f090019;
		public static final int Theme_UMDialog = 0x7f09001a;
		public static final int TransparentDialog = 0x7f09001b;
		public static final int WheelDialog = 0x7f09001c;
		public static final int Widget = 0x7f09001d;
		public static final int Widget_IconPageIndicator = 0x7f09001e;
		public static final int Widget_TabPageIndicator = 0x7f09001f;
		public static final int dialogWindowAnim = 0x7f090020;
		public static final int fill = 0x7f090021;
		public static final int headerbar_return = 0x7f090022;
		public static final int headerbar_right = 0x7f090023;
		public static final int headerbar_right_two = 0x7f090024;
		public static final int lan_DialogWindowAnim = 0x7f090025;
		public static final int main_add_pop_window_animation = 0x7f090026;
		public static final int notitleDialog = 0x7f090027;
		public static final int popwindow_dialog = 0x7f090028;
		public static final int scrshot_dlg_style = 0x7f090029;
		public static final int snapshotDialogWindowAnim = 0x7f09002a;
		public static final int tab_button = 0x7f09002b;

		public static final int umeng_socialize_action_bar_item_im = 0x7f09002c;

		public static final int umeng_socialize_action_bar_item_tv = 0x7f09002d;

		public static final int umeng_socialize_action_bar_itemlayout = 0x7f09002e;

		public static final int umeng_socialize_dialog_anim_fade = 0x7f09002f;
		public static final int umeng_socialize_dialog_animations = 0x7f090030;
		public static final int umeng_socialize_divider = 0x7f090031;

		public static final int umeng_socialize_edit_padding = 0x7f090032;
		public static final int umeng_socialize_list_item = 0x7f090033;

		public static final int umeng_socialize_popup_dialog = 0x7f090034;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f090035;
		public static final int umeng_socialize_shareboard_animation = 0x7f090036;

	}

	/** string资源集合 */
	public static final class string {
		public static final int bind_mobile = 0x7f0f001e;
		public static final int again_registcode_text = 0x7f0f000f;
		public static final int account_edittext_mobile_hint = 0x7f0f0002;
		public static final int account_edittext_hint = 0x7f0f0001;
		public static final int add_user_tips = 0x7f0f000c;

		public static final int app_name = 0x7f0f001a;

		public static final int bind_mobile_tips = 0x7f0f001f;
		public static final int agrement = 0x7f0f0011;
		public static final int agree_norrovan_protocal = 0x7f0f0010;
		public static final int add_alarm_label = 0x7f0f0004;
		public static final int CUSTOMER_SERVICE = 0x7f0f0000;

		public static final int clear_parent = 0x7f0f003f;
		public static final int clear_filter_txt = 0x7f0f003e;
		public static final int check_subscribe = 0x7f0f003c;
		public static final int check_user_exist = 0x7f0f003d;

		public static final int check_in_title = 0x7f0f003a;
		public static final int check_in_title_boss = 0x7f0f003b;
		public static final int check_in_sub_title = 0x7f0f0038;
		public static final int check_in_sub_title_boss = 0x7f0f0039;

		public static final int check_in_detail = 0x7f0f0036;
		public static final int add_todo = 0x7f0f000a;
		public static final int add_customer_title = 0x7f0f0006;

		public static final int all_member = 0x7f0f0013;
		public static final int add_new_contact = 0x7f0f0007;
		public static final int add_todo_tip_edittext_hint = 0x7f0f000b;
		public static final int can_not_share_customer = 0x7f0f0025;
		public static final int check_company_info = 0x7f0f0035;
		public static final int add_new_customer = 0x7f0f0008;
		public static final int cancel = 0x7f0f0026;
		public static final int cancel_owner = 0x7f0f0028;
		public static final int card_view = 0x7f0f002d;
		public static final int card_scan_title = 0x7f0f002c;
		public static final int card_check_title = 0x7f0f002a;
		public static final int card_quit = 0x7f0f002b;
		public static final int add_check_in = 0x7f0f0005;
		public static final int alert_msg = 0x7f0f0012;
		public static final int alter_dialog_cancel = 0x7f0f0014;
		public static final int alter_dialog_confirm = 0x7f0f0015;
		public static final int audio_duration = 0x7f0f001c;
		public static final int camera_error = 0x7f0f0023;

		public static final int cancel_alarm = 0x7f0f0027;

		public static final int cancel_relation_customer = 0x7f0f0029;

		public static final int can_not_found_customer_in_map = 0x7f0f0024;
		public static final int baidu_map_key = 0x7f0f001d;
		public static final int add_new_record = 0x7f0f0009;
		public static final int app_subscribe_fail = 0x7f0f001b;

		public static final int admin_demo_view_title1 = 0x7f0f000d;
		public static final int admin_demo_view_title2 = 0x7f0f000e;
		public static final int app_help_title = 0x7f0f0017;
		public static final int app_help_content = 0x7f0f0016;

		public static final int app_invite_title = 0x7f0f0019;
		public static final int app_invite_content = 0x7f0f0018;
		public static final int call_phone = 0x7f0f0022;

		public static final int cardscan_dialog_title = 0x7f0f0031;

		public static final int cardscan_dialog_message = 0x7f0f0030;
		public static final int cardscan_first_button = 0x7f0f0032;
		public static final int cardscan_second_button = 0x7f0f0033;
		public static final int cardscan_third_button = 0x7f0f0034;

		public static final int cardscan_3G_dialog_title = 0x7f0f002f;
		public static final int cardscan_3G_dialog_continue = 0x7f0f002e;

		public static final int cache_contact_list_complete = 0x7f0f0020;
		public static final int cache_contact_list_error = 0x7f0f0021;

		public static final int account_timeout_message = 0x7f0f0003;
		public static final int check_in_error_caption = 0x7f0f0037;
	}
}
