/*
 * Names why a SyncOutcome.Wait holds a draft until its time.
 */
package media.respawn.shared.authoring.drafts

public enum class WaitReason {
    Throttle,
    RetryAfter,
}
