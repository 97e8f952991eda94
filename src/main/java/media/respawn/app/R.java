package media.respawn.app;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int game_month_prepositional_names = 0x7f030000;

    public static int game_weekday_names = 0x7f030001;

    public static int game_weekday_short_names = 0x7f030002;

    public static int month_genitive_names = 0x7f030003;

    public static int month_names = 0x7f030004;

    public static int month_short_names = 0x7f030005;
  }

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f06006f;

    public static int ic_launcher_mark = 0x7f060070;

    public static int window_background_dark = 0x7f060269;

    public static int window_background_light = 0x7f06026a;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f080081;

    public static int ic_notification = 0x7f080089;
  }

  public static final class font {
    private font() {}

    public static int onest_bold = 0x7f090000;

    public static int onest_extrabold = 0x7f090001;

    public static int onest_medium = 0x7f090002;

    public static int onest_regular = 0x7f090003;

    public static int onest_semibold = 0x7f090004;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
  }

  public static final class plurals {
    private plurals() {}

    public static int article_calendar_games = 0x7f0f0000;

    public static int article_poll_votes = 0x7f0f0001;

    public static int article_reading_minutes = 0x7f0f0002;

    public static int bookmarks_pending = 0x7f0f0003;

    public static int comment_show_more_replies = 0x7f0f0004;

    public static int comment_show_replies = 0x7f0f0005;

    public static int editor_blocks_calendar_releases = 0x7f0f0006;

    public static int editor_presence_others_title = 0x7f0f0007;

    public static int editor_sign_out_many = 0x7f0f0008;

    public static int editor_test_issue_few_options = 0x7f0f0009;

    public static int editor_test_issue_unlinked = 0x7f0f000a;

    public static int editor_test_question_ready_correct = 0x7f0f000b;

    public static int editor_test_question_ready_linked = 0x7f0f000c;

    public static int editor_test_ready_questions = 0x7f0f000d;

    public static int editor_test_ready_results = 0x7f0f000e;

    public static int editor_test_result_options = 0x7f0f000f;

    public static int editor_test_threshold = 0x7f0f0010;

    public static int editor_upload_retry_in = 0x7f0f0011;

    public static int editor_version_points = 0x7f0f0012;

    public static int editor_versions_pictures = 0x7f0f0013;

    public static int editor_versions_questions = 0x7f0f0014;

    public static int editor_versions_results = 0x7f0f0015;

    public static int editor_versions_words = 0x7f0f0016;

    public static int feed_test_questions = 0x7f0f0017;

    public static int game_count = 0x7f0f0018;

    public static int game_search_placeholder = 0x7f0f0019;

    public static int locked_drafts_confirm_body = 0x7f0f001a;

    public static int notifications_tab_unread = 0x7f0f001c;

    public static int notifications_unread = 0x7f0f001d;

    public static int post_comments = 0x7f0f001e;

    public static int post_views = 0x7f0f001f;

    public static int post_votes = 0x7f0f0020;

    public static int publish_games_full = 0x7f0f0021;

    public static int publish_poll_problem_few = 0x7f0f0022;

    public static int publish_poll_problem_option_long = 0x7f0f0023;

    public static int publish_poll_problem_question_long = 0x7f0f0024;

    public static int publish_poll_problem_question_short = 0x7f0f0025;

    public static int quiz_stat_questions = 0x7f0f0026;

    public static int quiz_stat_views = 0x7f0f0027;

    public static int search_author_posts = 0x7f0f0028;

    public static int taxonomy_posts = 0x7f0f0029;

    public static int user_profile_stats_comments = 0x7f0f002a;

    public static int user_profile_stats_likes = 0x7f0f002b;

    public static int user_profile_stats_posts = 0x7f0f002c;
  }

  public static final class string {
    private string() {}

    public static int account_deleted_body = 0x7f11001b;

    public static int account_deleted_cleanup_failed = 0x7f11001c;

    public static int account_deleted_title = 0x7f11001d;

    public static int account_deleted_to_feed = 0x7f11001e;

    public static int account_deletion_action = 0x7f11001f;

    public static int account_deletion_changed_body = 0x7f110020;

    public static int account_deletion_changed_title = 0x7f110021;

    public static int account_deletion_code_error_format = 0x7f110022;

    public static int account_deletion_code_exhausted_body = 0x7f110023;

    public static int account_deletion_code_exhausted_body_later = 0x7f110024;

    public static int account_deletion_code_exhausted_title = 0x7f110025;

    public static int account_deletion_code_field = 0x7f110026;

    public static int account_deletion_code_hint = 0x7f110027;

    public static int account_deletion_code_lede = 0x7f110028;

    public static int account_deletion_code_resend = 0x7f110029;

    public static int account_deletion_code_send = 0x7f11002a;

    public static int account_deletion_code_sent = 0x7f11002b;

    public static int account_deletion_confirm_action = 0x7f11002c;

    public static int account_deletion_confirm_body = 0x7f11002d;

    public static int account_deletion_confirm_title = 0x7f11002e;

    public static int account_deletion_gone_data = 0x7f11002f;

    public static int account_deletion_gone_header = 0x7f110030;

    public static int account_deletion_gone_profile = 0x7f110031;

    public static int account_deletion_gone_sign_in = 0x7f110032;

    public static int account_deletion_gone_unpublished = 0x7f110033;

    public static int account_deletion_irreversible_body = 0x7f110034;

    public static int account_deletion_irreversible_title = 0x7f110035;

    public static int account_deletion_keep = 0x7f110036;

    public static int account_deletion_password_hint = 0x7f110037;

    public static int account_deletion_reauth_action = 0x7f110038;

    public static int account_deletion_reauth_cancelled_body = 0x7f110039;

    public static int account_deletion_reauth_cancelled_title = 0x7f11003a;

    public static int account_deletion_reauth_checking = 0x7f11003b;

    public static int account_deletion_reauth_done = 0x7f11003c;

    public static int account_deletion_reauth_expired_body = 0x7f11003d;

    public static int account_deletion_reauth_expired_title = 0x7f11003e;

    public static int account_deletion_reauth_lede = 0x7f11003f;

    public static int account_deletion_reauth_waiting = 0x7f110040;

    public static int account_deletion_stay_header = 0x7f110041;

    public static int account_deletion_stay_published = 0x7f110042;

    public static int account_deletion_stay_published_hint = 0x7f110043;

    public static int account_deletion_stay_votes = 0x7f110044;

    public static int account_deletion_title = 0x7f110045;

    public static int account_deletion_unavailable_body = 0x7f110046;

    public static int account_deletion_unavailable_title = 0x7f110047;

    public static int account_deletion_wrong_code = 0x7f110048;

    public static int account_deletion_wrong_password = 0x7f110049;

    public static int account_section_privacy = 0x7f11081f;

    public static int action_add_reaction = 0x7f11004a;

    public static int action_back = 0x7f11004b;

    public static int action_back_to_sign_in = 0x7f11004c;

    public static int action_bookmark = 0x7f11004d;

    public static int action_cancel = 0x7f11004e;

    public static int action_close = 0x7f11004f;

    public static int action_copy_link = 0x7f110050;

    public static int action_create = 0x7f110051;

    public static int action_follow_game = 0x7f110052;

    public static int action_more = 0x7f110053;

    public static int action_open_feed = 0x7f110054;

    public static int action_open_mail = 0x7f110055;

    public static int action_refresh = 0x7f110056;

    public static int action_remove = 0x7f110057;

    public static int action_report = 0x7f110058;

    public static int action_retry = 0x7f110059;

    public static int action_sign_in = 0x7f11005a;

    public static int action_sign_in_email = 0x7f11005b;

    public static int action_sign_up = 0x7f11005c;

    public static int action_text_size = 0x7f11005d;

    public static int action_undo = 0x7f11005e;

    public static int ad_label = 0x7f11005f;

    public static int ad_source_partner = 0x7f110060;

    public static int app_link_broken = 0x7f110064;

    public static int app_name = 0x7f110065;

    public static int article_afterword_failed = 0x7f110067;

    public static int article_block_unsupported = 0x7f110068;

    public static int article_byline_meta = 0x7f110069;

    public static int article_calendar_all = 0x7f11006a;

    public static int article_calendar_empty = 0x7f11006b;

    public static int article_calendar_hype = 0x7f11006c;

    public static int article_calendar_month = 0x7f11006d;

    public static int article_calendar_title = 0x7f11006e;

    public static int article_code_copied = 0x7f11006f;

    public static int article_community_disclaimer = 0x7f110070;

    public static int article_copy_code = 0x7f110071;

    public static int article_date_other_year = 0x7f110072;

    public static int article_date_this_year = 0x7f110073;

    public static int article_edit = 0x7f110074;

    public static int article_gallery_counter = 0x7f110075;

    public static int article_gallery_item = 0x7f110076;

    public static int article_games_less = 0x7f110077;

    public static int article_games_more = 0x7f110078;

    public static int article_games_title = 0x7f110079;

    public static int article_gone_body = 0x7f11007a;

    public static int article_gone_title = 0x7f11007b;

    public static int article_image_failed = 0x7f11007c;

    public static int article_link_unavailable = 0x7f11007d;

    public static int article_load_failed = 0x7f11007e;

    public static int article_loading = 0x7f11007f;

    public static int article_market_cta = 0x7f110080;

    public static int article_market_name = 0x7f110081;

    public static int article_next_title = 0x7f110082;

    public static int article_not_found_body = 0x7f110083;

    public static int article_not_found_title = 0x7f110084;

    public static int article_offline_copy = 0x7f110085;

    public static int article_open_author = 0x7f110086;

    public static int article_open_category = 0x7f110087;

    public static int article_open_game = 0x7f110088;

    public static int article_open_on_site = 0x7f110089;

    public static int article_open_source = 0x7f11008a;

    public static int article_open_tag = 0x7f11008b;

    public static int article_part_failed = 0x7f11008c;

    public static int article_participation_failed = 0x7f11008d;

    public static int article_poll_closed = 0x7f11008e;

    public static int article_poll_label = 0x7f11008f;

    public static int article_poll_mine = 0x7f110090;

    public static int article_poll_percent = 0x7f110091;

    public static int article_poll_revote = 0x7f110092;

    public static int article_poll_show_all = 0x7f110093;

    public static int article_poll_sign_in = 0x7f110094;

    public static int article_post_reddit = 0x7f110095;

    public static int article_post_telegram = 0x7f110096;

    public static int article_post_x = 0x7f110097;

    public static int article_rate_title = 0x7f110098;

    public static int article_reaction = 0x7f110099;

    public static int article_reaction_pick = 0x7f11009a;

    public static int article_read_also = 0x7f11009b;

    public static int article_related_external = 0x7f11009c;

    public static int article_related_title = 0x7f11009d;

    public static int article_share = 0x7f11009e;

    public static int article_source_label = 0x7f11009f;

    public static int article_table_scrolls = 0x7f1100a0;

    public static int article_video_on = 0x7f1100a1;

    public static int article_video_play = 0x7f1100a2;

    public static int auth_banned_body = 0x7f1100a3;

    public static int auth_banned_title = 0x7f1100a4;

    public static int auth_check_fields_title = 0x7f1100a5;

    public static int auth_error_password_short = 0x7f110820;

    public static int auth_offline_body = 0x7f1100a6;

    public static int auth_or = 0x7f1100a7;

    public static int auth_or_email = 0x7f1100a8;

    public static int auth_protocol_title = 0x7f1100a9;

    public static int auth_rate_limited_body = 0x7f1100aa;

    public static int auth_rate_limited_body_later = 0x7f1100ab;

    public static int auth_rate_limited_title = 0x7f1100ac;

    public static int auth_resend = 0x7f1100ad;

    public static int auth_resend_in = 0x7f1100ae;

    public static int auth_server_title = 0x7f1100af;

    public static int auth_session_gone = 0x7f1100b0;

    public static int authoring_nav_all_works = 0x7f1100b1;

    public static int authoring_nav_continue = 0x7f1100b2;

    public static int authoring_nav_continue_post = 0x7f1100b3;

    public static int authoring_nav_continue_test = 0x7f1100b4;

    public static int authoring_nav_create_post = 0x7f1100b5;

    public static int authoring_nav_create_post_hint = 0x7f1100b6;

    public static int authoring_nav_create_test = 0x7f1100b7;

    public static int authoring_nav_create_test_hint = 0x7f1100b8;

    public static int authoring_nav_create_test_type = 0x7f1100b9;

    public static int authoring_nav_create_title = 0x7f1100ba;

    public static int authoring_nav_profile_works_hint = 0x7f1100bb;

    public static int authoring_nav_site_version_failed = 0x7f1100bc;

    public static int autopost_change_failed = 0x7f1100bd;

    public static int autopost_failed = 0x7f1100be;

    public static int autopost_post_hint = 0x7f1100bf;

    public static int autopost_test_hint = 0x7f1100c0;

    public static int autopost_title = 0x7f1100c1;

    public static int avatar_photo = 0x7f1100c2;

    public static int badge_new = 0x7f1100c3;

    public static int block_action = 0x7f1100c4;

    public static int block_author_action = 0x7f1100c5;

    public static int block_confirm_body = 0x7f1100c6;

    public static int block_confirm_title = 0x7f1100c7;

    public static int block_done = 0x7f1100c8;

    public static int block_failed = 0x7f1100c9;

    public static int block_failed_gone = 0x7f1100ca;

    public static int block_failed_network = 0x7f1100cb;

    public static int block_failed_rate_limited = 0x7f1100cc;

    public static int block_failed_rate_limited_later = 0x7f1100cd;

    public static int block_failed_self = 0x7f1100ce;

    public static int blocked_users_empty_body = 0x7f1100cf;

    public static int blocked_users_empty_title = 0x7f1100d0;

    public static int blocked_users_failed = 0x7f1100d1;

    public static int blocked_users_heading = 0x7f110821;

    public static int blocked_users_lede = 0x7f1100d2;

    public static int blocked_users_loading = 0x7f1100d3;

    public static int blocked_users_open = 0x7f1100d4;

    public static int blocked_users_since = 0x7f1100d5;

    public static int blocked_users_title = 0x7f1100d6;

    public static int bookmark_failed = 0x7f1100d7;

    public static int bookmark_gone = 0x7f1100d8;

    public static int bookmark_gone_title = 0x7f1100d9;

    public static int bookmark_remove = 0x7f1100da;

    public static int bookmarks_guest = 0x7f1100db;

    public static int bookmarks_saved = 0x7f110822;

    public static int bookmarks_section = 0x7f1100dc;

    public static int bookmarks_sync_failed = 0x7f1100dd;

    public static int bookmarks_sync_offline = 0x7f1100de;

    public static int bookmarks_syncing = 0x7f1100df;

    public static int card_date_other_year = 0x7f1100e9;

    public static int card_date_this_year = 0x7f1100ea;

    public static int card_date_time_this_year = 0x7f1100eb;

    public static int check_email_body = 0x7f1100ef;

    public static int check_email_change = 0x7f1100f0;

    public static int check_email_resent = 0x7f1100f1;

    public static int check_email_spam = 0x7f1100f2;

    public static int check_email_title = 0x7f1100f3;

    public static int comment_attach_gif = 0x7f1100f8;

    public static int comment_attach_media = 0x7f1100f9;

    public static int comment_attachment_cancel_upload = 0x7f1100fa;

    public static int comment_attachment_empty = 0x7f1100fb;

    public static int comment_attachment_failed = 0x7f1100fc;

    public static int comment_attachment_gif = 0x7f1100fd;

    public static int comment_attachment_image = 0x7f1100fe;

    public static int comment_attachment_kept = 0x7f1100ff;

    public static int comment_attachment_offline = 0x7f110100;

    public static int comment_attachment_open = 0x7f110101;

    public static int comment_attachment_ready = 0x7f110102;

    public static int comment_attachment_remove = 0x7f110103;

    public static int comment_attachment_size_unknown = 0x7f110104;

    public static int comment_attachment_too_large = 0x7f110105;

    public static int comment_attachment_type_refused = 0x7f110106;

    public static int comment_attachment_unreadable = 0x7f110107;

    public static int comment_attachment_uploading = 0x7f110108;

    public static int comment_attachment_video = 0x7f110109;

    public static int comment_author = 0x7f110823;

    public static int comment_compose_placeholder = 0x7f11010a;

    public static int comment_conflict_body = 0x7f11010b;

    public static int comment_conflict_body_empty = 0x7f11010c;

    public static int comment_conflict_mine = 0x7f11010d;

    public static int comment_conflict_theirs = 0x7f11010e;

    public static int comment_conflict_title = 0x7f11010f;

    public static int comment_date_edited = 0x7f110110;

    public static int comment_delete_confirm_action = 0x7f110111;

    public static int comment_delete_confirm_body = 0x7f110112;

    public static int comment_delete_confirm_title = 0x7f110113;

    public static int comment_delete_failed = 0x7f110114;

    public static int comment_deleted_body = 0x7f110115;

    public static int comment_deleted_placeholder = 0x7f110824;

    public static int comment_deleted_title = 0x7f110116;

    public static int comment_deleted_user = 0x7f110117;

    public static int comment_edit_cancel = 0x7f110118;

    public static int comment_edit_failed = 0x7f110119;

    public static int comment_edit_gone = 0x7f11011a;

    public static int comment_edit_window_closed = 0x7f11011b;

    public static int comment_editing = 0x7f11011c;

    public static int comment_failed = 0x7f11011d;

    public static int comment_gif_all = 0x7f11011e;

    public static int comment_gif_angry = 0x7f11011f;

    public static int comment_gif_angry_emoji = 0x7f110120;

    public static int comment_gif_button = 0x7f110121;

    public static int comment_gif_empty = 0x7f110122;

    public static int comment_gif_empty_body = 0x7f110123;

    public static int comment_gif_failed = 0x7f110124;

    public static int comment_gif_laugh = 0x7f110125;

    public static int comment_gif_laugh_emoji = 0x7f110126;

    public static int comment_gif_loading = 0x7f110127;

    public static int comment_gif_love = 0x7f110128;

    public static int comment_gif_love_emoji = 0x7f110129;

    public static int comment_gif_neutral = 0x7f11012a;

    public static int comment_gif_neutral_emoji = 0x7f11012b;

    public static int comment_gif_pick = 0x7f11012c;

    public static int comment_gif_sad = 0x7f11012d;

    public static int comment_gif_sad_emoji = 0x7f11012e;

    public static int comment_gif_search = 0x7f11012f;

    public static int comment_gif_shock = 0x7f110130;

    public static int comment_gif_shock_emoji = 0x7f110131;

    public static int comment_guest_invite = 0x7f110132;

    public static int comment_hidden_body = 0x7f110133;

    public static int comment_hidden_title = 0x7f110134;

    public static int comment_highlighted = 0x7f110135;

    public static int comment_menu = 0x7f110136;

    public static int comment_menu_delete = 0x7f110137;

    public static int comment_menu_edit = 0x7f110138;

    public static int comment_more_replies = 0x7f110139;

    public static int comment_not_found = 0x7f11013a;

    public static int comment_not_found_body = 0x7f11013b;

    public static int comment_open_author = 0x7f11013c;

    public static int comment_rate_limited = 0x7f11013d;

    public static int comment_rate_limited_later = 0x7f11013e;

    public static int comment_react = 0x7f11013f;

    public static int comment_reaction = 0x7f110140;

    public static int comment_replies_failed = 0x7f110141;

    public static int comment_replies_offline = 0x7f110142;

    public static int comment_reply = 0x7f110143;

    public static int comment_reply_cancel = 0x7f110144;

    public static int comment_reply_placeholder = 0x7f110145;

    public static int comment_replying_to = 0x7f110146;

    public static int comment_replying_to_unknown = 0x7f110147;

    public static int comment_save = 0x7f110148;

    public static int comment_send = 0x7f110149;

    public static int comment_send_banned = 0x7f11014a;

    public static int comment_send_failed = 0x7f11014b;

    public static int comment_send_offline = 0x7f11014c;

    public static int comment_send_parent_gone = 0x7f11014d;

    public static int comment_send_rejected = 0x7f11014e;

    public static int comment_send_target_gone = 0x7f11014f;

    public static int comment_sticker_pick = 0x7f110150;

    public static int comment_unavailable_title = 0x7f110151;

    public static int comment_unknown_user = 0x7f110825;

    public static int comment_unsent = 0x7f110152;

    public static int comment_unsent_discard = 0x7f110153;

    public static int comment_unsent_lost = 0x7f110154;

    public static int comment_vote_failed = 0x7f110155;

    public static int comments_discuss = 0x7f110156;

    public static int comments_discuss_count = 0x7f110157;

    public static int comments_empty = 0x7f110158;

    public static int comments_empty_body = 0x7f110159;

    public static int comments_failed = 0x7f11015a;

    public static int comments_loading = 0x7f11015b;

    public static int comments_sort = 0x7f11015c;

    public static int comments_sort_new = 0x7f11015d;

    public static int comments_sort_popular = 0x7f11015e;

    public static int comments_target_gone = 0x7f11015f;

    public static int comments_target_gone_body = 0x7f110160;

    public static int comments_title = 0x7f110161;

    public static int count_unit_billion = 0x7f110175;

    public static int count_unit_million = 0x7f110176;

    public static int count_unit_thousand = 0x7f110177;

    public static int date_day_month = 0x7f110178;

    public static int date_locale = 0x7f110179;

    public static int device_browser_on_os = 0x7f11017d;

    public static int device_respawn_app = 0x7f11017e;

    public static int device_unknown = 0x7f11017f;

    public static int editor_add_authored_quote = 0x7f110181;

    public static int editor_add_blockquote = 0x7f110182;

    public static int editor_add_bullet_list = 0x7f110183;

    public static int editor_add_calendar = 0x7f110184;

    public static int editor_add_code = 0x7f110185;

    public static int editor_add_gallery = 0x7f110186;

    public static int editor_add_heading2 = 0x7f110187;

    public static int editor_add_heading3 = 0x7f110188;

    public static int editor_add_highlight = 0x7f110189;

    public static int editor_add_image = 0x7f11018a;

    public static int editor_add_market_link = 0x7f11018b;

    public static int editor_add_ordered_list = 0x7f11018c;

    public static int editor_add_post_links = 0x7f11018d;

    public static int editor_add_rule = 0x7f11018e;

    public static int editor_add_section_embeds = 0x7f11018f;

    public static int editor_add_section_media = 0x7f110190;

    public static int editor_add_section_text = 0x7f110191;

    public static int editor_add_table = 0x7f110192;

    public static int editor_add_title = 0x7f110193;

    public static int editor_add_video = 0x7f110194;

    public static int editor_block_authored_quote = 0x7f110195;

    public static int editor_block_bar = 0x7f110196;

    public static int editor_block_blockquote = 0x7f110197;

    public static int editor_block_bullet_list = 0x7f110198;

    public static int editor_block_calendar = 0x7f110199;

    public static int editor_block_code = 0x7f11019a;

    public static int editor_block_delete = 0x7f11019b;

    public static int editor_block_deleted = 0x7f11019c;

    public static int editor_block_deleted_undo = 0x7f11019d;

    public static int editor_block_down = 0x7f11019e;

    public static int editor_block_duplicate = 0x7f11019f;

    public static int editor_block_gallery = 0x7f1101a0;

    public static int editor_block_heading = 0x7f1101a1;

    public static int editor_block_highlight = 0x7f1101a2;

    public static int editor_block_image = 0x7f1101a3;

    public static int editor_block_ordered_list = 0x7f1101a4;

    public static int editor_block_paragraph = 0x7f1101a5;

    public static int editor_block_post_links = 0x7f1101a6;

    public static int editor_block_rule = 0x7f1101a7;

    public static int editor_block_table = 0x7f1101a8;

    public static int editor_block_up = 0x7f1101a9;

    public static int editor_block_video = 0x7f1101aa;

    public static int editor_blocks_calendar_hint = 0x7f1101ab;

    public static int editor_blocks_calendar_no_month = 0x7f1101ac;

    public static int editor_blocks_calendar_title = 0x7f1101ad;

    public static int editor_blocks_calendar_year_back = 0x7f1101ae;

    public static int editor_blocks_calendar_year_forward = 0x7f1101af;

    public static int editor_blocks_caption = 0x7f1101b0;

    public static int editor_blocks_color_amber = 0x7f1101b1;

    public static int editor_blocks_color_blue = 0x7f1101b2;

    public static int editor_blocks_color_cyan = 0x7f1101b3;

    public static int editor_blocks_color_gray = 0x7f1101b4;

    public static int editor_blocks_color_green = 0x7f1101b5;

    public static int editor_blocks_color_indigo = 0x7f1101b6;

    public static int editor_blocks_color_none = 0x7f1101b7;

    public static int editor_blocks_color_purple = 0x7f1101b8;

    public static int editor_blocks_color_red = 0x7f1101b9;

    public static int editor_blocks_delete = 0x7f1101ba;

    public static int editor_blocks_done = 0x7f1101bb;

    public static int editor_blocks_gallery_add = 0x7f1101bc;

    public static int editor_blocks_gallery_add_slide = 0x7f1101bd;

    public static int editor_blocks_gallery_caption_hint = 0x7f1101be;

    public static int editor_blocks_gallery_counter = 0x7f1101bf;

    public static int editor_blocks_gallery_move_left = 0x7f1101c0;

    public static int editor_blocks_gallery_move_right = 0x7f1101c1;

    public static int editor_blocks_gallery_remove = 0x7f1101c2;

    public static int editor_blocks_gallery_slide = 0x7f1101c3;

    public static int editor_blocks_gallery_thumb = 0x7f1101c4;

    public static int editor_blocks_image_alt = 0x7f1101c5;

    public static int editor_blocks_image_alt_hint = 0x7f1101c6;

    public static int editor_blocks_image_alt_placeholder = 0x7f1101c7;

    public static int editor_blocks_image_caption_hint = 0x7f1101c8;

    public static int editor_blocks_image_choose = 0x7f1101c9;

    public static int editor_blocks_image_chosen = 0x7f1101ca;

    public static int editor_blocks_image_replace = 0x7f1101cb;

    public static int editor_blocks_image_settings = 0x7f1101cc;

    public static int editor_blocks_image_size = 0x7f1101cd;

    public static int editor_blocks_image_size_full = 0x7f1101ce;

    public static int editor_blocks_image_size_l = 0x7f1101cf;

    public static int editor_blocks_image_size_m = 0x7f1101d0;

    public static int editor_blocks_image_size_s = 0x7f1101d1;

    public static int editor_blocks_image_uploading = 0x7f1101d2;

    public static int editor_blocks_insert = 0x7f1101d3;

    public static int editor_blocks_market_query = 0x7f1101d4;

    public static int editor_blocks_market_query_hint = 0x7f1101d5;

    public static int editor_blocks_market_query_placeholder = 0x7f1101d6;

    public static int editor_blocks_market_remove = 0x7f1101d7;

    public static int editor_blocks_market_title = 0x7f1101d8;

    public static int editor_blocks_move_down = 0x7f1101d9;

    public static int editor_blocks_move_up = 0x7f1101da;

    public static int editor_blocks_platform_reddit = 0x7f1101db;

    public static int editor_blocks_platform_rutube = 0x7f1101dc;

    public static int editor_blocks_platform_telegram = 0x7f1101dd;

    public static int editor_blocks_platform_twitch = 0x7f1101de;

    public static int editor_blocks_platform_vk = 0x7f1101df;

    public static int editor_blocks_platform_x = 0x7f1101e0;

    public static int editor_blocks_platform_youtube = 0x7f1101e1;

    public static int editor_blocks_post_links_add = 0x7f1101e2;

    public static int editor_blocks_post_links_caption = 0x7f1101e3;

    public static int editor_blocks_post_links_done = 0x7f1101e4;

    public static int editor_blocks_post_links_empty = 0x7f1101e5;

    public static int editor_blocks_post_links_manual = 0x7f1101e6;

    public static int editor_blocks_post_links_manual_add = 0x7f1101e7;

    public static int editor_blocks_post_links_manual_duplicate = 0x7f1101e8;

    public static int editor_blocks_post_links_manual_refused = 0x7f1101e9;

    public static int editor_blocks_post_links_manual_title = 0x7f1101ea;

    public static int editor_blocks_post_links_manual_url = 0x7f1101eb;

    public static int editor_blocks_post_links_manual_url_placeholder = 0x7f1101ec;

    public static int editor_blocks_post_links_remove = 0x7f1101ed;

    public static int editor_blocks_post_search = 0x7f1101ee;

    public static int editor_blocks_post_search_nothing = 0x7f1101ef;

    public static int editor_blocks_post_search_placeholder = 0x7f1101f0;

    public static int editor_blocks_table_add_column = 0x7f1101f1;

    public static int editor_blocks_table_add_row = 0x7f1101f2;

    public static int editor_blocks_table_delete_column = 0x7f1101f3;

    public static int editor_blocks_table_delete_row = 0x7f1101f4;

    public static int editor_blocks_table_fill = 0x7f1101f5;

    public static int editor_blocks_table_header = 0x7f1101f6;

    public static int editor_blocks_table_header_cell = 0x7f1101f7;

    public static int editor_blocks_table_header_column = 0x7f1101f8;

    public static int editor_blocks_table_limit = 0x7f1101f9;

    public static int editor_blocks_table_merge_down = 0x7f1101fa;

    public static int editor_blocks_table_merge_right = 0x7f1101fb;

    public static int editor_blocks_table_split = 0x7f1101fc;

    public static int editor_blocks_video_edit = 0x7f1101fd;

    public static int editor_blocks_video_link = 0x7f1101fe;

    public static int editor_blocks_video_link_placeholder = 0x7f1101ff;

    public static int editor_blocks_video_recognized_post = 0x7f110200;

    public static int editor_blocks_video_recognized_video = 0x7f110201;

    public static int editor_blocks_video_title = 0x7f110202;

    public static int editor_blocks_video_unsupported = 0x7f110203;

    public static int editor_edit_refused_deleting = 0x7f110204;

    public static int editor_edit_refused_dismiss = 0x7f110205;

    public static int editor_edit_refused_locked = 0x7f110206;

    public static int editor_edit_refused_other = 0x7f110207;

    public static int editor_edit_refused_submitting = 0x7f110208;

    public static int editor_edit_refused_title = 0x7f110209;

    public static int editor_exit_conflict = 0x7f11020a;

    public static int editor_exit_gone = 0x7f11020b;

    public static int editor_exit_leave = 0x7f11020c;

    public static int editor_exit_rejected = 0x7f11020d;

    public static int editor_exit_stay = 0x7f11020e;

    public static int editor_exit_title = 0x7f11020f;

    public static int editor_exit_unsaved = 0x7f110210;

    public static int editor_exit_unsent = 0x7f110211;

    public static int editor_exit_uploading = 0x7f110212;

    public static int editor_failure_network = 0x7f110213;

    public static int editor_failure_rate_limited = 0x7f110214;

    public static int editor_failure_server = 0x7f110215;

    public static int editor_kind_authored_quote = 0x7f110216;

    public static int editor_kind_bullet_list = 0x7f110217;

    public static int editor_kind_code = 0x7f110218;

    public static int editor_kind_heading2 = 0x7f110219;

    public static int editor_kind_heading3 = 0x7f11021a;

    public static int editor_kind_highlight = 0x7f11021b;

    public static int editor_kind_ordered_list = 0x7f11021c;

    public static int editor_link_address = 0x7f11021d;

    public static int editor_link_address_error = 0x7f11021e;

    public static int editor_link_dofollow = 0x7f11021f;

    public static int editor_link_dofollow_hint = 0x7f110220;

    public static int editor_link_dofollow_internal = 0x7f110221;

    public static int editor_link_done = 0x7f110222;

    public static int editor_link_remove = 0x7f110223;

    public static int editor_link_text = 0x7f110224;

    public static int editor_link_title = 0x7f110225;

    public static int editor_list_lift = 0x7f110226;

    public static int editor_list_sink = 0x7f110227;

    public static int editor_offline_strip = 0x7f110228;

    public static int editor_post_bar_draft = 0x7f110229;

    public static int editor_post_bar_live = 0x7f11022a;

    public static int editor_post_bar_new = 0x7f11022b;

    public static int editor_post_block_gallery = 0x7f11022c;

    public static int editor_post_block_image = 0x7f11022d;

    public static int editor_post_block_post_links = 0x7f11022e;

    public static int editor_post_block_rule = 0x7f11022f;

    public static int editor_post_block_selected = 0x7f110230;

    public static int editor_post_close = 0x7f110231;

    public static int editor_post_code_hint = 0x7f110232;

    public static int editor_post_conflict_action = 0x7f110233;

    public static int editor_post_conflict_body = 0x7f110234;

    public static int editor_post_conflict_title = 0x7f110235;

    public static int editor_post_delete_body_device = 0x7f110236;

    public static int editor_post_delete_body_server = 0x7f110237;

    public static int editor_post_delete_confirm = 0x7f110238;

    public static int editor_post_delete_not_allowed = 0x7f110239;

    public static int editor_post_delete_post = 0x7f11023a;

    public static int editor_post_delete_refused_title = 0x7f11023b;

    public static int editor_post_delete_title = 0x7f11023c;

    public static int editor_post_delete_unanswered_body = 0x7f11023d;

    public static int editor_post_delete_unanswered_title = 0x7f11023e;

    public static int editor_post_dismiss = 0x7f11023f;

    public static int editor_post_heading_hint = 0x7f110240;

    public static int editor_post_kept_body = 0x7f110241;

    public static int editor_post_kept_copied = 0x7f110242;

    public static int editor_post_kept_copy = 0x7f110243;

    public static int editor_post_kept_copy_label = 0x7f110244;

    public static int editor_post_kept_drop = 0x7f110245;

    public static int editor_post_kept_drop_body = 0x7f110246;

    public static int editor_post_kept_drop_title = 0x7f110247;

    public static int editor_post_kept_title = 0x7f110248;

    public static int editor_post_kicker_hint = 0x7f110249;

    public static int editor_post_locked_body = 0x7f11024a;

    public static int editor_post_locked_title = 0x7f11024b;

    public static int editor_post_menu = 0x7f11024c;

    public static int editor_post_missing_body = 0x7f11024d;

    public static int editor_post_missing_title = 0x7f11024e;

    public static int editor_post_next = 0x7f11024f;

    public static int editor_post_not_editable_body = 0x7f110250;

    public static int editor_post_not_editable_title = 0x7f110251;

    public static int editor_post_open_failed_title = 0x7f110252;

    public static int editor_post_open_on_site = 0x7f110253;

    public static int editor_post_opening = 0x7f110254;

    public static int editor_post_quote_author_hint = 0x7f110255;

    public static int editor_post_read_only_body = 0x7f110256;

    public static int editor_post_read_only_title = 0x7f110257;

    public static int editor_post_rejected_body = 0x7f110258;

    public static int editor_post_rejected_go = 0x7f110259;

    public static int editor_post_rejected_title = 0x7f11025a;

    public static int editor_post_restore_body = 0x7f11025b;

    public static int editor_post_restore_not_editable = 0x7f11025c;

    public static int editor_post_restore_read_only = 0x7f11025d;

    public static int editor_post_restore_title = 0x7f11025e;

    public static int editor_post_state_conflict_body = 0x7f11025f;

    public static int editor_post_state_conflict_live_body = 0x7f110260;

    public static int editor_post_state_conflict_live_title = 0x7f110261;

    public static int editor_post_state_conflict_title = 0x7f110262;

    public static int editor_post_title_hint = 0x7f110263;

    public static int editor_post_unsupported_body = 0x7f110264;

    public static int editor_post_unsupported_title = 0x7f110265;

    public static int editor_post_version_no_body = 0x7f110266;

    public static int editor_post_version_open = 0x7f110267;

    public static int editor_post_version_replaced = 0x7f110268;

    public static int editor_post_version_replaced_by = 0x7f110269;

    public static int editor_post_version_restore = 0x7f11026a;

    public static int editor_post_versions = 0x7f11026b;

    public static int editor_post_versions_empty_body = 0x7f11026c;

    public static int editor_post_versions_empty_title = 0x7f11026d;

    public static int editor_post_versions_failed = 0x7f11026e;

    public static int editor_post_versions_more = 0x7f11026f;

    public static int editor_post_versions_note = 0x7f110270;

    public static int editor_presence_dismiss = 0x7f110271;

    public static int editor_presence_other_body = 0x7f110272;

    public static int editor_presence_other_title = 0x7f110273;

    public static int editor_presence_self_body = 0x7f110274;

    public static int editor_presence_self_title = 0x7f110275;

    public static int editor_sign_out_confirm = 0x7f110276;

    public static int editor_sign_out_one = 0x7f110277;

    public static int editor_sign_out_title = 0x7f110278;

    public static int editor_sign_out_untitled = 0x7f110279;

    public static int editor_status_applying = 0x7f11027a;

    public static int editor_status_conflict = 0x7f11027b;

    public static int editor_status_deleting = 0x7f11027c;

    public static int editor_status_discarding = 0x7f11027d;

    public static int editor_status_failed = 0x7f11027e;

    public static int editor_status_gone = 0x7f11027f;

    public static int editor_status_locked = 0x7f110280;

    public static int editor_status_on_device = 0x7f110281;

    public static int editor_status_recreate = 0x7f110282;

    public static int editor_status_rejected = 0x7f110283;

    public static int editor_status_save = 0x7f110284;

    public static int editor_status_saved = 0x7f110285;

    public static int editor_status_saved_at = 0x7f110286;

    public static int editor_status_saving = 0x7f110287;

    public static int editor_status_state_conflict = 0x7f110288;

    public static int editor_status_submitting = 0x7f110289;

    public static int editor_status_unsaved = 0x7f11028a;

    public static int editor_status_waiting = 0x7f11028b;

    public static int editor_test_add_option = 0x7f11028c;

    public static int editor_test_add_question = 0x7f11028d;

    public static int editor_test_add_result = 0x7f11028e;

    public static int editor_test_band = 0x7f11028f;

    public static int editor_test_band_one = 0x7f110290;

    public static int editor_test_bar = 0x7f110291;

    public static int editor_test_categories_loading = 0x7f110292;

    public static int editor_test_category = 0x7f110293;

    public static int editor_test_category_required = 0x7f110294;

    public static int editor_test_checklist = 0x7f110295;

    public static int editor_test_checklist_count = 0x7f110296;

    public static int editor_test_close = 0x7f110297;

    public static int editor_test_conflict_body = 0x7f110298;

    public static int editor_test_conflict_choose = 0x7f110299;

    public static int editor_test_copy_body = 0x7f11029a;

    public static int editor_test_copy_title = 0x7f11029b;

    public static int editor_test_cover = 0x7f11029c;

    public static int editor_test_cover_description = 0x7f11029d;

    public static int editor_test_cover_note = 0x7f11029e;

    public static int editor_test_delete = 0x7f11029f;

    public static int editor_test_delete_body_device = 0x7f1102a0;

    public static int editor_test_delete_body_server = 0x7f1102a1;

    public static int editor_test_delete_confirm = 0x7f1102a2;

    public static int editor_test_delete_refused_title = 0x7f1102a3;

    public static int editor_test_delete_test = 0x7f1102a4;

    public static int editor_test_delete_title = 0x7f1102a5;

    public static int editor_test_delete_unanswered_body = 0x7f1102a6;

    public static int editor_test_delete_unanswered_title = 0x7f1102a7;

    public static int editor_test_description = 0x7f1102a8;

    public static int editor_test_dismiss = 0x7f1102a9;

    public static int editor_test_forbidden_body = 0x7f1102aa;

    public static int editor_test_forbidden_title = 0x7f1102ab;

    public static int editor_test_format_body = 0x7f1102ac;

    public static int editor_test_format_title = 0x7f1102ad;

    public static int editor_test_image_add = 0x7f1102ae;

    public static int editor_test_image_remove = 0x7f1102af;

    public static int editor_test_image_replace = 0x7f1102b0;

    public static int editor_test_issue_category = 0x7f1102b1;

    public static int editor_test_issue_description_long = 0x7f1102b2;

    public static int editor_test_issue_empty_option = 0x7f1102b3;

    public static int editor_test_issue_empty_result = 0x7f1102b4;

    public static int editor_test_issue_no_correct = 0x7f1102b5;

    public static int editor_test_issue_no_questions = 0x7f1102b6;

    public static int editor_test_issue_no_results = 0x7f1102b7;

    public static int editor_test_issue_option_description_long = 0x7f1102b8;

    public static int editor_test_issue_option_long = 0x7f1102b9;

    public static int editor_test_issue_question_long = 0x7f1102ba;

    public static int editor_test_issue_question_text = 0x7f1102bb;

    public static int editor_test_issue_result_description_long = 0x7f1102bc;

    public static int editor_test_issue_result_title_long = 0x7f1102bd;

    public static int editor_test_issue_threshold_missing = 0x7f1102be;

    public static int editor_test_issue_threshold_range = 0x7f1102bf;

    public static int editor_test_issue_threshold_taken = 0x7f1102c0;

    public static int editor_test_issue_title_long = 0x7f1102c1;

    public static int editor_test_issue_title_short = 0x7f1102c2;

    public static int editor_test_issue_too_many_options = 0x7f1102c3;

    public static int editor_test_issue_too_many_questions = 0x7f1102c4;

    public static int editor_test_issue_too_many_results = 0x7f1102c5;

    public static int editor_test_locked_body = 0x7f1102c6;

    public static int editor_test_locked_title = 0x7f1102c7;

    public static int editor_test_menu = 0x7f1102c8;

    public static int editor_test_missing_body = 0x7f1102c9;

    public static int editor_test_missing_title = 0x7f1102ca;

    public static int editor_test_mix = 0x7f1102cb;

    public static int editor_test_mix_hint = 0x7f1102cc;

    public static int editor_test_move_down = 0x7f1102cd;

    public static int editor_test_move_up = 0x7f1102ce;

    public static int editor_test_open_about = 0x7f1102cf;

    public static int editor_test_open_failed = 0x7f1102d0;

    public static int editor_test_open_question = 0x7f1102d1;

    public static int editor_test_open_questions = 0x7f1102d2;

    public static int editor_test_open_results = 0x7f1102d3;

    public static int editor_test_open_site = 0x7f1102d4;

    public static int editor_test_option = 0x7f1102d5;

    public static int editor_test_option_correct = 0x7f1102d6;

    public static int editor_test_option_delete_published_body = 0x7f1102d7;

    public static int editor_test_option_delete_title = 0x7f1102d8;

    public static int editor_test_option_image_add = 0x7f1102d9;

    public static int editor_test_option_image_replace = 0x7f1102da;

    public static int editor_test_option_more = 0x7f1102db;

    public static int editor_test_option_no_result = 0x7f1102dc;

    public static int editor_test_option_pick_result = 0x7f1102dd;

    public static int editor_test_option_results_empty = 0x7f1102de;

    public static int editor_test_options_personality = 0x7f1102df;

    public static int editor_test_options_quiz = 0x7f1102e0;

    public static int editor_test_question_back = 0x7f1102e1;

    public static int editor_test_question_bar = 0x7f1102e2;

    public static int editor_test_question_delete = 0x7f1102e3;

    public static int editor_test_question_delete_body = 0x7f1102e4;

    public static int editor_test_question_delete_published_body = 0x7f1102e5;

    public static int editor_test_question_delete_title = 0x7f1102e6;

    public static int editor_test_question_down = 0x7f1102e7;

    public static int editor_test_question_image = 0x7f1102e8;

    public static int editor_test_question_next = 0x7f1102e9;

    public static int editor_test_question_previous = 0x7f1102ea;

    public static int editor_test_question_text = 0x7f1102eb;

    public static int editor_test_question_untitled = 0x7f1102ec;

    public static int editor_test_question_up = 0x7f1102ed;

    public static int editor_test_readonly_status = 0x7f1102ee;

    public static int editor_test_readonly_structure = 0x7f1102ef;

    public static int editor_test_readonly_title = 0x7f1102f0;

    public static int editor_test_readonly_type = 0x7f1102f1;

    public static int editor_test_ready_about = 0x7f1102f2;

    public static int editor_test_refused = 0x7f1102f3;

    public static int editor_test_refused_issues = 0x7f1102f4;

    public static int editor_test_restore_body = 0x7f1102f5;

    public static int editor_test_restore_not_on_server = 0x7f1102f6;

    public static int editor_test_restore_read_only = 0x7f1102f7;

    public static int editor_test_restore_refused = 0x7f1102f8;

    public static int editor_test_restore_title = 0x7f1102f9;

    public static int editor_test_restore_type_locked = 0x7f1102fa;

    public static int editor_test_result_description = 0x7f1102fb;

    public static int editor_test_result_image = 0x7f1102fc;

    public static int editor_test_result_more = 0x7f1102fd;

    public static int editor_test_result_no_options = 0x7f1102fe;

    public static int editor_test_result_number = 0x7f1102ff;

    public static int editor_test_result_title = 0x7f110300;

    public static int editor_test_rules_failed = 0x7f110301;

    public static int editor_test_scale = 0x7f110302;

    public static int editor_test_scale_empty = 0x7f110303;

    public static int editor_test_show_correct = 0x7f110304;

    public static int editor_test_show_correct_hint = 0x7f110305;

    public static int editor_test_submit_in_place = 0x7f110306;

    public static int editor_test_submit_moderation = 0x7f110307;

    public static int editor_test_submit_moderation_note = 0x7f110308;

    public static int editor_test_submit_publish = 0x7f110309;

    public static int editor_test_submit_publish_note = 0x7f11030a;

    public static int editor_test_submit_save = 0x7f11030b;

    public static int editor_test_submit_send = 0x7f11030c;

    public static int editor_test_submit_send_note = 0x7f11030d;

    public static int editor_test_submit_upload_waiting = 0x7f11030e;

    public static int editor_test_submitted = 0x7f11030f;

    public static int editor_test_submitted_body = 0x7f110310;

    public static int editor_test_submitted_done = 0x7f110311;

    public static int editor_test_submitted_moderation = 0x7f110312;

    public static int editor_test_submitted_moderation_body = 0x7f110313;

    public static int editor_test_submitted_published = 0x7f110314;

    public static int editor_test_submitted_published_body = 0x7f110315;

    public static int editor_test_tab_about = 0x7f110316;

    public static int editor_test_tab_questions = 0x7f110317;

    public static int editor_test_tab_results = 0x7f110318;

    public static int editor_test_tab_submit = 0x7f110319;

    public static int editor_test_threshold_less = 0x7f11031a;

    public static int editor_test_threshold_more = 0x7f11031b;

    public static int editor_test_threshold_none = 0x7f11031c;

    public static int editor_test_title = 0x7f11031d;

    public static int editor_test_type = 0x7f11031e;

    public static int editor_test_type_locked = 0x7f11031f;

    public static int editor_test_type_note = 0x7f110320;

    public static int editor_test_type_personality = 0x7f110321;

    public static int editor_test_type_personality_hint = 0x7f110322;

    public static int editor_test_type_quiz = 0x7f110323;

    public static int editor_test_type_quiz_hint = 0x7f110324;

    public static int editor_test_unsent = 0x7f110325;

    public static int editor_test_version_open = 0x7f110326;

    public static int editor_test_version_replaced = 0x7f110327;

    public static int editor_test_version_restore = 0x7f110328;

    public static int editor_test_versions = 0x7f110329;

    public static int editor_test_versions_empty_body = 0x7f11032a;

    public static int editor_test_versions_empty_title = 0x7f11032b;

    public static int editor_test_versions_failed = 0x7f11032c;

    public static int editor_test_versions_more = 0x7f11032d;

    public static int editor_test_versions_note = 0x7f11032e;

    public static int editor_text_bold = 0x7f11032f;

    public static int editor_text_code = 0x7f110330;

    public static int editor_text_format_bar = 0x7f110331;

    public static int editor_text_italic = 0x7f110332;

    public static int editor_text_link = 0x7f110333;

    public static int editor_text_link_set = 0x7f110334;

    public static int editor_text_market_chip = 0x7f110335;

    public static int editor_text_market_edit = 0x7f110336;

    public static int editor_text_placeholder = 0x7f110337;

    public static int editor_text_strike = 0x7f110338;

    public static int editor_text_underline = 0x7f110339;

    public static int editor_toolbar_add_block = 0x7f11033a;

    public static int editor_toolbar_format = 0x7f11033b;

    public static int editor_toolbar_label = 0x7f11033c;

    public static int editor_toolbar_redo = 0x7f11033d;

    public static int editor_toolbar_select_block = 0x7f11033e;

    public static int editor_toolbar_undo = 0x7f11033f;

    public static int editor_upload_cancel = 0x7f110340;

    public static int editor_upload_dismiss = 0x7f110341;

    public static int editor_upload_empty = 0x7f110342;

    public static int editor_upload_pick_other = 0x7f110343;

    public static int editor_upload_retry = 0x7f110344;

    public static int editor_upload_too_large = 0x7f110345;

    public static int editor_upload_too_large_plain = 0x7f110346;

    public static int editor_upload_type = 0x7f110347;

    public static int editor_upload_unreadable = 0x7f110348;

    public static int editor_upload_uploading = 0x7f110349;

    public static int editor_upload_uploading_percent = 0x7f11034a;

    public static int editor_version_close = 0x7f11034b;

    public static int editor_version_correct = 0x7f11034c;

    public static int editor_version_leads_to = 0x7f11034d;

    public static int editor_version_question = 0x7f11034e;

    public static int editor_version_questions = 0x7f11034f;

    public static int editor_version_results = 0x7f110350;

    public static int editor_versions_bar = 0x7f110351;

    public static int editor_versions_body = 0x7f110352;

    public static int editor_versions_body_unknown = 0x7f110353;

    public static int editor_versions_differ = 0x7f110354;

    public static int editor_versions_facts_separator = 0x7f110355;

    public static int editor_versions_group = 0x7f110356;

    public static int editor_versions_keep_mine = 0x7f110357;

    public static int editor_versions_keep_mine_note = 0x7f110358;

    public static int editor_versions_mine = 0x7f110359;

    public static int editor_versions_mine_source = 0x7f11035a;

    public static int editor_versions_open = 0x7f11035b;

    public static int editor_versions_part_body = 0x7f11035c;

    public static int editor_versions_part_cover = 0x7f11035d;

    public static int editor_versions_part_details = 0x7f11035e;

    public static int editor_versions_part_questions = 0x7f11035f;

    public static int editor_versions_part_results = 0x7f110360;

    public static int editor_versions_part_separator = 0x7f110361;

    public static int editor_versions_part_title = 0x7f110362;

    public static int editor_versions_pick = 0x7f110363;

    public static int editor_versions_site = 0x7f110364;

    public static int editor_versions_site_loading = 0x7f110365;

    public static int editor_versions_site_source = 0x7f110366;

    public static int editor_versions_state_body = 0x7f110367;

    public static int editor_versions_state_title = 0x7f110368;

    public static int editor_versions_take_site = 0x7f110369;

    public static int editor_versions_take_site_note = 0x7f11036a;

    public static int editor_versions_title = 0x7f11036b;

    public static int editor_versions_untitled = 0x7f11036c;

    public static int editor_video_choose = 0x7f11036d;

    public static int editor_video_empty = 0x7f11036e;

    public static int editor_video_processing = 0x7f11036f;

    public static int editor_video_processing_note = 0x7f110370;

    public static int editor_video_processing_short = 0x7f110371;

    public static int editor_video_too_large = 0x7f110372;

    public static int editor_video_too_large_plain = 0x7f110373;

    public static int editor_video_type = 0x7f110374;

    public static int editor_video_uploading = 0x7f110375;

    public static int editor_video_uploading_percent = 0x7f110376;

    public static int empty_bookmarks_body = 0x7f110377;

    public static int empty_bookmarks_title = 0x7f110378;

    public static int error_check_connection = 0x7f110379;

    public static int error_code = 0x7f11037a;

    public static int error_code_protocol = 0x7f11037b;

    public static int error_feed_title = 0x7f11037c;

    public static int error_rate_limited_body = 0x7f11037e;

    public static int error_rate_limited_title = 0x7f11037f;

    public static int error_server_body = 0x7f110380;

    public static int feed_discussion_attachment = 0x7f110391;

    public static int feed_discussion_open = 0x7f110392;

    public static int feed_discussions_failed = 0x7f110393;

    public static int feed_discussions_loading = 0x7f110394;

    public static int feed_discussions_offline = 0x7f110395;

    public static int feed_discussions_title = 0x7f110396;

    public static int feed_empty_new_body = 0x7f110397;

    public static int feed_empty_popular_body = 0x7f110398;

    public static int feed_empty_title = 0x7f110399;

    public static int feed_following_empty_body = 0x7f11039a;

    public static int feed_following_empty_title = 0x7f11039b;

    public static int feed_following_find = 0x7f11039c;

    public static int feed_following_guest_body = 0x7f11039d;

    public static int feed_following_guest_title = 0x7f11039e;

    public static int feed_loading_more = 0x7f11039f;

    public static int feed_more_failed = 0x7f1103a0;

    public static int feed_more_offline = 0x7f1103a1;

    public static int feed_period_all = 0x7f1103a2;

    public static int feed_period_month = 0x7f1103a3;

    public static int feed_period_sheet_body = 0x7f1103a4;

    public static int feed_period_today = 0x7f1103a5;

    public static int feed_period_week = 0x7f1103a6;

    public static int feed_refresh_failed = 0x7f1103a7;

    public static int feed_tab_following = 0x7f1103a8;

    public static int feed_tab_new = 0x7f1103a9;

    public static int feed_tab_popular = 0x7f1103aa;

    public static int feed_test_start = 0x7f1103ab;

    public static int feed_test_tag = 0x7f1103ac;

    public static int field_counter = 0x7f1103ad;

    public static int field_email = 0x7f1103ae;

    public static int field_email_error_empty = 0x7f1103af;

    public static int field_email_error_invalid = 0x7f1103b0;

    public static int field_email_error_no_at = 0x7f1103b1;

    public static int field_email_helper = 0x7f1103b2;

    public static int field_email_placeholder = 0x7f1103b3;

    public static int field_name = 0x7f1103b4;

    public static int field_name_error_long = 0x7f1103b5;

    public static int field_name_error_short = 0x7f1103b6;

    public static int field_name_helper = 0x7f1103b7;

    public static int field_new_password = 0x7f1103b8;

    public static int field_new_password_helper = 0x7f1103b9;

    public static int field_nickname = 0x7f1103ba;

    public static int field_nickname_helper = 0x7f1103bb;

    public static int field_password = 0x7f1103bc;

    public static int field_password_error_empty = 0x7f1103bd;

    public static int field_password_error_long = 0x7f1103be;

    public static int field_password_error_short = 0x7f1103bf;

    public static int field_password_hide = 0x7f1103c0;

    public static int field_password_show = 0x7f1103c1;

    public static int field_sign_in_method = 0x7f1103c2;

    public static int filter_platform = 0x7f1103c3;

    public static int forgot_lede = 0x7f1103c4;

    public static int forgot_submit = 0x7f1103c5;

    public static int forgot_title = 0x7f1103c6;

    public static int game_ai_does_not_suit = 0x7f1103c7;

    public static int game_ai_fact_number = 0x7f1103c8;

    public static int game_ai_factor = 0x7f1103c9;

    public static int game_ai_factors = 0x7f1103ca;

    public static int game_ai_facts = 0x7f1103cb;

    public static int game_ai_mark = 0x7f1103cc;

    public static int game_ai_note = 0x7f1103cd;

    public static int game_ai_show_less = 0x7f110826;

    public static int game_ai_show_more = 0x7f110827;

    public static int game_ai_suitable = 0x7f1103ce;

    public static int game_ai_suits = 0x7f1103cf;

    public static int game_ai_title = 0x7f1103d0;

    public static int game_ai_unsuitable = 0x7f1103d1;

    public static int game_ai_whole = 0x7f1103d2;

    public static int game_all = 0x7f1103d3;

    public static int game_all_filters = 0x7f1103d4;

    public static int game_buy = 0x7f110828;

    public static int game_calendar_day = 0x7f1103d5;

    public static int game_calendar_day_releases = 0x7f1103d6;

    public static int game_calendar_empty = 0x7f1103d7;

    public static int game_calendar_empty_platforms = 0x7f1103d8;

    public static int game_calendar_failed = 0x7f1103d9;

    public static int game_calendar_loading = 0x7f1103da;

    public static int game_calendar_month = 0x7f1103db;

    public static int game_calendar_next = 0x7f1103dc;

    public static int game_calendar_next_month = 0x7f1103dd;

    public static int game_calendar_nothing_ahead = 0x7f1103de;

    public static int game_calendar_out_of_range = 0x7f1103df;

    public static int game_calendar_previous = 0x7f1103e0;

    public static int game_calendar_title = 0x7f1103e1;

    public static int game_catalog = 0x7f1103e2;

    public static int game_catalog_empty = 0x7f1103e3;

    public static int game_catalog_empty_body = 0x7f1103e4;

    public static int game_catalog_failed = 0x7f1103e5;

    public static int game_catalog_loading = 0x7f1103e6;

    public static int game_catalog_title = 0x7f1103e7;

    public static int game_date_day_month = 0x7f1103e8;

    public static int game_date_long = 0x7f1103e9;

    public static int game_developers = 0x7f1103ea;

    public static int game_discount = 0x7f1103eb;

    public static int game_esrb = 0x7f1103ec;

    public static int game_esrb_10 = 0x7f1103ed;

    public static int game_esrb_13 = 0x7f1103ee;

    public static int game_esrb_17 = 0x7f1103ef;

    public static int game_esrb_18 = 0x7f1103f0;

    public static int game_esrb_everyone = 0x7f1103f1;

    public static int game_esrb_pending = 0x7f1103f2;

    public static int game_facet_count = 0x7f1103f3;

    public static int game_facet_failed = 0x7f1103f4;

    public static int game_facet_loading = 0x7f1103f5;

    public static int game_failed = 0x7f1103f6;

    public static int game_filter_developer = 0x7f1103f7;

    public static int game_filter_from_games = 0x7f1103f8;

    public static int game_filter_genres = 0x7f1103f9;

    public static int game_filter_gone = 0x7f1103fa;

    public static int game_filter_gone_body = 0x7f1103fb;

    public static int game_filter_group_chosen = 0x7f1103fc;

    public static int game_filter_more = 0x7f1103fd;

    public static int game_filter_platforms = 0x7f1103fe;

    public static int game_filter_remove = 0x7f1103ff;

    public static int game_filter_series = 0x7f110400;

    public static int game_filter_tags = 0x7f110401;

    public static int game_filters = 0x7f110402;

    public static int game_filters_chosen = 0x7f110403;

    public static int game_filters_failed = 0x7f110404;

    public static int game_filters_reset = 0x7f110405;

    public static int game_filters_show = 0x7f110406;

    public static int game_filters_show_count = 0x7f110407;

    public static int game_free = 0x7f110408;

    public static int game_genres = 0x7f110409;

    public static int game_genres_failed = 0x7f11040a;

    public static int game_hltb = 0x7f11040b;

    public static int game_hltb_complete = 0x7f11040c;

    public static int game_hltb_main = 0x7f11040d;

    public static int game_hltb_sides = 0x7f11040e;

    public static int game_hours = 0x7f11040f;

    public static int game_hours_under_one = 0x7f110410;

    public static int game_kind_developer = 0x7f110411;

    public static int game_kind_genre = 0x7f110412;

    public static int game_kind_platform = 0x7f110413;

    public static int game_kind_series = 0x7f110414;

    public static int game_kind_tag = 0x7f110415;

    public static int game_languages_subtitles = 0x7f110416;

    public static int game_languages_voice = 0x7f110417;

    public static int game_link_metacritic = 0x7f110418;

    public static int game_link_reddit = 0x7f110419;

    public static int game_link_website = 0x7f11041a;

    public static int game_links = 0x7f11041b;

    public static int game_loading = 0x7f11041c;

    public static int game_meta_separator = 0x7f11041d;

    public static int game_metacritic_score = 0x7f11041e;

    public static int game_news = 0x7f11041f;

    public static int game_news_all = 0x7f110420;

    public static int game_news_empty = 0x7f110421;

    public static int game_not_found = 0x7f110422;

    public static int game_not_found_body = 0x7f110423;

    public static int game_os_linux = 0x7f110424;

    public static int game_os_macos = 0x7f110425;

    public static int game_os_windows = 0x7f110426;

    public static int game_percent = 0x7f110427;

    public static int game_platforms = 0x7f110428;

    public static int game_players_now = 0x7f110429;

    public static int game_popular = 0x7f11042a;

    public static int game_popular_failed = 0x7f11042b;

    public static int game_popularity_rank = 0x7f11042c;

    public static int game_price_other = 0x7f11042d;

    public static int game_price_rub = 0x7f11042e;

    public static int game_price_source_rub = 0x7f11042f;

    public static int game_price_source_usd = 0x7f110430;

    public static int game_price_usd = 0x7f110431;

    public static int game_price_was = 0x7f110432;

    public static int game_prices_chart = 0x7f110433;

    public static int game_prices_failed = 0x7f110434;

    public static int game_prices_loading = 0x7f110435;

    public static int game_prices_lowest = 0x7f110436;

    public static int game_prices_note_other = 0x7f110437;

    public static int game_prices_note_rub = 0x7f110438;

    public static int game_prices_note_usd = 0x7f110439;

    public static int game_prices_now = 0x7f11043a;

    public static int game_prices_sales = 0x7f11043b;

    public static int game_prices_since = 0x7f11043c;

    public static int game_prices_since_hint = 0x7f11043d;

    public static int game_prices_title = 0x7f11043e;

    public static int game_publishers = 0x7f11043f;

    public static int game_read_more = 0x7f110440;

    public static int game_recent = 0x7f110441;

    public static int game_release_unknown = 0x7f110442;

    public static int game_releases_failed = 0x7f110443;

    public static int game_requirements = 0x7f110444;

    public static int game_requirements_ai_note = 0x7f110445;

    public static int game_requirements_minimal = 0x7f110446;

    public static int game_requirements_recommended = 0x7f110447;

    public static int game_russian_other = 0x7f110448;

    public static int game_russian_subtitles = 0x7f110449;

    public static int game_russian_voice = 0x7f11044a;

    public static int game_score_critics = 0x7f11044b;

    public static int game_score_metacritic = 0x7f11044c;

    public static int game_score_players = 0x7f11044d;

    public static int game_score_steam = 0x7f11044e;

    public static int game_score_steam_reviews = 0x7f11044f;

    public static int game_screenshot = 0x7f110450;

    public static int game_screenshots = 0x7f110451;

    public static int game_search = 0x7f110452;

    public static int game_series = 0x7f110453;

    public static int game_series_all = 0x7f110454;

    public static int game_series_here = 0x7f110455;

    public static int game_share = 0x7f110456;

    public static int game_similar = 0x7f110457;

    public static int game_similar_empty = 0x7f110458;

    public static int game_similar_failed = 0x7f110459;

    public static int game_sort = 0x7f11045a;

    public static int game_sort_popularity = 0x7f11045b;

    public static int game_sort_rating = 0x7f11045c;

    public static int game_sort_release = 0x7f11045d;

    public static int game_spec_additional = 0x7f11045e;

    public static int game_spec_directx = 0x7f11045f;

    public static int game_spec_disk = 0x7f110460;

    public static int game_spec_memory = 0x7f110461;

    public static int game_spec_network = 0x7f110462;

    public static int game_spec_os = 0x7f110463;

    public static int game_spec_processor = 0x7f110464;

    public static int game_spec_sound = 0x7f110465;

    public static int game_spec_video = 0x7f110466;

    public static int game_store_open = 0x7f110467;

    public static int game_tags = 0x7f110468;

    public static int game_trailer = 0x7f110469;

    public static int game_trailer_on = 0x7f11046a;

    public static int game_upcoming = 0x7f11046b;

    public static int game_value_unknown = 0x7f11046c;

    public static int legal_age_mark = 0x7f110473;

    public static int legal_age_mark_note = 0x7f110474;

    public static int legal_date_pattern = 0x7f110475;

    public static int legal_lede = 0x7f110476;

    public static int legal_revised_on = 0x7f110477;

    public static int legal_title = 0x7f110478;

    public static int link_app_missing = 0x7f110479;

    public static int link_expired_reset_action = 0x7f11047a;

    public static int link_expired_reset_body = 0x7f11047b;

    public static int link_expired_title = 0x7f11047c;

    public static int link_expired_verify_action = 0x7f11047d;

    public static int link_expired_verify_body = 0x7f11047e;

    public static int list_more_failed = 0x7f11047f;

    public static int loading_feed = 0x7f110480;

    public static int locked_drafts_account_changed = 0x7f110481;

    public static int locked_drafts_confirm_action = 0x7f110482;

    public static int locked_drafts_confirm_title = 0x7f110483;

    public static int locked_drafts_delete = 0x7f110484;

    public static int locked_drafts_failed = 0x7f110485;

    public static int locked_drafts_removed = 0x7f110486;

    public static int locked_drafts_row = 0x7f110487;

    public static int locked_drafts_row_hint = 0x7f110488;

    public static int mail_app_missing = 0x7f1104da;

    public static int new_password_saved = 0x7f110514;

    public static int new_password_submit = 0x7f110515;

    public static int new_password_title = 0x7f110516;

    public static int notification_cell = 0x7f110518;

    public static int notification_channel_email = 0x7f110519;

    public static int notification_channel_push = 0x7f11051a;

    public static int notification_channel_telegram = 0x7f11051b;

    public static int notification_comment_post = 0x7f11051c;

    public static int notification_comment_post_nobody = 0x7f11051d;

    public static int notification_comment_test = 0x7f11051e;

    public static int notification_comment_test_nobody = 0x7f11051f;

    public static int notification_like_comment = 0x7f110520;

    public static int notification_like_comment_many = 0x7f110521;

    public static int notification_like_comment_nobody = 0x7f110522;

    public static int notification_like_post = 0x7f110523;

    public static int notification_like_post_many = 0x7f110524;

    public static int notification_like_post_nobody = 0x7f110525;

    public static int notification_like_test = 0x7f110526;

    public static int notification_like_test_many = 0x7f110527;

    public static int notification_like_test_nobody = 0x7f110528;

    public static int notification_new_post = 0x7f110529;

    public static int notification_new_post_nobody = 0x7f11052a;

    public static int notification_quote = 0x7f11052b;

    public static int notification_reply = 0x7f11052c;

    public static int notification_reply_nobody = 0x7f11052d;

    public static int notification_settings_bell_note = 0x7f11052e;

    public static int notification_settings_email_unverified = 0x7f11052f;

    public static int notification_settings_failed = 0x7f110530;

    public static int notification_settings_loading = 0x7f110531;

    public static int notification_settings_matrix = 0x7f110532;

    public static int notification_settings_save_failed = 0x7f110533;

    public static int notification_time_hours = 0x7f110534;

    public static int notification_time_minutes = 0x7f110535;

    public static int notification_time_now = 0x7f110536;

    public static int notification_time_yesterday = 0x7f110537;

    public static int notification_type_comment = 0x7f110538;

    public static int notification_type_comment_hint = 0x7f110539;

    public static int notification_type_like = 0x7f11053a;

    public static int notification_type_like_hint = 0x7f11053b;

    public static int notification_type_new_post = 0x7f11053c;

    public static int notification_type_new_post_hint = 0x7f11053d;

    public static int notification_type_reply = 0x7f11053e;

    public static int notification_type_reply_hint = 0x7f11053f;

    public static int notifications_empty_action = 0x7f110540;

    public static int notifications_empty_body = 0x7f110541;

    public static int notifications_empty_title = 0x7f110542;

    public static int notifications_failed = 0x7f110543;

    public static int notifications_guest_body = 0x7f110544;

    public static int notifications_guest_title = 0x7f110545;

    public static int notifications_loading = 0x7f110546;

    public static int notifications_read_all = 0x7f110547;

    public static int notifications_read_failed = 0x7f110548;

    public static int notifications_refresh_failed = 0x7f110549;

    public static int notifications_section_earlier = 0x7f11054a;

    public static int notifications_section_new = 0x7f11054b;

    public static int notifications_settings = 0x7f11054c;

    public static int notifications_unread = 0x7f11054d;

    public static int oauth_callback_lost = 0x7f11054e;

    public static int oauth_cancelled_body = 0x7f11054f;

    public static int oauth_cancelled_title = 0x7f110550;

    public static int oauth_code_expired_body = 0x7f110551;

    public static int oauth_completing = 0x7f110552;

    public static int oauth_failed_body = 0x7f110553;

    public static int oauth_failed_title = 0x7f110554;

    public static int oauth_in_browser_body = 0x7f110555;

    public static int oauth_in_browser_title = 0x7f110556;

    public static int oauth_interrupted_body = 0x7f110557;

    public static int oauth_interrupted_title = 0x7f110558;

    public static int oauth_mismatch_body = 0x7f110559;

    public static int oauth_mismatch_title = 0x7f11055a;

    public static int oauth_not_linked_body = 0x7f11055b;

    public static int oauth_not_linked_title = 0x7f11055c;

    public static int oauth_open_again = 0x7f11055d;

    public static int oauth_opening = 0x7f11055e;

    public static int oauth_signed_in = 0x7f11055f;

    public static int oauth_title = 0x7f110560;

    public static int oauth_unavailable_body = 0x7f110561;

    public static int oauth_unavailable_title = 0x7f110562;

    public static int offline_banner = 0x7f110563;

    public static int offline_clear_confirm_action = 0x7f110564;

    public static int offline_clear_recent = 0x7f110565;

    public static int offline_clear_recent_confirm_body = 0x7f110566;

    public static int offline_clear_recent_confirm_title = 0x7f110567;

    public static int offline_empty_title = 0x7f110568;

    public static int offline_failed_media = 0x7f110569;

    public static int offline_failed_no_space = 0x7f11056a;

    public static int offline_failed_server = 0x7f11056b;

    public static int offline_failed_storage = 0x7f11056c;

    public static int offline_failed_unavailable = 0x7f11056d;

    public static int offline_guest_empty_body = 0x7f11056e;

    public static int offline_open = 0x7f11056f;

    public static int offline_partial_downloading = 0x7f110570;

    public static int offline_partial_failed = 0x7f110571;

    public static int offline_partial_metered = 0x7f110572;

    public static int offline_partial_needs_network = 0x7f110573;

    public static int offline_recent = 0x7f110829;

    public static int offline_remove = 0x7f11082a;

    public static int offline_remove_one = 0x7f110574;

    public static int offline_retry = 0x7f110575;

    public static int offline_section_recent = 0x7f110576;

    public static int offline_status_downloading = 0x7f110577;

    public static int offline_status_needs_network = 0x7f110578;

    public static int offline_status_ready = 0x7f110579;

    public static int offline_title = 0x7f11057a;

    public static int offline_usage = 0x7f11057b;

    public static int participation_comments = 0x7f11057c;

    public static int platform_reddit = 0x7f110582;

    public static int platform_rutube = 0x7f110583;

    public static int platform_telegram = 0x7f110584;

    public static int platform_twitch = 0x7f110585;

    public static int platform_vk_video = 0x7f110586;

    public static int platform_x = 0x7f110587;

    public static int platform_youtube = 0x7f110588;

    public static int post_own_vote_down = 0x7f110589;

    public static int post_own_vote_up = 0x7f11058a;

    public static int post_reaction_count = 0x7f11058b;

    public static int post_reactions = 0x7f11058c;

    public static int post_read = 0x7f11058d;

    public static int post_review_body = 0x7f11058e;

    public static int post_review_title = 0x7f11058f;

    public static int post_status_draft = 0x7f110590;

    public static int post_status_published = 0x7f110591;

    public static int post_status_rejected = 0x7f110592;

    public static int post_status_review = 0x7f110593;

    public static int profile_account_header = 0x7f110594;

    public static int profile_app_header = 0x7f110595;

    public static int profile_blocked_users = 0x7f110596;

    public static int profile_crop_area = 0x7f110597;

    public static int profile_crop_done = 0x7f110598;

    public static int profile_crop_failed = 0x7f110599;

    public static int profile_crop_hint = 0x7f11059a;

    public static int profile_crop_loading = 0x7f11059b;

    public static int profile_crop_title = 0x7f11059c;

    public static int profile_delete_account = 0x7f11059d;

    public static int profile_devices = 0x7f11059e;

    public static int profile_devices_hint = 0x7f11059f;

    public static int profile_edit = 0x7f1105a0;

    public static int profile_edit_discard_action = 0x7f1105a1;

    public static int profile_edit_discard_body = 0x7f1105a2;

    public static int profile_edit_discard_title = 0x7f1105a3;

    public static int profile_edit_failed = 0x7f1105a4;

    public static int profile_edit_keep_editing = 0x7f1105a5;

    public static int profile_edit_load_failed = 0x7f1105a6;

    public static int profile_edit_loading = 0x7f1105a7;

    public static int profile_edit_offline = 0x7f1105a8;

    public static int profile_edit_save = 0x7f1105a9;

    public static int profile_edit_title = 0x7f1105aa;

    public static int profile_field_bio = 0x7f1105ab;

    public static int profile_field_name = 0x7f1105ac;

    public static int profile_field_username = 0x7f1105ad;

    public static int profile_guest_body = 0x7f1105ae;

    public static int profile_guest_title = 0x7f1105af;

    public static int profile_load_failed = 0x7f1105b0;

    public static int profile_loading = 0x7f1105b1;

    public static int profile_offline = 0x7f1105b2;

    public static int profile_offline_hint = 0x7f1105b3;

    public static int profile_photo = 0x7f1105b4;

    public static int profile_photo_cancel_upload = 0x7f1105b5;

    public static int profile_photo_change = 0x7f1105b6;

    public static int profile_photo_failed = 0x7f1105b7;

    public static int profile_photo_not_image = 0x7f1105b8;

    public static int profile_photo_offline = 0x7f1105b9;

    public static int profile_photo_pick = 0x7f1105ba;

    public static int profile_photo_remove = 0x7f1105bb;

    public static int profile_photo_remove_hint = 0x7f1105bc;

    public static int profile_photo_removed = 0x7f1105bd;

    public static int profile_photo_removing = 0x7f1105be;

    public static int profile_photo_too_large = 0x7f1105bf;

    public static int profile_photo_type_refused = 0x7f1105c0;

    public static int profile_photo_unreadable = 0x7f1105c1;

    public static int profile_photo_uploaded = 0x7f1105c2;

    public static int profile_photo_uploading = 0x7f1105c3;

    public static int profile_pin_change_failed = 0x7f1105c4;

    public static int profile_pin_failed = 0x7f1105c5;

    public static int profile_pin_loading = 0x7f1105c6;

    public static int profile_pin_pin = 0x7f1105c7;

    public static int profile_pin_pin_hint = 0x7f1105c8;

    public static int profile_pin_pinned = 0x7f1105c9;

    public static int profile_pin_post_menu = 0x7f1105ca;

    public static int profile_pin_saving = 0x7f1105cb;

    public static int profile_pin_sheet = 0x7f1105cc;

    public static int profile_pin_unavailable = 0x7f1105cd;

    public static int profile_pin_unpin = 0x7f1105ce;

    public static int profile_pin_unpin_hint = 0x7f1105cf;

    public static int profile_pin_unpinned = 0x7f1105d0;

    public static int profile_rate_limited = 0x7f1105d1;

    public static int profile_rate_limited_later = 0x7f1105d2;

    public static int profile_session_lost = 0x7f1105d3;

    public static int profile_session_revoked = 0x7f1105d4;

    public static int profile_sign_out = 0x7f1105d5;

    public static int profile_username_available = 0x7f1105d6;

    public static int profile_username_check_failed = 0x7f1105d7;

    public static int profile_username_checking = 0x7f1105d8;

    public static int profile_username_empty = 0x7f1105d9;

    public static int profile_username_invalid = 0x7f1105da;

    public static int profile_username_reserved = 0x7f1105db;

    public static int profile_username_taken = 0x7f1105dc;

    public static int profile_username_unavailable = 0x7f1105dd;

    public static int publish_back = 0x7f1105de;

    public static int publish_back_to_text = 0x7f1105df;

    public static int publish_category = 0x7f1105e0;

    public static int publish_choose_version = 0x7f1105e1;

    public static int publish_closed = 0x7f1105e2;

    public static int publish_conflict = 0x7f1105e3;

    public static int publish_conflict_body = 0x7f1105e4;

    public static int publish_cover = 0x7f1105e5;

    public static int publish_cover_add = 0x7f1105e6;

    public static int publish_cover_add_video = 0x7f1105e7;

    public static int publish_cover_ratio = 0x7f1105e8;

    public static int publish_cover_replace = 0x7f1105e9;

    public static int publish_cover_waiting = 0x7f1105ea;

    public static int publish_format = 0x7f1105eb;

    public static int publish_format_exactly_one = 0x7f1105ec;

    public static int publish_format_missing = 0x7f1105ed;

    public static int publish_games = 0x7f1105ee;

    public static int publish_games_add = 0x7f1105ef;

    public static int publish_games_limit = 0x7f1105f0;

    public static int publish_games_none = 0x7f1105f1;

    public static int publish_games_search = 0x7f1105f2;

    public static int publish_games_search_hint = 0x7f1105f3;

    public static int publish_gap_category = 0x7f1105f4;

    public static int publish_gap_format = 0x7f1105f5;

    public static int publish_gap_title = 0x7f1105f6;

    public static int publish_gone = 0x7f1105f7;

    public static int publish_in_moderation = 0x7f1105f8;

    public static int publish_issue_go_field = 0x7f1105f9;

    public static int publish_issue_go_text = 0x7f1105fa;

    public static int publish_leave = 0x7f1105fb;

    public static int publish_live_applied = 0x7f1105fc;

    public static int publish_live_applied_body = 0x7f1105fd;

    public static int publish_live_apply = 0x7f1105fe;

    public static int publish_live_apply_refused = 0x7f1105ff;

    public static int publish_live_discard = 0x7f110600;

    public static int publish_live_discard_body = 0x7f110601;

    public static int publish_live_discard_confirm = 0x7f110602;

    public static int publish_live_discard_refused = 0x7f110603;

    public static int publish_live_discard_title = 0x7f110604;

    public static int publish_live_discarded = 0x7f110605;

    public static int publish_live_discarded_body = 0x7f110606;

    public static int publish_live_failed = 0x7f110607;

    public static int publish_live_not_allowed = 0x7f110608;

    public static int publish_live_note = 0x7f110609;

    public static int publish_locked = 0x7f11060a;

    public static int publish_not_ready = 0x7f11060b;

    public static int publish_not_ready_body = 0x7f11060c;

    public static int publish_optional = 0x7f11060d;

    public static int publish_poll = 0x7f11060e;

    public static int publish_poll_add_option = 0x7f11060f;

    public static int publish_poll_conflict = 0x7f110610;

    public static int publish_poll_conflict_body = 0x7f110611;

    public static int publish_poll_conflict_title = 0x7f110612;

    public static int publish_poll_counter = 0x7f110613;

    public static int publish_poll_delete = 0x7f110614;

    public static int publish_poll_delete_body = 0x7f110615;

    public static int publish_poll_delete_title = 0x7f110616;

    public static int publish_poll_keep_mine = 0x7f110617;

    public static int publish_poll_none = 0x7f110618;

    public static int publish_poll_not_loaded = 0x7f110619;

    public static int publish_poll_not_on_server = 0x7f11061a;

    public static int publish_poll_not_ready = 0x7f11061b;

    public static int publish_poll_not_saved = 0x7f11061c;

    public static int publish_poll_option = 0x7f11061d;

    public static int publish_poll_option_down = 0x7f11061e;

    public static int publish_poll_option_image_add = 0x7f11061f;

    public static int publish_poll_option_image_remove = 0x7f110620;

    public static int publish_poll_option_remove = 0x7f110621;

    public static int publish_poll_option_up = 0x7f110622;

    public static int publish_poll_options = 0x7f110623;

    public static int publish_poll_preview = 0x7f110624;

    public static int publish_poll_problem_empty_option = 0x7f110625;

    public static int publish_poll_question = 0x7f110626;

    public static int publish_poll_save = 0x7f110627;

    public static int publish_poll_take_site = 0x7f110628;

    public static int publish_refused = 0x7f110629;

    public static int publish_rejected = 0x7f11062a;

    public static int publish_required = 0x7f11062b;

    public static int publish_rules_failed = 0x7f11062c;

    public static int publish_sent_moderation = 0x7f11062d;

    public static int publish_sent_moderation_body = 0x7f11062e;

    public static int publish_sent_open_post = 0x7f11062f;

    public static int publish_sent_published = 0x7f110630;

    public static int publish_sent_published_body = 0x7f110631;

    public static int publish_sent_scheduled = 0x7f110632;

    public static int publish_sent_scheduled_body = 0x7f110633;

    public static int publish_sent_unknown = 0x7f110634;

    public static int publish_sent_unknown_body = 0x7f110635;

    public static int publish_sent_works = 0x7f110636;

    public static int publish_sent_write_another = 0x7f110637;

    public static int publish_step_check = 0x7f110638;

    public static int publish_step_check_note = 0x7f110639;

    public static int publish_step_sent = 0x7f11063a;

    public static int publish_step_sent_note = 0x7f11063b;

    public static int publish_step_verdict = 0x7f11063c;

    public static int publish_step_verdict_note = 0x7f11063d;

    public static int publish_submit_moderation = 0x7f11063e;

    public static int publish_submit_moderation_note = 0x7f11063f;

    public static int publish_submit_publish = 0x7f110640;

    public static int publish_submit_publish_note = 0x7f110641;

    public static int publish_submit_send = 0x7f110642;

    public static int publish_submit_send_note = 0x7f110643;

    public static int publish_tags_company = 0x7f110644;

    public static int publish_tags_franchise = 0x7f110645;

    public static int publish_tags_more = 0x7f110646;

    public static int publish_tags_person = 0x7f110647;

    public static int publish_tags_platform = 0x7f110648;

    public static int publish_tags_technology = 0x7f110649;

    public static int publish_tags_topic = 0x7f11064a;

    public static int publish_taxonomy_failed = 0x7f11064b;

    public static int publish_taxonomy_loading = 0x7f11064c;

    public static int publish_title = 0x7f11064d;

    public static int publish_unsent = 0x7f11064e;

    public static int push_channel_comment = 0x7f11064f;

    public static int push_channel_fetch = 0x7f110650;

    public static int push_channel_like = 0x7f110651;

    public static int push_channel_new_post = 0x7f110652;

    public static int push_channel_reply = 0x7f110653;

    public static int push_device = 0x7f110659;

    public static int push_device_connecting = 0x7f11065a;

    public static int push_device_off = 0x7f11065b;

    public static int push_device_on = 0x7f11065c;

    public static int push_device_system_settings = 0x7f11065d;

    public static int push_fetching = 0x7f11065e;

    public static int quiz_all_categories = 0x7f11065f;

    public static int quiz_all_types = 0x7f110660;

    public static int quiz_answer_square_right = 0x7f110661;

    public static int quiz_answer_square_wrong = 0x7f110662;

    public static int quiz_answers_change = 0x7f110663;

    public static int quiz_answers_map = 0x7f110664;

    public static int quiz_author = 0x7f110665;

    public static int quiz_bar_subtitle = 0x7f110666;

    public static int quiz_card_meta = 0x7f110667;

    public static int quiz_catalog_empty = 0x7f110668;

    public static int quiz_catalog_empty_body = 0x7f110669;

    public static int quiz_catalog_failed = 0x7f11066a;

    public static int quiz_catalog_loading = 0x7f11066b;

    public static int quiz_category_gone = 0x7f11066c;

    public static int quiz_category_gone_body = 0x7f11066d;

    public static int quiz_changeable_body = 0x7f11066e;

    public static int quiz_changeable_title = 0x7f11066f;

    public static int quiz_check_failed = 0x7f110670;

    public static int quiz_checking = 0x7f110671;

    public static int quiz_close = 0x7f110672;

    public static int quiz_correct_count = 0x7f110673;

    public static int quiz_edit = 0x7f110674;

    public static int quiz_failed = 0x7f110675;

    public static int quiz_finish = 0x7f110676;

    public static int quiz_hint_auto = 0x7f110677;

    public static int quiz_hint_instant = 0x7f110678;

    public static int quiz_hint_last = 0x7f110679;

    public static int quiz_instant_body = 0x7f11067a;

    public static int quiz_instant_title = 0x7f11067b;

    public static int quiz_loading = 0x7f11067c;

    public static int quiz_more_tests = 0x7f11067d;

    public static int quiz_next = 0x7f11067e;

    public static int quiz_no_questions = 0x7f11067f;

    public static int quiz_no_result = 0x7f11082b;

    public static int quiz_no_wrong = 0x7f110680;

    public static int quiz_not_found = 0x7f110681;

    public static int quiz_not_found_body = 0x7f110682;

    public static int quiz_open_site = 0x7f110683;

    public static int quiz_option_letters = 0x7f110684;

    public static int quiz_option_right = 0x7f110685;

    public static int quiz_option_yours_right = 0x7f110686;

    public static int quiz_option_yours_wrong = 0x7f110687;

    public static int quiz_personality_body = 0x7f110688;

    public static int quiz_personality_percentage = 0x7f110689;

    public static int quiz_personality_title = 0x7f11068a;

    public static int quiz_question_image = 0x7f11068b;

    public static int quiz_question_of = 0x7f11068c;

    public static int quiz_refresh_failed = 0x7f11068d;

    public static int quiz_result = 0x7f11068e;

    public static int quiz_result_image = 0x7f11068f;

    public static int quiz_result_personality = 0x7f110690;

    public static int quiz_result_unknown_body = 0x7f110691;

    public static int quiz_result_unknown_title = 0x7f110692;

    public static int quiz_retake = 0x7f110693;

    public static int quiz_review = 0x7f110694;

    public static int quiz_review_line = 0x7f110695;

    public static int quiz_right_option = 0x7f110696;

    public static int quiz_score = 0x7f110697;

    public static int quiz_score_caption = 0x7f110698;

    public static int quiz_search = 0x7f110699;

    public static int quiz_share_result = 0x7f11069a;

    public static int quiz_share_result_long = 0x7f11069b;

    public static int quiz_share_test = 0x7f11069c;

    public static int quiz_share_text = 0x7f11069d;

    public static int quiz_sort = 0x7f11069e;

    public static int quiz_sort_new = 0x7f11069f;

    public static int quiz_sort_popular = 0x7f1106a0;

    public static int quiz_start = 0x7f1106a1;

    public static int quiz_start_over = 0x7f1106a2;

    public static int quiz_submit_failed = 0x7f1106a3;

    public static int quiz_test_changed = 0x7f1106a4;

    public static int quiz_type_personality = 0x7f1106a5;

    public static int quiz_type_quiz = 0x7f1106a6;

    public static int quiz_unsupported_body = 0x7f1106a7;

    public static int quiz_unsupported_title = 0x7f1106a8;

    public static int quiz_verdict_right = 0x7f1106a9;

    public static int quiz_verdict_wrong = 0x7f1106aa;

    public static int quiz_you_are = 0x7f1106ab;

    public static int quiz_your_answer = 0x7f1106ac;

    public static int reaction_angry = 0x7f1106af;

    public static int reaction_angry_emoji = 0x7f1106b0;

    public static int reaction_clown = 0x7f1106b1;

    public static int reaction_clown_emoji = 0x7f1106b2;

    public static int reaction_fire = 0x7f1106b3;

    public static int reaction_fire_emoji = 0x7f1106b4;

    public static int reaction_hundred = 0x7f1106b5;

    public static int reaction_hundred_emoji = 0x7f1106b6;

    public static int reaction_laugh = 0x7f1106b7;

    public static int reaction_laugh_emoji = 0x7f1106b8;

    public static int reaction_love = 0x7f1106b9;

    public static int reaction_love_emoji = 0x7f1106ba;

    public static int reaction_moai = 0x7f1106bb;

    public static int reaction_moai_emoji = 0x7f1106bc;

    public static int reaction_poop = 0x7f1106bd;

    public static int reaction_poop_emoji = 0x7f1106be;

    public static int reaction_sad = 0x7f1106bf;

    public static int reaction_sad_emoji = 0x7f1106c0;

    public static int reaction_thinking = 0x7f1106c1;

    public static int reaction_thinking_emoji = 0x7f1106c2;

    public static int reaction_wow = 0x7f1106c3;

    public static int reaction_wow_emoji = 0x7f1106c4;

    public static int report_also_block_author = 0x7f1106c5;

    public static int report_also_block_hint = 0x7f1106c6;

    public static int report_also_block_user = 0x7f1106c7;

    public static int report_comment_helper = 0x7f1106c8;

    public static int report_comment_label = 0x7f1106c9;

    public static int report_comment_placeholder = 0x7f1106ca;

    public static int report_failed = 0x7f1106cb;

    public static int report_in_review = 0x7f1106cc;

    public static int report_network = 0x7f1106cd;

    public static int report_not_sent = 0x7f1106ce;

    public static int report_own_comment = 0x7f1106cf;

    public static int report_own_post = 0x7f1106d0;

    public static int report_own_profile = 0x7f1106d1;

    public static int report_quote_author = 0x7f1106d2;

    public static int report_rate_limited = 0x7f1106d3;

    public static int report_rate_limited_later = 0x7f1106d4;

    public static int report_reason = 0x7f1106d5;

    public static int report_reason_abuse = 0x7f1106d6;

    public static int report_reason_abuse_hint = 0x7f1106d7;

    public static int report_reason_other = 0x7f1106d8;

    public static int report_reason_prohibited = 0x7f1106d9;

    public static int report_reason_prohibited_hint = 0x7f1106da;

    public static int report_reason_spam = 0x7f1106db;

    public static int report_reason_spam_hint = 0x7f1106dc;

    public static int report_reason_spoiler = 0x7f1106dd;

    public static int report_reason_spoiler_hint = 0x7f1106de;

    public static int report_send = 0x7f1106df;

    public static int report_sent = 0x7f1106e0;

    public static int report_title_comment = 0x7f1106e1;

    public static int report_title_post = 0x7f1106e2;

    public static int report_title_profile = 0x7f1106e3;

    public static int report_unavailable = 0x7f1106e4;

    public static int reset_oauth_body = 0x7f1106e5;

    public static int reset_oauth_title = 0x7f1106e6;

    public static int reset_sent_body = 0x7f1106e7;

    public static int reset_sent_title = 0x7f1106e8;

    public static int role_admin = 0x7f1106e9;

    public static int role_author = 0x7f1106ea;

    public static int role_editor = 0x7f1106eb;

    public static int role_super_editor = 0x7f1106ec;

    public static int search_all = 0x7f1106fb;

    public static int search_all_count = 0x7f1106fc;

    public static int search_all_tags = 0x7f1106fd;

    public static int search_author_line = 0x7f1106fe;

    public static int search_categories = 0x7f1106ff;

    public static int search_clear = 0x7f110700;

    public static int search_failed_title = 0x7f110701;

    public static int search_game = 0x7f110702;

    public static int search_loading = 0x7f110703;

    public static int search_no_section_results = 0x7f11082c;

    public static int search_nothing_found = 0x7f110705;

    public static int search_nothing_found_body = 0x7f110706;

    public static int search_open = 0x7f110707;

    public static int search_placeholder = 0x7f110708;

    public static int search_popular_tags = 0x7f110709;

    public static int search_rate_limited_body = 0x7f11070a;

    public static int search_recent = 0x7f11070b;

    public static int search_recent_clear = 0x7f11070c;

    public static int search_recent_remove = 0x7f11070d;

    public static int search_section_empty = 0x7f11070e;

    public static int search_section_empty_body = 0x7f11070f;

    public static int search_tab_all = 0x7f110710;

    public static int search_tab_authors = 0x7f110711;

    public static int search_tab_games = 0x7f110712;

    public static int search_tab_posts = 0x7f110713;

    public static int search_tab_tests = 0x7f110714;

    public static int search_test = 0x7f110715;

    public static int search_too_short_body = 0x7f110716;

    public static int search_too_short_title = 0x7f110717;

    public static int segment_all = 0x7f110718;

    public static int segment_posts = 0x7f110719;

    public static int segment_tests = 0x7f11071a;

    public static int sessions_dates = 0x7f11071c;

    public static int sessions_lede = 0x7f11071d;

    public static int sessions_load_failed = 0x7f11071e;

    public static int sessions_loading = 0x7f11071f;

    public static int sessions_revoke = 0x7f110720;

    public static int sessions_revoked = 0x7f110721;

    public static int sessions_this_device = 0x7f110722;

    public static int sessions_title = 0x7f110723;

    public static int settings_enable_system_notifications = 0x7f110724;

    public static int settings_game_news = 0x7f110725;

    public static int settings_reactions = 0x7f110726;

    public static int settings_replies = 0x7f110727;

    public static int settings_replies_hint = 0x7f110728;

    public static int sign_in_forgot = 0x7f110729;

    public static int sign_in_invalid_body = 0x7f11072a;

    public static int sign_in_invalid_title = 0x7f11072b;

    public static int sign_in_lede = 0x7f11072c;

    public static int sign_in_no_account = 0x7f11072d;

    public static int sign_in_oauth_agreement = 0x7f11072e;

    public static int sign_in_reset_action = 0x7f11072f;

    public static int sign_in_title = 0x7f110730;

    public static int sign_in_unverified_action = 0x7f110731;

    public static int sign_in_unverified_body = 0x7f110732;

    public static int sign_in_unverified_title = 0x7f110733;

    public static int sign_in_yandex = 0x7f110734;

    public static int sign_in_yandex_mark = 0x7f110735;

    public static int sign_in_yandex_short = 0x7f110736;

    public static int sign_out_cleanup_failed = 0x7f110737;

    public static int sign_out_confirm_action = 0x7f110738;

    public static int sign_out_confirm_body = 0x7f110739;

    public static int sign_out_confirm_title = 0x7f11073a;

    public static int sign_out_local_only = 0x7f11073b;

    public static int sign_up_agreement = 0x7f11073c;

    public static int sign_up_agreement_privacy = 0x7f11073d;

    public static int sign_up_agreement_required = 0x7f11073e;

    public static int sign_up_agreement_rules = 0x7f11073f;

    public static int sign_up_agreement_terms = 0x7f110740;

    public static int sign_up_have_account = 0x7f110741;

    public static int sign_up_submit = 0x7f110742;

    public static int sign_up_title = 0x7f110743;

    public static int site_link_opening = 0x7f110744;

    public static int snackbar_bookmarked = 0x7f110745;

    public static int snackbar_comment_failed = 0x7f110746;

    public static int snackbar_unbookmarked = 0x7f110748;

    public static int sort_new = 0x7f110749;

    public static int sort_old = 0x7f11074a;

    public static int sort_popular = 0x7f11074b;

    public static int sort_popular_first = 0x7f11074c;

    public static int sort_title = 0x7f11074d;

    public static int startup_error_title = 0x7f11074e;

    public static int startup_loading = 0x7f11074f;

    public static int startup_offline_body = 0x7f110750;

    public static int startup_offline_title = 0x7f110751;

    public static int startup_protocol_body = 0x7f110752;

    public static int startup_server_body = 0x7f110753;

    public static int state_bookmarked = 0x7f110754;

    public static int subscribe = 0x7f110759;

    public static int subscribe_failed = 0x7f11075a;

    public static int subscribe_game = 0x7f11075b;

    public static int subscribe_status_failed = 0x7f11075c;

    public static int subscribed = 0x7f11075d;

    public static int subscription_type_author = 0x7f11075e;

    public static int subscription_type_category = 0x7f11075f;

    public static int subscription_type_game = 0x7f110760;

    public static int subscription_type_tag = 0x7f110761;

    public static int subscriptions_empty_body = 0x7f110762;

    public static int subscriptions_empty_title = 0x7f110763;

    public static int subscriptions_failed = 0x7f110764;

    public static int subscriptions_hint = 0x7f110765;

    public static int subscriptions_loading = 0x7f110766;

    public static int subscriptions_section = 0x7f110767;

    public static int subscriptions_title = 0x7f110768;

    public static int tab_feed = 0x7f11076b;

    public static int tab_games = 0x7f11076c;

    public static int tab_notifications = 0x7f11076d;

    public static int tab_profile = 0x7f11076e;

    public static int tab_quizzes = 0x7f11076f;

    public static int tags_failed_title = 0x7f110770;

    public static int tags_filter_placeholder = 0x7f110771;

    public static int tags_loading = 0x7f110772;

    public static int tags_nothing_found = 0x7f110773;

    public static int tags_nothing_found_body = 0x7f110774;

    public static int tags_title = 0x7f110775;

    public static int taxonomy_category = 0x7f110776;

    public static int taxonomy_category_empty = 0x7f110777;

    public static int taxonomy_category_not_found = 0x7f110778;

    public static int taxonomy_failed_title = 0x7f110779;

    public static int taxonomy_loading = 0x7f11077a;

    public static int taxonomy_not_found_body = 0x7f11077b;

    public static int taxonomy_share = 0x7f11077c;

    public static int taxonomy_tag = 0x7f11077d;

    public static int taxonomy_tag_empty = 0x7f11077e;

    public static int taxonomy_tag_not_found = 0x7f11077f;

    public static int telegram_bot = 0x7f110780;

    public static int telegram_connect = 0x7f110781;

    public static int telegram_connected = 0x7f110782;

    public static int telegram_connected_to = 0x7f110783;

    public static int telegram_disconnect = 0x7f110784;

    public static int telegram_link_failed = 0x7f110785;

    public static int telegram_not_connected = 0x7f110786;

    public static int telegram_open_again = 0x7f110787;

    public static int telegram_unlink_failed = 0x7f110788;

    public static int telegram_waiting = 0x7f110789;

    public static int test_rate_title = 0x7f11078b;

    public static int tooltip_notify_replies = 0x7f11078e;

    public static int ugc_rules_accept = 0x7f11078f;

    public static int ugc_rules_body_comment = 0x7f110790;

    public static int ugc_rules_body_post = 0x7f110791;

    public static int ugc_rules_body_test = 0x7f110792;

    public static int ugc_rules_body_updated_comment = 0x7f110793;

    public static int ugc_rules_body_updated_post = 0x7f110794;

    public static int ugc_rules_body_updated_test = 0x7f110795;

    public static int ugc_rules_failed = 0x7f110796;

    public static int ugc_rules_read = 0x7f110797;

    public static int ugc_rules_title = 0x7f110798;

    public static int unblock_action = 0x7f110799;

    public static int unblock_done = 0x7f11079a;

    public static int unblock_failed = 0x7f11079b;

    public static int update_body_site = 0x7f11079d;

    public static int update_body_store = 0x7f11079e;

    public static int update_download_install = 0x7f11079f;

    public static int update_failed_corrupted = 0x7f1107a0;

    public static int update_failed_install = 0x7f1107a1;

    public static int update_failed_network = 0x7f1107a2;

    public static int update_failed_signature = 0x7f1107a3;

    public static int update_failed_storage = 0x7f1107a4;

    public static int update_failed_store = 0x7f1107a5;

    public static int update_failed_title = 0x7f1107a6;

    public static int update_failed_unexpected = 0x7f1107a7;

    public static int update_from_site = 0x7f1107a8;

    public static int update_in_play = 0x7f1107a9;

    public static int update_in_rustore = 0x7f1107aa;

    public static int update_install = 0x7f1107ab;

    public static int update_installed_version = 0x7f1107ac;

    public static int update_link_unavailable = 0x7f1107ad;

    public static int update_offer_accept = 0x7f1107ae;

    public static int update_offer_body = 0x7f1107af;

    public static int update_offer_later = 0x7f1107b0;

    public static int update_offer_size = 0x7f1107b1;

    public static int update_offer_title = 0x7f1107b2;

    public static int update_offer_title_version = 0x7f1107b3;

    public static int update_open_settings = 0x7f1107b4;

    public static int update_permission_body = 0x7f1107b5;

    public static int update_permission_title = 0x7f1107b6;

    public static int update_ready_body = 0x7f1107b7;

    public static int update_ready_title = 0x7f1107b8;

    public static int update_status_downloading = 0x7f1107b9;

    public static int update_status_downloading_percent = 0x7f1107ba;

    public static int update_status_installing = 0x7f1107bb;

    public static int update_status_starting = 0x7f1107bc;

    public static int update_status_verifying = 0x7f1107bd;

    public static int update_title = 0x7f1107be;

    public static int update_versions = 0x7f1107bf;

    public static int user_profile_bio_more = 0x7f1107c0;

    public static int user_profile_blocked = 0x7f1107c1;

    public static int user_profile_blocked_tab = 0x7f1107c2;

    public static int user_profile_comment_attachment = 0x7f1107c3;

    public static int user_profile_comment_under = 0x7f1107c4;

    public static int user_profile_comment_under_post = 0x7f1107c5;

    public static int user_profile_comment_under_test = 0x7f1107c6;

    public static int user_profile_comments_empty = 0x7f1107c7;

    public static int user_profile_failed = 0x7f1107c8;

    public static int user_profile_loading = 0x7f1107c9;

    public static int user_profile_member_since = 0x7f1107ca;

    public static int user_profile_menu = 0x7f1107cb;

    public static int user_profile_not_found = 0x7f1107cc;

    public static int user_profile_not_found_body = 0x7f1107cd;

    public static int user_profile_pinned = 0x7f1107ce;

    public static int user_profile_posts_empty = 0x7f1107cf;

    public static int user_profile_share = 0x7f1107d0;

    public static int user_profile_tab_comments = 0x7f1107d1;

    public static int user_profile_tab_failed = 0x7f1107d2;

    public static int user_profile_tab_loading = 0x7f1107d3;

    public static int user_profile_tab_posts = 0x7f1107d4;

    public static int user_profile_tab_tests = 0x7f1107d5;

    public static int user_profile_test_line = 0x7f1107d6;

    public static int user_profile_tests_empty = 0x7f1107d7;

    public static int user_profile_username = 0x7f1107d8;

    public static int verify_action = 0x7f1107d9;

    public static int verify_already = 0x7f1107da;

    public static int verify_done = 0x7f1107db;

    public static int verify_lede = 0x7f1107dc;

    public static int verify_signed_in_action = 0x7f1107dd;

    public static int verify_signed_in_body = 0x7f1107de;

    public static int verify_signed_in_body_unknown = 0x7f1107df;

    public static int verify_signed_in_title = 0x7f1107e0;

    public static int verify_title = 0x7f1107e1;

    public static int video_badge = 0x7f1107e2;

    public static int video_failed = 0x7f1107e3;

    public static int video_pause = 0x7f1107e4;

    public static int video_play = 0x7f1107e5;

    public static int video_replay = 0x7f1107e6;

    public static int video_seek = 0x7f1107e7;

    public static int video_sound_off = 0x7f1107e8;

    public static int video_sound_on = 0x7f1107e9;

    public static int vote_down = 0x7f1107eb;

    public static int vote_down_own = 0x7f1107ec;

    public static int vote_up = 0x7f1107ed;

    public static int vote_up_own = 0x7f1107ee;

    public static int works_action_delete = 0x7f1107ef;

    public static int works_action_delete_named = 0x7f1107f0;

    public static int works_action_drop_edits_named = 0x7f1107f1;

    public static int works_action_fix = 0x7f1107f2;

    public static int works_delete_body = 0x7f1107f3;

    public static int works_delete_failed = 0x7f1107f4;

    public static int works_delete_failed_offline = 0x7f1107f5;

    public static int works_delete_title = 0x7f1107f6;

    public static int works_drop_edits_body = 0x7f1107f7;

    public static int works_drop_edits_title = 0x7f1107f8;

    public static int works_empty_drafts_body = 0x7f1107f9;

    public static int works_empty_drafts_title = 0x7f1107fa;

    public static int works_empty_published_body = 0x7f1107fb;

    public static int works_empty_published_title = 0x7f1107fc;

    public static int works_empty_rejected_body = 0x7f1107fd;

    public static int works_empty_rejected_title = 0x7f1107fe;

    public static int works_empty_review_body = 0x7f1107ff;

    public static int works_empty_review_title = 0x7f110800;

    public static int works_failed = 0x7f110801;

    public static int works_kind_post = 0x7f110802;

    public static int works_kind_test = 0x7f110803;

    public static int works_live_draft = 0x7f110804;

    public static int works_loading = 0x7f110805;

    public static int works_mark_conflict = 0x7f110806;

    public static int works_mark_deleting = 0x7f110807;

    public static int works_mark_gone = 0x7f110808;

    public static int works_mark_not_created = 0x7f110809;

    public static int works_mark_refused = 0x7f11080a;

    public static int works_mark_unsent = 0x7f11080b;

    public static int works_offline = 0x7f11080c;

    public static int works_open_on_site = 0x7f11080d;

    public static int works_reason_title = 0x7f11080e;

    public static int works_refresh_failed = 0x7f11080f;

    public static int works_stage_draft = 0x7f110810;

    public static int works_stage_on_device = 0x7f110811;

    public static int works_stage_published = 0x7f110812;

    public static int works_stage_rejected = 0x7f110813;

    public static int works_stage_review = 0x7f110814;

    public static int works_stage_scheduled = 0x7f110815;

    public static int works_stage_unknown = 0x7f110816;

    public static int works_tab_drafts = 0x7f110817;

    public static int works_tab_published = 0x7f110818;

    public static int works_tab_rejected = 0x7f110819;

    public static int works_tab_review = 0x7f11081a;

    public static int works_title = 0x7f11081b;

    public static int works_unknown_body = 0x7f11081c;

    public static int works_unknown_title = 0x7f11081d;

    public static int works_untitled = 0x7f11081e;
  }

  public static final class style {
    private style() {}

    public static int Theme_Respawn = 0x7f120262;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;
  }
}
