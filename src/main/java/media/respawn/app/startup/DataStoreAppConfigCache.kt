/*
 * Stores the startup config and the optional latest release as flat Preferences DataStore entries,
 * and rebuilds them on read. write saves every field in a single edit and removes the keys for
 * absent optional values. read takes one snapshot and returns one of three results. It returns
 * None when either of the two always-written keys is missing, and Unreadable when the read fails
 * or any saved value is inconsistent or cannot be parsed. Otherwise it returns Present. The
 * release keys are saved and checked as one all-or-nothing group.
 */
package media.respawn.app.startup

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import media.respawn.shared.api.decodeStoredLegalInfo
import media.respawn.shared.api.models.AppRelease
import media.respawn.shared.api.toStoredText

internal class DataStoreAppConfigCache(private val dataStore: DataStore<Preferences>) : AppConfigCache {

    /**
     * The checks run in a fixed order. An IOException from the snapshot comes first. A missing
     * sign-in methods or legal key means nothing was saved. Any later missing or bad value is
     * treated as corruption rather than absence.
     */
    override suspend fun read(): CachedConfig {
        val preferences = try {
            dataStore.data.first()
        } catch (error: IOException) {
            return CachedConfig.Unreadable(error)
        }

        // write sets both of these keys in every call, so a snapshot without them has never been
        // written.
        val securityConfig = preferences[SIGN_IN_METHODS] ?: return CachedConfig.None
        val legalInfo = preferences[LEGAL] ?: return CachedConfig.None

        val parsedLegalInfo = try {
            decodeStoredLegalInfo(legalInfo)
        } catch (e: IllegalArgumentException) {
            return CachedConfig.Unreadable(e)
        }
        // The flag is written in the same edit as the sign-in methods, so it being absent next to
        // them is inconsistent rather than unsaved.
        val requiresVerification = preferences[EMAIL_VERIFICATION_REQUIRED]
            ?: return unreadable(
                "The saved config has sign-in methods but no email verification flag",
            )
        val minSupportedVersionText = preferences[MIN_SUPPORTED_VERSION]
        // An absent key is valid here, because write removes it when the config has no minimum
        // version.
        val minSupportedVersion = if (minSupportedVersionText == null) {
            null
        } else {
            AppVersion.parse(minSupportedVersionText)
                ?: return unreadable(
                    "Saved minimum version '$minSupportedVersionText' is not an app version",
                )
        }

        // Stored text "a,b," splits to ["a", "b", ""], and the filter drops the empty part. An
        // empty list, which write saves as "", reads back as no methods. The return inside map
        // leaves read itself at the first unknown value.
        val signInMethods = securityConfig.split(SEPARATOR).filter { it.isNotEmpty() }.map { value ->
            signInMethodOf(value)
                ?: return unreadable("Unknown saved sign-in method '$value'")
        }
        val latestRelease = when (val saved = releaseOf(preferences)) {
            is SavedRelease.Unreadable -> return CachedConfig.Unreadable(saved.cause)
            is SavedRelease.Read -> saved.release
        }
        return CachedConfig.Present(
            config = StartupConfig(
                minSupportedVersion = minSupportedVersion,
                signInMethods = signInMethods,
                emailVerificationRequired = requiresVerification,
                legal = parsedLegalInfo,
            ),
            latestRelease = latestRelease,
        )
    }

    /**
     * Counts how many of the release keys are present. Zero means no release was saved, and all of
     * them means a full release. Any other count, for example 3 of 7, is reported as Unreadable.
     */
    private fun releaseOf(preferences: Preferences): SavedRelease {
        val fieldsSet = RELEASE_KEYS.count { preferences.contains(it) }
        if (fieldsSet == 0) {
            return SavedRelease.Read(null)
        }
        if (fieldsSet != RELEASE_KEYS.size) {
            return SavedRelease.Unreadable(
                IllegalStateException(
                    "The saved release has $fieldsSet of its fields",
                ),
            )
        }
        // None of these checks can fail, because the count above proved that every release key is
        // present.
        val publishedAtText = checkNotNull(preferences[RELEASE_PUBLISHED_AT])
        val versionCode = checkNotNull(preferences[RELEASE_VERSION_CODE])
        val versionName = checkNotNull(preferences[RELEASE_VERSION_NAME])
        val url = checkNotNull(preferences[RELEASE_URL])
        val sha256 = checkNotNull(preferences[RELEASE_SHA256])
        val size = checkNotNull(preferences[RELEASE_SIZE])
        val minSdk = checkNotNull(preferences[RELEASE_MIN_SDK])
        // Parses the text that write produced with Instant.toString.
        val publishedAt = try {
            Instant.parse(publishedAtText)
        } catch (e: IllegalArgumentException) {
            return SavedRelease.Unreadable(
                IllegalStateException("Saved release date '$publishedAtText' is not an instant", e),
            )
        }
        return SavedRelease.Read(
            AppRelease(
                versionCode = versionCode,
                versionName = versionName,
                url = url,
                sha256 = sha256,
                size = size,
                minSdk = minSdk,
                publishedAt = publishedAt,
            ),
        )
    }

    private fun unreadable(reason: String): CachedConfig =
        CachedConfig.Unreadable(IllegalStateException(reason))

    /**
     * All changes happen in one edit, so a reader sees either the old values or the new ones.
     * Values that are absent remove their keys, so stale data does not survive a later read.
     */
    override suspend fun write(config: StartupConfig, latestRelease: AppRelease?) {
        dataStore.edit { prefs ->
            val minSupportedVersion = config.minSupportedVersion
            if (minSupportedVersion == null) {
                prefs.remove(MIN_SUPPORTED_VERSION)
            } else {
                prefs[MIN_SUPPORTED_VERSION] = minSupportedVersion.toString()
            }
            prefs[SIGN_IN_METHODS] = config.signInMethods
                .joinToString(SEPARATOR) { it.storageId }
            prefs[EMAIL_VERIFICATION_REQUIRED] = config.emailVerificationRequired
            prefs[LEGAL] = config.legal.toStoredText()
            if (latestRelease == null) {
                // Removing every release key makes the count in releaseOf come out as zero, which
                // reads as no release.
                RELEASE_KEYS.forEach { prefs.remove(it) }
            } else {
                prefs[RELEASE_VERSION_CODE] = latestRelease.versionCode
                prefs[RELEASE_VERSION_NAME] = latestRelease.versionName
                prefs[RELEASE_URL] = latestRelease.url
                prefs[RELEASE_SHA256] = latestRelease.sha256
                prefs[RELEASE_SIZE] = latestRelease.size
                prefs[RELEASE_MIN_SDK] = latestRelease.minSdk
                prefs[RELEASE_PUBLISHED_AT] = latestRelease.publishedAt.toString()
            }
        }
    }

    /** Outcome of reading a saved release, which is optional as a whole. */
    private sealed interface SavedRelease {
        /**
         * A null release means none was saved, which is distinct from Unreadable.
         */
        data class Read(val release: AppRelease?) : SavedRelease
        data class Unreadable(val cause: Throwable) : SavedRelease
    }

    private companion object {
        /**
         * Sign-in method storage ids must not contain this separator, or read would split them
         * into separate parts.
         */
        const val SEPARATOR = ","

        val MIN_SUPPORTED_VERSION = stringPreferencesKey("min_supported_version")
        val SIGN_IN_METHODS = stringPreferencesKey("sign_in_methods")
        val EMAIL_VERIFICATION_REQUIRED = booleanPreferencesKey("email_verification_required")
        val LEGAL = stringPreferencesKey("legal")
        val RELEASE_VERSION_CODE = intPreferencesKey("latest_release_version_code")
        val RELEASE_VERSION_NAME = stringPreferencesKey("latest_release_version_name")
        val RELEASE_URL = stringPreferencesKey("latest_release_url")
        val RELEASE_SHA256 = stringPreferencesKey("latest_release_sha256")
        val RELEASE_SIZE = intPreferencesKey("latest_release_size")
        val RELEASE_MIN_SDK = intPreferencesKey("latest_release_min_sdk")
        val RELEASE_PUBLISHED_AT = stringPreferencesKey("latest_release_published_at")

        /**
         * releaseOf compares the number of present keys against this list's size. A new release
         * field must therefore be added here as well as in write and releaseOf.
         */
        val RELEASE_KEYS = listOf(
            RELEASE_VERSION_CODE,
            RELEASE_VERSION_NAME,
            RELEASE_URL,
            RELEASE_SHA256,
            RELEASE_SIZE,
            RELEASE_MIN_SDK,
            RELEASE_PUBLISHED_AT,
        )
    }
}
