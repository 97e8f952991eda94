/*
 * Pairs the slot keys whose players are released with the specs to open per key.
 */
package media.respawn.app.ui.video

internal data class SyncPlan(
    val release: Set<String>,
    val open: Map<String, VideoSpec>,
)
