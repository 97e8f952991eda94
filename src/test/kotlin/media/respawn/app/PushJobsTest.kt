package media.respawn.app

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import com.google.firebase.FirebaseApp
import host.AppMetricaKeyCheck
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNotificationManager
import standin.rustore.PushStandIn
import stubs.api.obj

/** Push from the app's start, with the RuStore stand-in delivering what the site would send. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class PushJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val tray: ShadowNotificationManager
        get() = shadowOf(AppUnderTest.app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Signed in with notifications allowed, the token is registered; notifications turned off withdraw it. */
    @Test
    fun pushFollowsConsentAndPermission() {
        val controller = startSignedIn()
        tray.setNotificationsEnabled(false)
        controller.pause().resume()
        compose.awaitValue(what = "the push device withdrawn") { borisDevice() == null }
    }

    /** A push the site sends for a new notification shows in the tray. */
    @Test
    fun pushIsShown() {
        startSignedIn()
        deliverComment("Согласна")
        compose.awaitValue(what = "the push in the tray") { shown("Согласна") != null }
    }

    /** A tap on the push opens its article and marks the notification read. */
    @Test
    fun pushTapOpensTargetAndMarksRead() {
        val controller = startSignedIn()
        val id = deliverComment("Хороший текст")
        compose.awaitValue(what = "the push in the tray") { shown("Хороший текст") != null }
        val tap = shadowOf(shown("Хороший текст")!!.contentIntent).savedIntent
        controller.newIntent(tap)
        compose.awaitText("Free Racer вышла и уже бесплатна")
        compose.awaitState { notices.first { it.id == id }.readAt }
    }

    /** A notification read elsewhere leaves the tray once the app hears of it; sign-out clears the tray. */
    @Test
    fun trayKeptInStepAndClearedOnSignOut() {
        startSignedIn()
        val id = deliverComment("Прочитано на сайте")
        deliverComment("Ещё не прочитано")
        compose.awaitValue(what = "both pushes in the tray") { shown("Прочитано на сайте") != null && shown("Ещё не прочитано") != null }
        AppUnderTest.state { notices.first { it.id == id }.readAt = now() }
        compose.tab(R.string.tab_notifications).performClick()
        compose.awaitValue(what = "the push read elsewhere removed") { shown("Прочитано на сайте") == null }
        assertNotNull(shown("Ещё не прочитано"))
        compose.tab(R.string.tab_profile).performClick()
        compose.tap(R.string.profile_sign_out)
        compose.awaitText(AppUnderTest.text(R.string.sign_out_confirm_title))
        compose.tap(hasText(AppUnderTest.text(R.string.sign_out_confirm_action)) and hasAnyAncestor(isDialog()))
        compose.awaitValue(what = "the tray cleared") { tray.allNotifications.isEmpty() }
    }

    /** Signs boris in with notifications allowed, starts the app and waits for his push device. */
    private fun startSignedIn() = run {
        shadowOf(AppUnderTest.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        tray.setNotificationsEnabled(true)
        AppUnderTest.signIn("boris@example.com")
        AppUnderTest.launch().also {
            compose.awaitValue<Boolean>(what = "the push device registered") { borisDevice() != null }
        }
    }

    /**
     * Each test's app stands for a fresh process, but the JVM keeps the process-wide state of its push SDK
     * (PushSdkProcess: set up once per process, with this app's providers and listeners) and the default
     * FirebaseApp. Robolectric creates the next test's Application (whose start may already run the SDK)
     * before the test begins, so they are cleared here, as this test's process ends.
     */
    @After
    fun endPushProcess() {
        val process = Class.forName("media.respawn.app.push.PushSdkProcess")
        val instance = process.getField("INSTANCE").get(null)
        process.getMethod("setProviders", Map::class.java).invoke(instance, null)
        process.getMethod("setReady", Boolean::class.javaPrimitiveType).invoke(instance, false)
        FirebaseApp.clearInstancesForTest()
    }

    private fun borisDevice() = AppUnderTest.state { sessions.values.lastOrNull { it.userId == "u2" && !it.revoked }?.pushDevice }

    /** Vera comments on boris's post: the stand-in records the push it would send, which the stand-in SDK delivers. */
    private fun deliverComment(snippet: String): String {
        val (id, data) = AppUnderTest.state {
            notify("u2", "u3", "comment", POST, "Новый комментарий", snippet)
            // The push to this start's session (earlier tests' sessions of boris get theirs too).
            val tag = sessions.values.last { it.userId == "u2" && !it.revoked }.pushTag
            notices.last().id to pushes.last { it.second["pushTag"] == tag }.second
        }
        compose.runOnUiThread { PushStandIn.deliverMessage(AppUnderTest.app(), data) }
        return id
    }

    private fun shown(text: String) = tray.allNotifications.firstOrNull {
        it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)?.toString() == text
    }

    companion object {
        private val POST = obj("kind" to "post", "ref" to "j1k2l", "path" to "/news/j1k2l-free-racer-vyshla", "url" to "https://app.example/news/j1k2l-free-racer-vyshla")

        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
