/*
 * Builds preview content for the article screen from fixed sample data, with every action a no-op.
 * Two previews render the afterword inside a full-size LazyColumn on the theme background: one
 * uses previewAfterword, and in the other both parts have failed. Two item-level lambdas show a
 * poll and a source row on their own.
 */
package media.respawn.app.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.io.IOException
import media.respawn.app.ui.article.blocks.LinkTarget
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.net.ApiResult

/**
 * Composable lambdas of the article screen previews, held as singletons.
 * The previews pass no-op actions.
 */
internal object `ComposableSingletons$ArticleScreenPreviewsKt` {

    internal val `lambda$586199926`: @Composable () -> Unit = {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(color = RespawnTheme.colors.background),
        ) {
            // articleAfterword adds its items to this LazyColumn's scope, so the preview shows
            // them as they appear in a scrolling list.
            articleAfterword(
                previewAfterword,
                AfterwordActions(
                    {},
                    {},
                    {},
                    FixedTestRows(false)
                ),
            )
        }
    }

    internal val `lambda$1841554899`: @Composable () -> Unit = {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(color = RespawnTheme.colors.background),
        ) {
            // Both parts wrap an offline IOException in ApiResult.NetworkFailure, so the preview
            // shows each part's failure state at the same time.
            articleAfterword(
                ArticleAfterword(
                    AfterwordPart.Failed(ApiResult.NetworkFailure(IOException("offline"))),
                    AfterwordPart.Failed(ApiResult.NetworkFailure(IOException("offline")))
                ),
                AfterwordActions(
                    {},
                    {},
                    {},
                    FixedTestRows(false)
                ),
            )
        }
    }

    /**
     * Renders previewPoll as a single list item, and noActions keeps its controls inert.
     */
    internal val `lambda$874695838`: @Composable LazyItemScope.() -> Unit = {
        ArticlePoll(
            previewPoll,
            null,
            false,
            noActions
        )
    }

    /**
     * The row gets a host label and a LinkTarget.Browser pointing at a full article URL, and the
     * empty click lambda makes taps do nothing.
     */
    internal val `lambda$_1839969252`: @Composable LazyItemScope.() -> Unit = {
        ArticleSourceRow(
            ArticleSource("www.ign.com", LinkTarget.Browser("https://www.ign.com/articles/ping")),
            { },
        )
    }
}
