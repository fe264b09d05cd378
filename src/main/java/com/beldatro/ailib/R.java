package com.beldatro.ailib;

public final class R {
    private R() {}

    public static final class attr {
        
		private attr() {}

        public static int core_bg_color = 0x7f04009f;

        public static int core_border_color = 0x7f0400a0;

        public static int core_btn_disable_color = 0x7f0400a1;

        public static int core_btn_normal_color = 0x7f0400a2;

        public static int core_btn_pressed_color = 0x7f0400a3;

        public static int core_bubble_bg_color = 0x7f0400a4;

        public static int core_dark_bg_primary_text_color = 0x7f0400a5;

        public static int core_default_group_icon_community = 0x7f0400a6;

        public static int core_default_group_icon_meeting = 0x7f0400a7;

        public static int core_default_group_icon_public = 0x7f0400a8;

        public static int core_default_group_icon_work = 0x7f0400a9;

        public static int core_default_user_icon = 0x7f0400aa;

        public static int core_divide_color = 0x7f0400ab;

        public static int core_error_tip_color = 0x7f0400ac;

        public static int core_header_end_color = 0x7f0400ad;

        public static int core_header_start_color = 0x7f0400ae;

        public static int core_light_bg_disable_text_color = 0x7f0400af;

        public static int core_light_bg_primary_text_color = 0x7f0400b0;

        public static int core_light_bg_secondary2_text_color = 0x7f0400b1;

        public static int core_light_bg_secondary_text_color = 0x7f0400b2;

        public static int core_light_bg_title_text_color = 0x7f0400b3;

        public static int core_line_controller_view_switch_btn_selected_bg = 0x7f0400b4;

        public static int core_primary_bg_color = 0x7f0400b5;

        public static int core_primary_color = 0x7f0400b6;

        public static int core_selected_icon = 0x7f0400b7;

        public static int core_success_tip_color = 0x7f0400b8;

        public static int core_title_bar_back_icon = 0x7f0400b9;

        public static int core_title_bar_bg = 0x7f0400ba;

        public static int core_title_bar_text_bg = 0x7f0400bb;

        public static int user_status_offline = 0x7f04029c;

        public static int user_status_online = 0x7f04029d;
    }

    public static final class color {
        public static int black = 0x7f060022;

        public static int navigation_bar_color = 0x7f060054;

        public static int transparent = 0x7f06006e;

        public static int white = 0x7f06006f;

        
		private color() {}
    }

    public static final class dimen {
        public static int dp_20 = 0x7f07005c;

        public static int dp_30 = 0x7f07005d;

        public static int dp_400 = 0x7f07005e;

        public static int dp_50 = 0x7f07005f;

        public static int font_size_big = 0x7f070064;

        
		private dimen() {}
    }

    public static final class drawable {
        public static int bg_progress_dialog = 0x7f08004f;

        public static int bg_shape_confirm_fill_10 = 0x7f080050;

        public static int bg_shape_grey_fill_10 = 0x7f080051;

        public static int bg_shape_white_fill_10 = 0x7f080052;

        public static int core_permission_dialog_bg = 0x7f08006e;

        public static int loading = 0x7f08007c;

        public static int loading_anim = 0x7f08007d;

        public static int shape_gradient_black_corner_20 = 0x7f08008c;

        
		private drawable() {}
    }

    public static final class id {
      
	    private id() {}
	    
	    public static int fl_container = 0x7f0900b3;

        public static int negative_btn = 0x7f0900eb;

        public static int permission_icon = 0x7f090102;

        public static int permission_reason = 0x7f090103;

        public static int permission_reason_title = 0x7f090104;

        public static int positive_btn = 0x7f090106;

        public static int progressbar = 0x7f09010e;

        public static int root_container = 0x7f090119;

        public static int tips = 0x7f090164;

        public static int tips_title = 0x7f090165;

        public static int tuicore_permission_layout = 0x7f090175;

        public static int tvDes = 0x7f090176;

        public static int tv_error_info = 0x7f090177;

        public static int tv_paid = 0x7f090178;

        public static int tv_title = 0x7f090179;

        public static int tv_title_tips = 0x7f09017a;

        public static int tv_unpaid = 0x7f09017b;

        public static int web_ai_main = 0x7f09018b;

        public static int web_view = 0x7f09018c;
    }

    public static final class layout {
        
		private layout() {}

        public static int activity_ai_main = 0x7f0c001c;

        public static int activity_ai_main_v2 = 0x7f0c001d;

        public static int dialog_confirm_exit = 0x7f0c0023;

        public static int dialog_confirm_pay = 0x7f0c0024;

        public static int dialog_install_wechat = 0x7f0c0025;

        public static int fragment_beldatro_ai_main = 0x7f0c002a;

        public static int permission_activity_layout = 0x7f0c0035;

        public static int permission_tip_layout = 0x7f0c0036;

        public static int progress_dialog = 0x7f0c0047;
    }

    public static final class mipmap {
        
		private mipmap() {}

        public static int bg_cancel_btn = 0x7f0e0000;

        public static int bg_common_page = 0x7f0e0001;

        public static int bg_confirm_btn = 0x7f0e0002;

        public static int ic_launcher = 0x7f0e0003;
    }

    public static final class string {

		private string() {}

        public static int cancel = 0x7f10002d;

        public static int clone_audio_file_duration_error_tips = 0x7f10002e;

        public static int clone_audio_file_format_tips = 0x7f10002f;

        public static int clone_audio_file_size_error_tips = 0x7f100030;

        public static int confirm = 0x7f100043;

        public static int confirm_exit_tips = 0x7f100045;

        public static int confirm_payment_result = 0x7f100046;

        public static int core_next_step = 0x7f100049;

        public static int core_permission_dialog_positive_setting_text = 0x7f10004a;

        public static int core_permission_dialog_title = 0x7f10004b;

        public static int date_day_short = 0x7f10004c;

        public static int date_hour_short = 0x7f10004d;

        public static int date_minute_short = 0x7f10004e;

        public static int date_month_short = 0x7f10004f;

        public static int date_second_short = 0x7f100050;

        public static int date_year_short = 0x7f100051;

        public static int date_yesterday = 0x7f100052;

        public static int default_text = 0x7f100054;

        public static int file_format_error = 0x7f100063;

        public static int file_read_error = 0x7f100064;

        public static int file_read_failure = 0x7f100065;

        public static int loading = 0x7f100079;

        public static int max_select_audio_files_tips = 0x7f10007a;

        public static int not_select_duplicate_files = 0x7f10007c;

        public static int open_file_tips = 0x7f10007e;

        public static int paid = 0x7f10007f;

        public static int please_install_wechat = 0x7f100080;

        public static int sdk_not_yet_initialized = 0x7f100082;

        public static int set_up_device_info_first = 0x7f100084;

        public static int setting = 0x7f100085;

        public static int setting_fail = 0x7f100086;

        public static int setting_success = 0x7f100087;

        public static int sure = 0x7f10008a;

        public static int unpaid = 0x7f10008b;

        public static int warm_prompt_title = 0x7f10008e;
    }

    public static final class style {

		private style() {}

        public static int dialog = 0x7f110186;

        public static int progress_dialog = 0x7f110187;
    }
}
