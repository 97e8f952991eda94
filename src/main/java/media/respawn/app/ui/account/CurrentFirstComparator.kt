/*
 * Orders device sessions so the current one comes first.
 */
package media.respawn.app.ui.account

import kotlin.comparisons.compareValues

import media.respawn.shared.api.models.DeviceSession

/** Current device first. */
internal class CurrentFirstComparator<T : DeviceSession> : Comparator<T> {
    /**
     * Swapped arguments sort the higher current value first.
     */
    override fun compare(a: T, b: T): Int = compareValues(b.current, a.current)
}
