package media.respawn.shared.net

/** Request header names for the client identity. */
object ApiHeaders {
    /**
     * Names only; callers supply the value sent under each header.
     */
    const val APP_VERSION = "X-App-Version"
    const val INSTALL_ID = "X-Install-Id"
    const val PLATFORM = "X-Platform"
    const val CHANNEL = "X-Channel"
}
