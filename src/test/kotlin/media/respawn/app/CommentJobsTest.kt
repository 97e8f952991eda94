package media.respawn.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The comment jobs (R7-R9), each from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class CommentJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /** Opens the review from a link and its comment thread from the article's discuss button. */
    private fun openReviewThread() {
        AppUnderTest.launch(link("https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor"))
        compose.awaitText("возвращение, которого ждали")
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(AppUnderTest.text(R.string.comments_discuss), substring = true))
        compose.onNode(hasText(AppUnderTest.text(R.string.comments_discuss), substring = true), useUnmergedTree = true).performClick()
        compose.awaitText("А на Switch будет?")
    }

    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    /** R7: a post's comments open from its article, with the replies under them. */
    @Test
    fun commentThreads() {
        openReviewThread()
        scrollTo("Спасибо! Скидки обычно бывают к Новому году.")
        compose.awaitText("Отличный обзор, жду скидку!")
    }

    /** R7: one comment opened from a link shows highlighted. */
    @Test
    fun commentFromLinkHighlighted() {
        AppUnderTest.launch(link("https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor#comment-c3"))
        compose.awaitNode(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, AppUnderTest.text(R.string.comment_highlighted)))
        compose.awaitText("А на Switch будет?")
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
