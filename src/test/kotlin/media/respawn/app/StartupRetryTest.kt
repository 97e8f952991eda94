/*
 * Starts the app against a server whose app-config answer is armed to fail with 503, then drives
 * it from the startup error screen to the feed by tapping retry. The test passes only if the retry
 * makes a new app-config request that gets a normal answer.
 */
package media.respawn.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Started on a server error, the app shows the error with retry, and retrying reaches the feed. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class StartupRetryTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun serverErrorShowsRetryThenRecovers() {
        AppUnderTest.launch()
        compose.awaitText(AppUnderTest.text(R.string.startup_server_body))
        // Tapping retry makes the app ask for app-config again; the failNext fault was armed for
        // one request, so the feed's hero title can appear next.
        compose.onNodeWithText(AppUnderTest.text(R.string.action_retry)).performClick()
        compose.awaitText("Обзор «Звёздной саги 2»")
    }

    companion object {
        /**
         * The fault is armed inside serve's block, before any launch, so the app's first
         * app-config request meets it.
         */
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve { faults.failNext(null, "app-config", 503, "UNAVAILABLE") }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
