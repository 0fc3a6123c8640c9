package com.norroria.mafiabot;

public final class R {

    private R() { } // prevent instantiation

    public static final class color {
        private color() { } // prevent instantiation

        public static int ic_launcher_background = 2130837508;
    }

    public static final class drawable {
        private drawable() { } // prevent instantiation

        public static int ad_invite = 2130968576;
        public static int adminpanel_gap1 = 2130968577;
        public static int adminpanel_gapsky = 2130968578;
        public static int adminpanel_part1 = 2130968579;
        public static int adminpanel_part2 = 2130968580;
        public static int adminpanel_top_edge = 2130968581;
        public static int entrymode_gap1 = 2130968582;
        public static int entrymode_gapsky = 2130968583;
        public static int entrymode_part1 = 2130968584;
        public static int entrymode_part2 = 2130968585;
        public static int entrymode_top_edge = 2130968586;
        public static int gamehub_gap1 = 2130968587;
        public static int gamehub_gapsky = 2130968588;
        public static int gamehub_part1 = 2130968589;
        public static int gamehub_part2 = 2130968590;
        public static int gamehub_top_edge = 2130968591;
        public static int gametype_gap1 = 2130968592;
        public static int gametype_gapsky = 2130968593;
        public static int gametype_part1 = 2130968594;
        public static int gametype_part2 = 2130968595;
        public static int gametype_top_edge = 2130968596;
        public static int home_banner_strip = 2130968597;
        public static int home_dot_active = 2130968598;
        public static int home_dot_inactive = 2130968599;
        public static int home_gap_buttons = 2130968600;
        public static int home_gap_sky = 2130968601;
        public static int home_gap_top = 2130968602;
        public static int home_hero_bottom = 2130968603;
        public static int home_hero_top = 2130968604;
        public static int home_slot2_bg = 2130968605;
        public static int home_top_edge = 2130968606;
        public static int ic_launcher_foreground = 2130968613;
        public static int instagram_brand = 2130968614;
        public static int norroria_logo = 2130968615;
        public static int login_gap1 = 2130968616;
        public static int login_gapsky = 2130968617;
        public static int login_part1 = 2130968618;
        public static int login_part2 = 2130968619;
        public static int login_top_edge = 2130968620;
        public static int mafiabot_background = 2130968621;
        public static int mafiabot_logo = 2130968622;
        public static int mafiabot_vancouver_bg = 2130968623;
        public static int page_header = 2130968637;
        public static int page_top_edge = 2130968638;
        public static int playercount_gap1 = 2130968639;
        public static int playercount_gapsky = 2130968640;
        public static int playercount_part1 = 2130968641;
        public static int playercount_part2 = 2130968642;
        public static int playercount_top_edge = 2130968643;
        public static int role_skull_seen = 2130968644;
        public static int role_skull_unseen = 2130968645;
        public static int settings_gap1 = 2130968646;
        public static int settings_gapsky = 2130968647;
        public static int settings_part1 = 2130968648;
        public static int settings_part2 = 2130968649;
        public static int settings_top_edge = 2130968650;
        public static int skyline_clean = 2130968651;
        public static int youtube_brand = 2130968652;
    }

    public static final class font {
        private font() { } // prevent instantiation

        public static int b_titr_bold = 2131034112;
        public static int texgyretermes_bolditalic = 2131034113;
        public static int texgyretermes_italic = 2131034114;
        public static int texgyretermes_regular = 2131034115;
    }

    public static final class mipmap {
        private mipmap() { } // prevent instantiation

        public static int ic_launcher = 2131296256;
        public static int ic_launcher_foreground = 2131296257;
        public static int ic_launcher_round = 2131296258;
    }

    public static final class raw {
        private raw() { } // prevent instantiation

        public static int phase_chime = 2131361792;
        public static int timer_bell = 2131361793;
    }

    public static final class style {
        private style() { } // prevent instantiation

        public static int Theme_Mafiabot = 2131492874;
    }
}
