package id.my.knetwork.ztecfg;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static int toolbar      = 2131231214;
        public static int etIp         = 2131230917;
        public static int etTelnetUser = 2131230924;
        public static int etTelnetPass = 2131230923;
        public static int cbAdmin      = 2131230831;
        public static int cbWifi2g     = 2131230834;
        public static int cbWifi5g     = 2131230835;
        public static int cbPppoe      = 2131230832;
        public static int cbReboot     = 2131230833;
        public static int cardAdmin    = 2131230827;
        public static int etAdminUser  = 2131230915;
        public static int etAdminPass  = 2131230914;
        public static int cardWifi     = 2131230829;
        public static int etSsid2g     = 2131230921;
        public static int etWifiPass2g = 2131230926;
        public static int layout5g     = 2131230982;
        public static int etSsid5g     = 2131230922;
        public static int etWifiPass5g = 2131230927;
        public static int cardPppoe    = 2131230828;
        public static int ddConnType   = 2131230871;
        public static int etWanIdx     = 2131230925;
        public static int etCVlan      = 2131230916;
        public static int etSVlan      = 2131230920;
        public static int etPppoeUser  = 2131230919;
        public static int etPppoePass  = 2131230918;
        public static int btnApply     = 2131230821;
        public static int btnClearLog  = 2131230822;
        public static int tvLog        = 2131231229;
        public static int scrollLog    = 2131231125;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
    }

    public static final class color {
        private color() {}
        public static int primary_dark = 2131034866;
        public static int primary      = 2131034865;
        public static int accent       = 2131034137;
        public static int white        = 2131034889;
        public static int bg           = 2131034146;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
    }

    public static final class style {
        private style() {}
        public static int Theme_ZteConfig = 2131755637;
        public static int CardTitle       = 2131755295;
    }
}
