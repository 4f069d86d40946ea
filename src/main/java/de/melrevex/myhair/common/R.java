package de.melrevex.myhair.common;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
        public static final int fadeout=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int button_default=0x7f020001;
        public static final int button_default_rotated=0x7f020002;
        public static final int button_disabled=0x7f020003;
        public static final int button_disabled_rotated=0x7f020004;
        public static final int button_rotated=0x7f020005;
        public static final int button_touched=0x7f020006;
        public static final int button_touched_rotated=0x7f020007;
        public static final int camera=0x7f020008;
        public static final int face_overlay=0x7f020009;
        public static final int hair001=0x7f02000a;
        public static final int hair001black=0x7f02000b;
        public static final int hair001red=0x7f02000c;
        public static final int hair002=0x7f02000d;
        public static final int hair002black=0x7f02000e;
        public static final int hair002red=0x7f02000f;
        public static final int hair003=0x7f020010;
        public static final int hair003black=0x7f020011;
        public static final int hair003red=0x7f020012;
        public static final int hair004=0x7f020013;
        public static final int hair004black=0x7f020014;
        public static final int hair004red=0x7f020015;
        public static final int hair005=0x7f020016;
        public static final int hair005black=0x7f020017;
        public static final int hair005red=0x7f020018;
        public static final int hair006=0x7f020019;
        public static final int hair006black=0x7f02001a;
        public static final int hair006red=0x7f02001b;
        public static final int hair007=0x7f02001c;
        public static final int hair007black=0x7f02001d;
        public static final int hair007red=0x7f02001e;
        public static final int hair008=0x7f02001f;
        public static final int hair008black=0x7f020020;
        public static final int hair008red=0x7f020021;
        public static final int hair009=0x7f020022;
        public static final int hair009red=0x7f020023;
        public static final int hair010=0x7f020024;
        public static final int hair010black=0x7f020025;
        public static final int hair010red=0x7f020026;
        public static final int hair011=0x7f020027;
        public static final int hair011black=0x7f020028;
        public static final int hair011red=0x7f020029;
        public static final int hair012=0x7f02002a;
        public static final int hair012black=0x7f02002b;
        public static final int hair012red=0x7f02002c;
        public static final int hair013=0x7f02002d;
        public static final int hair013black=0x7f02002e;
        public static final int hair013red=0x7f02002f;
        public static final int hair014=0x7f020030;
        public static final int hair014black=0x7f020031;
        public static final int hair014red=0x7f020032;
        public static final int hair015=0x7f020033;
        public static final int hair015black=0x7f020034;
        public static final int hair016=0x7f020035;
        public static final int hair016black=0x7f020036;
        public static final int hair016brown=0x7f020037;
        public static final int hair016red=0x7f020038;
        public static final int hair017=0x7f020039;
        public static final int hair017black=0x7f02003a;
        public static final int hair017brown=0x7f02003b;
        public static final int hair017red=0x7f02003c;
        public static final int icon=0x7f02003d;
        public static final int icon_delete=0x7f02003e;
        public static final int left=0x7f02003f;
        public static final int logo=0x7f020040;
        public static final int move_icons=0x7f020041;
        public static final int right=0x7f020042;
        public static final int send=0x7f020043;
    }
    public static final class id {
        public static final int adview=0x7f08000b;
        public static final int camera_btn=0x7f080002;
        public static final int camera_overlay=0x7f080001;
        public static final int camera_progress=0x7f080003;
        public static final int camera_surface=0x7f080000;
        public static final int facelist_grid=0x7f080004;
        public static final int help_text=0x7f08000e;
        public static final int logo=0x7f08000f;
        public static final int menu_edit=0x7f080011;
        public static final int menu_gallery=0x7f080012;
        public static final int menu_help=0x7f080013;
        public static final int menu_new=0x7f080010;
        public static final int menu_progress=0x7f080014;
        public static final int picture_delete=0x7f080015;
        public static final int picture_hairoverlay=0x7f080007;
        public static final int picture_image=0x7f080006;
        public static final int picture_layout=0x7f080005;
        public static final int picture_left=0x7f080009;
        public static final int picture_move_icons=0x7f080008;
        public static final int picture_right=0x7f08000a;
        public static final int picture_send=0x7f08000c;
        public static final int root=0x7f08000d;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int facelist=0x7f030001;
        public static final int hairchanger=0x7f030002;
        public static final int help=0x7f030003;
        public static final int menu=0x7f030004;
    }
    public static final class menu {
        public static final int picture_menu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050015;
        public static final int camera_error=0x7f050007;
        public static final int delete_question=0x7f05000c;
        public static final int delete_question_no=0x7f05000e;
        public static final int delete_question_yes=0x7f05000d;
        public static final int error_file=0x7f050004;
        public static final int error_sd=0x7f050003;
        public static final int error_title=0x7f050006;
        public static final int help_page_1=0x7f050012;
        public static final int help_page_2=0x7f050013;
        public static final int image=0x7f05000f;
        public static final int image_delete=0x7f050011;
        public static final int image_show=0x7f050010;
        public static final int menu_edit=0x7f05000a;
        public static final int menu_gallery=0x7f050009;
        public static final int menu_help=0x7f05000b;
        public static final int menu_new=0x7f050008;
        public static final int no_space=0x7f050014;
        public static final int ok=0x7f050005;
        public static final int send_choose=0x7f050000;
        public static final int send_desc=0x7f050002;
        public static final int send_title=0x7f050001;
    }
    public static final class style {
        public static final int Button=0x7f060001;
        public static final int Hair_Changer=0x7f060000;
    }
}
