package media.respawn.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import host.AppMetricaKeyCheck
import media.respawn.app.ui.comments.commentTag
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
import stubs.api.obj

/** The inbox jobs, each from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class InboxJobsTest {
    /**
     * The rule starts no activity itself; `AppUnderTest.launch` starts it, and the rule only finds
     * and drives its nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun signOut() = AppUnderTest.signOut()

    /** The notification centre lists a signed-in reader's notices; opening one marks it read and opens its comment highlighted. */
    @Test
    fun notificationCentre() {
        AppUnderTest.signIn("vera@example.com")
        AppUnderTest.launch()
        compose.tab(R.string.tab_notifications).performClick()
        compose.tap(hasText("Ответ про скидки", substring = true))
        // Vera is `u3`, the recipient of the single seeded reply notice; `readAt` stays null until
        // the app marks it read, so this waits on the server-side mark.
        compose.awaitState { notices.single { it.userId == "u3" }.readAt }
        // The opened comment is found only through its state description, which must equal the
        // `comment_highlighted` text.
        compose.awaitNode(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, AppUnderTest.text(R.string.comment_highlighted)))
        compose.awaitText("Спасибо! Скидки обычно бывают к Новому году.")
    }

    /** "Read all": every unread notice is marked read on the server and the unread marks go. */
    @Test
    fun notificationsReadAll() {
        AppUnderTest.signIn("anna@example.com")
        AppUnderTest.launch()
        compose.tab(R.string.tab_notifications).performClick()
        compose.awaitText("Новый пост в рубрике")
        compose.tap(R.string.notifications_read_all)
        // `u1` has exactly the two seeded notices; `takeIf` yields null until both carry `readAt`,
        // so a partial mark keeps the wait going.
        compose.awaitState { notices.filter { it.userId == "u1" }.takeIf { all -> all.size == 2 && all.all { it.readAt != null } } }
        // Passes only once no node still has the unread description.
        compose.awaitGone(hasContentDescription(AppUnderTest.text(R.string.notifications_unread)))
    }

    /** Notification settings: a channel cell is switched on, and Telegram is linked through the link the server gives. */
    @Test
    fun notificationSettingsAndTelegram() {
        AppUnderTest.signIn("anna@example.com")
        AppUnderTest.launch()
        compose.tab(R.string.tab_notifications).performClick()
        compose.tap(hasContentDescription(AppUnderTest.text(R.string.notifications_settings)))
        // The cell is matched by its type and channel labels joined with ": ", so the app must
        // label cells in exactly this form.
        val cell = "${AppUnderTest.text(R.string.notification_type_new_post)}: ${AppUnderTest.text(R.string.notification_channel_email)}"
        compose.tap(hasContentDescription(cell))
        // `takeIf { it }` turns a stored false into null, so the wait lasts until the cell is on.
        compose.awaitState { users.getValue("u1").prefs["new_post/email"]?.takeIf { it } }

        compose.scrollTo(hasText(AppUnderTest.text(R.string.telegram_connect)))
        compose.tap(R.string.telegram_connect)
        compose.awaitState { telegramLinks.values.firstOrNull { it == "u1" } }
        compose.awaitText(AppUnderTest.text(R.string.telegram_waiting))
        // Robolectric records started activities instead of running them; this is the intent the
        // app fired to open the server's link.
        val opened = shadowOf(AppUnderTest.app()).nextStartedActivity
        // If no activity was started, the chain yields null and the assertion fails.
        assertEquals(true, opened?.data?.toString()?.contains("/telegram/link?token="))
    }

    /** A signed-in reader reports a comment; the stand-in receives the report. */
    @Test
    fun reportComment() {
        AppUnderTest.signIn("vera@example.com")
        openReviewThread()
        compose.scrollTo(hasText("Отличный обзор, жду скидку!"))
        // Every comment has a menu button with the same description, so the match is confined to
        // the node tagged for `c1`.
        compose.onNode(hasAnyAncestor(hasTestTag(commentTag("c1"))) and hasContentDescription(AppUnderTest.text(R.string.comment_menu))).performClick()
        compose.tap(R.string.action_report)
        compose.tap(R.string.report_reason_spam)
        compose.tap(R.string.report_send)
        // `it["by"]` is a JSON value whose text keeps its quotes, hence the quoted `"u3"`.
        val report = compose.awaitState { reports.singleOrNull { it["by"].toString() == "\"u3\"" } }
        assertEquals(true, report.toString().contains("c1"))
        compose.awaitText(AppUnderTest.text(R.string.report_sent))
    }

    /** A signed-in reader blocks a comment's author; the comment is hidden, the author is on the blocked list and is unblocked there. */
    @Test
    fun blockUser() {
        AppUnderTest.signIn("anna@example.com")
        openReviewThread()
        compose.onNode(hasAnyAncestor(hasTestTag(commentTag("c3"))) and hasContentDescription(AppUnderTest.text(R.string.comment_menu))).performClick()
        compose.tap(R.string.block_author_action)
        compose.tap(R.string.block_action)
        // `c3` is by `u3` (shown as Вера on the blocked list below); `blocks` is keyed by the
        // blocked user's id.
        compose.awaitState { users.getValue("u1").blocks["u3"] }
        compose.awaitGone(hasText("А на Switch будет?"))

        compose.tab(R.string.tab_profile).performClick()
        compose.scrollTo(hasText(AppUnderTest.text(R.string.profile_blocked_users)))
        compose.tap(R.string.profile_blocked_users)
        compose.awaitText("Вера")
        compose.tap(R.string.unblock_action)
        compose.awaitState { users.getValue("u1").takeIf { "u3" !in it.blocks } }
    }

    /** A reader who has not accepted the community rules is asked to accept them before the comment goes out. */
    @Test
    fun ugcRulesBeforeWriting() {
        AppUnderTest.signIn("gleb@example.com")
        openReviewThread()
        compose.onNodeWithTag("comment-field").performTextInput("Первый комментарий")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitText(AppUnderTest.text(R.string.ugc_rules_title))
        compose.tap(R.string.ugc_rules_accept)
        // Accepting stores a rules version for gleb (`u4`) first; the comment is then expected to
        // be published.
        compose.awaitState { users.getValue("u4").ugcAcceptedVersion }
        compose.awaitState { comments.values.singleOrNull { it.authorId == "u4" && it.content == "Первый комментарий" } }
    }

    /** The rules' other branch: a writer who closes the rules without accepting publishes nothing and keeps the text. */
    @Test
    fun ugcRulesDismissedPublishesNothing() {
        AppUnderTest.state { users.getValue("u4").ugcAcceptedVersion = null }
        AppUnderTest.signIn("gleb@example.com")
        openReviewThread()
        compose.onNodeWithTag("comment-field").performTextInput("Без правил")
        compose.onNodeWithTag("comment-send").performClick()
        compose.awaitText(AppUnderTest.text(R.string.ugc_rules_title))
        compose.tap(R.string.action_cancel)
        compose.awaitGone(hasText(AppUnderTest.text(R.string.ugc_rules_title)))
        // The dismissed dialog must leave the typed text in the field.
        compose.awaitNode(hasTestTag("comment-field") and hasText("Без правил"))
        // Checked only after the dialog is gone, so any send would already have happened.
        assertEquals(null, AppUnderTest.state { users.getValue("u4").ugcAcceptedVersion })
        assertEquals(0, AppUnderTest.state { comments.values.count { it.content == "Без правил" } })
    }

    /** The legal documents open from the profile tab, each with its revision, and a tap opens the document. */
    @Test
    fun legalDocuments() {
        AppUnderTest.signIn("boris@example.com")
        AppUnderTest.launch()
        compose.tab(R.string.tab_profile).performClick()
        compose.scrollTo(hasText(AppUnderTest.text(R.string.legal_title)))
        compose.tap(R.string.legal_title)
        compose.awaitText("Политика конфиденциальности")
        compose.awaitText("Пользовательское соглашение")
        compose.tap(hasText("Политика конфиденциальности"))
        // Lets the click's intent be dispatched before the recorded activity is read.
        compose.waitForIdle()
        assertEquals("https://app.example/privacy", shadowOf(AppUnderTest.app()).nextStartedActivity?.data?.toString())
    }

    private fun openReviewThread() {
        // Starts the app at the review's deep link rather than at the feed.
        AppUnderTest.launch(link(REVIEW))
        // The article header appearing shows the review has loaded before its discussion is
        // opened.
        compose.awaitText("возвращение, которого ждали")
        compose.tapText(AppUnderTest.text(R.string.comments_discuss))
        // `c3`'s text appearing shows the thread's comments are loaded.
        compose.awaitText("А на Switch будет?")
    }

    /** A signed-in reader subscribes to a category from its page; the stand-in keeps the subscription. */
    @Test
    fun subscribeToCategory() {
        AppUnderTest.signIn("boris@example.com")
        AppUnderTest.launch(link(REVIEW))
        compose.awaitText("возвращение, которого ждали")
        compose.tap(hasText("Обзоры"))
        compose.awaitText(AppUnderTest.text(R.string.subscribe))
        compose.tap(R.string.subscribe)
        // Subscriptions are keyed by kind and id, here the category `cat-reviews`.
        compose.awaitState { users.getValue("u2").subscriptions["category/cat-reviews"] }
        compose.awaitText(AppUnderTest.text(R.string.subscribed))

        compose.tab(R.string.tab_notifications).performClick()
        compose.tap(hasContentDescription(AppUnderTest.text(R.string.notifications_settings)))
        compose.awaitText(AppUnderTest.text(R.string.subscriptions_title))
        // The subscriptions entry may be below the fold of the settings screen.
        compose.scrollTo(hasText(AppUnderTest.text(R.string.subscriptions_title)))
        compose.tap(R.string.subscriptions_title)
        // The category subscription made above must be listed under its type with the category
        // name.
        compose.awaitText(AppUnderTest.text(R.string.subscription_type_category))
        compose.awaitText("Обзоры")
    }

    companion object {
        /**
         * Deep link to the review whose thread holds the seeded comments `c1` and `c3`.
         */
        const val REVIEW = "https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor"

        /**
         * Runs once per class, so the seeded notices are shared and later tests see earlier tests'
         * changes to them.
         */
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve {
            // Both `path` and `url` point at the `c1` anchor; opening this notice is expected to
            // land on that comment highlighted.
            val comment = obj("kind" to "comment", "ref" to "c1", "path" to "/reviews/a1b2c-zvezdnaya-saga-2-obzor#comment-c1",
                "url" to "https://app.example/reviews/a1b2c-zvezdnaya-saga-2-obzor#comment-c1")
            // The first argument is the recipient: `u3`'s only notice, read in
            // `notificationCentre`.
            notify("u3", "u1", "reply", comment, "Анна ответила на комментарий", "Ответ про скидки")
            val post = obj("kind" to "post", "ref" to "d4e5f", "path" to "/news/d4e5f-anons-kingdoms", "url" to "https://app.example/news/d4e5f-anons-kingdoms")
            // This notice and the next give `u1` exactly the two notices `notificationsReadAll`
            // expects.
            notify("u1", "u2", "comment", post, "Новый комментарий", "Новый пост в рубрике")
            notify("u1", "u3", "like", comment, "Ваш комментарий оценили", "Оценка")
        }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
