package me.zensanex.api;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f0205cd;
        public static final int icon = 0x7f020662;
    }
    public static final class layout {
        public static final int main = 0x7f030132;
    }
    public static final class string {
        public static final int app_name_autobahn = 0x7f060063;
        public static final int error_code_1 = 0x7f060166;
        public static final int no_connection_error_msg = 0x7f0602fb;
        public static final int no_internet_connection_error_msg = 0x7f0602fc;
        public static final int server_error_msg = 0x7f06038d;
    }
}
