package com.example.wydresources_vn;

public final class R {
    public static final class string {
        public static final int string_wyd_gg_new_back = 2131230723;
        public static final int string_wyd_gg_new_channel_ggpayment = 2131230725;
        public static final int string_wyd_gg_new_channel_morepayment = 2131230726;
        public static final int string_wyd_gg_new_channel_tip = 2131230724;
        public static final int string_wyd_gg_new_coin_tip = 2131230722;
        public static final int string_wyd_gg_new_id2_tip = 2131230721;
        public static final int string_wyd_gg_new_id_tip = 2131230720;
    }
    public static final class layout {
        public static final int wyd_payactivity_style2 = 2130903083;
        public static final int wyd_vn_billingactivity = 2130903084;
        public static final int wyd_vn_payactivity = 2130903085;
    }
    public static final class dimen {
        public static final int wyd_gg_dimen_avatar_h = 2131165188;
        public static final int wyd_gg_dimen_avatar_marginLeft = 2131165189;
        public static final int wyd_gg_dimen_avatar_w = 2131165187;
        public static final int wyd_gg_dimen_back_button_sp = 2131165200;
        public static final int wyd_gg_dimen_bottombar_h = 2131165185;
        public static final int wyd_gg_dimen_bottombar_padding = 2131165186;
        public static final int wyd_gg_dimen_coin_balance = 2131165199;
        public static final int wyd_gg_dimen_coin_marginRight = 2131165194;
        public static final int wyd_gg_dimen_coin_w = 2131165193;
        public static final int wyd_gg_dimen_id_h = 2131165190;
        public static final int wyd_gg_dimen_id_marginLeft = 2131165191;
        public static final int wyd_gg_dimen_id_prompt_marginLeft = 2131165192;
        public static final int wyd_gg_dimen_id_sp = 2131165198;
        public static final int wyd_gg_dimen_payment_channel_sp = 2131165202;
        public static final int wyd_gg_dimen_payment_imgaebutton_h = 2131165196;
        public static final int wyd_gg_dimen_payment_imgaebutton_marginLeft = 2131165197;
        public static final int wyd_gg_dimen_payment_imgaebutton_name_sp = 2131165201;
        public static final int wyd_gg_dimen_payment_imgaebutton_w = 2131165195;
        public static final int wyd_gg_dimen_topbar_h = 2131165184;
    }
    public static final class id {
        public static final int btn_goodgames = 2131427618;
        public static final int btn_googleplay = 2131427620;
        public static final int btn_localpayment = 2131427619;
        public static final int imageBtn_close = 2131427616;
        public static final int image_ggcoin = 2131427609;
        public static final int image_morepayment = 2131427611;
        public static final int imageview_back = 2131427605;
        public static final int imgae_avatar = 2131427597;
        public static final int layout_bottombar = 2131427604;
        public static final int layout_channel = 2131427608;
        public static final int layout_con = 2131427614;
        public static final int layout_content = 2131427607;
        public static final int layout_title = 2131427615;
        public static final int layout_topbar = 2131427596;
        public static final int textview_back = 2131427606;
        public static final int textview_channel = 2131427613;
        public static final int textview_coin_balance = 2131427602;
        public static final int textview_coin_tip = 2131427603;
        public static final int textview_ggpayment = 2131427610;
        public static final int textview_id2_prompt = 2131427601;
        public static final int textview_id2_tip = 2131427599;
        public static final int textview_id_prompt = 2131427600;
        public static final int textview_id_tip = 2131427598;
        public static final int textview_moewpayment = 2131427612;
        public static final int textview_uid = 2131427617;
    }
    public static final class color {
        public static final int wyd_gg_new_bg_content = 2131099652;
        public static final int wyd_gg_new_bottombar_bg = 2131099661;
        public static final int wyd_gg_new_coin_prompt = 2131099656;
        public static final int wyd_gg_new_coin_tip = 2131099655;
        public static final int wyd_gg_new_id_prompt = 2131099654;
        public static final int wyd_gg_new_id_tip = 2131099653;
        public static final int wyd_gg_new_payment_tip = 2131099657;
        public static final int wyd_gg_new_payment_type = 2131099658;
        public static final int wyd_gg_new_roundness = 2131099662;
        public static final int wyd_gg_new_text_back = 2131099659;
        public static final int wyd_gg_new_transparent = 2131099660;
        public static final int wyd_vn_blue = 2131099648;
        public static final int wyd_vn_blue2 = 2131099649;
        public static final int wyd_vn_cover = 2131099651;
        public static final int wyd_vn_white = 2131099650;
    }
    public static final class drawable {
        public static final int bt_gg_coins = 2130837517;
        public static final int bt_googleplay = 2130837518;
        public static final int bt_other_payment = 2130837519;
        public static final int bt_pay = 2130837520;
        public static final int bt_pay_color2 = 2130837521;
        public static final int bt_pay_ex = 2130837522;
        public static final int ic_menu = 2130837591;
        public static final int line = 2130837600;
        public static final int tab_head = 2130837624;
        public static final int tab_head_x = 2130837625;
        public static final int tab_pay = 2130837626;
        public static final int wyd_goodgame_pay_close = 2130837635;
        public static final int wyd_radius_bg = 2130837636;
    }
}
