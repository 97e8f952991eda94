package media.respawn.app.startup.update

/** The verdict on a [SiteRelease]. */
sealed interface SiteReleaseVerdict {
    /** A newer, compatible build — offer it. */
    data class Newer(val release: SiteRelease) : SiteReleaseVerdict

    /** This device is already at or ahead of the released build. */
    data object NotNewer : SiteReleaseVerdict

    /** A newer build than this device on a phone that cannot install it ([minSdk] is the requirement). */
    data class NeedsNewerAndroid(val minSdk: Int) : SiteReleaseVerdict

    /** The release entry is not usable; [reason] tells why. */
    data class Invalid(val reason: String) : SiteReleaseVerdict
}
