/*
 * Checks each outcome of siteReleaseVerdict for a release record, given current version code 8,
 * SDK level 35 and a fixed URL prefix.
 */
package media.respawn.app.startup.update

import kotlin.time.Instant
import media.respawn.shared.api.models.AppRelease
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SiteReleaseTest {
    private val prefix = "https://storage.apphost.example/app/android/"

    /**
     * The defaults describe a valid newer release: version 9 under the prefix with minSdk 26. Each
     * case overrides one field.
     */
    private fun release(url: String = "${prefix}respawn-9.apk", versionCode: Int = 9, minSdk: Int = 26) =
        AppRelease(versionCode, "0.2.0", url, "ab".repeat(32), 1_000, minSdk, Instant.fromEpochMilliseconds(0))

    @Test
    fun onlyANewerCanonicalReleaseUnderThePrefixForThisAndroidIsTaken() {
        assertEquals(9, (siteReleaseVerdict(release(), 8, 35, prefix) as SiteReleaseVerdict.Newer).release.versionCode)
        // This counts as Invalid even though its text begins with the prefix, so a plain string
        // prefix test would not be enough.
        assertTrue(siteReleaseVerdict(release(url = "${prefix}../respawn-9.apk"), 8, 35, prefix) is SiteReleaseVerdict.Invalid)
        assertTrue(siteReleaseVerdict(release(url = "https://elsewhere.example/respawn-9.apk"), 8, 35, prefix) is SiteReleaseVerdict.Invalid)
        assertEquals(SiteReleaseVerdict.NotNewer, siteReleaseVerdict(release(versionCode = 8), 8, 35, prefix))
        // A minSdk of 36, above the device's 35, gives NeedsNewerAndroid carrying the required
        // level.
        assertEquals(SiteReleaseVerdict.NeedsNewerAndroid(36), siteReleaseVerdict(release(minSdk = 36), 8, 35, prefix))
    }
}
