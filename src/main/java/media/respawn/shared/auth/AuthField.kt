package media.respawn.shared.auth

/** The fields an auth form can attribute a server validation error to (dot-paths in the wire [path]). */
public enum class AuthField(internal val path: String) {
    /**
     * Each path must equal the server's dot-path exactly for an issue to map to this field.
     */
    NAME("body.name"),
    EMAIL("body.email"),
    PASSWORD("body.password"),
    NEW_PASSWORD("body.newPassword"),
    TOKEN("body.token"),
}
