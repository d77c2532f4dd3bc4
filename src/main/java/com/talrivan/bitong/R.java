package com.talrivan.bitong;

public final class R {
    private R() {
    }

    public static final class color {
        public static int active_bg = 0x7f010000;
        public static int active_line = 0x7f010001;
        public static int bg = 0x7f010002;
        public static int bitong = 0x7f010003;
        public static int brand = 0x7f010004;
        public static int brand_soft = 0x7f010005;
        public static int brand_strong = 0x7f010006;
        public static int btn_disabled = 0x7f010007;
        public static int card = 0x7f010008;
        public static int card2 = 0x7f010009;
        public static int err = 0x7f01000a;
        public static int estimate_bg = 0x7f01000b;
        public static int estimate_line = 0x7f01000c;
        public static int hero_end = 0x7f01000d;
        public static int hero_start = 0x7f01000e;
        public static int l1 = 0x7f01000f;
        public static int l2 = 0x7f010010;
        public static int l5 = 0x7f010011;
        public static int line = 0x7f010012;
        public static int loop = 0x7f010013;
        public static int ok = 0x7f010014;
        public static int text = 0x7f010015;
        public static int text2 = 0x7f010016;
        public static int text3 = 0x7f010017;
        public static int warn = 0x7f010018;
        public static int white_20 = 0x7f010019;
        public static int white_70 = 0x7f01001a;
        public static int white_80 = 0x7f01001b;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_active = 0x7f020000;
        public static int bg_badge = 0x7f020001;
        public static int bg_btn_primary = 0x7f020002;
        public static int bg_btn_secondary = 0x7f020003;
        public static int bg_card = 0x7f020004;
        public static int bg_care_button = 0x7f020005;
        public static int bg_chip_off = 0x7f020006;
        public static int bg_chip_on = 0x7f020007;
        public static int bg_dot = 0x7f020008;
        public static int bg_estimate = 0x7f020009;
        public static int bg_field = 0x7f02000a;
        public static int bg_hero = 0x7f02000b;
        public static int bg_line_chip = 0x7f02000c;
        public static int bg_mark = 0x7f02000d;
        public static int bg_pill = 0x7f02000e;
        public static int bg_reminder = 0x7f02000f;
        public static int bg_white_field = 0x7f020010;

        private drawable() {
        }
    }

    public static final class id {
        public static int active_card = 0x7f030000;
        public static int active_reminder = 0x7f030001;
        public static int active_route = 0x7f030002;
        public static int active_time = 0x7f030003;
        public static int back_confirm = 0x7f030004;
        public static int back_origin = 0x7f030005;
        public static int bitong_next = 0x7f030006;
        public static int care_button = 0x7f030007;
        public static int chain = 0x7f030008;
        public static int clock = 0x7f030009;
        public static int content = 0x7f03000a;
        public static int dest_empty = 0x7f03000b;
        public static int dest_input = 0x7f03000c;
        public static int dest_results = 0x7f03000d;
        public static int end_trip = 0x7f03000e;
        public static int estimate_container = 0x7f03000f;
        public static int hero_pill = 0x7f030010;
        public static int location_status = 0x7f030011;
        public static int manual_origin = 0x7f030012;
        public static int minute_row = 0x7f030013;
        public static int nav_origin = 0x7f030014;
        public static int next_confirm = 0x7f030015;
        public static int origin_field = 0x7f030016;
        public static int origin_label = 0x7f030017;
        public static int origin_name = 0x7f030018;
        public static int origin_nearest = 0x7f030019;
        public static int origin_time = 0x7f03001a;
        public static int reminder_switch = 0x7f03001b;
        public static int scroll = 0x7f03001c;
        public static int start_trip = 0x7f03001d;
        public static int step_confirm = 0x7f03001e;
        public static int step_destination = 0x7f03001f;
        public static int step_origin = 0x7f030020;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f040000;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f050000;

        private mipmap() {
        }
    }

    public static final class string {
        public static int active_title = 0x7f060000;
        public static int app_name = 0x7f060001;
        public static int back_destination = 0x7f060002;
        public static int back_origin = 0x7f060003;
        public static int badge_default_here = 0x7f060004;
        public static int brand_sub = 0x7f060005;
        public static int care_mode = 0x7f060006;
        public static int dialog_cancel = 0x7f060007;
        public static int empty_destination = 0x7f060008;
        public static int end_trip = 0x7f060009;
        public static int footer_note = 0x7f06000a;
        public static int hero_pill_default = 0x7f06000b;
        public static int hint_destination = 0x7f06000c;
        public static int label_lines = 0x7f06000d;
        public static int label_origin_located = 0x7f06000e;
        public static int label_origin_locating = 0x7f06000f;
        public static int label_origin_manual = 0x7f060010;
        public static int label_origin_manual_selected = 0x7f060011;
        public static int manual_origin = 0x7f060012;
        public static int nav_origin = 0x7f060013;
        public static int next_confirm = 0x7f060014;
        public static int reminder_tip = 0x7f060015;
        public static int reminder_title = 0x7f060016;
        public static int sheet_origin_title = 0x7f060017;
        public static int standard_mode = 0x7f060018;
        public static int start_trip = 0x7f060019;
        public static int status_locating = 0x7f06001a;
        public static int status_ready = 0x7f06001b;
        public static int tip_destination = 0x7f06001c;
        public static int tip_origin = 0x7f06001d;
        public static int title_confirm = 0x7f06001e;
        public static int title_destination = 0x7f06001f;
        public static int title_origin = 0x7f060020;
        public static int toast_exact_granted = 0x7f060021;
        public static int toast_location_denied = 0x7f060022;
        public static int toast_location_failed = 0x7f060023;
        public static int toast_no_map = 0x7f060024;
        public static int toast_notice_off = 0x7f060025;
        public static int toast_pick_origin = 0x7f060026;
        public static int toast_reminder_inexact = 0x7f060027;
        public static int toast_reminder_late = 0x7f060028;
        public static int toast_reminder_scheduled = 0x7f060029;

        private string() {
        }
    }
}
