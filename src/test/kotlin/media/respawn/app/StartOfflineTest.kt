package media.respawn.app

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import host.AppMetricaKeyCheck
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Started with no network (no server to reach), the app says so; the network coming back retries by itself. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class StartOfflineTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun offlineStartRetriesOnReconnect() {
        AppUnderTest.launch(connected = false)
        compose.awaitText(AppUnderTest.text(R.string.startup_offline_title))
        AppUnderTest.serve()
        AppUnderTest.connect()
        compose.awaitText("Обзор «Звёздной саги 2»", timeoutMillis = 60_000)
    }

    @After fun stop() = AppUnderTest.stop()
}
