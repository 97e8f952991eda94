/*
 * Maps each API operation to the HTTP verb and path template a client request uses; each constant
 * carries just these two strings and no behaviour. Braced segments such as {id}, {ref}, {slug} or
 * {postRef} stay as literal text here, so whatever builds a URL has to replace them itself.
 * Several constants share one path and differ only by verb, so it is the pair of method and path,
 * not the path alone, that identifies an operation.
 */
package media.respawn.shared.api

// HTTP method and path template for each API operation.
enum class ContractOperation(val method: String, val path: String) {
    /**
     * Verbs are plain strings with no check at construction; the entries use only uppercase GET,
     * POST, PUT, PATCH and DELETE, and every path starts with /api/v1.
     */
    GET_APP_CONFIG("GET", "/api/v1/app-config"),
    SIGN_IN("POST", "/api/v1/auth/sign-in"),
    SIGN_UP("POST", "/api/v1/auth/sign-up"),
    RESEND_VERIFICATION_EMAIL("POST", "/api/v1/auth/verification-email"),
    VERIFY_EMAIL("POST", "/api/v1/auth/verify-email"),
    REQUEST_PASSWORD_RESET("POST", "/api/v1/auth/password/forgot"),
    RESET_PASSWORD("POST", "/api/v1/auth/password/reset"),
    GET_CURRENT_SESSION("GET", "/api/v1/auth/session"),
    /**
     * Shares /api/v1/auth/session with GET_CURRENT_SESSION; only DELETE versus GET tells the two
     * apart.
     */
    SIGN_OUT("DELETE", "/api/v1/auth/session"),
    LIST_SESSIONS("GET", "/api/v1/auth/sessions"),
    /**
     * Replacing {id} with 42 gives /api/v1/auth/sessions/42, under the plural sessions path rather
     * than the single session path used for sign-out.
     */
    REVOKE_SESSION("DELETE", "/api/v1/auth/sessions/{id}"),
    START_OAUTH("POST", "/api/v1/auth/oauth/start"),
    EXCHANGE_OAUTH_CODE("POST", "/api/v1/auth/oauth/exchange"),
    EXCHANGE_OAUTH_REAUTH_CODE("POST", "/api/v1/auth/oauth/reauth"),
    /**
     * Public post routes name their placeholder {ref}, whereas the editor post routes further down
     * use {id}, so the two kinds of path take differently named values.
     */
    GET_ARTICLE("GET", "/api/v1/posts/{ref}"),
    GET_FEED("GET", "/api/v1/feed"),
    GET_FOLLOWING_FEED("GET", "/api/v1/feed/following"),
    GET_NEXT_POST("GET", "/api/v1/posts/{ref}/next"),
    GET_POST_NAVIGATION("GET", "/api/v1/posts/{ref}/navigation"),
    GET_RELATED_POSTS("GET", "/api/v1/posts/{ref}/related"),
    RECORD_POST_VIEW("POST", "/api/v1/posts/{ref}/views"),
    RECORD_ENGAGEMENT("POST", "/api/v1/engagement"),
    LIST_CATEGORIES("GET", "/api/v1/categories"),
    GET_CATEGORY("GET", "/api/v1/categories/{slug}"),
    LIST_TAGS("GET", "/api/v1/tags"),
    GET_TAG("GET", "/api/v1/tags/{slug}"),
    GET_EDITOR_TAXONOMY("GET", "/api/v1/editor/taxonomy"),
    SEARCH_EDITOR_GAMES("GET", "/api/v1/editor/games"),
    CREATE_EDITOR_POST("POST", "/api/v1/editor/posts"),
    GET_EDITOR_POST("GET", "/api/v1/editor/posts/{id}"),
    SAVE_EDITOR_POST("PUT", "/api/v1/editor/posts/{id}"),
    DELETE_EDITOR_POST("DELETE", "/api/v1/editor/posts/{id}"),
    AUTOSAVE_EDITOR_POST("PUT", "/api/v1/editor/posts/{id}/draft"),
    DISCARD_EDITOR_POST_DRAFT("DELETE", "/api/v1/editor/posts/{id}/draft"),
    SUBMIT_EDITOR_POST("POST", "/api/v1/editor/posts/{id}/submit"),
    RESCHEDULE_EDITOR_POST("PUT", "/api/v1/editor/posts/{id}/schedule"),
    UNSCHEDULE_EDITOR_POST("DELETE", "/api/v1/editor/posts/{id}/schedule"),
    PUBLISH_EDITOR_POST_NOW("POST", "/api/v1/editor/posts/{id}/publish-now"),
    GET_EDITOR_POST_SETTINGS("GET", "/api/v1/editor/posts/{id}/settings"),
    UPDATE_EDITOR_POST_METADATA("PATCH", "/api/v1/editor/posts/{id}/settings/metadata"),
    CHANGE_EDITOR_POST_AUTHOR("PUT", "/api/v1/editor/posts/{id}/settings/author"),
    SET_EDITOR_POST_AUTOPOST("PUT", "/api/v1/editor/posts/{id}/settings/autopost"),
    SET_EDITOR_POST_COMMUNITY_AUTHORED("PUT", "/api/v1/editor/posts/{id}/settings/community-authored"),
    SET_EDITOR_POST_PROFILE_PIN("PUT", "/api/v1/editor/posts/{id}/settings/profile-pin"),
    GET_EDITOR_POST_RELATED("GET", "/api/v1/editor/posts/{id}/related"),
    /**
     * Two placeholders must both be filled: id 7 and relatedPostId 9 give
     * /api/v1/editor/posts/7/related/posts/9.
     */
    LINK_EDITOR_POST_RELATED("PUT", "/api/v1/editor/posts/{id}/related/posts/{relatedPostId}"),
    REMOVE_EDITOR_POST_RELATED_ITEM("DELETE", "/api/v1/editor/posts/{id}/related/items/{itemId}"),
    SET_EDITOR_POST_RELATED_TITLE("PUT", "/api/v1/editor/posts/{id}/related/title"),
    ANALYZE_EDITOR_POST("POST", "/api/v1/editor/posts/{id}/ai/analyze"),
    GENERATE_EDITOR_POST_COVER("POST", "/api/v1/editor/posts/{id}/ai/cover"),
    DISCARD_EDITOR_POST_COVER("DELETE", "/api/v1/editor/posts/{id}/ai/cover"),
    CREATE_EDITOR_TEST("POST", "/api/v1/editor/tests"),
    GET_EDITOR_TEST("GET", "/api/v1/editor/tests/{id}"),
    SAVE_EDITOR_TEST("PUT", "/api/v1/editor/tests/{id}"),
    DELETE_EDITOR_TEST("DELETE", "/api/v1/editor/tests/{id}"),
    SAVE_EDITOR_TEST_DRAFT("PUT", "/api/v1/editor/tests/{id}/draft"),
    SUBMIT_EDITOR_TEST("POST", "/api/v1/editor/tests/{id}/submit"),
    LIST_TEST_VERSIONS("GET", "/api/v1/editor/tests/{id}/versions"),
    GET_TEST_VERSION("GET", "/api/v1/editor/tests/{id}/versions/{versionId}"),
    GET_TEST_SETTINGS("GET", "/api/v1/editor/tests/{id}/settings"),
    SET_TEST_SLUG("PUT", "/api/v1/editor/tests/{id}/settings/slug"),
    SET_TEST_AUTOPOST("PUT", "/api/v1/editor/tests/{id}/settings/autopost"),
    SET_TEST_AUTHOR("PUT", "/api/v1/editor/tests/{id}/settings/author"),
    /**
     * The literal ai segment sits where the editor test routes place {id}, so ai/generate has the
     * same depth as {id}/submit, also a POST; only the final segment separates them.
     */
    GENERATE_TEST("POST", "/api/v1/editor/tests/ai/generate"),
    SUGGEST_TEST_IDEAS("POST", "/api/v1/editor/tests/ai/ideas"),
    GENERATE_TEST_IMAGE("POST", "/api/v1/editor/tests/ai/images"),
    APPROVE_MODERATION_POST("POST", "/api/v1/moderation/posts/{id}/approve"),
    REJECT_MODERATION_POST("POST", "/api/v1/moderation/posts/{id}/reject"),
    PUBLISH_MODERATION_POST_NOW("POST", "/api/v1/moderation/posts/{id}/publish-now"),
    UNPUBLISH_MODERATION_POST("POST", "/api/v1/moderation/posts/{id}/unpublish"),
    RETIRE_MODERATION_POST("POST", "/api/v1/moderation/posts/{id}/retire"),
    SET_MODERATION_POST_FEATURED("PUT", "/api/v1/moderation/posts/{id}/featured"),
    DUPLICATE_MODERATION_POST("POST", "/api/v1/moderation/posts/{id}/duplicate"),
    APPROVE_MODERATION_TEST("POST", "/api/v1/moderation/tests/{id}/approve"),
    REJECT_MODERATION_TEST("POST", "/api/v1/moderation/tests/{id}/reject"),
    PUBLISH_MODERATION_TEST("POST", "/api/v1/moderation/tests/{id}/publish"),
    UNPUBLISH_MODERATION_TEST("POST", "/api/v1/moderation/tests/{id}/unpublish"),
    SET_MODERATION_TEST_FEATURED("PUT", "/api/v1/moderation/tests/{id}/featured"),
    SEARCH("GET", "/api/v1/search"),
    GET_USER_PROFILE("GET", "/api/v1/users/{username}"),
    LIST_USER_POSTS("GET", "/api/v1/users/{username}/posts"),
    LIST_USER_TESTS("GET", "/api/v1/users/{username}/tests"),
    LIST_USER_COMMENTS("GET", "/api/v1/users/{username}/comments"),
    LIST_TESTS("GET", "/api/v1/tests"),
    GET_TEST("GET", "/api/v1/tests/{ref}"),
    CHECK_TEST_ANSWER("POST", "/api/v1/tests/{ref}/check-answer"),
    SUBMIT_TEST("POST", "/api/v1/tests/{ref}/submit"),
    RECORD_TEST_VIEW("POST", "/api/v1/tests/{ref}/views"),
    LIST_GAMES("GET", "/api/v1/games"),
    /**
     * The fixed facets segment, like calendar just below, also fits the {slug} template of
     * GET_GAME under the same GET verb, so verb and pattern alone do not keep these routes apart.
     */
    LIST_GAME_FACETS("GET", "/api/v1/games/facets"),
    GET_GAME_CALENDAR("GET", "/api/v1/games/calendar"),
    /**
     * These facet pages sit at the same depth as GET_GAME_PRICES and GET_SIMILAR_GAMES;
     * /api/v1/games/genres/prices fits both genres/{slug} and {slug}/prices.
     */
    GET_GAME_GENRE("GET", "/api/v1/games/genres/{slug}"),
    GET_GAME_PLATFORM("GET", "/api/v1/games/platforms/{slug}"),
    GET_GAME_TAG("GET", "/api/v1/games/tags/{slug}"),
    GET_GAME_DEVELOPER("GET", "/api/v1/games/developers/{slug}"),
    GET_GAME_SERIES("GET", "/api/v1/games/series/{slug}"),
    GET_GAME("GET", "/api/v1/games/{slug}"),
    GET_GAME_PRICES("GET", "/api/v1/games/{slug}/prices"),
    GET_SIMILAR_GAMES("GET", "/api/v1/games/{slug}/similar"),
    LIST_POST_COMMENTS("GET", "/api/v1/posts/{ref}/comments"),
    LIST_TEST_COMMENTS("GET", "/api/v1/tests/{ref}/comments"),
    GET_COMMENT("GET", "/api/v1/comments/{id}"),
    UPDATE_COMMENT("PATCH", "/api/v1/comments/{id}"),
    DELETE_COMMENT("DELETE", "/api/v1/comments/{id}"),
    LIST_COMMENT_REPLIES("GET", "/api/v1/comments/{id}/replies"),
    /**
     * The literal latest segment fits the {id} template of GET_COMMENT under the same GET verb.
     */
    LIST_LATEST_COMMENTS("GET", "/api/v1/comments/latest"),
    CREATE_COMMENT("POST", "/api/v1/comments"),
    SET_COMMENT_VOTE("PUT", "/api/v1/comments/{id}/vote"),
    DELETE_COMMENT_VOTE("DELETE", "/api/v1/comments/{id}/vote"),
    SET_COMMENT_REACTION("PUT", "/api/v1/comments/{id}/reaction"),
    DELETE_COMMENT_REACTION("DELETE", "/api/v1/comments/{id}/reaction"),
    LIST_GIF_STICKERS("GET", "/api/v1/gif-stickers"),
    /**
     * Among single-segment paths under /api/v1/comments this is the only POST, so its verb alone
     * separates it from the GET, PATCH and DELETE routes on {id}.
     */
    UPLOAD_COMMENT_ATTACHMENT("POST", "/api/v1/comments/attachments"),
    RESOLVE_PATH("GET", "/api/v1/resolve"),
    LIST_NOTIFICATIONS("GET", "/api/v1/me/notifications"),
    GET_NOTIFICATION("GET", "/api/v1/me/notifications/{id}"),
    /**
     * The unread-count segment likewise fits the {id} template of GET_NOTIFICATION under the same
     * verb.
     */
    GET_UNREAD_NOTIFICATION_COUNT("GET", "/api/v1/me/notifications/unread-count"),
    MARK_NOTIFICATIONS_READ("POST", "/api/v1/me/notifications/read"),
    GET_NOTIFICATION_SETTINGS("GET", "/api/v1/me/notification-settings"),
    UPDATE_NOTIFICATION_SETTINGS("PATCH", "/api/v1/me/notification-settings"),
    LINK_TELEGRAM("POST", "/api/v1/me/telegram/link"),
    /**
     * Linking and unlinking both use POST on separate sub-paths, unlike the push-device pair
     * below, which shares one path and differs by PUT versus DELETE.
     */
    UNLINK_TELEGRAM("POST", "/api/v1/me/telegram/unlink"),
    REGISTER_PUSH_DEVICE("PUT", "/api/v1/me/push-device"),
    UNREGISTER_PUSH_DEVICE("DELETE", "/api/v1/me/push-device"),
    LIST_SUBSCRIPTIONS("GET", "/api/v1/me/subscriptions"),
    /**
     * Subscriptions take two placeholders, {type} and {id}, and this one template serves read,
     * subscribe and unsubscribe through GET, PUT and DELETE.
     */
    GET_SUBSCRIPTION("GET", "/api/v1/me/subscriptions/{type}/{id}"),
    SUBSCRIBE("PUT", "/api/v1/me/subscriptions/{type}/{id}"),
    UNSUBSCRIBE("DELETE", "/api/v1/me/subscriptions/{type}/{id}"),
    SET_POST_VOTE("PUT", "/api/v1/posts/{ref}/vote"),
    DELETE_POST_VOTE("DELETE", "/api/v1/posts/{ref}/vote"),
    SET_POST_REACTION("PUT", "/api/v1/posts/{ref}/reaction"),
    DELETE_POST_REACTION("DELETE", "/api/v1/posts/{ref}/reaction"),
    SET_POLL_VOTE("PUT", "/api/v1/polls/{id}/vote"),
    DELETE_POLL_VOTE("DELETE", "/api/v1/polls/{id}/vote"),
    SET_TEST_VOTE("PUT", "/api/v1/tests/{ref}/vote"),
    DELETE_TEST_VOTE("DELETE", "/api/v1/tests/{ref}/vote"),
    SET_TEST_REACTION("PUT", "/api/v1/tests/{ref}/reaction"),
    DELETE_TEST_REACTION("DELETE", "/api/v1/tests/{ref}/reaction"),
    LIST_BOOKMARKS("GET", "/api/v1/me/bookmarks"),
    /**
     * Bookmarks name their placeholder {postRef}, a third name for a post next to {ref} and {id}.
     */
    ADD_BOOKMARK("PUT", "/api/v1/me/bookmarks/{postRef}"),
    REMOVE_BOOKMARK("DELETE", "/api/v1/me/bookmarks/{postRef}"),
    GET_UGC_RULES("GET", "/api/v1/me/ugc-rules"),
    ACCEPT_UGC_RULES("POST", "/api/v1/me/ugc-rules/accept"),
    GET_PERSONAL_DATA_CONSENT("GET", "/api/v1/me/personal-data-consent"),
    ACCEPT_PERSONAL_DATA_CONSENT("POST", "/api/v1/me/personal-data-consent/accept"),
    REVOKE_PERSONAL_DATA_CONSENT("POST", "/api/v1/me/personal-data-consent/revoke"),
    GET_TERMS_ACCEPTANCE("GET", "/api/v1/me/terms"),
    ACCEPT_TERMS("POST", "/api/v1/me/terms/accept"),
    GET_MY_PROFILE("GET", "/api/v1/me"),
    UPDATE_MY_PROFILE("PATCH", "/api/v1/me"),
    PUT_MY_AVATAR("PUT", "/api/v1/me/avatar"),
    DELETE_MY_AVATAR("DELETE", "/api/v1/me/avatar"),
    /**
     * This fits the {username} template of GET_USER_PROFILE under the same GET verb, so a username
     * spelled check-username would produce an identical path.
     */
    CHECK_USERNAME("GET", "/api/v1/users/check-username"),
    /**
     * Account deletion is a POST to /api/v1/me/deletion, and REQUEST_DELETION_CODE posts to a
     * child of that same path.
     */
    DELETE_MY_ACCOUNT("POST", "/api/v1/me/deletion"),
    REQUEST_DELETION_CODE("POST", "/api/v1/me/deletion/code"),
    UPLOAD_IMAGE("POST", "/api/v1/media/images"),
    UPLOAD_VIDEO("POST", "/api/v1/media/videos"),
    CREATE_REPORT("POST", "/api/v1/reports"),
    LIST_BLOCKS("GET", "/api/v1/me/blocks"),
    BLOCK_USER("PUT", "/api/v1/me/blocks/{userId}"),
    UNBLOCK_USER("DELETE", "/api/v1/me/blocks/{userId}"),
    /**
     * Version, presence and poll routes share the editor post templates yet are declared here, so
     * declaration order does not group operations by path.
     */
    LIST_POST_VERSIONS("GET", "/api/v1/editor/posts/{id}/versions"),
    GET_POST_VERSION("GET", "/api/v1/editor/posts/{id}/versions/{versionId}"),
    TOUCH_EDITOR_PRESENCE("PUT", "/api/v1/editor/posts/{id}/presence"),
    LEAVE_EDITOR_PRESENCE("DELETE", "/api/v1/editor/posts/{id}/presence"),
    SET_POST_POLL("PUT", "/api/v1/editor/posts/{id}/poll"),
    DELETE_POST_POLL("DELETE", "/api/v1/editor/posts/{id}/poll"),
    /**
     * The semicolon closes the entry list; ordinal and values() follow declaration order, so
     * inserting a constant anywhere above shifts the ordinal of every later entry.
     */
    LIST_WORKS("GET", "/api/v1/me/works");
}
