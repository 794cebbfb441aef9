package com.rentano;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070013;
        public static final int activity_vertical_margin=0x7f070014;
    }
    public static final class string {
        public static final int action_settings=0x7f080007;
        public static final int app_name=0x7f080008;
        public static final int back_to_main_payment_menu=0x7f080009;
        public static final int coin_not_enough=0x7f08000a;
        public static final int coins_upper_payment4=0x7f08000b;
        public static final int goodgames_coin=0x7f08000c;
        public static final int hello_blank_fragment=0x7f08000d;
        public static final int hello_world=0x7f08000e;
        public static final int payment_channel_capitalize_payment4=0x7f08000f;
        public static final int please_wait=0x7f080010;
        public static final int progress_dialog=0x7f080011;
        public static final int title_activity_activity_localpayment=0x7f080012;
        public static final int title_activity_local_payment=0x7f080013;
    }
    public static final class color {
        public static final int black_161616_payment4=0x7f06000f;
        public static final int black_555555_payment4=0x7f060010;
        public static final int black_656565_payment4=0x7f060011;
        public static final int black_939393_payment4=0x7f060012;
        public static final int color_00aaff_payment4=0x7f060013;
        public static final int color_7b7b7b_payment4=0x7f060014;
        public static final int color_f1f0f0_payment4=0x7f060015;
        public static final int color_ffffff_payment4=0x7f060016;
        public static final int grey_c5c5c5_payment4=0x7f060017;
        public static final int grey_dcdcdc_payment4=0x7f060018;
    }
    public static final class drawable {
        public static final int bt_pay=0x7f020010;
        public static final int ic_menu=0x7f020057;
        public static final int line=0x7f020060;
        public static final int payment4_default_avatar=0x7f02006d;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0127;
        public static final int fragment=0x7f0b006f;
        public static final int imageView=0x7f0b0034;
        public static final int imageView2=0x7f0b0069;
        public static final int imageView3=0x7f0b0067;
        public static final int imageView4=0x7f0b00ba;
        public static final int imageView5=0x7f0b0072;
        public static final int imageView6=0x7f0b00b9;
        public static final int linearLayout=0x7f0b0052;
        public static final int linearLayout2=0x7f0b00bf;
        public static final int linearLayout3=0x7f0b00b6;
        public static final int linearLayout4=0x7f0b00b7;
        public static final int linearLayout5=0x7f0b0071;
        public static final int scrollView=0x7f0b0033;
        public static final int scrollView2=0x7f0b0051;
        public static final int textView=0x7f0b0035;
        public static final int textView10=0x7f0b0098;
        public static final int textView11=0x7f0b009b;
        public static final int textView12=0x7f0b0086;
        public static final int textView13=0x7f0b0092;
        public static final int textView14=0x7f0b0093;
        public static final int textView15=0x7f0b005e;
        public static final int textView16=0x7f0b0061;
        public static final int textView17=0x7f0b0073;
        public static final int textView2=0x7f0b00bb;
        public static final int textView3=0x7f0b0065;
        public static final int textView4=0x7f0b0037;
        public static final int textView5=0x7f0b00bc;
        public static final int textView6=0x7f0b00bd;
        public static final int textView7=0x7f0b00be;
        public static final int textView8=0x7f0b00c1;
        public static final int textView9=0x7f0b0082;
        public static final int universe_layout=0x7f0b00c0;
        public static final int universe_layout_landscape=0x7f0b00b8;
        public static final int webView=0x7f0b0070;
    }
    public static final class layout {
        public static final int activity_rentano=0x7f030007;
        public static final int activity_local_payment=0x7f030008;
        public static final int fragment_fragment_deduct_coin_landscape=0x7f030016;
        public static final int fragment_fragment_deduct_coin_portrait=0x7f030017;
    }
    public static final class menu {
        public static final int menu_activity_localpayment=0x7f0d0000;
        public static final int menu_rentano=0x7f0d0001;
        public static final int menu_local_payment=0x7f0d0002;
    }
}
