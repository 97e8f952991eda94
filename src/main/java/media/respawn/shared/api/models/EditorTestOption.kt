package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * A selectable answer option.
 */
@Serializable
data class EditorTestOption(
  /** Key for this option. */
  val key: String,
  /** Display title for this option. */
  val title: String,
  /** Optional longer explanation of this option. */
  val description: String?,
  /** Optional media reference used by this option's image. */
  val imageMediaId: String?,
  /** Resolved media for the option image, when available. */
  val image: ResolvedMedia?,
  /** Whether this option is marked correct. */
  val isCorrect: Boolean,
  /** Optional test-result key linked to this option. */
  val resultKey: String?,
)
