package media.respawn.shared.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The wire shape of a persisted flow record. Only records whose [version] is
 * [RECORD_VERSION] are loaded.
 */
@Serializable
internal class PendingOAuthRecord(
    @SerialName("v") val version: Int,
    val provider: String,
    val purpose: String,
    val verifier: String,
    val state: String,
    val startedAtEpochMillis: Long,
)
