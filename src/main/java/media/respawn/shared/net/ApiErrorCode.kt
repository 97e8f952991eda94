package media.respawn.shared.net

/**
 * Modeled contract failure codes.
 *
 * `ApiErrorCode.UNKNOWN` stands for a wire code that is absent from this
 * enum; check `rawCode` to learn what the server said.
 */
enum class ApiErrorCode {
    VALIDATION_FAILED,
    CURSOR_EXPIRED,
    BAD_REQUEST,
    TOKEN_INVALID,
    UNAUTHORIZED,
    INVALID_CREDENTIALS,
    FORBIDDEN,
    BANNED,
    EMAIL_NOT_VERIFIED,
    RULES_NOT_ACCEPTED,
    PERSONAL_DATA_CONSENT_REQUIRED,
    TERMS_ACCEPTANCE_REQUIRED,
    NOT_FOUND,
    METHOD_NOT_ALLOWED,
    CONFLICT,
    GONE,
    RESYNC_REQUIRED,
    PAYLOAD_TOO_LARGE,
    VERSION_UNSUPPORTED,
    RATE_LIMITED,
    CODE_ATTEMPTS_EXHAUSTED,
    INTERNAL,
    UPSTREAM_UNAVAILABLE,
    UNKNOWN;

    companion object {
        fun fromRaw(raw: String): ApiErrorCode {
            // Matching is exact and case-sensitive on the constant name. UNKNOWN is skipped, so a
            // wire code spelled "UNKNOWN" and any unmodeled code both fall back alike.
            return entries.firstOrNull { it != UNKNOWN && it.name == raw } ?: UNKNOWN
        }
    }
}
