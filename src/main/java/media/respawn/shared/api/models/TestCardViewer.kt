/*
 * Serializable pair of nullable strings, vote and reaction, either of which may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestCardViewer(val vote: String?, val reaction: String?)
