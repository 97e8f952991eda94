package media.respawn.app.startup.update

/**
 * The facts about a soft offer. The version name and the size are not always known, so both are
 * nullable.
 *
 * @property offeredByStore `true` when the store itself advertised the offer.
 */
data class SoftOffer(
    val versionName: String?,
    val sizeBytes: Long?,
    val offeredByStore: Boolean,
)
