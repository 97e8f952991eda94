package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * What actions the viewing user can take on a test.
 */
@Serializable
data class EditorTestCapabilities(
  /** Whether the viewer can edit the test. */
  val canEdit: Boolean,
  /** Whether the viewer can delete the test. */
  val canDelete: Boolean,
  /** Whether the viewer can publish the test. */
  val canPublish: Boolean,
)
