package media.respawn.shared.account

/** Body fields a deletion rejection can point at, keyed by their path. */
enum class DeletionField(internal val path: String) {
    /**
     * Paths are matched as written; renaming an entry leaves its path unchanged.
     */
    PASSWORD("body.password"),
    EMAIL_CODE("body.emailCode"),
    REAUTH_TOKEN("body.reauthToken");
}
