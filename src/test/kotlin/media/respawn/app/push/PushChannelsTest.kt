/*
 * Checks that `createPushChannels` registers exactly one notification channel for each delivered
 * notification type, using the type's raw id as the channel id. It also checks that
 * `pushChannelIdOf` throws IllegalArgumentException for a type that push does not deliver.
 */
package media.respawn.app.push

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import androidx.test.core.app.ApplicationProvider
import media.respawn.shared.api.NotificationTypeId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushChannelsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun oneChannelPerDeliveredType() {
        createPushChannels(context)

        val ids = NotificationManagerCompat.from(context).notificationChannelsCompat.map { it.id }.toSet()
        // Comparing sets fails on a missing channel and on an extra one alike.
        assertEquals(NotificationTypeId.delivered.map { it.raw }.toSet(), ids)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aTypeWithoutPushHasNoChannel() {
        // PublicationConsentRequired must not be among the delivered types, or no exception is
        // thrown.
        pushChannelIdOf(NotificationTypeId.PublicationConsentRequired)
    }
}
