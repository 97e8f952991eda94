package media.respawn.app.ui.editor.post

import media.respawn.shared.authoring.post.IssueTarget
import media.respawn.shared.authoring.post.PostField

/**
 * Where in the editor an issue from the publish step is fixed: the title or kicker field, or the
 * body at the top-level block its path names (`blocks.3.…` gives block 3; a body path without a
 * block index gives the body as a whole). Null for an issue that has no place in the text.
 */
fun postEditorPlaceOf(issue: IssueTarget): PostEditorPlace? = when (issue) {
    is IssueTarget.Field -> when (issue.field) {
        PostField.Title -> PostEditorPlace.Title
        PostField.Kicker -> PostEditorPlace.Kicker
        else -> null
    }
    is IssueTarget.Body -> PostEditorPlace.Block(issue.path?.let(::blockIndexOf))
    IssueTarget.Other -> null
}

/** The top-level block index in a body path such as `blocks.3.content.0`, or null. */
private fun blockIndexOf(path: String): Int? {
    val parts = path.split('.')
    return if (parts.size >= 2 && parts[0] == BLOCKS) parts[1].toIntOrNull() else null
}

private const val BLOCKS = "blocks"
