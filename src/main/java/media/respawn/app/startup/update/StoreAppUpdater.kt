package media.respawn.app.startup.update

import android.app.Activity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import media.respawn.shared.api.models.AppRelease

/**
 * An [AppUpdater] that drives an app store's in-app update flow through a [StoreUpdateSdk].
 *
 * @param scope the scope the store flows are launched in.
 * @param report where failures are reported, with a message and the cause if there is one.
 *
 * Construction subscribes to the store's install-status stream.
 */
internal class StoreAppUpdater<T>(
    private val sdk: StoreUpdateSdk<T>,
    override val pageUrl: String,
    private val scope: CoroutineScope,
    private val report: (String, Throwable?) -> Unit,
) : AppUpdater {

    private val mutableProgress = MutableStateFlow<UpdateProgress>(UpdateProgress.Idle)

    override val progress: StateFlow<UpdateProgress> = mutableProgress.asStateFlow()


    /* The job of the last flow that was launched against the store, so that onResume does not start a
     * second one while it is still running.
     */
    private var flow: Job? = null


    /**
     * Set at [start] and read at [onResume]: an immediate flow that is still in progress when the
     * activity comes back is started again.
     */
    private var immediateStarted = false


    /* Catches anything other than a StoreUpdateException that escapes a flow. */
    private val unexpected: CoroutineExceptionHandler = unexpectedUpdateFailure(mutableProgress, report)

    /**
     * Store events can replace progress at any time, including while a flow launched here is
     * running.
     */
    init { sdk.listen(::onInstallState) }


    override suspend fun check(release: AppRelease?): UpdateCheck = try {
        val info = sdk.info()

        // A download that already finished only waits to be installed.
        if (info.installStatus == StoreInstallStatus.Downloaded) {
            // Only an idle state is replaced, so a download, install or failure already on show is
            // not overwritten by this check.
            mutableProgress.compareAndSet(UpdateProgress.Idle, UpdateProgress.ReadyToInstall)
        }

        when (info.availability) {
            StoreUpdateAvailability.None -> UpdateCheck.None
            StoreUpdateAvailability.Available,

            /* A flow that was started and never finished can be offered again. */
            StoreUpdateAvailability.InProgress -> UpdateCheck.Available(
                versionName = info.versionName,
                sizeBytes = info.sizeBytes,
                immediate = info.immediateAllowed,
                flexible = info.flexibleAllowed,
                offeredByStore = true,
            )
        }
    } catch (store: StoreUpdateException) {
        // A failed check leaves the shown progress unchanged.
        UpdateCheck.Failed(store)
    }


    override fun start(activity: Activity, mode: UpdateMode) {
        // Set before the launch, so a resume that happens while the store page is open already
        // knows the mode.
        immediateStarted = mode == UpdateMode.Immediate

        /* Shown until the store answers. */
        mutableProgress.value = UpdateProgress.Starting

        // Kept so that onResume skips its own query while this flow is still active.
        this.flow = launchFlow(sdk.storeName + " update flow failed") {
            val info = sdk.info()

            /* A flexible update that is already downloaded only needs to be installed. */
            if (mode == UpdateMode.Flexible && info.installStatus == StoreInstallStatus.Downloaded) {
                mutableProgress.value = UpdateProgress.ReadyToInstall
            } else onFlowResult(sdk.startFlow(info.sdkInfo, activity, mode), mode)
        }
    }


    override fun install(activity: Activity) {
        // Shown at once; onResume counts Installing as under way and asks the store again if the
        // app comes back.
        mutableProgress.value = UpdateProgress.Installing

        this.flow = launchFlow(sdk.storeName + " could not complete the update") { sdk.complete() }
    }


    override fun onResume(activity: Activity) {

        /* A flow that is still running will report on its own. */
        if (flow?.isActive == true) return
        val inFlight = when (progress.value) {
            UpdateProgress.Starting,
            is UpdateProgress.Downloading,
            UpdateProgress.Installing -> true

            else -> false
        }
        // Nothing is asked of the store on resume unless an immediate flow was started or the
        // shown progress is still under way; an idle, ready or failed state stays as it is.
        if (!immediateStarted && !inFlight) return

        /* Ask the store where the update stands now. */
        this.flow = launchFlow("${sdk.storeName} did not say how the update goes") {
            val info = sdk.info()

            if (immediateStarted && info.availability == StoreUpdateAvailability.InProgress) {

                // An immediate update that is still in progress is shown again.
                mutableProgress.value = UpdateProgress.Starting
                onFlowResult(sdk.startFlow(info.sdkInfo, activity, UpdateMode.Immediate), UpdateMode.Immediate)
            } else {
                // Cleared so that later resumes stop relaunching the immediate flow once the store
                // no longer reports it in progress.
                immediateStarted = false
                mutableProgress.value = resumedProgressOf(info)
            }
        }
    }

    /**
     * The progress to show for the store's install status when the activity comes back. A download
     * already being shown keeps its numbers instead of starting again at zero.
     */
    private fun resumedProgressOf(info: StoreUpdateInfo<out T>): UpdateProgress = when (info.installStatus) {
        StoreInstallStatus.Pending -> UpdateProgress.Starting

        // If progress was not already a download, it starts at 0 bytes of the store's reported
        // size.
        StoreInstallStatus.Downloading -> {
            (progress.value as? UpdateProgress.Downloading)
                ?: UpdateProgress.Downloading(bytes = 0L, totalBytes = info.sizeBytes)
        }

        StoreInstallStatus.Downloaded -> UpdateProgress.ReadyToInstall
        StoreInstallStatus.Installing -> UpdateProgress.Installing

        StoreInstallStatus.Failed -> {
            report("${sdk.storeName} update failed while the app was away", null)
            UpdateProgress.Failed(UpdateFailure.Store)
        }

        StoreInstallStatus.None -> UpdateProgress.Idle
    }


    private fun onFlowResult(result: Int, mode: UpdateMode) {
        when (result) {

            // Accepted: an immediate update is done with the page, a flexible one reports through the
            // install-status stream.
            Activity.RESULT_OK -> if (mode == UpdateMode.Immediate) {
                mutableProgress.value = UpdateProgress.Idle
            }

            // The user backed out of the flow.
            Activity.RESULT_CANCELED -> {
                immediateStarted = false
                mutableProgress.value = UpdateProgress.Idle
            }

            else -> {
                immediateStarted = false
                // Any result other than OK or CANCELED is reported with its raw code and shown as
                // a store failure.
                report("${sdk.storeName} update flow ended with $result", null)
                mutableProgress.value = UpdateProgress.Failed(UpdateFailure.Store)
            }
        }
    }

    /**
     * Runs [block] on the main thread; a store failure is reported with [failure] and shown as failed.
     */
    private fun launchFlow(
        failure: String,
        block: suspend () -> Unit,
    ): Job = scope.launch(Dispatchers.Main + unexpected) {
        try {
            block()
        } catch (store: StoreUpdateException) {
            // A failed flow is never relaunched on resume, whatever mode it was in.
            immediateStarted = false
            report(failure, store)
            mutableProgress.value = UpdateProgress.Failed(UpdateFailure.Store)
        }
    }


    private fun onInstallState(state: StoreInstallState) {
        mutableProgress.value = when (state.status) {

            StoreInstallStatus.Pending -> UpdateProgress.Starting

            StoreInstallStatus.Downloading -> UpdateProgress.Downloading(
                bytes = state.bytesDownloaded,
                totalBytes = state.totalBytes,
            )

            StoreInstallStatus.Downloaded -> UpdateProgress.ReadyToInstall
            StoreInstallStatus.Installing -> UpdateProgress.Installing

            StoreInstallStatus.Failed -> {
                report("${sdk.storeName} update failed, error ${state.errorCode}", null)
                UpdateProgress.Failed(UpdateFailure.Store)
            }

            StoreInstallStatus.None -> UpdateProgress.Idle
        }
    }
}
