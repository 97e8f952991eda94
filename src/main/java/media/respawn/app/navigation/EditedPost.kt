package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Which post is being edited.
 *
 *  - [Draft] — a locally composed draft, addressed by its client-local id.
 *  - [New] — the `new` sentinel: compose a brand-new post.
 *  - [Server] — a server post, addressed by its server id.
 */
@Serializable
public sealed interface EditedPost {

    /**
     * These serial names are the type discriminators in encoded values, so renaming one stops
     * older encoded values from decoding.
     */
    @SerialName("draft")
    @Serializable
    public data class Draft(public val localId: String) : EditedPost {
        /**
         * Blank or whitespace-only ids throw IllegalArgumentException, including during decoding.
         */
        init {
            require(localId.isNotBlank()) { "Draft id must not be blank" }
        }
    }

    @SerialName("new")
    @Serializable
    public data object New : EditedPost

    @SerialName("server")
    @Serializable
    public data class Server(public val serverId: String) : EditedPost {
        init {
            require(serverId.isNotBlank()) { "Post id must not be blank" }
        }
    }
}
