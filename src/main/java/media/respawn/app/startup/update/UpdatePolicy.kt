package media.respawn.app.startup.update

import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration

/**
 * How long a dismissed soft update waits before it's offered again.
 */
internal val SOFT_OFFER_INTERVAL = 1.toDuration(DurationUnit.DAYS)

/** Whether retrying the same source could plausibly succeed. */
val UpdateFailure.retryable: Boolean
    get() =
        when (this) {
            UpdateFailure.Network,
            UpdateFailure.Corrupted,
            UpdateFailure.Storage,
            UpdateFailure.Install,
            -> true

            // These map to OpenPage rather than Retry in the hard gate.
            UpdateFailure.SignatureMismatch,
            UpdateFailure.Store,
            UpdateFailure.Unexpected,
            -> false
        }

/** What the hard gate needs to ask the user to do now. */
internal fun requiredStepOf(check: UpdateCheck?, progress: UpdateProgress): RequiredStep =
    when (progress) {
        UpdateProgress.Idle -> {
            // A null check or one without an immediate install falls to OpenPage.
            if (check is UpdateCheck.Available && check.immediate) RequiredStep.Update else RequiredStep.OpenPage
        }

        UpdateProgress.Starting,
        is UpdateProgress.Downloading,
        UpdateProgress.Verifying,
        UpdateProgress.Installing,
        -> RequiredStep.Busy

        UpdateProgress.ReadyToInstall -> RequiredStep.Install

        UpdateProgress.NeedsInstallPermission -> RequiredStep.OpenSettings

        is UpdateProgress.Failed -> {
            // Retryable failures offer Retry. The rest send the user to the page.
            if (progress.failure.retryable) RequiredStep.Retry else RequiredStep.OpenPage
        }
    }

/**
 * True once a dismissed flexible update has waited out [SOFT_OFFER_INTERVAL]. A never-offered update
 * is due at once, and so is one whose last offer time lies after [now].
 */
internal fun softOfferDue(check: UpdateCheck?, lastOfferedAt: Instant?, now: Instant): Boolean {
    if (!(check is UpdateCheck.Available && check.flexible)) return false
    // A future offer time counts as due, so a clock set back can't hold offers off.
    if (lastOfferedAt == null || lastOfferedAt > now) return true

    // An offer 25 hours ago is due, but one 23 hours ago is not yet.
    return now - lastOfferedAt >= SOFT_OFFER_INTERVAL
}

/**
 * The sheet a soft update asks for, or null when none should show.
 *
 * Updates hosted by a store get no offer sheet here.
 */
internal fun softSheetOf(offer: SoftOffer?, progress: UpdateProgress, dismissed: UpdateProgress?): SoftUpdateSheet? =
    when {
        // A new offer shows only while idle. Store-hosted updates fall through to the progress
        // sheets.
        offer != null && !offer.offeredByStore && progress == UpdateProgress.Idle -> {
            SoftUpdateSheet.Offer(
                versionName = offer.versionName,
                sizeBytes = offer.sizeBytes,
            )
        }

        // Stays hidden for the exact state the user closed. A Failed with the same failure counts
        // as the same state.
        progress == dismissed -> {
            null
        }

        else -> {
            when (progress) {
                UpdateProgress.ReadyToInstall -> SoftUpdateSheet.Ready

                UpdateProgress.NeedsInstallPermission -> SoftUpdateSheet.NeedsInstallPermission

                is UpdateProgress.Failed -> SoftUpdateSheet.Failed(progress.failure)

                // States still in flight show no sheet.
                UpdateProgress.Idle,
                UpdateProgress.Starting,
                is UpdateProgress.Downloading,
                UpdateProgress.Verifying,
                UpdateProgress.Installing,
                -> null
            }
        }
    }
