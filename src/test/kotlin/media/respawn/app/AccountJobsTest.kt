package media.respawn.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import host.AppMetricaKeyCheck
import kotlinx.coroutines.runBlocking
import media.respawn.app.di.AppContainer
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.post.PostContent
import media.respawn.shared.authoring.post.PostDraftFormat
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import org.junit.Before
import media.respawn.shared.authoring.drafts.Drafts
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.AuthState
import stubs.api.User
import stubs.api.hashPassword
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The account jobs (A1-A9), each from the app's start through the Profile tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class AccountJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** A1: sign up from the guest's Profile tab; the check-email screen shows and the stand-in mails a link. */
    @Test
    fun signUpThenCheckEmail() {
        AppUnderTest.launch()
        openProfile()
        compose.click(R.string.action_sign_up)
        compose.type(R.string.field_name, "Дима")
        compose.type(R.string.field_email, "dima@example.com")
        compose.type(R.string.field_password, "password123")
        compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        compose.click(R.string.sign_up_submit)
        compose.awaitText(AppUnderTest.text(R.string.check_email_title))
        compose.awaitText("dima@example.com")
        val link = AppUnderTest.state { lastMailTo("dima@example.com")?.link }
        assertTrue(link, link!!.contains("/verify-email#token="))
    }

    /** A2: the verify-email link from the mail, opened as an app link, verifies the address and signs in. */
    @Test
    fun verifyEmailLinkSignsIn() {
        val token = AppUnderTest.state { issueToken("verify", "u-egor", Duration.ofDays(1)) }
        AppUnderTest.launch(link("https://app.example/verify-email#token=$token"))
        openProfile()
        compose.awaitText("@egor")
        assertTrue(AppUnderTest.state { users.getValue("u-egor").emailVerified })
    }

    /** A3: sign in with email and password on the Profile tab. */
    @Test
    fun signInWithPassword() {
        AppUnderTest.launch()
        openProfile()
        signInThroughForm("boris@example.com", "password123")
        compose.awaitText("@boris")
        assertTrue(AppUnderTest.state { sessions.values.any { it.userId == "u2" && !it.revoked } })
    }

    /**
     * A4: OAuth sign-in: the app opens the provider's page (the stand-in's), the person allows it,
     * and the provider's redirect comes back to the app as an app link.
     */
    @Test
    fun oauthSignIn() {
        val controller = AppUnderTest.launch()
        openProfile()
        compose.click("Войти с Яндекс ID")
        val page = awaitStartedView()
        val callback = allow(page, "vera@yandex.ru")
        assertTrue(callback, callback.startsWith("https://app.example/app/auth/callback#code="))
        compose.runOnUiThread { controller.newIntent(link(callback)) }
        compose.awaitText("@vera")
    }

    /** A5: forgot password: the reset link from the mail sets a new one, which then signs in. */
    @Test
    fun forgotAndResetPassword() {
        val controller = AppUnderTest.launch()
        openProfile()
        compose.click(R.string.action_sign_in)
        compose.type(R.string.field_email, "gleb@example.com")
        compose.click(R.string.sign_in_forgot)
        compose.click(R.string.forgot_submit)
        compose.awaitText(AppUnderTest.text(R.string.reset_sent_title))
        val link = AppUnderTest.state { lastMailTo("gleb@example.com")!!.link!! }
        compose.runOnUiThread { controller.newIntent(link(link)) }
        compose.type(R.string.field_password, "newpassword9")
        compose.click(R.string.new_password_submit)
        compose.awaitText(AppUnderTest.text(R.string.sign_in_forgot))
        compose.type(R.string.field_email, "gleb@example.com")
        compose.type(R.string.field_password, "newpassword9")
        compose.click(R.string.action_sign_in, last = true)
        compose.awaitText("@gleb")
    }

    /** A6: the devices list shows this device and another; ending the other revokes it on the site. */
    @Test
    fun endAnotherDeviceSession() {
        val other = AppUnderTest.state { newSession(users.getValue("u1"), "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0 Safari/537.36").id }
        signIn("anna@example.com")
        AppUnderTest.launch()
        openProfile()
        compose.click(R.string.profile_devices)
        compose.awaitText(AppUnderTest.text(R.string.sessions_this_device))
        compose.awaitText("Chrome на Windows")
        compose.click(R.string.sessions_revoke)
        compose.awaitGone("Chrome на Windows")
        assertTrue(AppUnderTest.state { sessions.getValue(other).revoked })
    }

    /** A7: sign out warns of the unsent draft, then ends the session and shows the guest's profile. */
    @Test
    fun signOutWarnsOfUnsentDrafts() {
        signIn("boris@example.com")
        val mine = AppUnderTest.state { sessions.values.last { it.userId == "u2" }.id }
        // The site takes no drafts for now, so the new one stays unsent.
        AppUnderTest.state { faults.failNext("POST", "editor/", 503, "UNAVAILABLE", times = 100) }
        leaveDraft("Мой обзор")
        AppUnderTest.launch()
        openProfile()
        compose.awaitText("@boris")
        compose.click(R.string.profile_sign_out)
        compose.awaitText("«Мой обзор»")
        compose.click(R.string.editor_sign_out_confirm, last = true)
        compose.awaitText(AppUnderTest.text(R.string.profile_guest_title))
        assertTrue(AppUnderTest.state { sessions.getValue(mine).revoked })
    }

    /** A8: delete the account with its password; the result screen shows and the site forgets the account. */
    @Test
    fun deleteAccount() {
        signIn("dora@example.com")
        AppUnderTest.launch()
        openProfile()
        compose.click(R.string.profile_delete_account)
        compose.type(R.string.field_password, "password123")
        compose.click(R.string.account_deletion_action, last = true)
        compose.click(R.string.account_deletion_confirm_action)
        compose.awaitText(AppUnderTest.text(R.string.account_deleted_title))
        assertTrue(AppUnderTest.state { users.getValue("u-dora").deleted })
    }

    /**
     * A9: drafts left by an account whose session the site ended are locked: the guest is told to
     * sign in to their account; another account signed in may remove them.
     */
    @Test
    fun lockedDraftsOfAnotherAccount() {
        signIn("vera@example.com")
        leaveDraft("Черновик Веры")
        AppUnderTest.state { sessions.values.filter { it.userId == "u3" }.forEach { it.revoked = true } }
        AppUnderTest.launch()
        openProfile()
        compose.click(R.string.locked_drafts_row)
        compose.click(R.string.action_sign_in, last = true)
        signInThroughForm("anna@example.com", "password123", opened = true)
        compose.awaitText("@anna")
        compose.click(R.string.locked_drafts_row)
        compose.click(R.string.locked_drafts_confirm_action)
        compose.awaitGone(AppUnderTest.text(R.string.locked_drafts_row))
        assertEquals(0, runBlocking { drafts().unsentTitles().size })
    }

    /** Robolectric runs no manifest providers: WorkManager's start-up initializer is stood in for here. */
    @Before fun startWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(AppUnderTest.app())

    /** The session token's cache is process-wide: each test leaves signed out, as the next app start expects. */
    @After fun signOut() {
        AppUnderTest.state { faults.clear() }
        val auth = AppUnderTest.app().container.auth
        if (auth.state.value is AuthState.SignedIn) offMain { runCatching { auth.signOut() } }
    }

    private fun openProfile() {
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_profile).performClick()
    }

    private fun signInThroughForm(email: String, password: String, opened: Boolean = false) {
        if (!opened) compose.click(R.string.action_sign_in)
        compose.awaitText(AppUnderTest.text(R.string.sign_in_forgot))
        compose.type(R.string.field_email, email)
        compose.type(R.string.field_password, password)
        compose.click(R.string.action_sign_in, last = true)
    }

    /** The page the app handed to a browser (the Custom Tab), waiting for it. */
    private fun awaitStartedView(): String {
        repeat(150) {
            compose.waitForIdle()
            shadowOf(AppUnderTest.app()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.let { return it.dataString!! }
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        error("no page was opened")
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve {
            // An account whose address is not verified yet (A2) and one to delete (A8).
            users["u-egor"] = User("u-egor", "egor@example.com", "egor", "Егор").apply { passwordHash = hashPassword("password123") }
            users["u-dora"] = User("u-dora", "dora@example.com", "dora", "Дора").apply { passwordHash = hashPassword("password123"); emailVerified = true }
        }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()

        /**
         * As [AppUnderTest.signIn], on another thread while the main looper moves on: signing in
         * clears the previous account's state on the main thread, which a blocked main thread never runs.
         */
        private fun signIn(email: String) {
            val outcome = offMain { AppUnderTest.app().container.auth.signIn(email, "password123") }
            check(outcome is AuthOutcome.Success<*>) { "sign-in failed: $outcome" }
        }

        private fun <T> offMain(call: suspend () -> T): T {
            val done = CompletableFuture<T>()
            Thread { runCatching { runBlocking { call() } }.fold(done::complete, done::completeExceptionally) }.start()
            repeat(300) {
                if (done.isDone) return done.get()
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                Thread.sleep(100)
            }
            error("the call did not end")
        }

        /** A new post draft with [title], left in the drafts store as the post editor leaves one. */
        private fun leaveDraft(title: String) {
            runBlocking { drafts().create(DraftKind.Post, PostDraftFormat.encode(PostContent.empty()), title) }
        }

        private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        /** The app's drafts store (the editor's), to leave a draft as the editor would. */
        private fun drafts(): Drafts =
            (AppContainer::class.java.getDeclaredField("drafts\$delegate").apply { isAccessible = true }
                .get(AppUnderTest.app().container) as Lazy<*>).value as Drafts

        /** The person allows sign-in on the provider's [page] as [email]; the provider's redirect. */
        private fun allow(page: String, email: String): String {
            val c = URL("$page&decision=allow&email=$email").openConnection() as HttpURLConnection
            c.instanceFollowRedirects = false
            assertEquals(302, c.responseCode)
            return c.getHeaderField("Location").also { c.disconnect() }
        }

        private fun ComposeTestRule.type(label: Int, value: String) {
            val m = hasSetTextAction() and hasText(AppUnderTest.text(label), substring = true)
            awaitNode(m)
            onAllNodes(m).onFirst().performTextInput(value)
        }

        private fun ComposeTestRule.click(label: Int, last: Boolean = false) = click(AppUnderTest.text(label), last)

        /** Clicks the (first or [last]) node showing [text], as a tap (or a screen reader) would, wherever it is scrolled. */
        private fun ComposeTestRule.click(text: String, last: Boolean = false) {
            val m = hasText(text) and hasClickAction()
            awaitNode(m)
            val nodes = onAllNodes(m)
            nodes[if (last) nodes.fetchSemanticsNodes().size - 1 else 0].performSemanticsAction(SemanticsActions.OnClick)
        }

        private fun ComposeTestRule.awaitGone(text: String) {
            repeat(150) {
                waitForIdle()
                if (onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()) return
                Thread.sleep(200)
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            }
            error("'$text' stayed on screen")
        }
    }
}
