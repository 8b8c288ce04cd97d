package com.sonyericsson.home;

public final class R {
    public static final class array {
        public static final int home_folder_customization_categories = 0x7f080001;
        public static final int home_folder_name_default_txt = 0x7f080000;
    }

    public static final class attr {
    }

    public static final class bool {
        public static final int autoRotate = 0x7f060004;
        public static final int cui_grid_show_header = 0x7f060007;
        public static final int desktop_pagination_autohide = 0x7f060006;
        public static final int ga_anonymizeIp = 0x7f060003;
        public static final int ga_autoActivityTracking = 0x7f060001;
        public static final int ga_debug = 0x7f060000;
        public static final int ga_reportUncaughtExceptions = 0x7f060002;
        public static final int is_large_screen = 0x7f060005;
    }

    public static final class color {
        public static final int apptray_background_color = 0x7f0b0000;
        public static final int cui_grid_divider_color = 0x7f0b0001;
        public static final int cui_grid_header_background_color = 0x7f0b0002;
    }

    public static final class dimen {
        public static final int apptray_cell_height = 0x7f090017;
        public static final int apptray_cell_width = 0x7f090016;
        public static final int apptray_drawer_icon_width = 0x7f09001e;
        public static final int apptray_drawer_list_item_height = 0x7f09001f;
        public static final int apptray_drawer_list_item_padding = 0x7f090020;
        public static final int apptray_grid_height = 0x7f09001b;
        public static final int apptray_grid_offset = 0x7f09001c;
        public static final int apptray_grid_zoom_offset = 0x7f09001d;
        public static final int apptray_page_switch_margin_left = 0x7f090018;
        public static final int apptray_page_switch_margin_right = 0x7f090019;
        public static final int apptray_page_switch_nudge_offset = 0x7f09001a;
        public static final int apptray_pagination_text_size = 0x7f090021;
        public static final int badge_text_size = 0x7f090030;
        public static final int cui_applications_cell_height = 0x7f09003d;
        public static final int cui_applications_cell_width = 0x7f09003c;
        public static final int cui_grid_divider_size = 0x7f090036;
        public static final int cui_grid_header_icon_height = 0x7f09004c;
        public static final int cui_grid_header_icon_width = 0x7f09004b;
        public static final int cui_grid_header_size = 0x7f09004a;
        public static final int cui_grid_header_text_size = 0x7f09004d;
        public static final int cui_grid_height_large = 0x7f090035;
        public static final int cui_grid_height_small = 0x7f090034;
        public static final int cui_main_menu_cell_height = 0x7f09003b;
        public static final int cui_main_menu_cell_width = 0x7f09003a;
        public static final int cui_menu_item_text_size = 0x7f090039;
        public static final int cui_scrollbar_height = 0x7f090038;
        public static final int cui_scrollbar_width = 0x7f090037;
        public static final int cui_theme_cell_height = 0x7f090043;
        public static final int cui_theme_cell_width = 0x7f090042;
        public static final int cui_theme_item_padding_bottom = 0x7f090045;
        public static final int cui_theme_item_padding_other = 0x7f090046;
        public static final int cui_theme_item_padding_top = 0x7f090044;
        public static final int cui_wallpaper_cell_height = 0x7f090041;
        public static final int cui_wallpaper_cell_width = 0x7f090040;
        public static final int cui_widget_cell_height = 0x7f09003f;
        public static final int cui_widget_cell_width = 0x7f09003e;
        public static final int desktop_adv_widget_default_padding = 0x7f090015;
        public static final int desktop_cell_height = 0x7f090008;
        public static final int desktop_cell_height_land = 0x7f090006;
        public static final int desktop_cell_height_port = 0x7f090005;
        public static final int desktop_cell_width = 0x7f090007;
        public static final int desktop_cell_width_land = 0x7f090004;
        public static final int desktop_cell_width_port = 0x7f090003;
        public static final int desktop_grid_height = 0x7f09000e;
        public static final int desktop_grid_horizontal_offset = 0x7f090010;
        public static final int desktop_grid_vertical_offset = 0x7f09000f;
        public static final int desktop_margin_right = 0x7f09000a;
        public static final int desktop_nudge_width = 0x7f090009;
        public static final int desktop_padding_left_land = 0x7f090012;
        public static final int desktop_padding_left_port = 0x7f090011;
        public static final int desktop_padding_right_land = 0x7f090014;
        public static final int desktop_padding_right_port = 0x7f090013;
        public static final int desktop_page_switch_margin_left = 0x7f09000b;
        public static final int desktop_page_switch_margin_right = 0x7f09000c;
        public static final int desktop_page_switch_nudge_offset = 0x7f09000d;
        public static final int dropzone_height = 0x7f090048;
        public static final int dropzone_text_size = 0x7f090047;
        public static final int folder_dialog_padding = 0x7f09002f;
        public static final int folder_miniature_padding_between = 0x7f090026;
        public static final int folder_miniature_padding_side = 0x7f090025;
        public static final int hint_stroke_width = 0x7f090031;
        public static final int icon_image_height = 0x7f090001;
        public static final int icon_image_width = 0x7f090000;
        public static final int icon_label_text_size = 0x7f090002;
        public static final int min_cell_height = 0x7f090033;
        public static final int min_cell_width = 0x7f090032;
        public static final int open_folder_bottom_margin = 0x7f09002e;
        public static final int open_folder_cell_height = 0x7f09002a;
        public static final int open_folder_cell_width = 0x7f090029;
        public static final int open_folder_delete_text_size = 0x7f090028;
        public static final int open_folder_header_margin = 0x7f09002c;
        public static final int open_folder_screen_margin = 0x7f09002b;
        public static final int open_folder_side_margin = 0x7f09002d;
        public static final int open_folder_text_size = 0x7f090027;
        public static final int stage_breadth = 0x7f090024;
        public static final int stage_cell_height = 0x7f090023;
        public static final int stage_cell_width = 0x7f090022;
        public static final int stage_mirror_size = 0x7f090049;
    }

    public static final class drawable {
        public static final int ab_customise = 0x7f020000;
        public static final int ab_home = 0x7f020001;
        public static final int ab_quick_launch_placeholder = 0x7f020002;
        public static final int ab_search = 0x7f020003;
        public static final int ab_search_disabled = 0x7f020004;
        public static final int ab_share = 0x7f020005;
        public static final int ab_share_disabled = 0x7f020006;
        public static final int ab_uninstall = 0x7f020007;
        public static final int ab_uninstall_disabled = 0x7f020008;
        public static final int add_pane = 0x7f020009;
        public static final int apptray_hint = 0x7f02000a;
        public static final int apptray_pane_bg = 0x7f02000b;
        public static final int apptray_pane_uninstall_bg = 0x7f02000c;
        public static final int apptray_search_activity_bg = 0x7f020058;
        public static final int cui_menu_more = 0x7f02000d;
        public static final int cust_bar_apps = 0x7f02000e;
        public static final int cust_bar_back = 0x7f02000f;
        public static final int cust_bar_bg = 0x7f020010;
        public static final int cust_bar_div = 0x7f020011;
        public static final int cust_bar_group_items = 0x7f020012;
        public static final int cust_bar_handle = 0x7f020013;
        public static final int cust_bar_header_div = 0x7f020014;
        public static final int cust_bar_selected = 0x7f020015;
        public static final int cust_bar_themes = 0x7f020016;
        public static final int cust_bar_wallpapers = 0x7f020017;
        public static final int cust_bar_widgets = 0x7f020018;
        public static final int delete_badge = 0x7f020019;
        public static final int delete_pane = 0x7f02001a;
        public static final int desktop_add_pane = 0x7f02001b;
        public static final int desktop_pane = 0x7f02001c;
        public static final int drawer_bg = 0x7f02001d;
        public static final int drawer_icn_own_alphabetical = 0x7f02001e;
        public static final int drawer_icn_own_downloaded = 0x7f02001f;
        public static final int drawer_icn_own_most_used = 0x7f020020;
        public static final int drawer_icn_own_order = 0x7f020021;
        public static final int drawer_icn_uninstall = 0x7f020022;
        public static final int drawer_list_divider = 0x7f020023;
        public static final int drawer_list_selected = 0x7f020024;
        public static final int drawer_search = 0x7f020025;
        public static final int focus_highlight = 0x7f020026;
        public static final int home_application_loading = 0x7f020027;
        public static final int home_apptray_dropzone = 0x7f020028;
        public static final int home_apptray_dropzone_full = 0x7f020029;
        public static final int home_apptray_dropzone_home = 0x7f02002a;
        public static final int home_apptray_normal = 0x7f02002b;
        public static final int home_apptray_pressed = 0x7f02002c;
        public static final int home_arrow_left = 0x7f02002d;
        public static final int home_arrow_right = 0x7f02002e;
        public static final int home_badge = 0x7f02002f;
        public static final int home_fake_actionbar_bg = 0x7f020030;
        public static final int home_folder_empty_icon = 0x7f020031;
        public static final int home_folder_folder = 0x7f020032;
        public static final int home_folder_popup_body = 0x7f020033;
        public static final int home_folder_popup_body_bottom_fade = 0x7f020034;
        public static final int home_folder_popup_body_top_fade = 0x7f020035;
        public static final int home_folder_popup_header = 0x7f020036;
        public static final int home_folder_popup_header_pressed = 0x7f020037;
        public static final int home_hint_delete = 0x7f020038;
        public static final int home_hint_free = 0x7f020039;
        public static final int home_hint_occupied = 0x7f02003a;
        public static final int home_pagination_deselected = 0x7f02003b;
        public static final int home_pagination_drawer = 0x7f02003c;
        public static final int home_pagination_selected = 0x7f02003d;
        public static final int home_pane_pagination_deselected = 0x7f02003e;
        public static final int home_pane_pagination_selected = 0x7f02003f;
        public static final int home_stage_bg = 0x7f020040;
        public static final int homescreen_application_launcher = 0x7f020041;
        public static final int homescreen_menu_item_pressed = 0x7f020042;
        public static final int ic_launcher_application = 0x7f020043;
        public static final int jump_to_app = 0x7f020044;
        public static final int search_suggestion_item = 0x7f020045;
        public static final int semc_ab_solid_dark_holo = 0x7f020046;
        public static final int semc_ic_menu_moreoverflow_normal_holo_dark = 0x7f020047;
        public static final int semc_spinner_ab_default_holo_dark = 0x7f020048;
        public static final int semc_spinner_ab_disabled_holo_dark = 0x7f020049;
        public static final int semc_spinner_ab_focused_holo_dark = 0x7f02004a;
        public static final int semc_spinner_ab_pressed_holo_dark = 0x7f02004b;
        public static final int set_home_pane_off = 0x7f02004c;
        public static final int set_home_pane_on = 0x7f02004d;
        public static final int setting_home_deselected = 0x7f02004e;
        public static final int setting_home_dialog_bg = 0x7f02004f;
        public static final int setting_home_selected = 0x7f020050;
        public static final int share_badge = 0x7f020051;
        public static final int spinner_20_outer_holo = 0x7f020052;
        public static final int sym_app_on_sd_unavailable_icon = 0x7f020053;
        public static final int trash_bin = 0x7f020054;
        public static final int trash_lid = 0x7f020055;
        public static final int widget_resize_frame_holo = 0x7f020056;
        public static final int widget_resize_handle = 0x7f020057;
    }

    public static final class id {
        public static final int activity_resource_loader = 0x7f0c001b;
        public static final int advwidget_resource_loader = 0x7f0c001e;
        public static final int app_search_locate_button = 0x7f0c0025;
        public static final int app_tray_button = 0x7f0c0005;
        public static final int app_tray_drawer = 0x7f0c0009;
        public static final int apptray = 0x7f0c0008;
        public static final int apptray_drawer_item_text = 0x7f0c0021;
        public static final int apptraydrawer_list_header_title = 0x7f0c0020;
        public static final int appwidget_resource_loader = 0x7f0c001f;
        public static final int container3d = 0x7f0c0000;
        public static final int cui_apps = 0x7f0c0018;
        public static final int cui_menu = 0x7f0c0016;
        public static final int cui_widgets = 0x7f0c0017;
        public static final int cui_wallpapers = 0x7f0c0019;
        public static final int cui_themes = 0x7f0c001a;
        public static final int delete_page_button = 0x7f0c000a;
        public static final int desktop = 0x7f0c0007;
        public static final int desktop_animation_button = 0x7f0c000d;
        public static final int dialog_delete_folder_action = 0x7f0c0014;
        public static final int dialog_delete_page_action = 0x7f0c0012;
        public static final int dialog_folder_name_action = 0x7f0c0013;
        public static final int dialog_uninstall_action = 0x7f0c0011;
        public static final int dialog_uninstall_folder_action = 0x7f0c0015;
        public static final int dropzone = 0x7f0c000b;
        public static final int dropzone_droparea = 0x7f0c000c;
        public static final int folder_resource_loader = 0x7f0c001d;
        public static final int open_folder = 0x7f0c000e;
        public static final int open_folder_layer = 0x7f0c000f;
        public static final int search_suggestion_app_icon = 0x7f0c0023;
        public static final int search_suggestion_app_info = 0x7f0c0022;
        public static final int search_suggestion_app_name = 0x7f0c0024;
        public static final int select_home_page_button = 0x7f0c0006;
        public static final int shortcut_resource_loader = 0x7f0c001c;
        public static final int stage = 0x7f0c0001;
        public static final int transfer_image_border = 0x7f0c0010;
        public static final int trashcan = 0x7f0c0002;
        public static final int trashcan_bin = 0x7f0c0004;
        public static final int trashcan_lid = 0x7f0c0003;
        public static final int apptray_search_menu_item = 0x7f0c0026;
    }

    public static final class integer {
        public static final int apptray_drawer_width_ratio = 0x7f070007;
        public static final int apptray_grid_columns = 0x7f070004;
        public static final int apptray_grid_rows = 0x7f070005;
        public static final int apptray_item_text_lines = 0x7f070006;
        public static final int cui_applications_grid_columns = 0x7f070010;
        public static final int cui_applications_grid_rows = 0x7f07000f;
        public static final int cui_main_menu_grid_columns = 0x7f07000e;
        public static final int cui_main_menu_grid_rows = 0x7f07000d;
        public static final int cui_theme_grid_columns = 0x7f070016;
        public static final int cui_theme_grid_rows = 0x7f070015;
        public static final int cui_wallpaper_grid_columns = 0x7f070014;
        public static final int cui_wallpaper_grid_rows = 0x7f070013;
        public static final int cui_widget_grid_columns = 0x7f070012;
        public static final int cui_widget_grid_rows = 0x7f070011;
        public static final int desktop_grid_columns = 0x7f070001;
        public static final int desktop_grid_rows = 0x7f070002;
        public static final int desktop_item_text_lines = 0x7f070003;
        public static final int ga_dispatchPeriod = 0x7f070000;
        public static final int max_folder_miniatures = 0x7f07000c;
        public static final int max_stage_items = 0x7f07000a;
        public static final int stage_grid_columns = 0x7f070008;
        public static final int stage_grid_rows = 0x7f070009;
        public static final int stage_item_text_lines = 0x7f07000b;
        public static final int number_of_desktop_pages = 0x7f07001e;
        public static final int application_customization_id = 0x7f07001d;
        public static final int badge_customization_id = 0x7f07001b;
        public static final int folder_customization_id = 0x7f07001a;
        public static final int stat_customization_id = 0x7f07001c;
        public static final int desktop_min_page_switch_duration = 0x7f070021;
        public static final int desktop_first_page_switch_wait_duration = 0x7f070022;
        public static final int apptray_customization_id = 0x7f070018;
        public static final int desktop_customization_id = 0x7f070017;
        public static final int stage_customization_id = 0x7f070019;
        public static final int apptray_first_page_switch_wait_duration = 0x7f070020;
        public static final int apptray_min_page_switch_duration = 0x7f07001f;
    }

    public static final class layout {
        public static final int apptraydrawer_list_header = 0x7f030000;
        public static final int apptraydrawer_list_item = 0x7f030001;
        public static final int apptraydrawer_search_suggestion_item = 0x7f030002;
    }

    public static final class menu {
        public static final int apptray_search_menu = 0x7f0e0000;
    }

    public static final class raw {
        public static final int desktop_page_switch_nudge_left_margin = 0x7f0a0000;
        public static final int desktop_page_switch_nudge_right_margin = 0x7f0a0001;
    }

    public static final class string {
        public static final int ga_trackingId = 0x7f050000;
        public static final int ga_sampleFrequency = 0x7f050001;
        public static final int home_assisted_search_keyword = 0x7f050002;
        public static final int home_permission_ready2go_configuration = 0x7f050003;
        public static final int home_permission_ready2go_configuration_description = 0x7f050004;
        public static final int home_apptraydrawer_package_name_app_1 = 0x7f050005;
        public static final int home_apptraydrawer_info_name_app_1 = 0x7f050006;
        public static final int home_apptraydrawer_package_name_app_2 = 0x7f050007;
        public static final int home_apptraydrawer_info_name_app_2 = 0x7f050008;
        public static final int home_application_name_txt = 0x7f050009;
        public static final int app_tray_drawer_list_item_search = 0x7f05000a;
        public static final int app_tray_drawer_list_item_uninstall = 0x7f05000b;
        public static final int app_tray_drawer_list_item_share = 0x7f05000c;
        public static final int app_tray_drawer_categories_title = 0x7f05000d;
        public static final int app_tray_drawer_list_item_categories_alphabetical = 0x7f05000e;
        public static final int app_tray_drawer_list_item_categories_own_order = 0x7f05000f;
        public static final int app_tray_drawer_list_item_categories_most_used = 0x7f050010;
        public static final int app_tray_drawer_list_item_categories_downloaded = 0x7f050011;
        public static final int app_tray_pagination_title_downloaded = 0x7f050012;
        public static final int app_tray_drawer_get_apps_title = 0x7f050013;
        public static final int app_tray_drawer_search_hint = 0x7f050014;
        public static final int home_app_tray_uninstall_dialog_title_txt = 0x7f050015;
        public static final int home_app_tray_uninstall_dialog_content_txt = 0x7f050016;
        public static final int home_apptray_uninstall_dialog_ok_button_txt = 0x7f050017;
        public static final int home_shortcut_created_txt = 0x7f050018;
        public static final int home_shortcut_removed_txt = 0x7f050019;
        public static final int home_error_activity_not_found_txt = 0x7f05001a;
        public static final int home_shortcut_already_exists_txt = 0x7f05001b;
        public static final int home_no_uninstallable_apps_txt = 0x7f05001c;
        public static final int home_error_loading_widget = 0x7f05001d;
        public static final int home_cui_title_customize = 0x7f05001e;
        public static final int home_cui_title_widgets = 0x7f05001f;
        public static final int home_cui_title_apps = 0x7f050020;
        public static final int home_cui_title_shortcuts = 0x7f050021;
        public static final int home_cui_title_wallpapers = 0x7f050022;
        public static final int home_cui_title_themes = 0x7f050023;
        public static final int home_cui_menu_widgets_txt = 0x7f050024;
        public static final int home_cui_menu_apps_txt = 0x7f050025;
        public static final int home_cui_menu_shortcuts_txt = 0x7f050026;
        public static final int home_cui_menu_wallpapers_txt = 0x7f050027;
        public static final int home_cui_menu_themes_txt = 0x7f050028;
        public static final int home_cui_apply_theme_txt = 0x7f050029;
        public static final int home_customization_upgrading_txt = 0x7f05002a;
        public static final int home_customization_run_customization_txt = 0x7f05002b;
        public static final int home_desktop_delete_pane_content_txt = 0x7f05002c;
        public static final int home_app_tray_shortcut_dropzone = 0x7f05002d;
        public static final int home_error_desktop_full_txt = 0x7f05002e;
        public static final int home_folder_confirm_delete_txt = 0x7f05002f;
        public static final int home_folder_dialog_create_new_txt = 0x7f050030;
        public static final int home_folder_dialog_folder_name_txt = 0x7f050031;
        public static final int home_app_tray_delete_folder_confirm = 0x7f050033;
        public static final int home_hint_shortcut_message_txt = 0x7f050034;
        public static final int home_action_bar_option_home_txt = 0x7f050032;
        public static final int gui_done_txt = 0x7f050036;
        public static final int home_action_bar_option_app_tray_txt = 0x7f050035;
        public static final int gui_cancel_txt = 0x7f050037;
        public static final int gui_delete_txt = 0x7f050038;
        public static final int gui_ok_txt = 0x7f050039;
        public static final int home_permission_broadcast_badge_label = 0x7f05003c;
        public static final int home_permission_broadcast_badge_description = 0x7f05003d;
        public static final int home_permission_receive_badge_label = 0x7f05003a;
        public static final int home_permission_receive_badge_description = 0x7f05003b;
        public static final int home_permission_install_shortcut_label = 0x7f05003e;
        public static final int home_permission_install_shortcut_description = 0x7f05003f;
        public static final int home_permission_uninstall_shortcut_label = 0x7f050040;
        public static final int home_permission_uninstall_shortcut_description = 0x7f050041;
        public static final int home_accessibility_desktop_new_pane_add_button_txt = 0x7f050043;
        public static final int home_accessibility_desktop_pane_switched = 0x7f050042;
        public static final int home_accessibility_apptray_pane_switched = 0x7f050044;
        public static final int home_accessibility_apptray_button = 0x7f050045;
        public static final int home_accessibility_open_drawer = 0x7f050046;
        public static final int home_accessibility_home_button = 0x7f050047;
        public static final int home_accessibility_item_trashed = 0x7f050048;
        public static final int home_accessibility_item_dragged = 0x7f050049;
        public static final int home_accessibility_badgeitem_single_event_tapped = 0x7f05004a;
        public static final int home_accessibility_badgeitem_multiple_event_tapped = 0x7f05004b;
        public static final int home_accessibility_uninstallable_item_tapped = 0x7f05004c;
        public static final int home_accessibility_folder_tapped = 0x7f05004d;
        public static final int home_accessibility_folder_tapped_to_be_closed = 0x7f05004e;
        public static final int home_accessibility_folder_opened = 0x7f05004f;
        public static final int home_accessibility_folder_closed = 0x7f050050;
        public static final int home_accessibility_folder_renamed = 0x7f050051;
        public static final int home_accessibility_folder_created = 0x7f050052;
        public static final int home_accessibility_desktop_delete_pane = 0x7f050053;
        public static final int home_accessibility_desktop_set_as_home_pane = 0x7f050054;
        public static final int home_accessibility_Drop_to_delete = 0x7f050055;
        public static final int home_accessibility_Drop_to_create_folder = 0x7f050056;
        public static final int home_accessibility_added_to_home_screen = 0x7f050057;
        public static final int home_accessibility_app_search_locate = 0x7f050058;
        public static final int home_app_share_dialog_toast_no_network = 0x7f050059;
        public static final int home_app_share_dialog_toast_sharing = 0x7f05005a;
        public static final int home_app_dialog_share_comment_hint = 0x7f05005c;
        public static final int home_app_share_chooser_title_txt = 0x7f05005b;
        public static final int home_app_share_dialog_button_share = 0x7f05005d;
        public static final int home_app_share_dialog_toast_cannot_be_shared = 0x7f05005e;
        public static final int home_app_share_dialog_title = 0x7f05005f;
        public static final int home_app_share_dialog_progress_info = 0x7f050060;
        public static final int home_app_share_dialog_other_options_info = 0x7f050061;
    }

    public static final class style {
        public static final int HomeTheme = 0x7f0d0000;
        public static final int AppTraySearchTheme = 0x7f0d0001;
    }

    public static final class xml {
        public static final int searchable = 0x7f040008;
        public static final int custom_settings_apptray = 0x7f040000;
        public static final int custom_settings_desktop = 0x7f040001;
        public static final int custom_settings_global = 0x7f040002;
        public static final int custom_settings_stage = 0x7f040003;
        public static final int default_settings_apptray = 0x7f040004;
        public static final int default_settings_desktop = 0x7f040005;
        public static final int default_settings_global = 0x7f040006;
        public static final int default_settings_stage = 0x7f040007;
    }
}
