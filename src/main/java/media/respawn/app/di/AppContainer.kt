package media.respawn.app.di

import media.respawn.app.startup.AppStartup
import media.respawn.app.startup.AppVersion
import media.respawn.shared.DistributionChannel
import media.respawn.shared.net.ApiEnvironment
import media.respawn.shared.net.ClientIdentity
import media.respawn.shared.net.ClientPlatform
import media.respawn.shared.net.VersionUnsupportedListener

// Forwards the api client's unsupported-version signal to the startup.
fun versionUnsupportedListenerFor(startup: AppStartup): VersionUnsupportedListener =
    object : VersionUnsupportedListener {
        override suspend fun onVersionUnsupported() {
            startup.onVersionUnsupported()
        }
    }

// A malformed version name fails fast instead of falling back silently.
fun installedVersionOf(versionName: String): AppVersion =
    requireNotNull(AppVersion.parse(versionName)) {
        "versionName '$versionName' is not MAJOR.MINOR.PATCH"
    }

/**
 * valueOf throws IllegalArgumentException unless the name matches a constant exactly, case
 * included.
 */
fun apiEnvironmentOf(name: String): ApiEnvironment = ApiEnvironment.valueOf(name)

fun clientIdentityOf(
    versionName: String,
    channelId: String,
    device: String,
): ClientIdentity =
    ClientIdentity(
        version = versionName,
        platform = ClientPlatform.ANDROID,
        channel = DistributionChannel.fromId(channelId),
        device = device,
    )

/**
 * Avoids repeating the brand when the model already starts with it, ignoring case. For example,
 * "acme" with "X1" gives "Acme X1", while "ACME X1" is returned unchanged.
 */
fun deviceModelOf(
    manufacturer: String,
    model: String,
): String =
    if (model.startsWith(manufacturer, ignoreCase = true)) {
        model
    } else {
        // Only the first character is title-cased; the rest keeps its case.
        manufacturer.replaceFirstChar { it.titlecase() } + " " + model
    }
