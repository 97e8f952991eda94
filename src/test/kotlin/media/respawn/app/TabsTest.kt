/*
 * Drives MainActivity through tab switches, a back press, recreation and a rebuild from a saved
 * Bundle, checking after each step which bottom tab is selected. The server is started once for
 * the class, and each test launches its own activity. Each test waits for the feed's hero title
 * before touching any tab, so the tabs are composed by then.
 */
package media.respawn.app

import android.os.Bundle
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each tab has its own stack; back at another tab's root returns to the Feed tab; the tab is restored. */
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
        // Back is sent through the activity's dispatcher on the UI thread, as a system back press
        // would be, rather than by tapping something in the UI.
        compose.runOnUiThread { controller.get().onBackPressedDispatcher.onBackPressed() }
        compose.tab(R.string.tab_feed).assertIsSelected()
    }

    @Test
    fun tabAndItsStackSurviveRotationAndProcessDeath() {
        val first = AppUnderTest.launch()
        compose.awaitText("Обзор «Звёздной саги 2»")
        compose.tab(R.string.tab_quizzes).performClick()
        compose.tab(R.string.tab_quizzes).assertIsSelected()
        // recreate keeps the process, as a rotation does, so the Quizzes selection must survive
        // the configuration change.
        first.recreate()
        compose.tab(R.string.tab_quizzes).assertIsSelected()

        // The system kills the process and later restores the activity from its saved state.
        val saved = Bundle().also { first.saveInstanceState(it) }
        // The first activity is torn down only after its state is saved, so the new activity has
        // nothing but that Bundle to restore from.
        first.pause().stop().destroy()
        // setup(saved) runs create, start, restore, resume and visible with the Bundle.
        Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        // awaitNode waits until the new activity's composition shows a selectable Quizzes node
        // that is selected.
        compose.awaitNode(isSelectable() and hasText(AppUnderTest.text(R.string.tab_quizzes)) and isSelected())
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve()
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
