package media.respawn.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A site link the app cannot map by itself (a post under /games/) is resolved through the
 * server's resolve call, and its screen replaces the waiting one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class SiteLinkTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun linkResolvedThroughTheServerOpensItsScreen() {
        AppUnderTest.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/games/d4e5f-anons-kingdoms")))
        compose.awaitText("«Королевства в огне» выйдут")
        // A line of the article's body, which no feed card shows, further down.
        compose.onNodeWithTag("article").performScrollToNode(hasText("Orbit Games назвала дату выхода", substring = true))
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
