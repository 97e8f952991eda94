/*
 * Serializable titled post link; constructing one with an empty url throws
 * IllegalArgumentException.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

@Serializable
data class PostLinkRef(val title: String, val url: String) {
    init {
        require(url.isNotEmpty()) { "A post link needs a url" }
    }
}
