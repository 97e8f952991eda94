/*
 * Sorts a notification by how long ago it was created into a display age: under a minute, whole
 * minutes, whole hours on the same date, yesterday with its clock time, or an older date.
 */
package media.respawn.app.ui.notifications

import androidx.compose.runtime.Stable
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant
import kotlinx.datetime.toLocalDateTime

@Stable
internal sealed interface NotificationAge {
    data object Now : NotificationAge

    @Stable
    data class Minutes(val minutes: Int) : NotificationAge

    @Stable
    data class Hours(val hours: Int) : NotificationAge

    @Stable
    data class Yesterday(val time: String) : NotificationAge

    data object Date : NotificationAge

    companion object {
        fun of(createdAt: Instant, now: Instant): NotificationAge {
            val elapsed = now - createdAt
            val local = createdAt.toLocalDateTime(SiteZone)
            val today = now.toLocalDateTime(SiteZone).date
            return when {
                // If createdAt is later than now, the elapsed time is negative, so the
                // notification also counts as Now.
                elapsed < 1.minutes -> Now
                elapsed < 1.hours -> Minutes(elapsed.inWholeMinutes.toInt())
                // Dates are compared in SiteZone, so 09:00 to 11:30 on the same date gives
                // Hours(2), but if midnight has passed the case falls through to Yesterday.
                local.date == today -> Hours(elapsed.inWholeHours.toInt())
                local.date.toEpochDays() == today.toEpochDays() - 1 ->
                    Yesterday("%02d:%02d".format(local.hour, local.minute))
                else -> Date
            }
        }
    }
}
