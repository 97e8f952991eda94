/*
 * Groups the navigation callbacks a comment screen invokes; the author callback accepts null.
 */
package media.respawn.app.ui.comments

data class CommentsNavigation(
    val onBack: () -> Unit,
    val onOpenAuthor: (String?) -> Unit,
    val onOpenWeb: (String) -> Unit,
    val onSignIn: () -> Unit,
)
