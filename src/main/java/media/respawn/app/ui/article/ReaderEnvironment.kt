package media.respawn.app.ui.article

import kotlinx.coroutines.flow.StateFlow
import media.respawn.app.ui.comments.CommentsEnvironment
import media.respawn.app.ui.games.GamesEnvironment
import media.respawn.app.ui.offline.OfflineEnvironment
import media.respawn.app.ui.profile.ProfileEnvironment
import media.respawn.app.ui.quiz.QuizEnvironment
import media.respawn.app.ui.reports.ReportsEnvironment
import media.respawn.app.ui.search.DiscoveryEnvironment
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.RelatedPosts
import media.respawn.shared.article.ArticleTrail
import media.respawn.shared.comments.LatestCommentsRepository
import media.respawn.shared.feed.EngagementTracker
import media.respawn.shared.feed.FeedRepository
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.ReadableArticle
import media.respawn.shared.participation.Participation

/**
 * The dependencies the reader screens need: the article loaders and the environments they
 * share with the other screens.
 */
class ReaderEnvironment internal constructor(
    val loadArticle: suspend (String) -> ApiResult<ReadableArticle>,
    val loadRelated: suspend (String) -> ApiResult<RelatedPosts>,
    /** Loads the post to read next for the given key and [ArticleTrail]. */
    val loadNext: suspend (String, ArticleTrail) -> ApiResult<NextPost>,
    val recordView: suspend (String) -> Unit,
    val feed: FeedRepository,
    val latestComments: LatestCommentsRepository,
    val engagement: EngagementTracker,
    val discovery: DiscoveryEnvironment,
    val profiles: ProfileEnvironment,
    val quizzes: QuizEnvironment,
    val games: GamesEnvironment,
    val comments: CommentsEnvironment,
    internal val offline: OfflineEnvironment,
    val participation: Participation,
    val reports: ReportsEnvironment,
    val signedIn: StateFlow<Boolean>,
    val screens: ArticleScreenStates = ArticleScreenStates(),
)
