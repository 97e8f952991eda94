package media.respawn.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import host.AppMetricaKeyCheck
import kotlin.concurrent.thread
import media.respawn.app.ui.comments.commentTag
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.api.str

/** The comment jobs, each from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class CommentJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs only when a reader is still signed in; ending the session leaves the process-wide token
     * cache empty, so the next test's app starts with no token from this one.
     */
    @After fun signOut() = AppUnderTest.signOut()

    /** Opens the review from a link and its comment thread from the article's discuss button. */
    private fun openReviewThread() = openThread("https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor", "возвращение, которого ждали", "А на Switch будет?")

    /**
     * The title is awaited first so the article has loaded before tapText scrolls it for the
     * discuss button; the comment is awaited last so the thread is on screen before the caller
     * acts. The controller is returned so that a caller can recreate the activity.
     */
    private fun openThread(url: String, title: String, comment: String): ActivityController<MainActivity> {
        val app = AppUnderTest.launch(link(url))
        compose.awaitText(title)
        compose.tapText(AppUnderTest.text(R.string.comments_discuss))
        compose.awaitText(comment)
        return app
    }

    /** A post's comments open from its article, with the replies under them. */
    @Test
    fun commentThreads() {
        AppUnderTest.signIn("anna@example.com")
        openReviewThread()
        // The reply sits further down the thread, so it is scrolled into view first; the parent
        // comment's text is then awaited, so both levels are shown.
        compose.scrollTo("Спасибо! Скидки обычно бывают к Новому году.")
        compose.awaitText("Отличный обзор, жду скидку!")
    }

    /** One comment opened from a link shows highlighted. */
    @Test
    fun commentFromLinkHighlighted() {
        AppUnderTest.signIn("anna@example.com")
        AppUnderTest.launch(link("https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor#comment-c3"))
        // The highlighted comment is told apart by its state description, the resource string, not
        // by its look; the link's fragment names comment c3.
        compose.awaitNode(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, AppUnderTest.text(R.string.comment_highlighted)))
        compose.awaitText("А на Switch будет?")
    }

    /** A signed-in reader writes a comment with a GIF sticker; it shows in the thread and the stand-in keeps it. */
    @Test
    fun writeCommentWithGif() {
        AppUnderTest.signIn("boris@example.com")
        openThread("https://app.example/news/d4e5f-anons-kingdoms", "Королевства в огне", "Наконец-то")
        compose.onNodeWithContentDescription(AppUnderTest.text(R.string.comment_attach_gif)).performClick()
        // tap waits for the GIF picker to show before it taps the item.
        compose.tap(hasContentDescription("Выбрать GIF: смех, lol"))
        compose.onNodeWithTag("comment-field").performTextInput("Вот моя реакция")
        compose.onNodeWithTag("comment-send").performClick()
        // singleOrNull gives null both while no such comment exists and if two exist, so a
        // duplicate send would keep the wait going until it times out.
        val sent = compose.awaitState { comments.values.singleOrNull { it.content == "Вот моя реакция" } }
        // The composer field can still hold the same text, so nodes with a set-text action are
        // excluded to match only the published comment.
        compose.awaitNode(hasText("Вот моя реакция") and !hasSetTextAction())
        assertEquals("u2", sent.authorId)
        assertEquals("gif", sent.attachment?.str("kind"))
    }

    /** A signed-in reader replies to a comment, then edits and deletes the reply. */
    @Test
    fun replyEditAndDeleteComment() {
        AppUnderTest.signIn("boris@example.com")
        openReviewThread()
        // The reply button is looked for in the unmerged tree among the nodes under comment c3's
        // tag, where its own text node can be seen.
        compose.onNode(hasAnyAncestor(hasTestTag(commentTag("c3"))) and hasText(AppUnderTest.text(R.string.comment_reply)), useUnmergedTree = true).performClick()
        compose.awaitText("Ответ пользователю Вера")
        compose.onNodeWithTag("comment-field").performTextInput("Обещали весной")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitNode(hasText("Обещали весной") and !hasSetTextAction())
        val reply = compose.awaitState { comments.values.singleOrNull { it.content == "Обещали весной" } }
        assertEquals("c3", reply.parentId)
        // The same matcher finds the reply's menu for both the edit and the delete below.
        val replyMenu = hasAnyAncestor(hasTestTag(commentTag(reply.id))) and hasContentDescription(AppUnderTest.text(R.string.comment_menu))

        compose.tap(replyMenu)
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_menu_edit)).performClick()
        compose.onNodeWithTag("comment-field").performTextReplacement("Обещали летом")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitState { comments.getValue(reply.id).content.takeIf { it == "Обещали летом" } }
        compose.awaitNode(hasText("Обещали летом") and !hasSetTextAction())

        compose.tap(replyMenu)
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_menu_delete)).performClick()
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_delete_confirm_action)).performClick()
        compose.awaitGone(hasText("Обещали летом"))
        assertTrue(AppUnderTest.state { comments.getValue(reply.id).deleted })
    }

    /** Text typed and not sent is still in the composer after the activity is recreated. */
    @Test
    fun unsentTextKeptAcrossRecreation() {
        AppUnderTest.signIn("boris@example.com")
        val app = openReviewThread()
        compose.onNodeWithTag("comment-field").performTextInput("Пишу и не отправляю")
        // The recreation runs on the UI thread; the typed text must come back from the activity's
        // saved state.
        compose.runOnUiThread { app.recreate() }
        compose.awaitNode(hasTestTag("comment-field") and hasText("Пишу и не отправляю"))
    }

    /** A signed-in reader votes for a comment and reacts to it; the stand-in keeps both. */
    @Test
    fun commentVoteAndReaction() {
        AppUnderTest.signIn("boris@example.com")
        openReviewThread()
        val inC3 = hasAnyAncestor(hasTestTag(commentTag("c3")))
        compose.onNode(inC3 and hasContentDescription(AppUnderTest.text(R.string.vote_up))).performClick()
        // Votes are keyed by the voter's user id.
        compose.awaitState { comments.getValue("c3").votes["u2"]?.takeIf { it == "up" } }
        compose.awaitNode(inC3 and hasContentDescription(AppUnderTest.text(R.string.vote_up_own)))

        compose.onNode(inC3 and hasContentDescription(AppUnderTest.text(R.string.comment_react))).performClick()
        compose.tap(hasContentDescription(AppUnderTest.text(R.string.reaction_fire)))
        compose.awaitState { comments.getValue("c3").reactions["u2"]?.takeIf { it == "FIRE" } }
    }

    /** The comment edit guard: an edit over a comment changed elsewhere meets the conflict choice, and "keep mine" saves it. */
    @Test
    fun editConflictKeepsMine() {
        AppUnderTest.signIn("boris@example.com")
        openThread("https://app.example/news/d4e5f-anons-kingdoms", "Королевства в огне", "Наконец-то")
        val menu = hasAnyAncestor(hasTestTag(commentTag("c4"))) and hasContentDescription(AppUnderTest.text(R.string.comment_menu))
        compose.scrollTo("Наконец-то")
        compose.onNode(menu).performClick()
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_menu_edit)).performClick()
        compose.onNodeWithTag("comment-field").performTextReplacement("Наконец-то точная дата!")
        AppUnderTest.state { comments.getValue("c4").apply { content = "Правка с другого устройства"; revision++ } }
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitText(AppUnderTest.text(R.string.comment_conflict_title))
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_conflict_mine)).performClick()
        compose.awaitState { comments.getValue("c4").content.takeIf { it == "Наконец-то точная дата!" } }
    }

    /** The comment send rule: a send that fails on the server's side keeps the comment unsent, and sending again publishes it once. */
    @Test
    fun failedSendKeptAndSentAgain() {
        AppUnderTest.signIn("vera@example.com")
        openReviewThread()
        // Only the next POST to comments is made to fail with 503, so the second send below
        // reaches the server.
        AppUnderTest.state { faults.failNext("POST", "comments", 503, "UNAVAILABLE") }
        compose.onNodeWithTag("comment-field").performTextInput("Со второй попытки")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitText(AppUnderTest.text(R.string.comment_send_failed))
        // Checked once the failure message shows: the failed send left nothing stored.
        assertTrue(AppUnderTest.state { comments.values.none { it.content == "Со второй попытки" } })
        compose.awaitNode(hasTestTag("comment-field") and hasText("Со второй попытки"))
        compose.onNodeWithTag("comment-send").performClick()
        // Requiring exactly one match shows that the retry published the comment once and did not
        // add a second copy.
        compose.awaitState { comments.values.filter { it.content == "Со второй попытки" }.takeIf { it.size == 1 } }
        compose.awaitNode(hasText("Со второй попытки") and !hasSetTextAction())
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
