package media.respawn.app.startup.update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import media.respawn.shared.api.models.AppRelease

/**
 * Updates from the site: the release comes from `latestRelease` of the site's `app-config`, the APK
 * is downloaded in the background through WorkManager, checked against the pinned signing
 * certificates and handed to the system installer.
 */
@Suppress("LongParameterList")
public class SiteAppUpdater(
    private val context: Context,
    private val installedVersionCode: Int,
    private val deviceSdk: Int,
    private val apkPrefix: String,
    override val pageUrl: String,
    private val scope: CoroutineScope,
    private val io: CoroutineDispatcher,
    /** The pinned signing certificates a downloaded APK must match. */
    private val certificates: SigningCertificates,
    /** Builds the installer around the callback for install results. */
    installerOf: ((InstallStatus) -> Unit) -> UpdateInstaller,
    /** Whether the app is in the foreground. */
    private val inForeground: () -> Boolean,
    private val report: (message: String, cause: Throwable?) -> Unit,
) : AppUpdater {
    private val mutableProgress = MutableStateFlow<UpdateProgress>(UpdateProgress.Idle)
    override val progress: StateFlow<UpdateProgress> = mutableProgress.asStateFlow()

    /** Guards [release], [confirmation], [confirmationOwed] and [following]. */
    private val lock = Any()

    private val workManager by lazy { WorkManager.getInstance(context) }

    // Built lazily, with [onInstallStatus] as its result callback.
    private val installer: UpdateInstaller by lazy { installerOf(::onInstallStatus) }

    // The release to update to, the system's confirmation waiting for a visible activity, and the
    // job following the download; all under [lock].
    private var release: SiteRelease? = null
    private var confirmation: Intent? = null
    private var confirmationOwed: Boolean = false
    private var following: Job? = null

    // Handles failures escaping the launched coroutines.
    private val unexpected = unexpectedUpdateFailure(mutableProgress, report)

    override suspend fun check(release: AppRelease?): UpdateCheck {
        // Without a release, answer from what is already known.
        if (release == null) return known() ?: UpdateCheck.None
        val next = when (val verdict = siteReleaseVerdict(release, installedVersionCode, deviceSdk, apkPrefix)) {
            is SiteReleaseVerdict.Newer -> verdict.release
            SiteReleaseVerdict.NotNewer -> null
            is SiteReleaseVerdict.NeedsNewerAndroid -> {
                report(
                    "Site release ${release.versionName} needs API ${verdict.minSdk}, the device has " +
                        "$deviceSdk",
                    null,
                )
                null
            }
            is SiteReleaseVerdict.Invalid -> {
                return UpdateCheck.Failed(IllegalStateException("latestRelease of app-config: ${verdict.reason}"))
            }
        }
        // Compare and swap under one lock. A changed release stops the old follower and drops its
        // confirmation, which belongs to the old APK. The prior value decides the rest outside the
        // lock.
        val previous = synchronized(lock) {
            val prior = this.release
            if (prior != next) {
                this.release = next
                following?.cancel()
                following = null
                forgetConfirmation()
            }
            prior
        }
        // Delete the APKs of other releases, keeping the one of the current release.
        withContext(io) { deleteApksExcept(context, next?.versionCode) }
        // A repeated check of the same release leaves progress and the running follower alone.
        if (previous != next) {
            mutableProgress.value = UpdateProgress.Idle
            if (next != null) {
                // Stored under the lock so that a later change of release or a later start can
                // cancel this job.
                synchronized(lock) { following = scope.launch(io + unexpected) { pickUp(next) } }
            } else {
                // No newer release, so any download still queued is cancelled.
                workManager.cancelUniqueWork("site-apk-download")
            }
        }
        return next?.let(::availableOf) ?: UpdateCheck.None
    }

    /** From memory, without touching the wire. */
    private fun known(): UpdateCheck.Available? = synchronized(lock) { release }?.let(::availableOf)

    private fun availableOf(release: SiteRelease): UpdateCheck.Available =
        UpdateCheck.Available(release.versionName, release.sizeBytes, true, true, false)

    /**
     * Adopts a verified file on disk, or follows the unfinished download of this release; unfinished
     * work for another release is cancelled.
     */
    private suspend fun pickUp(release: SiteRelease) {
        // A file already on disk is verified before it is trusted. A failed file is deleted and
        // progress returns to Idle, so a fresh download can be started.
        val file = apkFileOf(context, release.versionCode)
        if (file.isFile) {
            mutableProgress.value = UpdateProgress.Verifying
            val rejection = verifyApk(file, release, certificates)
            if (rejection == null) {
                mutableProgress.value = UpdateProgress.ReadyToInstall
            } else {
                report("The update ${release.versionName} found on disk failed its check: $rejection", null)
                file.delete()
                mutableProgress.value = UpdateProgress.Idle
            }
            return
        }
        // One snapshot of the unique work. Only unfinished work matters.
        val enqueued = workManager.getWorkInfosForUniqueWorkFlow("site-apk-download").first()
        val live = enqueued.filter { !it.state.isFinished }
        // The tag carries the version code, so only a download for this release is followed. Live
        // work for any other version is cancelled.
        val current = live.firstOrNull { ApkDownloadWorker.tagOf(release.versionCode) in it.tags }
        if (current != null) {
            follow(current.id)
        } else if (live.isNotEmpty()) {
            workManager.cancelUniqueWork("site-apk-download")
        }
    }

    override fun start(activity: Activity, mode: UpdateMode) {
        // A successful check must come first. Without a release nothing is enqueued.
        val release = synchronized(lock) { release } ?: run {
            report("An update was started after a check found no release to update to", null)
            return
        }
        val request = OneTimeWorkRequest.Builder(ApkDownloadWorker::class.java)
            .setInputData(ApkDownloadWorker.inputOf(release))
            .addTag(ApkDownloadWorker.tagOf(release.versionCode))
            .build()
        // Set before enqueueing, so the UI reacts before WorkManager reports anything.
        mutableProgress.value = UpdateProgress.Starting
        synchronized(lock) {
            // `REPLACE` cancels a worker that is already running, so take the old follower
            // down as well or both would deliver progress.
            following?.cancel()
            workManager.enqueueUniqueWork("site-apk-download", ExistingWorkPolicy.REPLACE, request)
            following = scope.launch(unexpected) { follow(request.id) }
        }
    }

    /**
     * Work that WorkManager does not know yields null and is skipped. Every known state, including
     * the final one, is mapped to progress.
     */
    private suspend fun follow(id: UUID) {
        workManager.getWorkInfoByIdFlow(id).filterNotNull().collect { info ->
            mutableProgress.value = downloadProgressOf(info, report)
        }
    }

    override fun install(activity: Activity) {
        // Without the user's grant to install unknown apps, send them to the screen that grants it
        // and back off.
        if (!context.packageManager.canRequestPackageInstalls()) {
            mutableProgress.value = UpdateProgress.NeedsInstallPermission
            // The `package:` URI opens this app's own entry rather than the general list.
            val grant = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            try {
                activity.startActivity(grant)
            } catch (cause: ActivityNotFoundException) {
                report("No settings screen for installing unknown apps", cause)
            }
            // Progress stays NeedsInstallPermission, and onResume picks the install up once the
            // grant is there.
            return
        }
        // A confirmation already issued is shown again instead of opening a new session. If it
        // cannot be shown, a fresh install follows.
        synchronized(lock) { confirmation }?.let { pending ->
            if (showConfirmation(activity, pending)) return
        }
        installChecked()
    }

    override fun onResume(activity: Activity) {
        if (progress.value == UpdateProgress.NeedsInstallPermission && context.packageManager.canRequestPackageInstalls()) {
            // The grant arrived; carry on with the install.
            installChecked()
            return
        }
        // Only an owed confirmation is shown, so an already shown one is not reopened on every
        // resume.
        val pending = synchronized(lock) { if (confirmationOwed) confirmation else null }
        if (pending != null) showConfirmation(activity, pending)
    }

    private fun showConfirmation(activity: Activity, intent: Intent): Boolean {
        // Cleared before starting, so a second resume cannot show it twice. On failure the
        // confirmation is dropped, so the next install starts over.
        synchronized(lock) { confirmationOwed = false }
        return try {
            activity.startActivity(intent)
            true
        } catch (cause: ActivityNotFoundException) {
            report("The system's install confirmation cannot be shown", cause)
            synchronized(lock) { forgetConfirmation() }
            false
        }
    }

    private fun installChecked() {
        // Any old confirmation is dropped before a new install session is made.
        val release = synchronized(lock) {
            forgetConfirmation()
            release
        } ?: run {
            report("An install was asked for after a check found no release to update to", null)
            mutableProgress.value = UpdateProgress.Idle
            return
        }
        mutableProgress.value = UpdateProgress.Verifying
        scope.launch(io + unexpected) {
            val file = apkFileOf(context, release.versionCode)
            // A missing file counts as Corrupted.
            val rejection = if (file.isFile) verifyApk(file, release, certificates) else UpdateFailure.Corrupted
            if (rejection != null) {
                // Checked again right before install: the file could have been tampered with while
                // it sat on disk.
                report("The downloaded update ${release.versionName} failed its check before install: $rejection", null)
                // Deleted so a rejected file is never installed on a later try.
                file.delete()
                mutableProgress.value = UpdateProgress.Failed(rejection)
                return@launch
            }
            mutableProgress.value = UpdateProgress.Installing
            try {
                installer.install(file)
            } catch (cause: IOException) {
                report("Could not hand the update to the system installer", cause)
                mutableProgress.value = UpdateProgress.Failed(UpdateFailure.Install)
            }
        }
    }

    private fun onInstallStatus(status: InstallStatus) {
        mutableProgress.value = when (status) {
            is InstallStatus.WaitingForUser -> {
                // Show the confirmation right away only while the app is visible; otherwise it is
                // owed to the next resume.
                val foreground = inForeground()
                synchronized(lock) {
                    confirmation = status.confirmation
                    confirmationOwed = !foreground
                }
                // This is started from the context held here, not from an activity, hence
                // NEW_TASK. The flag goes on a copy, and the stored intent stays unflagged.
                if (foreground) context.startActivity(Intent(status.confirmation).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                // While the user decides, the state stays ReadyToInstall, so install can be asked
                // for again.
                UpdateProgress.ReadyToInstall
            }
            InstallStatus.Installed -> {
                synchronized(lock) { forgetConfirmation() }
                UpdateProgress.Idle
            }
            // The apk is kept, so a cancel goes back to `ReadyToInstall`.
            InstallStatus.Cancelled -> {
                synchronized(lock) { forgetConfirmation() }
                UpdateProgress.ReadyToInstall
            }
            InstallStatus.NoStorage -> {
                synchronized(lock) { forgetConfirmation() }
                UpdateProgress.Failed(UpdateFailure.Storage)
            }
            is InstallStatus.Refused -> {
                synchronized(lock) { forgetConfirmation() }
                report("The system installer refused the update: ${status.code} ${status.message}", null)
                UpdateProgress.Failed(UpdateFailure.Install)
            }
        }
    }

    /**
     * Callers must hold [lock].
     */
    private fun forgetConfirmation() {
        confirmation = null
        confirmationOwed = false
    }
}
