package media.respawn.shared.push

import media.respawn.shared.net.ApiResult

/**
 * The outcome of handling one push in [PushReceiver.receive]. [Settled] variants are final;
 * [Retry] asks for another attempt and [Failed] reports a non-retried fetch failure.
 */
sealed interface PushReceipt {
    /** Claimed and rendered. */
    data class Shown(val notificationId: String) : Settled

    /** This id was already claimed by an earlier delivery. */
    data object Duplicate : Settled

    /** Not rendered, for [reason]. */
    data class Dropped(val reason: PushDropReason) : Settled

    /** The notification could not be fetched and no retry follows. */
    data class Failed(val failure: ApiResult.Failure) : PushReceipt

    /** The fetch failed transiently; a later attempt may succeed. */
    data class Retry(val failure: ApiResult.Failure) : PushReceipt

    /** The final outcomes among [PushReceipt]'s variants, also usable as a [MessageReceipt]. */
    sealed interface Settled : PushReceipt, MessageReceipt
}
