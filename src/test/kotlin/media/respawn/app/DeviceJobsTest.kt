package media.respawn.app

import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import host.AppMetricaKeyCheck
import kotlinx.coroutines.runBlocking
import media.respawn.app.ui.theme.ProseSize
import media.respawn.app.ui.theme.ThemeMode
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.CopyOnWriteArrayList
import java.nio.file.Files
import java.nio.file.Path

/** The device-wide jobs (network, settings, session, analytics) from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class DeviceJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Losing the network shows the offline banner; its return hides it and retries the failed feed. */
    @Test
    fun offlineBannerAndRecovery() {
        AppUnderTest.state { faults.failNext("GET", "feed", 503, "UNAVAILABLE") }
        AppUnderTest.launch()
        AppUnderTest.disconnect()
        compose.awaitText(AppUnderTest.text(R.string.offline_banner))
        // The network's return retries a feed that has failed by then (not one still loading).
        compose.awaitValue { AppUnderTest.app().container.feed.state.value.failure }
        AppUnderTest.connect()
        compose.awaitText("Обзор «Звёздной саги 2»")
        assertTrue(compose.onAllNodes(hasText(AppUnderTest.text(R.string.offline_banner))).fetchSemanticsNodes().isEmpty())
    }

    /** The stored dark theme and large reading size are applied to an article's text. */
    @Test
    fun themeAndTextSizeApplied() {
        runBlocking {
            AppUnderTest.app().container.settingsStore.setThemeMode(ThemeMode.Dark)
            AppUnderTest.app().container.settingsStore.setProseSize(ProseSize.Large)
        }
        AppUnderTest.launch()
        openFirstArticle()
        compose.scrollTo("продолжение с")
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onAllNodes(hasText("продолжение с", substring = true)).onFirst()
            .fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        val style = layouts.single().layoutInput.style
        assertEquals(19.sp, style.fontSize)
        assertTrue("light text on the dark theme: ${style.color}", style.color.luminance() > 0.5f)
    }

    /** A session the server no longer knows ends at the next call: the profile shows the reader signed out. */
    @Test
    fun lostSessionEndsIt() {
        AppUnderTest.signIn("vera@example.com")
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        AppUnderTest.state { sessions.values.filter { it.userId == "u3" }.forEach { it.revoked = true } }
        compose.tab(R.string.tab_profile).performClick()
        compose.awaitText(AppUnderTest.text(R.string.profile_session_revoked))
    }

    /** Opening an article from the feed is reported to the analytics SDK. */
    @Test
    @Config(shadows = [RecordedAppMetrica::class])
    fun articleOpeningReported() {
        RecordedAppMetrica.events.clear()
        AppUnderTest.launch()
        openFirstArticle()
        assertTrue(RecordedAppMetrica.events.toString(), RecordedAppMetrica.events.any { it.first == "article_opened" && it.second["source"] == "feed" })
    }

    /** The seed's video in an article's body starts its player on a tap (Robolectric decodes no video: the player and its controls show). */
    @Test
    fun articleVideoPlays() {
        AppUnderTest.launch()
        openFirstArticle()
        val play = SemanticsMatcher("click labelled play") { it.config.getOrNull(SemanticsActions.OnClick)?.label == AppUnderTest.text(R.string.video_play) }
        compose.scrollTo(play)
        compose.tap(play)
        compose.awaitNode(hasContentDescription(AppUnderTest.text(R.string.video_seek)))
    }

    private fun openFirstArticle() {
        compose.tap(hasText("Обзор «Звёздной саги 2»", substring = true))
        compose.awaitText("минута чтения")
    }

    companion object {
        /** The storage host's APK folder (empty: no update is offered over these jobs). */
        private val APKS: Path = Files.createTempDirectory("apks")
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve { apkDir = APKS }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}

/** Records the events the app reports to the AppMetrica SDK (its reportEvent with attributes). */
@Implements(className = RecordedAppMetrica.APPMETRICA, isInAndroidSdk = false)
class RecordedAppMetrica {
    companion object {
        const val APPMETRICA = "io.appmetrica.analytics.AppMetrica"
        val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()

        @JvmStatic
        @Implementation
        fun reportEvent(name: String, attributes: Map<String, Any?>?) {
            events += name to attributes.orEmpty()
        }
    }
}
