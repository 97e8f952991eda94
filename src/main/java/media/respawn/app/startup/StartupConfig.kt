package media.respawn.app.startup

import media.respawn.shared.api.models.LegalInfo

/**
 * The startup slice of [media.respawn.shared.api.models.AppConfig] in domain types, translated via
 * [toStartupConfig].
 *
 * [minSupportedVersion] is `null` when no minimum version was given.
 */
data class StartupConfig(
    val minSupportedVersion: AppVersion?,
    val signInMethods: List<SignInMethod>,
    val emailVerificationRequired: Boolean,
    val legal: LegalInfo,
)
