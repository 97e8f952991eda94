/*
 * Captures one post so that invoking this object opens that post through the navigation callbacks.
 */
package media.respawn.app.ui.search

import media.respawn.shared.api.models.PostCard

private class SectionItemPostOpen(
    private val navigation: SearchNavigation,
    private val post: PostCard,
) : Function0<Unit> {
    override fun invoke() {
        navigation.onOpenPost(post)
    }
}
