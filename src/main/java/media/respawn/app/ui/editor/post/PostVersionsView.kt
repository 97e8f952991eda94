package media.respawn.app.ui.editor.post

import media.respawn.app.ui.editor.common.VersionList
import media.respawn.shared.api.models.PostVersionSummary

/**
 * What the post's version history shows: the [list] loaded so far, whether a version may be
 * restored into the editor ([canRestore]), the id of the version being opened or restored
 * ([busy]), and the [problem] of the last open or restore, if any.
 */
data class PostVersionsView(
    val list: VersionList<PostVersionSummary>,
    val canRestore: Boolean,
    val busy: String?,
    val problem: PostVersionProblem?,
)
