package media.respawn.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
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
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import stubs.api.User
import stubs.api.hashPassword
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The account jobs, each from the app's start through the Profile tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class AccountJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Sign up from the guest's Profile tab; the check-email screen shows and the stand-in mails a link. */
    @Test
    fun signUpThenCheckEmail() {
        AppUnderTest.launch()
        openProfile()
        compose.tap(R.string.action_sign_up)
        compose.type(R.string.field_name, "Дима")
        compose.type(R.string.field_email, "dima@example.com")
        compose.type(R.string.field_password, "password123")
        compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        compose.tap(R.string.sign_up_submit)
        compose.awaitText(AppUnderTest.text(R.string.check_email_title))
        compose.awaitText("dima@example.com")
        val link = AppUnderTest.state { lastMailTo("dima@example.com")?.link }
        assertTrue(link, link!!.contains("/verify-email#token="))
    }

    /** The verify-email link from the mail, opened as an app link, verifies the address and signs in. */
    @Test
    fun verifyEmailLinkSignsIn() {
        val token = AppUnderTest.state { issueToken("verify", "u-egor", Duration.ofDays(1)) }
        AppUnderTest.launch(link("https://app.example/verify-email#token=$token"))
        openProfile()
        compose.awaitText("@egor")
        assertTrue(AppUnderTest.state { users.getValue("u-egor").emailVerified })
    }

    /** Sign in with email and password on the Profile tab. */
    @Test
    fun signInWithPassword() {
        AppUnderTest.launch()
        openProfile()
        signInThroughForm("boris@example.com", "password123")
        compose.awaitText("@boris")
        assertTrue(AppUnderTest.state { sessions.values.any { it.userId == "u2" && !it.revoked } })
    }

    /**
     * OAuth sign-in: the app opens the provider's page (the stand-in's), the person allows it,
     * and the provider's redirect comes back to the app as an app link.
     */
    @Test
    fun oauthSignIn() {
        val controller = AppUnderTest.launch()
        openProfile()
        compose.tap("Войти с Яндекс ID")
        val page = awaitStartedView()
        val callback = allow(page, "vera@yandex.ru")
        assertTrue(callback, callback.startsWith("https://app.example/app/auth/callback#code="))
        compose.runOnUiThread { controller.newIntent(link(callback)) }
        compose.awaitText("@vera")
    }

    /** Forgot password: the reset link from the mail sets a new one, which then signs in. */
    @Test
    fun forgotAndResetPassword() {
        val controller = AppUnderTest.launch()
        openProfile()
        compose.tap(R.string.action_sign_in)
        compose.type(R.string.field_email, "gleb@example.com")
        compose.tap(R.string.sign_in_forgot)
        compose.tap(R.string.forgot_submit)
        compose.awaitText(AppUnderTest.text(R.string.reset_sent_title))
        compose.awaitText(AppUnderTest.app().getString(R.string.reset_sent_body, "gleb@example.com"))
        val link = AppUnderTest.state { lastMailTo("gleb@example.com")!!.link!! }
        compose.runOnUiThread { controller.newIntent(link(link)) }
        compose.type(R.string.field_password, "newpassword9")
        compose.tap(R.string.new_password_submit)
        compose.awaitText(AppUnderTest.text(R.string.sign_in_forgot))
        compose.type(R.string.field_email, "gleb@example.com")
        compose.type(R.string.field_password, "newpassword9")
        compose.tap(R.string.action_sign_in, last = true)
        compose.awaitText("@gleb")
    }

    /** The devices list shows this device and another; ending the other revokes it on the site. */
    @Test
    fun endAnotherDeviceSession() {
        val other = AppUnderTest.state { newSession(users.getValue("u1"), "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0 Safari/537.36").id }
        AppUnderTest.signIn("anna@example.com")
        AppUnderTest.launch()
        openProfile()
        compose.tap(R.string.profile_devices)
        compose.awaitText(AppUnderTest.text(R.string.sessions_this_device))
        compose.awaitText("Chrome на Windows")
        val today = DateTimeFormatter.ofPattern("d MMMM yyyy", AppLocale).format(LocalDate.now())
        compose.awaitText(AppUnderTest.app().getString(R.string.sessions_dates, today, today))
        compose.tap(R.string.sessions_revoke)
        compose.awaitGone(hasText("Chrome на Windows", substring = true))
        assertTrue(AppUnderTest.state { sessions.getValue(other).revoked })
    }

    /** Sign out warns of the unsent draft, then ends the session and shows the guest's profile. */
    @Test
    fun signOutWarnsOfUnsentDrafts() {
        AppUnderTest.signIn("boris@example.com")
        val mine = AppUnderTest.state { sessions.values.last { it.userId == "u2" }.id }
        // The site takes no drafts for now, so the new one stays unsent.
        AppUnderTest.state { faults.failNext("POST", "editor/", 503, "UNAVAILABLE", times = 100) }
        leaveDraft("Мой обзор")
        AppUnderTest.launch()
        openProfile()
        compose.awaitText("@boris")
        compose.tap(R.string.profile_sign_out)
        compose.awaitText("«Мой обзор»")
        compose.tap(R.string.editor_sign_out_confirm, last = true)
        compose.awaitText(AppUnderTest.text(R.string.profile_guest_title))
        assertTrue(AppUnderTest.state { sessions.getValue(mine).revoked })
    }

    /** Delete the account with its password; the result screen shows and the site forgets the account. */
    @Test
    fun deleteAccount() {
        AppUnderTest.signIn("dora@example.com")
        AppUnderTest.launch()
        openProfile()
        compose.tap(R.string.profile_delete_account)
        compose.type(R.string.field_password, "password123")
        compose.tap(R.string.account_deletion_action, last = true)
        compose.tap(R.string.account_deletion_confirm_action)
        compose.awaitText(AppUnderTest.text(R.string.account_deleted_title))
        assertTrue(AppUnderTest.state { users.getValue("u-dora").deleted })
    }

    /**
     * Drafts left by an account whose session the site ended are locked: the guest is told to
     * sign in to their account; another account signed in may remove them.
     */
    @Test
    fun lockedDraftsOfAnotherAccount() {
        AppUnderTest.signIn("vera@example.com")
        leaveDraft("Черновик Веры")
        AppUnderTest.state { sessions.values.filter { it.userId == "u3" }.forEach { it.revoked = true } }
        AppUnderTest.launch()
        openProfile()
        compose.tap(R.string.locked_drafts_row)
        compose.tap(R.string.action_sign_in, last = true)
        signInThroughForm("anna@example.com", "password123", opened = true)
        compose.awaitText("@anna")
        compose.tap(R.string.locked_drafts_row)
        compose.tap(R.string.locked_drafts_confirm_action)
        compose.awaitGone(hasText(AppUnderTest.text(R.string.locked_drafts_row), substring = true))
        assertEquals(0, runBlocking { drafts().unsentTitles().size })
    }

    /** Robolectric runs no manifest providers: WorkManager's start-up initializer is stood in for here. */
    @Before fun startWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(AppUnderTest.app())

    /** The session token's cache is process-wide: each test leaves signed out, as the next app start expects. */
    @After fun signOut() {
        AppUnderTest.state { faults.clear() }
        AppUnderTest.signOut()
    }

    private fun openProfile() {
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_profile).performClick()
    }

    private fun signInThroughForm(email: String, password: String, opened: Boolean = false) {
        if (!opened) compose.tap(R.string.action_sign_in)
        compose.awaitText(AppUnderTest.text(R.string.sign_in_forgot))
        compose.type(R.string.field_email, email)
        compose.type(R.string.field_password, password)
        compose.tap(R.string.action_sign_in, last = true)
    }

    /** The page the app handed to a browser (the Custom Tab), waiting for it. */
    private fun awaitStartedView(): String =
        compose.awaitValue(what = "a page opened") { shadowOf(AppUnderTest.app()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve {
            // An account whose address is not verified yet and one to delete.
            users["u-egor"] = User("u-egor", "egor@example.com", "egor", "Егор").apply { passwordHash = hashPassword("password123") }
            users["u-dora"] = User("u-dora", "dora@example.com", "dora", "Дора").apply { passwordHash = hashPassword("password123"); emailVerified = true }
        }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()

        /** A new post draft with [title], left in the drafts store as the post editor leaves one. */
        private fun leaveDraft(title: String) {
            runBlocking { drafts().create(DraftKind.Post, PostDraftFormat.encode(PostContent.empty()), title) }
        }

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
    }
}
