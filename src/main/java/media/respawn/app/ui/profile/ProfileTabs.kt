package media.respawn.app.ui.profile

import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.UserComment
import media.respawn.shared.paging.PagedListState

/** The three feeds of a profile as last collected, one per [ProfileTab]; hidden tabs keep theirs. */
data class ProfileTabs(
    val posts: PagedListState<PostCard>,
    val comments: PagedListState<UserComment>,
    val tests: PagedListState<TestCard>,
)
