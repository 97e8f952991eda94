package media.respawn.app.startup.update

import android.app.Activity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.time.Instant
import media.respawn.app.startup.StartupState
import media.respawn.shared.api.models.AppRelease

/** Checks the update channel and presents the result. */
class AppUpdates(
    private val updater: AppUpdater,
    private val offers: SoftOfferStore,
    private val now: () -> Instant,
    private val scope: CoroutineScope,
    private val report: (String, Throwable) -> Unit,
) {
    /** Why this update check was started, which decides whether a soft offer may follow it. */
    enum class CheckReason { Fresh, Required }

    val progress: StateFlow<UpdateProgress> get() = updater.progress

    /** The required-update path's current state. */
    private val lastCheck = MutableStateFlow<UpdateCheck?>(null)
    val requiredStep: StateFlow<RequiredStep> =
        combine(lastCheck, updater.progress) { check, progress -> requiredStepOf(check, progress) }
            .stateIn(scope, SharingStarted.Eagerly, requiredStepOf(null, updater.progress.value))

    /** Whether a soft update is offered, and to be presented. */
    private val offer = MutableStateFlow<PendingOffer?>(null)
    private val dismissed = MutableStateFlow<UpdateProgress?>(null)
    val softSheet: StateFlow<SoftUpdateSheet?> =
        combine(offer, updater.progress, dismissed) { pending, progress, gone ->
            softSheetOf(pending?.offer, progress, gone)
        }.stateIn(scope, SharingStarted.Eagerly, null)

    /** The pending offer, when the store itself offers it. */
    val storeOffer: StateFlow<SoftOffer?> = offer
        .map { pending -> pending?.offer?.takeIf { it.offeredByStore } }
        .stateIn(scope, SharingStarted.Eagerly, null)

    val pageUrl: String get() = updater.pageUrl

    /** When an offer was last shown in this process, which spares reading the store. */
    @Volatile
    private var shownAt: Instant? = null

    /** Checks the channel whenever the startup state calls for a check and a release is known.
     * @param startup the startup states.
     * @param release the channel record.
     */
    suspend fun follow(startup: Flow<StartupState>, release: Flow<AppRelease?>) {
        // The same reason and release pair is checked only once; startup states that map to null
        // still pass through here but never trigger a check.
        combine(startup.map(::reasonOf), release) { reason, release -> reason to release }
            .distinctUntilChanged()
            .collect { (reason, release) -> if (reason != null) check(reason, release) }
    }

    /** Starts whichever required-update step the gate currently shows. */
    fun onRequiredUpdate(activity: Activity, openPage: (String) -> Unit) {
        when (requiredStep.value) {
            RequiredStep.Update, RequiredStep.Retry ->
                updater.start(activity, UpdateMode.Immediate)
            RequiredStep.Install, RequiredStep.OpenSettings -> updater.install(activity)
            RequiredStep.OpenPage -> openPage(updater.pageUrl)
            // Taps are ignored while a step is in progress.
            RequiredStep.Busy -> Unit
        }
    }

    /** Records that the shown offer is on screen, so the soft interval starts now. */
    fun offerShown() = markShown()

    /** Starts the flexible download behind the offer. */
    fun acceptOffer(activity: Activity) {
        // This must run before the offer is cleared, because markShown reads the pending offer; in
        // the other order an accepted offer would never be stamped.
        markShown()
        offer.value = null
        updater.start(activity, UpdateMode.Flexible)
    }

    /** Installs the downloaded update. */
    fun install(activity: Activity) = updater.install(activity)

    /** Starts the flexible flow again. */
    fun retry(activity: Activity) = updater.start(activity, UpdateMode.Flexible)

    /** Declines the offer and hides the sheet for the current progress. */
    fun dismissSheet() {
        // This clears the offer without stamping it, so dismissing an offer that was never marked
        // shown records no time.
        offer.value = null
        dismissed.value = updater.progress.value
    }

    fun onResume(activity: Activity) = updater.onResume(activity)

    private suspend fun check(reason: CheckReason, release: AppRelease?) {
        val result = updater.check(release)
        // This is stored before the failure return, so requiredStep also reflects a failed check.
        lastCheck.value = result

        if (result is UpdateCheck.Failed) {
            report("Update check of the channel failed", result.cause)
            return
        }

        // Only a fresh check that found an update may offer it.
        if (reason == CheckReason.Required || result !is UpdateCheck.Available) return
        // The time kept in this process takes precedence over the store. If the store cannot be
        // read, no offer is made.
        val lastOffer = shownAt ?: try {
            offers.lastOfferedAt()
        } catch (cause: IOException) {
            report("Could not read when an update was last offered", cause)
            return
        }
        if (!softOfferDue(result, lastOffer, now())) return
        offer.value = PendingOffer(
            SoftOffer(result.versionName, result.sizeBytes, result.offeredByStore),
            shown = false,
        )
    }

    /** Records the first display of the pending offer, so a declined offer waits out the soft
     * interval. The first of several display calls stamps the time and the rest are ignored,
     * so it writes once. */
    private fun markShown() {
        // getAndUpdate returns the offer as it was before marking, so only the call that first
        // sees shown = false records a time. Once the offer is accepted or dismissed it is null,
        // and nothing is recorded.
        val toRecord = offer.getAndUpdate { pending ->
            pending?.copy(shown = true)
        }
        if (toRecord == null || toRecord.shown) return
        val at = now()
        // This is set before the background save, so later checks in this process wait out the
        // interval even if the save fails.
        shownAt = at
        // Saves the time in the background.
        scope.launch {
            try {
                offers.offered(at)
            } catch (cause: IOException) {
                report("Could not save when an update was offered", cause)
            }
        }
    }

    internal fun reasonOf(state: StartupState): CheckReason? = when (state) {
        is StartupState.UpdateRequired -> CheckReason.Required
        is StartupState.Ready -> state.fromCache.not().let { fromNetwork ->
            if (fromNetwork) CheckReason.Fresh else null
        }

        StartupState.ReadingCache -> null
        StartupState.Loading, is StartupState.Failed -> null
    }

    private data class PendingOffer(val offer: SoftOffer, val shown: Boolean)
}
