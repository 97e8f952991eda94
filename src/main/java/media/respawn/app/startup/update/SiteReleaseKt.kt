@file:JvmName("SiteReleaseKt")

package media.respawn.app.startup.update

import java.net.URI
import java.net.URISyntaxException

import media.respawn.shared.api.models.AppRelease
import media.respawn.shared.net.ApiEnvironment

/** A SHA-256 digest: bare, lowercase, 64 hex characters. */
private val SHA256_HEX = Regex("[0-9a-f]{64}")

/**
 * The prefix the release's apk url must live under for this [environment].
 */
internal fun siteApkPrefixFor(environment: ApiEnvironment): String = when (environment) {
    ApiEnvironment.PRODUCTION -> "https://storage.apphost.example/app/android/"
    ApiEnvironment.TEST -> "https://test-storage.apphost.example/app/android/"
}

/**
 * Whether the parsed [release] is an update this device should take.
 */
internal fun siteReleaseVerdict(
    release: AppRelease,
    installedVersionCode: Int,
    deviceSdk: Int,
    apkPrefix: String,
): SiteReleaseVerdict {
    // Validity checks come before the version checks, so a malformed release is reported Invalid
    // even when it is not newer.
    urlProblem(release.url, apkPrefix)?.let { return SiteReleaseVerdict.Invalid(it) }
    if (!SHA256_HEX.matches(release.sha256)) {
        return SiteReleaseVerdict.Invalid("sha256 '${release.sha256}' is not 64 lowercase hex characters")
    }
    // Rejects zero as well as negative sizes.
    if (release.size < 1) {
        return SiteReleaseVerdict.Invalid("size ${release.size} is not positive")
    }
    // An equal version code is not an update.
    if (release.versionCode <= installedVersionCode) return SiteReleaseVerdict.NotNewer
    // Checked only for newer releases, so an old release never asks for a newer Android.
    if (release.minSdk > deviceSdk) return SiteReleaseVerdict.NeedsNewerAndroid(release.minSdk)
    return SiteReleaseVerdict.Newer(
        SiteRelease(
            versionCode = release.versionCode,
            versionName = release.versionName,
            url = release.url,
            sha256 = release.sha256,
            sizeBytes = release.size.toLong(),
        ),
    )
}

/** Why [url] cannot be the release's apk, or null when it can. */
private fun urlProblem(url: String, apkPrefix: String): String? {
    val uri = try {
        URI(url)
    } catch (e: URISyntaxException) {
        return "url '$url' is not a URI: ${e.reason}"
    }
    // Canonical, and not merely well-formed: no user info, query, fragment, dot segments or escapes.
    if (
        uri.scheme != "https" ||
        uri.rawUserInfo != null ||
        uri.rawQuery != null ||
        uri.rawFragment != null ||
        uri.normalize() != uri ||
        '%' in url
    ) {
        return "url '$url' is not a canonical https URL"
    }
    // A url equal to the prefix names no file: "<prefix>app.apk" passes, but "<prefix>" alone does
    // not.
    if (!url.startsWith(apkPrefix) || url.length == apkPrefix.length) {
        return "url '$url' is not under $apkPrefix"
    }
    return null
}
