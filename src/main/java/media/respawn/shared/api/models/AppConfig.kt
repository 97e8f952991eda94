/*
 * Serializable app configuration holding login methods, flags, server time, legal info, and
 * nullable minimum version and latest release.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class AppConfig(
    val minSupportedVersion: String?,
    val loginMethods: List<LoginMethod>,
    val flags: AppFlags,
    val serverTime: Instant,
    val latestRelease: AppRelease?,
    val legal: LegalInfo,
)
