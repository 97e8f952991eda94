package media.respawn.shared.net

/**
 * The kinds of contract violation the client reports.
 *
 * @property code the stable wire token of the kind.
 */
public enum class ContractViolationKind(public val code: String) {
    /** A body that failed to decode against the declared schema. */
    UNDECODABLE_BODY("undecodable_body"),

    /** A body whose presence or type does not match what the contract declares. */
    UNEXPECTED_BODY_TYPE("unexpected_body_type"),

    /** A redirect reply. */
    REDIRECT("redirect"),

    /** An error body that is not the declared error envelope shape. */
    ERROR_WITHOUT_ENVELOPE("error_without_envelope"),

    /** An invalid rate-limit hint. */
    INVALID_RETRY_AFTER("invalid_retry_after"),

    /** Any other violation, reported with a free-form reason. */
    SEMANTIC("semantic"),
}
