package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * A version of the app available for download.
 *
 * @property versionCode The version code of the app.
 * @property versionName The version name of the app.
 * @property url The URL to download the app from.
 * @property sha256 The SHA-256 hash of the app.
 * @property size The size of the app.
 * @property minSdk The minimum SDK version required to install the app.
 * @property publishedAt The timestamp of when the release was published.
 */
@Serializable
data class AppRelease(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val sha256: String,
    val size: Int,
    val minSdk: Int,
    val publishedAt: Instant,
)
