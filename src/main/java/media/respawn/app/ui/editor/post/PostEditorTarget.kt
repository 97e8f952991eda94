package media.respawn.app.ui.editor.post

import androidx.compose.runtime.saveable.Saver

/**
 * What the post editor is opened on: a locally held draft ([Draft]), a post known to the server
 * ([Server]), or a post that does not exist yet ([New]).
 */
internal sealed interface PostEditorTarget {
    /** An unsaved story, found by its client-minted [localId]. */
    data class Draft(val localId: String) : PostEditorTarget

    /** A published post, found by its server id. */
    data class Server(val serverId: String) : PostEditorTarget

    /** A post that is being created and has no id yet. */
    data object New : PostEditorTarget

    companion object {
        /**
         * These strings go into saved instance state, so renaming one makes a target saved under
         * the old value fail to restore.
         */
        private const val KIND_DRAFT = "draft"
        private const val KIND_SERVER = "server"
        private const val KIND_NEW = "new"

        /** Saves a target as its kind followed by its id, if it has one. */
        val Saver: Saver<PostEditorTarget, List<String>> = Saver(
            save = {
                when (it) {
                    is Draft -> listOf(KIND_DRAFT, it.localId)
                    is Server -> listOf(KIND_SERVER, it.serverId)
                    // New carries no id, so its list holds the kind alone.
                    New -> listOf(KIND_NEW)
                }
            },
            restore = {
                when (it.first()) {
                    // Index 1 holds the id that save wrote after the kind; a list holding only the
                    // kind throws here.
                    KIND_DRAFT -> Draft(it[1])
                    KIND_SERVER -> Server(it[1])
                    KIND_NEW -> New
                    else -> error("Not a saved editor target: $it")
                }
            },
        )
    }
}
