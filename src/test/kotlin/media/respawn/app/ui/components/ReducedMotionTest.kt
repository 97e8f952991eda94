/*
 * Composes a Text that reads rememberReducedMotion and checks it starts as full motion. It then
 * sets the global animator duration scale to 0 and checks that the same composition switches to
 * reduced.
 */
package media.respawn.app.ui.components

import android.app.Application
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReducedMotionTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun followsTheSystemAnimatorDurationScale() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { Text(if (rememberReducedMotion()) "reduced" else "full") }
        // Before the setting changes, the composable reports full motion.
        compose.onNodeWithText("full").assertExists()

        // "Remove animations" sets the scale to 0; a composed caller picks the change up.
        Settings.Global.putFloat(activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // waitForIdle lets the settings change reach the composition and recompose before the next
        // check.
        compose.waitForIdle()
        compose.onNodeWithText("reduced").assertExists()
    }
}
