/*
 * Seeds two comment notifications for u2 before the app starts, signs in as boris, whom the other
 * tests record as u2, and waits for the Notifications tab's content description to report two
 * unread. The seeding runs inside serve's block, so both notifications exist before the signed-in
 * start fetches the count.
 */
package media.respawn.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import host.AppMetricaKeyCheck
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.api.obj

/** A signed-in start shows the unread count on the Notifications tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class UnreadBadgeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun signedInStartShowsUnreadCount() {
        // signIn comes before launch, so the start is signed in and the badge has an account to
        // count for.
        AppUnderTest.signIn("boris@example.com")
        AppUnderTest.launch()
        compose.awaitNode(hasContentDescription("Уведомления: 2 непрочитанных"))
    }

    companion object {
        @BeforeClass @JvmStatic fun serve() = AppUnderTest.serve {
            // Both notifications point at the same post, so the expected count of two comes from
            // the two notify calls, not from two different targets.
            val post = obj("kind" to "post", "ref" to "j1k2l", "path" to "/news/j1k2l-free-racer-vyshla", "url" to "https://app.example/news/j1k2l-free-racer-vyshla")
            notify("u2", "u1", "comment", post, "Новый комментарий", "Отличная новость")
            notify("u2", "u3", "comment", post, "Новый комментарий", "Согласна")
        }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
