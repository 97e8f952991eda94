/*
 * Five top-level tabs, each tied to the root route it opens; Start names Feed.
 */
package media.respawn.app.navigation

import kotlinx.serialization.Serializable

@Serializable
enum class TopLevelTab(val root: TabRootRoute) {
    Feed(FeedHome),
    Games(GamesHome),
    Quizzes(QuizzesHome),
    Notifications(NotificationsHome),
    Profile(ProfileHome),
    ;

    companion object {
        val Start: TopLevelTab = Feed
    }
}
