package media.respawn.shared.profile

/** Field a server-side validation error path maps onto. */
enum class ProfileField(internal val path: String) {
    /**
     * Must match the server's error paths exactly, or errors map to no field.
     */
    NAME("body.name"),
    USERNAME("body.username"),
    BIO("body.bio"),
}
