package com.dorrolin.fantasy.quickghxd;

public final class R {

    public static final class anim {
        public static final int loading = 2130968576;
        public static final int loadingtouch = 2130968577;
    }

    public static final class array {
        public static final int backimage = 2131099648;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int updatetextcolor = 2131296256;
    }

    public static final class dimen {
        public static final int ledo_fantasy_activity_horizontal_margin = 2131165184;
        public static final int ledo_fantasy_activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int ic_launcher_fantasy = 2130837504;
        public static final int ldwebclose = 2130837505;
        public static final int ldwebforward = 2130837506;
        public static final int ldwebgoback = 2130837507;
        public static final int ldwebreload = 2130837508;
        public static final int ledo_fantasy_gamelaunch = 2130837509;
        public static final int ledo_fantasy_skip = 2130837510;
        public static final int ledo_fantasy_splash = 2130837511;
        public static final int ledo_fantasy_splash2 = 2130837512;
        public static final int load001 = 2130837513;
        public static final int load002 = 2130837514;
        public static final int load003 = 2130837515;
        public static final int load004 = 2130837516;
        public static final int load005 = 2130837517;
        public static final int load006 = 2130837518;
        public static final int load007 = 2130837519;
        public static final int load008 = 2130837520;
        public static final int qk_game_load01 = 2130837521;
        public static final int qk_game_load02 = 2130837522;
        public static final int qk_game_load03 = 2130837523;
        public static final int qk_game_load04 = 2130837524;
        public static final int qk_game_load05 = 2130837525;
        public static final int qk_game_load06 = 2130837526;
        public static final int qk_game_load07 = 2130837527;
        public static final int qk_game_load08 = 2130837528;
        public static final int qk_game_loadbg = 2130837529;
        public static final int qk_game_loading = 2130837530;
        public static final int touch0001 = 2130837531;
        public static final int touch0002 = 2130837532;
        public static final int touch0003 = 2130837533;
        public static final int touch0004 = 2130837534;
        public static final int touch0005 = 2130837535;
        public static final int touch0006 = 2130837536;
        public static final int touch0007 = 2130837537;
        public static final int touch0008 = 2130837538;
        public static final int touch0009 = 2130837539;
        public static final int touch0010 = 2130837540;
        public static final int touch0011 = 2130837541;
    }

    public static final class id {
        public static final int btnskip = 2131492884;
        public static final int image = 2131492870;
        public static final int imageView = 2131492881;
        public static final int ledowebView = 2131492864;
        public static final int ledowebviewBack = 2131492867;
        public static final int ledowebviewForward = 2131492868;
        public static final int ledowebviewReload = 2131492866;
        public static final int ledowebviewfinish = 2131492865;
        public static final int linearLayout1 = 2131492871;
        public static final int linearLayout2 = 2131492872;
        public static final int linearLayout3 = 2131492875;
        public static final int linearLayout4 = 2131492878;
        public static final int qk_img_loading = 2131492869;
        public static final int relativeLayout2 = 2131492880;
        public static final int textViewCurVer = 2131492874;
        public static final int textViewCurVerLabel = 2131492873;
        public static final int textViewInfo = 2131492879;
        public static final int textViewNewVer = 2131492877;
        public static final int textViewNewVerLabel = 2131492876;
        public static final int textViewPercent = 2131492882;
        public static final int videoContainer = 2131492883;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int ledo_webview = 2130903041;
        public static final int qk_game_view_loading = 2130903042;
        public static final int updateengine = 2130903043;
    }

    public static final class menu {
        public static final int main = 2131427328;
    }

    public static final class string {
        public static final int _data_data_ = 2131361847;
        public static final int apkName = 2131361804;
        public static final int app_name = 2131361860;
        public static final int channel = 2131361865;
        public static final int channel_id = 2131361806;
        public static final int channel_id_tiger = 2131361807;
        public static final int channelid_name = 2131361866;
        public static final int copyfinishtip = 2131361795;
        public static final int copytip = 2131361794;
        public static final int cpID = 2131361872;
        public static final int crash_log_url = 2131361841;
        public static final int currentres = 2131361799;
        public static final int enterBBS = 2131361863;
        public static final int enterFeedback = 2131361864;
        public static final int enterUserCenter = 2131361862;
        public static final int exitno = 2131361798;
        public static final int exittip = 2131361796;
        public static final int exityes = 2131361797;
        public static final int firstpage = 2131361851;
        public static final int flurryid = 2131361848;
        public static final int gameID = 2131361873;
        public static final int gameso_name = 2131361844;
        public static final int gameso_private_path = 2131361846;
        public static final int gameso_res_path = 2131361845;
        public static final int lastpage = 2131361852;
        public static final int latestres = 2131361800;
        public static final int ld_subplat = 2131361857;
        public static final int ledo_fantasy_app_name = 2131361792;
        public static final int ledo_fantasy_original_packname = 2131361858;
        public static final int ledo_fantasy_splashCount = 2131361867;
        public static final int ledo_fantasy_splash_time = 2131361793;
        public static final int ledo_fantasy_splash_time1 = 2131361853;
        public static final int ledo_fantasy_splash_time2 = 2131361854;
        public static final int local_apkName = 2131361805;
        public static final int merchantID = 2131361868;
        public static final int msdkAppKey = 2131361880;
        public static final int noExternalWaritePermission = 2131361855;
        public static final int no_space_tip = 2131361840;
        public static final int payCallbackURL = 2131361870;
        public static final int platform_suffix = 2131361856;
        public static final int platform_typeindex = 2131361859;
        public static final int pushKey = 2131361874;
        public static final int push_app_key = 2131361849;
        public static final int qqAppId = 2131361876;
        public static final int qqAppKey = 2131361877;
        public static final int sdkURL = 2131361871;
        public static final int serverSeqNum = 2131361869;
        public static final int strinfo_big_update_tip = 2131361827;
        public static final int strinfo_big_update_tip_1 = 2131361828;
        public static final int strinfo_day = 2131361812;
        public static final int strinfo_detail_hour = 2131361816;
        public static final int strinfo_detail_minute = 2131361817;
        public static final int strinfo_download_fail = 2131361836;
        public static final int strinfo_download_fail_tip = 2131361821;
        public static final int strinfo_download_finish_tip = 2131361820;
        public static final int strinfo_download_finish_tip2 = 2131361834;
        public static final int strinfo_downloading_tip = 2131361822;
        public static final int strinfo_exit = 2131361826;
        public static final int strinfo_game_name = 2131361819;
        public static final int strinfo_go_on = 2131361830;
        public static final int strinfo_hour = 2131361814;
        public static final int strinfo_minute = 2131361815;
        public static final int strinfo_month = 2131361811;
        public static final int strinfo_net_connect_retry_tip = 2131361837;
        public static final int strinfo_res_error = 2131361842;
        public static final int strinfo_res_error_verify = 2131361843;
        public static final int strinfo_retry = 2131361825;
        public static final int strinfo_software_update = 2131361831;
        public static final int strinfo_start_download = 2131361818;
        public static final int strinfo_sure = 2131361835;
        public static final int strinfo_tian = 2131361813;
        public static final int strinfo_too_large_size_1 = 2131361829;
        public static final int strinfo_update = 2131361833;
        public static final int strinfo_update_fail_tip = 2131361823;
        public static final int strinfo_update_immediate = 2131361832;
        public static final int strinfo_update_retry_tip = 2131361824;
        public static final int strinfo_updating_tip = 2131361838;
        public static final int strinfo_year = 2131361810;
        public static final int umeng_appKey = 2131361875;
        public static final int update_default_select_url = 2131361808;
        public static final int update_log_url = 2131361839;
        public static final int update_need_select = 2131361809;
        public static final int update_url = 2131361802;
        public static final int updatetips = 2131361801;
        public static final int userName = 2131361861;
        public static final int verfile_name = 2131361803;
        public static final int webviewexit = 2131361850;
        public static final int wxAppId = 2131361878;
        public static final int wxAppKey = 2131361879;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230721;
        public static final int AppTheme = 2131230722;
        public static final int ledo_fantasy_startup = 2131230720;
        public static final int noAni = 2131230724;
        public static final int noAniTheme = 2131230723;
        public static final int qk_game_style_loading = 2131230725;
    }

    public static final class xml {
        public static final int filepaths = 2131034112;
    }
}
