package ru.rustore.sdk.pushclient;

public final class R {
    private R() {
    }

    public static final class color {
        public static int push_client_alert_dialog_button = 2131100244;

        private color() {
        }
    }

    public static final class drawable {
        public static int vkpns_default_notification_icon = 2131230905;

        private drawable() {
        }
    }

    public static final class string {
        public static int push_client_common_cancel = 2131822164;
        public static int push_client_common_close = 2131822165;
        public static int push_client_common_not_now = 2131822166;
        public static int push_client_common_ok = 2131822167;
        public static int push_client_default_open_error = 2131822168;
        public static int ru_store_push_client_background_work_unavailable_button = 2131822317;
        public static int ru_store_push_client_background_work_unavailable_text = 2131822318;
        public static int ru_store_push_client_background_work_unavailable_title = 2131822319;
        public static int ru_store_push_client_not_installed_button = 2131822320;
        public static int ru_store_push_client_not_installed_text = 2131822321;
        public static int ru_store_push_client_not_installed_title = 2131822322;
        public static int ru_store_push_client_outdated_button = 2131822323;
        public static int ru_store_push_client_outdated_text = 2131822324;
        public static int ru_store_push_client_outdated_title = 2131822325;
        public static int ru_store_push_client_unknown_feature_text = 2131822326;
        public static int ru_store_push_client_unknown_feature_title = 2131822327;
        public static int ru_store_push_client_user_unauthorized_button = 2131822328;
        public static int ru_store_push_client_user_unauthorized_text = 2131822329;
        public static int ru_store_push_client_user_unauthorized_title = 2131822330;
        public static int vkpns_default_notification_channel_name = 2131822570;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PushClient_Transparent = 2131886689;

        private style() {
        }
    }
}
