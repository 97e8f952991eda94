package media.respawn.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import host.AppMetricaKeyCheck
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import media.respawn.app.ui.comments.commentTag
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.SessionCleanupException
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
import org.robolectric.shadows.ShadowLooper
import stubs.api.State
import stubs.api.str

/** The comment jobs (R7-R9), each from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class CommentJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Signs in through the app's auth service, as [AppUnderTest.signIn] does, but off the main thread while the
     * main looper moves on: the token cache is process-wide, so a session that an earlier test left is replaced,
     * and that clears private state on the main thread. Every test here signs in first, so none starts on a
     * token that another class's stand-in gave out.
     */
    private fun signIn(email: String) = offMain { AppUnderTest.app().container.auth.signIn(email, "password123") }
        .let { check(it is AuthOutcome.Success) { "sign-in failed: $it" } }

    /**
     * Signs out through the app after each test, so the process-wide token cache is left empty for the next class.
     * A clean-up step that fails (the offline copy of an article still being written) is thrown after the session
     * has ended, so it is let go here.
     */
    @After
    fun signOut() {
        try {
            offMain { AppUnderTest.app().container.auth.signOut() }
        } catch (e: SessionCleanupException) {
            // The session has ended; only a private store's clean-up failed.
        }
    }

    private fun <T> offMain(call: suspend () -> T): T {
        var out: Result<T>? = null
        val worker = thread { out = runCatching { runBlocking { call() } } }
        repeat(300) {
            if (!worker.isAlive) return out!!.getOrThrow()
            Thread.sleep(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        error("the app's call did not finish")
    }

    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /** Opens the review from a link and its comment thread from the article's discuss button. */
    private fun openReviewThread() = openThread("https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor", "возвращение, которого ждали", "А на Switch будет?")

    private fun openThread(url: String, title: String, comment: String): ActivityController<MainActivity> {
        val app = AppUnderTest.launch(link(url))
        compose.awaitText(title)
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(AppUnderTest.text(R.string.comments_discuss), substring = true))
        compose.onNode(hasText(AppUnderTest.text(R.string.comments_discuss), substring = true), useUnmergedTree = true).performClick()
        compose.awaitText(comment)
        return app
    }

    /** Waits, moving the looper on as [awaitNode] does, until nothing on screen matches [matcher]. */
    private fun awaitGone(matcher: SemanticsMatcher) {
        repeat(150) {
            compose.waitForIdle()
            if (compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) return
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        error("${matcher.description} still shows")
    }

    /** Waits until [read] finds something in the stand-in's state. */
    private fun <T : Any> awaitState(read: State.() -> T?): T {
        repeat(150) {
            compose.waitForIdle()
            AppUnderTest.state(read)?.let { return it }
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        error("not in the stand-in's state; on screen:\n" + compose.onRoot().printToString())
    }

    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    /** R7: a post's comments open from its article, with the replies under them. */
    @Test
    fun commentThreads() {
        signIn("anna@example.com")
        openReviewThread()
        scrollTo("Спасибо! Скидки обычно бывают к Новому году.")
        compose.awaitText("Отличный обзор, жду скидку!")
    }

    /** R7: one comment opened from a link shows highlighted. */
    @Test
    fun commentFromLinkHighlighted() {
        signIn("anna@example.com")
        AppUnderTest.launch(link("https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor#comment-c3"))
        compose.awaitNode(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, AppUnderTest.text(R.string.comment_highlighted)))
        compose.awaitText("А на Switch будет?")
    }

    /** R8: a signed-in reader writes a comment with a GIF sticker; it shows in the thread and the stand-in keeps it. */
    @Test
    fun writeCommentWithGif() {
        signIn("boris@example.com")
        openThread("https://app.example/news/d4e5f-anons-kingdoms", "Королевства в огне", "Наконец-то")
        compose.onNodeWithContentDescription(AppUnderTest.text(R.string.comment_attach_gif)).performClick()
        compose.awaitNode(hasContentDescription("Выбрать GIF: смех, lol"))
        compose.onNodeWithContentDescription("Выбрать GIF: смех, lol").performClick()
        compose.onNodeWithTag("comment-field").performTextInput("Вот моя реакция")
        compose.onNodeWithTag("comment-send").performClick()
        val sent = awaitState { comments.values.singleOrNull { it.content == "Вот моя реакция" } }
        compose.awaitNode(hasText("Вот моя реакция") and !hasSetTextAction())
        assertEquals("u2", sent.authorId)
        assertEquals("gif", sent.attachment?.str("kind"))
    }

    /** R8: a signed-in reader replies to a comment, then edits and deletes the reply. */
    @Test
    fun replyEditAndDeleteComment() {
        signIn("boris@example.com")
        openReviewThread()
        compose.onNode(hasAnyAncestor(hasTestTag(commentTag("c3"))) and hasText(AppUnderTest.text(R.string.comment_reply)), useUnmergedTree = true).performClick()
        compose.awaitText("Ответ для Вера")
        compose.onNodeWithTag("comment-field").performTextInput("Обещали весной")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitNode(hasText("Обещали весной") and !hasSetTextAction())
        val reply = awaitState { comments.values.singleOrNull { it.content == "Обещали весной" } }
        assertEquals("c3", reply.parentId)
        val replyMenu = hasAnyAncestor(hasTestTag(commentTag(reply.id))) and hasContentDescription(AppUnderTest.text(R.string.comment_menu))

        compose.awaitNode(replyMenu)
        compose.onNode(replyMenu).performClick()
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_menu_edit)).performClick()
        compose.onNodeWithTag("comment-field").performTextReplacement("Обещали летом")
        compose.onNodeWithTag("comment-send").performClick()
        awaitState { comments.getValue(reply.id).content.takeIf { it == "Обещали летом" } }
        compose.awaitNode(hasText("Обещали летом") and !hasSetTextAction())

        compose.awaitNode(replyMenu)
        compose.onNode(replyMenu).performClick()
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_menu_delete)).performClick()
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_delete_confirm_action)).performClick()
        awaitGone(hasText("Обещали летом"))
        assertTrue(AppUnderTest.state { comments.getValue(reply.id).deleted })
    }

    /** R8: text typed and not sent is still in the composer after the activity is recreated. */
    @Test
    fun unsentTextKeptAcrossRecreation() {
        signIn("boris@example.com")
        val app = openReviewThread()
        compose.onNodeWithTag("comment-field").performTextInput("Пишу и не отправляю")
        compose.runOnUiThread { app.recreate() }
        compose.awaitNode(hasTestTag("comment-field") and hasText("Пишу и не отправляю"))
    }

    /** R9: a signed-in reader votes for a comment and reacts to it; the stand-in keeps both. */
    @Test
    fun commentVoteAndReaction() {
        signIn("boris@example.com")
        openReviewThread()
        val inC3 = hasAnyAncestor(hasTestTag(commentTag("c3")))
        compose.onNode(inC3 and hasContentDescription(AppUnderTest.text(R.string.vote_up))).performClick()
        awaitState { comments.getValue("c3").votes["u2"]?.takeIf { it == "up" } }
        compose.awaitNode(inC3 and hasContentDescription(AppUnderTest.text(R.string.vote_up_own)))

        compose.onNode(inC3 and hasContentDescription(AppUnderTest.text(R.string.comment_react))).performClick()
        compose.awaitNode(hasContentDescription(AppUnderTest.text(R.string.reaction_fire)))
        compose.onNodeWithContentDescription(AppUnderTest.text(R.string.reaction_fire)).performClick()
        awaitState { comments.getValue("c3").reactions["u2"]?.takeIf { it == "FIRE" } }
    }

    /** R8's edit guard: an edit over a comment changed elsewhere meets the conflict choice, and "keep mine" saves it. */
    @Test
    fun editConflictKeepsMine() {
        signIn("boris@example.com")
        openThread("https://app.example/news/d4e5f-anons-kingdoms", "Королевства в огне", "Наконец-то")
        val menu = hasAnyAncestor(hasTestTag(commentTag("c4"))) and hasContentDescription(AppUnderTest.text(R.string.comment_menu))
        scrollTo("Наконец-то")
        compose.onNode(menu).performClick()
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_menu_edit)).performClick()
        compose.onNodeWithTag("comment-field").performTextReplacement("Наконец-то точная дата!")
        AppUnderTest.state { comments.getValue("c4").apply { content = "Правка с другого устройства"; revision++ } }
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitText(AppUnderTest.text(R.string.comment_conflict_title))
        compose.onNodeWithText(AppUnderTest.text(R.string.comment_conflict_mine)).performClick()
        awaitState { comments.getValue("c4").content.takeIf { it == "Наконец-то точная дата!" } }
    }

    /** R8's send rule: a send that fails on the server's side keeps the comment unsent, and sending again publishes it once. */
    @Test
    fun failedSendKeptAndSentAgain() {
        signIn("vera@example.com")
        openReviewThread()
        AppUnderTest.state { faults.failNext("POST", "comments", 503, "UNAVAILABLE") }
        compose.onNodeWithTag("comment-field").performTextInput("Со второй попытки")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitText(AppUnderTest.text(R.string.comment_send_failed))
        assertTrue(AppUnderTest.state { comments.values.none { it.content == "Со второй попытки" } })
        compose.awaitNode(hasTestTag("comment-field") and hasText("Со второй попытки"))
        compose.onNodeWithTag("comment-send").performClick()
        awaitState { comments.values.filter { it.content == "Со второй попытки" }.takeIf { it.size == 1 } }
        compose.awaitNode(hasText("Со второй попытки") and !hasSetTextAction())
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
