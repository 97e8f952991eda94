package media.respawn.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** S5: each tab has its own stack; back at another tab's root returns to the Feed tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class TabsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun backFromAnotherTabReturnsToFeed() {
        val controller = AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_quizzes).performClick()
        compose.tab(R.string.tab_quizzes).assertIsSelected()
        compose.runOnUiThread { controller.get().onBackPressedDispatcher.onBackPressed() }
        compose.tab(R.string.tab_feed).assertIsSelected()
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
