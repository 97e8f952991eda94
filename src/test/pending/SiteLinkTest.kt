// Not compiled: fails (the article opened from an outside link shows the no-connection state); see the notes on issue 23.
package media.respawn.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * S8: a site link the app cannot map by itself (a post under /games/) is resolved through the
 * server's resolve call, and its screen replaces the waiting one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class SiteLinkTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun linkResolvedThroughTheServerOpensItsScreen() {
        AppUnderTest.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/games/d4e5f-anons-kingdoms")))
        // A line of the article's body, which no feed card shows.
        compose.awaitText("Orbit Games назвала дату выхода")
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
