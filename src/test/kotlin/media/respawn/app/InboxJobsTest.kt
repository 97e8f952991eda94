package media.respawn.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import host.AppMetricaKeyCheck
import kotlinx.coroutines.runBlocking
import media.respawn.app.ui.comments.commentTag
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.SessionCleanupException
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.api.State
import stubs.api.obj
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The inbox jobs (R15-R20, R22), each from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class InboxJobsTest {
    @get:Rule val compose = createEmptyComposeRule()


    /** R16: the notification centre lists a signed-in reader's notices; opening one marks it read and opens its comment highlighted. */
    @Test
    fun notificationCentre() {
        signIn("vera@example.com")
        AppUnderTest.launch()
        compose.tab(R.string.tab_notifications).performClick()
        compose.awaitText("Ответ про скидки")
        compose.onNode(hasText("Ответ про скидки", substring = true) and hasClickAction()).performClick()
        awaitState { notices.single { it.userId == "u3" }.readAt }
        compose.awaitNode(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, AppUnderTest.text(R.string.comment_highlighted)))
        compose.awaitText("Спасибо! Скидки обычно бывают к Новому году.")
    }

    /** R16's "read all": every unread notice is marked read on the server and the unread marks go. */
    @Test
    fun notificationsReadAll() {
        signIn("anna@example.com")
        AppUnderTest.launch()
        compose.tab(R.string.tab_notifications).performClick()
        compose.awaitText("Новый пост в рубрике")
        compose.onNode(hasText(AppUnderTest.text(R.string.notifications_read_all)) and hasClickAction()).performClick()
        awaitState { notices.filter { it.userId == "u1" }.takeIf { all -> all.size == 2 && all.all { it.readAt != null } } }
        awaitGone(hasContentDescription(AppUnderTest.text(R.string.notifications_unread)))
    }

    /** R17: notification settings: a channel cell is switched on, and Telegram is linked through the link the server gives. */
    @Test
    fun notificationSettingsAndTelegram() {
        signIn("anna@example.com")
        AppUnderTest.launch()
        compose.tab(R.string.tab_notifications).performClick()
        compose.awaitNode(hasContentDescription(AppUnderTest.text(R.string.notifications_settings)))
        compose.onNodeWithContentDescription(AppUnderTest.text(R.string.notifications_settings)).performClick()
        val cell = "${AppUnderTest.text(R.string.notification_type_new_post)}: ${AppUnderTest.text(R.string.notification_channel_email)}"
        compose.awaitNode(hasContentDescription(cell))
        compose.onNodeWithContentDescription(cell).performClick()
        awaitState { users.getValue("u1").prefs["new_post/email"]?.takeIf { it } }

        scrollTo(hasText(AppUnderTest.text(R.string.telegram_connect)))
        compose.onNode(hasText(AppUnderTest.text(R.string.telegram_connect)) and hasClickAction()).performClick()
        awaitState { telegramLinks.values.firstOrNull { it == "u1" } }
        compose.awaitText(AppUnderTest.text(R.string.telegram_waiting))
        val opened = shadowOf(AppUnderTest.app()).nextStartedActivity
        assertEquals(true, opened?.data?.toString()?.contains("/telegram/link?token="))
    }

    /** R18: a signed-in reader reports a comment; the stand-in receives the report. */
    @Test
    fun reportComment() {
        signIn("vera@example.com")
        openReviewThread()
        scrollTo(hasText("Отличный обзор, жду скидку!"))
        compose.onNode(hasAnyAncestor(hasTestTag(commentTag("c1"))) and hasContentDescription(AppUnderTest.text(R.string.comment_menu))).performClick()
        compose.onNode(hasText(AppUnderTest.text(R.string.action_report)) and hasClickAction()).performClick()
        compose.awaitText(AppUnderTest.text(R.string.report_reason_spam))
        compose.onNode(hasText(AppUnderTest.text(R.string.report_reason_spam)) and hasClickAction()).performClick()
        compose.onNode(hasText(AppUnderTest.text(R.string.report_send)) and hasClickAction()).performClick()
        val report = awaitState { reports.singleOrNull { it["by"].toString() == "\"u3\"" } }
        assertEquals(true, report.toString().contains("c1"))
        compose.awaitText(AppUnderTest.text(R.string.report_sent))
    }

    /** R19: a signed-in reader blocks a comment's author; the comment is hidden, the author is on the blocked list and is unblocked there. */
    @Test
    fun blockUser() {
        signIn("anna@example.com")
        openReviewThread()
        compose.onNode(hasAnyAncestor(hasTestTag(commentTag("c3"))) and hasContentDescription(AppUnderTest.text(R.string.comment_menu))).performClick()
        compose.onNode(hasText(AppUnderTest.text(R.string.block_author_action)) and hasClickAction()).performClick()
        compose.onNode(hasText(AppUnderTest.text(R.string.block_action)) and hasClickAction()).performClick()
        awaitState { users.getValue("u1").blocks["u3"] }
        awaitGone(hasText("А на Switch будет?"))

        compose.tab(R.string.tab_profile).performClick()
        scrollTo(hasText(AppUnderTest.text(R.string.profile_blocked_users)))
        compose.onNode(hasText(AppUnderTest.text(R.string.profile_blocked_users)) and hasClickAction()).performClick()
        compose.awaitText("Вера")
        compose.onNode(hasText(AppUnderTest.text(R.string.unblock_action)) and hasClickAction()).performClick()
        awaitState { users.getValue("u1").takeIf { "u3" !in it.blocks } }
    }

    /** R20: a reader who has not accepted the community rules is asked to accept them before the comment goes out. */
    @Test
    fun ugcRulesBeforeWriting() {
        signIn("gleb@example.com")
        openReviewThread()
        compose.onNodeWithTag("comment-field").performTextInput("Первый комментарий")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitText(AppUnderTest.text(R.string.ugc_rules_title))
        compose.onNode(hasText(AppUnderTest.text(R.string.ugc_rules_accept)) and hasClickAction()).performClick()
        awaitState { users.getValue("u4").ugcAcceptedVersion }
        awaitState { comments.values.singleOrNull { it.authorId == "u4" && it.content == "Первый комментарий" } }
    }

    /** R20's other branch: a writer who closes the rules without accepting publishes nothing and keeps the text. */
    @Test
    fun ugcRulesDismissedPublishesNothing() {
        AppUnderTest.state { users.getValue("u4").ugcAcceptedVersion = null }
        signIn("gleb@example.com")
        openReviewThread()
        compose.onNodeWithTag("comment-field").performTextInput("Без правил")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitText(AppUnderTest.text(R.string.ugc_rules_title))
        compose.onNode(hasText(AppUnderTest.text(R.string.action_cancel)) and hasClickAction()).performClick()
        awaitGone(hasText(AppUnderTest.text(R.string.ugc_rules_title)))
        compose.awaitNode(hasTestTag("comment-field") and hasText("Без правил"))
        assertEquals(null, AppUnderTest.state { users.getValue("u4").ugcAcceptedVersion })
        assertEquals(0, AppUnderTest.state { comments.values.count { it.content == "Без правил" } })
    }

    /** R22: the legal documents open from the profile tab, each with its revision, and a tap opens the document. */
    @Test
    fun legalDocuments() {
        signIn("boris@example.com")
        AppUnderTest.launch()
        compose.tab(R.string.tab_profile).performClick()
        scrollTo(hasText(AppUnderTest.text(R.string.legal_title)))
        compose.onNode(hasText(AppUnderTest.text(R.string.legal_title)) and hasClickAction()).performClick()
        compose.awaitText("Политика конфиденциальности")
        compose.awaitText("Пользовательское соглашение")
        compose.onNode(hasText("Политика конфиденциальности") and hasClickAction()).performClick()
        compose.waitForIdle()
        assertEquals("https://app.example/privacy", shadowOf(AppUnderTest.app()).nextStartedActivity?.data?.toString())
    }

    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    private fun openReviewThread() {
        AppUnderTest.launch(link(REVIEW))
        compose.awaitText("возвращение, которого ждали")
        scrollTo(hasText(AppUnderTest.text(R.string.comments_discuss), substring = true))
        compose.onNode(hasText(AppUnderTest.text(R.string.comments_discuss), substring = true), useUnmergedTree = true).performClick()
        compose.awaitText("А на Switch будет?")
    }

    private fun scrollTo(matcher: SemanticsMatcher) {
        compose.waitForIdle()
        val lists = compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes()
        (if (lists.isNotEmpty()) compose.onAllNodes(hasScrollToIndexAction()) else compose.onAllNodes(hasScrollAction())).onFirst().performScrollToNode(matcher)
    }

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

    /** Waits, moving the looper on, until nothing on screen matches [matcher]. */
    private fun awaitGone(matcher: SemanticsMatcher) {
        repeat(150) {
            compose.waitForIdle()
            if (compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) return
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        error("${matcher.description} still shows")
    }

    companion object {
        const val REVIEW = "https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor"

        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve {
            val comment = obj("kind" to "comment", "ref" to "c1", "path" to "/reviews/a1b2c-zvezdnaya-saga-2-obzor#comment-c1",
                "url" to "https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor#comment-c1")
            notify("u3", "u1", "reply", comment, "Анна ответила на комментарий", "Ответ про скидки")
            val post = obj("kind" to "post", "ref" to "d4e5f", "path" to "/news/d4e5f-anons-kingdoms", "url" to "https://app.example/news/d4e5f-anons-kingdoms")
            notify("u1", "u2", "comment", post, "Новый комментарий", "Новый пост в рубрике")
            notify("u1", "u3", "like", comment, "Ваш комментарий оценили", "Оценка")
        }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
