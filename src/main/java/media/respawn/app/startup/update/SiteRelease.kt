package media.respawn.app.startup.update

/**
 * A release this device should install, taken from a validated `media.respawn.shared.api.models.AppRelease`.
 */
data class SiteRelease(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val sha256: String,
    val sizeBytes: Long,
)
