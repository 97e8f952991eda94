/*
 * Serves an app config whose minSupportedVersion is 9.0.0 and checks that the started app shows
 * the site-update body text. It also checks that no node carries the feed's hero title.
 */
package media.respawn.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A minimum version above the installed one shows the blocking update screen, not the feed. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class VersionGateTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun minimumVersionAboveInstalledBlocks() {
        AppUnderTest.launch()
        compose.awaitText(AppUnderTest.text(R.string.update_body_site))
        // Expecting zero nodes that contain the hero title, by substring, shows that the feed's
        // content is absent from the tree, not just scrolled away.
        compose.onAllNodes(androidx.compose.ui.test.hasText("Обзор «Звёздной саги 2»", substring = true)).assertCountEquals(0)
    }

    companion object {
        /**
         * Set inside serve's block, so the raised minimum is in place before the launch fetches
         * the config.
         */
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve { minSupportedVersion = "9.0.0" }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
