package com.valnovia.marimo;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int app_icon96=0x7f020000;
    }
    public static final class id {
        public static final int iab_consume_again=0x7f080000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int account_disabled_1=0x7f050030;
        public static final int account_disabled_2=0x7f050031;
        public static final int account_disabled_3=0x7f050032;
        public static final int account_disabled_4=0x7f050033;
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int backup_load_fail=0x7f050042;
        public static final int backup_load_same=0x7f050041;
        public static final int backup_load_success=0x7f050040;
        public static final int backup_preamble=0x7f05003d;
        public static final int backup_save_fail=0x7f05003f;
        public static final int backup_save_success=0x7f05003e;
        public static final int bonus_daily_checkin_1=0x7f050004;
        public static final int bonus_daily_checkin_2=0x7f050005;
        public static final int days=0x7f050039;
        public static final int hello_world=0x7f050002;
        public static final int iab_consume_again=0x7f050038;
        public static final int iab_error_1=0x7f050036;
        public static final int iab_error_2=0x7f050037;
        public static final int iab_not_available_1=0x7f050034;
        public static final int iab_not_available_2=0x7f050035;
        public static final int layerString_background=0x7f05000d;
        public static final int layerString_background_deco=0x7f05000e;
        public static final int layerString_container=0x7f050015;
        public static final int layerString_deco=0x7f050013;
        public static final int layerString_doily=0x7f050010;
        public static final int layerString_frame=0x7f050018;
        public static final int layerString_lamp=0x7f050017;
        public static final int layerString_lamp_bulb=0x7f050016;
        public static final int layerString_marimo=0x7f050014;
        public static final int layerString_table=0x7f05000f;
        public static final int layerString_table_deco=0x7f050011;
        public static final int layerString_timer=0x7f050012;
        public static final int layerString_unknown=0x7f050019;
        public static final int loadingStatus_building_shop_sku=0x7f05000c;
        public static final int loadingStatus_building_shop_tiles=0x7f05000b;
        public static final int loadingStatus_check_internet=0x7f050006;
        public static final int loadingStatus_downloading_catalog=0x7f050008;
        public static final int loadingStatus_downloading_image=0x7f05000a;
        public static final int loadingStatus_downloading_item=0x7f050009;
        public static final int loadingStatus_downloading_shop_data=0x7f050007;
        public static final int marimoCure_insuff_credits=0x7f05002b;
        public static final int marimoCure_not_needed_2=0x7f05002a;
        public static final int marimoCure_success_1=0x7f050028;
        public static final int marimoCure_success_2=0x7f050029;
        public static final int marimoStatus_age=0x7f050022;
        public static final int marimoStatus_health=0x7f050023;
        public static final int marimoStatus_sick_1=0x7f050026;
        public static final int marimoStatus_sick_2=0x7f050027;
        public static final int marimoStatus_size=0x7f050025;
        public static final int marimoStatus_waterQuality=0x7f050024;
        public static final int marimo_container_too_small_1=0x7f05002f;
        public static final int marimo_dead_1=0x7f05002c;
        public static final int marimo_dead_2=0x7f05002d;
        public static final int marimo_growth_container_restricted=0x7f05002e;
        public static final int share_title_text=0x7f05003a;
        public static final int shopCatagoryBowl=0x7f05001c;
        public static final int shopCatagoryDeco=0x7f05001d;
        public static final int shopCatagoryFood=0x7f05001b;
        public static final int shopCatagoryFrame=0x7f050020;
        public static final int shopCatagoryLights=0x7f05001f;
        public static final int shopCatagoryRoom=0x7f05001e;
        public static final int shopCatagorySpecials=0x7f05001a;
        public static final int shop_free=0x7f050003;
        public static final int shop_item_too_big=0x7f050043;
        public static final int shop_no_internet=0x7f050021;
        public static final int support_email_body=0x7f05003b;
        public static final int support_preamble=0x7f05003c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
