/*
 * Round-trips a PushTap through `pushTapIntent` and `PushTap.from`. Two taps that differ only in
 * their notification id must produce intents that are not `filterEquals`, so the id is part of the
 * intent's identity and not only an extra. An intent not built by `pushTapIntent` reads back as
 * null.
 */
package media.respawn.app.push

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import media.respawn.shared.api.models.NotificationTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTapTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val target = NotificationTarget("post", "p-1", "/news/p-1", "https://app.example/news/p-1")

    @Test
    fun tapIntentReadsBackAndNamesItsNotification() {
        val first = pushTapIntent(context, PushTap("n-1", target))
        // The same target as the first intent. Only the notification id differs.
        val second = pushTapIntent(context, PushTap("n-2", target))

        assertEquals(PushTap("n-1", target), PushTap.from(first))
        // Pending intents that differ only in extras would overwrite each other.
        assertFalse(first.filterEquals(second))
    }

    @Test
    fun otherIntentsAreNoTap() {
        // A plain MAIN intent carries no tap data.
        assertNull(PushTap.from(android.content.Intent(android.content.Intent.ACTION_MAIN)))
    }
}
