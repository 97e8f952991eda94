package media.respawn.app

import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn
import stubs.api.State
import stubs.api.obj
import stubs.keystore.AndroidKeyStoreStandIn
import java.net.InetAddress
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/** S9-S12: the device-wide jobs (network, settings, session, analytics) from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class DeviceJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** S9: losing the network shows the offline banner; its return hides it and retries the failed feed. */
    @Test
    fun offlineBannerAndRecovery() {
        state { faults.failNext("GET", "feed", 503, "UNAVAILABLE") }
        AppUnderTest.launch()
        AppUnderTest.disconnect()
        compose.awaitText(AppUnderTest.text(R.string.offline_banner))
        AppUnderTest.connect()
        compose.awaitText("Обзор «Звёздной саги 2»")
        assertTrue(compose.onAllNodes(hasText(AppUnderTest.text(R.string.offline_banner))).fetchSemanticsNodes().isEmpty())
    }

    /** S10: the stored dark theme and large reading size are applied to an article's text. */
    @Test
    fun themeAndTextSizeApplied() {
        runBlocking {
            AppUnderTest.app().container.settingsStore.setThemeMode(ThemeMode.Dark)
            AppUnderTest.app().container.settingsStore.setProseSize(ProseSize.Large)
        }
        AppUnderTest.launch()
        openFirstArticle()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("продолжение с", substring = true))
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onAllNodes(hasText("продолжение с", substring = true)).onFirst()
            .fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        val style = layouts.single().layoutInput.style
        assertEquals(19.sp, style.fontSize)
        assertTrue("light text on the dark theme: ${style.color}", style.color.luminance() > 0.5f)
    }

    /** S11: a session the server no longer knows ends at the next call: the profile shows the reader signed out. */
    @Test
    fun lostSessionEndsIt() {
        AppUnderTest.signIn("vera@example.com")
        AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        state { sessions.values.filter { it.userId == "u3" }.forEach { it.revoked = true } }
        compose.tab(R.string.tab_profile).performClick()
        compose.awaitText(AppUnderTest.text(R.string.profile_session_revoked))
    }

    /** S12: opening an article from the feed is reported to the analytics SDK. */
    @Test
    @Config(shadows = [RecordedAppMetrica::class])
    fun articleOpeningReported() {
        RecordedAppMetrica.events.clear()
        AppUnderTest.launch()
        openFirstArticle()
        assertTrue(RecordedAppMetrica.events.toString(), RecordedAppMetrica.events.any { it.first == "article_opened" && it.second["source"] == "feed" })
    }

    /** R21: a video in an article's body starts its player on a tap (Robolectric decodes no video: the player and its controls show). */
    @Test
    fun articleVideoPlays() {
        state {
            media.getValue("m-img-1").video = obj("url" to "https://storage.apphost.example/media/m-img-1.mp4", "width" to 1280, "height" to 720, "durationMs" to 12_000, "hasAudio" to true)
        }
        try {
            AppUnderTest.launch()
            openFirstArticle()
            val play = SemanticsMatcher("click labelled play") { it.config.getOrNull(SemanticsActions.OnClick)?.label == AppUnderTest.text(R.string.video_play) }
            compose.onNode(hasScrollAction()).performScrollToNode(play)
            compose.onNode(play).performClick()
            awaitOnBothClocks(hasContentDescription(AppUnderTest.text(R.string.video_seek)))
        } finally {
            state { media.getValue("m-img-1").video = null }
        }
    }

    /**
     * As awaitNode, moving the compose test clock on too: effects' delays run on it (a video asks for
     * its player only after VISIBLE_MS on screen), and by itself it moves only while frames are pending,
     * so a tap that lands before that delay ran out left the player never asked for.
     */
    private fun awaitOnBothClocks(matcher: SemanticsMatcher, timeoutMillis: Long = 30_000) {
        repeat((timeoutMillis / 200).toInt()) {
            compose.mainClock.advanceTimeBy(200)
            if (compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()) return
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        error("${matcher.description} did not show in $timeoutMillis ms; on screen:\n" + compose.onRoot().printToString())
    }

    private fun openFirstArticle() {
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.onAllNodes(hasText("Обзор «Звёздной саги 2»", substring = true)).onFirst().performClick()
        compose.awaitText("минута чтения")
    }

    companion object {
        /** The storage host's APK folder (empty: no update is offered over these jobs). */
        private val APKS: Path = Files.createTempDirectory("apks")
        private var server: ApiStandIn? = null

        /** As AppUnderTest.serve, with an APK folder for the storage host. */
        @BeforeClass @JvmStatic fun serve() {
            AndroidKeyStoreStandIn.install()
            server = ApiStandIn(APKS).also {
                it.start(443, ApiStandIn.sslContext(Paths.get("target/standin.p12"), "standin"), InetAddress.getByName("app.example"))
            }
        }

        @AfterClass @JvmStatic fun stop() {
            server?.stop()
        }

        fun <T> state(block: State.() -> T): T = checkNotNull(server).read(block)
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
