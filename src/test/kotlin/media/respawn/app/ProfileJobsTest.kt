package media.respawn.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import host.AppMetricaKeyCheck
import kotlinx.coroutines.runBlocking
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.AuthState
import org.junit.AfterClass
import org.junit.After
import org.junit.Before
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** The profile jobs (U1-U5), each from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class ProfileJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** U1: the signed-in Profile tab shows the own name, username and address. */
    @Test
    fun ownProfile() {
        signIn("boris@example.com")
        AppUnderTest.launch()
        openProfile()
        compose.awaitText("@boris")
        compose.awaitText("Борис")
        compose.awaitText("boris@example.com")
    }

    /** U2: another user's profile, opened from an article's author: header, posts, then the tests tab. */
    @Test
    fun anotherUsersProfile() {
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.click("Обзор «Звёздной саги 2»", substring = true)
        compose.click("Анна Редакторова")
        compose.awaitText("Главный редактор. Люблю RPG и стратегии.")
        val list = compose.onAllNodes(hasScrollAction()).onFirst()
        list.performScrollToNode(hasText("Почему стратегии снова в моде", substring = true))
        list.performScrollToNode(hasText(AppUnderTest.text(R.string.user_profile_tab_tests)))
        compose.click(AppUnderTest.text(R.string.user_profile_tab_tests))
        compose.awaitText("Знаете ли вы «Звёздную сагу»?")
    }

    /** U3: edit the profile: a taken username is refused, a free one is offered and saved. */
    @Test
    fun editProfileWithUsernameCheck() {
        signIn("gleb@example.com")
        AppUnderTest.launch()
        openProfile()
        compose.click(AppUnderTest.text(R.string.profile_edit))
        val username = hasSetTextAction() and hasText(AppUnderTest.text(R.string.profile_field_username), substring = true)
        compose.awaitNode(username and hasText("gleb", substring = true))
        compose.onNode(username).performTextClearance()
        compose.onNode(username).performTextInput("anna")
        compose.awaitText("Имя «anna» уже занято")
        compose.onNode(username).performTextClearance()
        compose.onNode(username).performTextInput("gleb_plays")
        compose.awaitText("Адрес свободен")
        compose.click(AppUnderTest.text(R.string.profile_edit_save))
        compose.awaitText("@gleb_plays")
        assertEquals("gleb_plays", AppUnderTest.state { users.getValue("u4").username })
    }


    /** U5: the author pins their post on their own profile, reached from the post's author line. */
    @Test
    fun pinPostToProfile() {
        signIn("boris@example.com")
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Free Racer вышла", substring = true))
        compose.click("Free Racer вышла", substring = true)
        compose.click("Борис")
        compose.click(AppUnderTest.text(R.string.profile_pin_post_menu).format("Free Racer вышла и уже бесплатна"), description = true)
        compose.click(AppUnderTest.text(R.string.profile_pin_pin))
        compose.awaitText(AppUnderTest.text(R.string.profile_pin_pinned))
        assertNotNull(AppUnderTest.state { posts.getValue("j1k2l").profilePinnedAt })
    }

    /** Robolectric runs no manifest providers: WorkManager's start-up initializer is stood in for here. */
    @Before fun startWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(AppUnderTest.app())

    /** The session token's cache is process-wide: each test leaves signed out, as the next app start expects. */
    @After fun signOut() {
        val auth = AppUnderTest.app().container.auth
        if (auth.state.value is AuthState.SignedIn) offMain { runCatching { auth.signOut() } }
    }

    private fun openProfile() {
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_profile).performClick()
    }

    /** Waits (moving the main looper on) until [read] gives a value. */
    private fun <T> awaitNonNull(read: () -> T?): T {
        repeat(150) {
            compose.waitForIdle()
            read()?.let { return it }
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        error("nothing came in 30 s; on screen:\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()

        /** As [AppUnderTest.signIn], on another thread while the main looper moves on (sign-in clears state on the main thread). */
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

        /** Clicks the (first or [last]) clickable node with [text] (or that content [description]), as a tap or a screen reader would. */
        private fun ComposeTestRule.click(text: String, last: Boolean = false, substring: Boolean = false, description: Boolean = false) {
            val m: SemanticsMatcher = (if (description) hasContentDescription(text, substring) else hasText(text, substring)) and hasClickAction()
            awaitNode(m)
            val nodes = onAllNodes(m)
            nodes[if (last) nodes.fetchSemanticsNodes().size - 1 else 0].performSemanticsAction(SemanticsActions.OnClick)
        }
    }
}
