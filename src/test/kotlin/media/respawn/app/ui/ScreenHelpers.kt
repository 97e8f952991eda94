package media.respawn.app.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import media.respawn.app.ui.theme.RespawnTheme
import org.robolectric.Robolectric

/** Shows [content] in the app's theme, in an activity started as the system would. */
internal fun showScreen(content: @Composable () -> Unit) {
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        .setContent { RespawnTheme { content() } }
}

/** Waits for [text], brings it into view where it scrolls, and taps it. */
internal fun ComposeTestRule.tap(text: String) {
    waitForText(text)
    val node = onNodeWithText(text)
    runCatching { node.performScrollTo() }
    node.performClick()
}

/** Waits until [text] is on screen (after the stand-in has answered). */
internal fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    waitUntil(20_000) { onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}
