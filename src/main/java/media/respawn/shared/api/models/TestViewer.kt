package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The viewer's vote, reaction and edit permission on a test.
 *
 * [vote] and [reaction] are null when absent.
 */
@Serializable
data class TestViewer(val vote: String?, val reaction: String?, val canEdit: Boolean)
