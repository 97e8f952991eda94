package media.respawn.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import host.AppMetricaKeyCheck
import media.respawn.app.startup.StartupState
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app starts and shows the Feed tab with the server's posts; the config it fetched is kept. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class FeedStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startShowsTheFeedTab() {
        val activity = AppUnderTest.launch().get()
        compose.awaitText("Обзор «Звёздной саги 2»")
        // Counts take the Russian plural forms whatever the phone's language.
        compose.awaitText("5400 просмотров")
        compose.tab(R.string.tab_feed).assertIsSelected()
        val state = (activity.application as RespawnApplication).container.startup.state.value
        assertEquals(false, (state as StartupState.Ready).fromCache)
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
