package media.respawn.shared.net

/** Installed binary platform for the client identity. */
enum class ClientPlatform(val id: String) {
    /**
     * The id is the lowercase token placed in the User-Agent.
     */
    ANDROID("android"),
}
