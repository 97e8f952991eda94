package media.respawn.app.ui.editor.post.blocks

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.authoring.post.LinkRules
import media.respawn.shared.authoring.post.PostLinkCheck
import media.respawn.shared.authoring.post.PostLinkRef

/** Why a hand-entered post link was not added. */
enum class ManualLinkError {
    /** The link rules refuse the URL. */
    REFUSED,

    /** The block already links to that URL. */
    DUPLICATE,
}

/**
 * A post link being entered by hand: its [title] and [url], checked by the link rules on
 * [submit]. A refused or repeated URL leaves its [error] until the URL is changed.
 */
@Stable
class ManualLinkDraft {
    var title: String by mutableStateOf("")

    var url: String by mutableStateOf("")
        private set

    var error: ManualLinkError? by mutableStateOf(null)
        private set

    /** Whether both fields hold something to check. */
    val canSubmit: Boolean get() = LinkRules.checkPostLink(title, url) != PostLinkCheck.Blank

    /** Sets the URL; the last error goes with the old one. */
    fun changeUrl(value: String) {
        url = value
        error = null
    }

    /**
     * The link to add, or null: when a field is blank, when the rules refuse the URL, or when
     * [existing] already holds a link to it (the last two set [error]).
     */
    fun submit(existing: List<PostLinkRef>): PostLinkRef? =
        when (val check = LinkRules.checkPostLink(title, url)) {
            PostLinkCheck.Blank -> null
            PostLinkCheck.Refused -> {
                error = ManualLinkError.REFUSED
                null
            }
            is PostLinkCheck.Accepted ->
                if (existing.any { it.url == check.link.url }) {
                    error = ManualLinkError.DUPLICATE
                    null
                } else {
                    check.link
                }
        }
}

/** The link to this post that a post-links block keeps: its title and its path on the site. */
fun PostCard.toPostLinkRef(): PostLinkRef = PostLinkRef(title = title, url = path)
