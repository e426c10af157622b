package com.telvator.cascadef2p;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int custom_notification_background = 2131230896;
        public static int ic_notification_small = 2131230961;
        public static int icon = 2131230967;
        public static int notif_icon = 2131230998;
        public static int splash = 2131231018;
        public static int zendesk_landing_page = 2131231030;

        private drawable() {
        }
    }

    public static final class id {
        public static int article_voting_container = 2131296363;
        public static int bottom_sheet = 2131296396;
        public static int contact_us_button = 2131296446;
        public static int dismiss_area = 2131296479;
        public static int floating_action_menu = 2131296520;
        public static int image_list = 2131296602;
        public static int image_stream_compat_shadow = 2131296603;
        public static int image_stream_toolbar = 2131296604;
        public static int image_stream_toolbar_container = 2131296605;
        public static int request_list_compat_shadow = 2131296801;
        public static int request_list_coordinator_layout = 2131296802;
        public static int request_list_create_new_ticket_fab = 2131296803;
        public static int request_list_description_empty = 2131296804;
        public static int request_list_empty_start_conversation = 2131296805;
        public static int request_list_progressBar = 2131296812;
        public static int request_list_scene_root = 2131296814;
        public static int request_list_swipe_refresh_layout_empty = 2131296817;
        public static int request_list_toolbar = 2131296818;
        public static int request_list_zendesk_logo_empty = 2131296821;
        public static int splashimage = 2131296901;
        public static int view_article_attachment_coordinator = 2131296986;
        public static int view_article_attachment_list = 2131296987;
        public static int view_article_compat_shadow = 2131296988;
        public static int view_article_content_webview = 2131296989;
        public static int view_article_progress = 2131296991;
        public static int view_article_toolbar = 2131296992;

        private id() {
        }
    }

    public static final class layout {
        public static int belvedere_image_stream = 2131492899;
        public static int belvedere_image_stream_override = 2131492900;
        public static int main = 2131492953;
        public static int splashscreen = 2131493038;
        public static int zs_activity_request_list = 2131493061;
        public static int zs_activity_request_list_override = 2131493063;
        public static int zs_activity_request_list_scene_empty = 2131493065;
        public static int zs_activity_request_list_scene_empty_override = 2131493066;
        public static int zs_activity_view_article = 2131493067;
        public static int zs_activity_view_article_override = 2131493068;

        private layout() {
        }
    }

    public static final class raw {
        public static int achievements = 2131689472;
        public static int bfg_config = 2131689473;
        public static int guru = 2131689479;
        public static int leaderboards = 2131689481;
        public static int products = 2131689482;

        private raw() {
        }
    }

    public static final class xml {
        public static int merged_backup_rules = 2131951623;
        public static int network_security_config = 2131951624;

        private xml() {
        }
    }

    public static final class string {
        public static int all = 2131755038;
        public static int apk_download_cancel = 2131755040;
        public static int apk_download_error_message = 2131755041;
        public static int apk_download_error_quit = 2131755042;
        public static int apk_download_error_retry = 2131755043;
        public static int apk_download_error_title = 2131755044;
        public static int apk_download_message = 2131755045;
        public static int apk_download_title = 2131755046;
        public static int apk_mount_error_message = 2131755047;
        public static int apk_mount_error_ok = 2131755048;
        public static int apk_mount_error_title = 2131755049;
        public static int app_id = 2131755050;
        public static int app_name = 2131755051;
        public static int bfg_app_id = 2131755079;
        public static int bfid = 2131755080;
        public static int billing_not_supported_message = 2131755082;
        public static int billing_not_supported_title = 2131755083;
        public static int cannot_connect_message = 2131755095;
        public static int cannot_connect_title = 2131755096;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755106;
        public static int default_web_client_id = 2131755157;
        public static int facebook_app_id = 2131755175;
        public static int facebook_client_token = 2131755176;
        public static int fb = 2131755180;
        public static int firebase_database_url = 2131755182;
        public static int gcm_defaultSenderId = 2131755187;
        public static int google_api_key = 2131755190;
        public static int google_app_id = 2131755191;
        public static int google_crash_reporting_api_key = 2131755192;
        public static int google_storage_bucket = 2131755193;
        public static int googleplay_app_id = 2131755194;
        public static int project_id = 2131755316;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131820552;
        public static int AppTheme = 2131820553;
        public static int GCOverlay = 2131820784;
        public static int MyButtonStyle = 2131820812;
        public static int SplashScreen = 2131820896;
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131821018;
        public static int Theme_FullyTransparent = 2131821026;
        public static int Theme_Transparent = 2131821078;

        private style() {
        }
    }
}
