/*
 * Holds a draft's serialized JSON body together with its integer format number.
 */
package media.respawn.shared.authoring.drafts

data class DraftSnapshot(
    val format: Int,
    val json: String,
)
