/*
 * Deduplicates incoming message ids. insertIfNotContains stores an id and reports whether it was
 * new, and removeOldNotificationIds hands pruning to the same data source.
 */
package ru.rustore.sdk.universalpush.data.repository

import kotlinx.coroutines.sync.Mutex
import ru.rustore.sdk.universalpush.data.datasource.NotificationIdDataSource
import ru.rustore.sdk.universalpush.domain.mapper.UniversalRemoteMessageIdMapper

internal class UniversalPushRepository(
    private val notificationIdDataSource: NotificationIdDataSource,
    private val universalRemoteMessageIdMapper: UniversalRemoteMessageIdMapper
) {

    private val mutex = Mutex()

    // Check-then-insert runs under the mutex so the same id is only accepted once
    suspend fun insertIfNotContains(universalMessageId: String): Boolean {
        mutex.lock()

        // The unlock in finally releases the mutex even when hasId or insert throws; without it
        // every later caller would suspend forever on lock.
        return try {
            val hasId = notificationIdDataSource.hasId(universalMessageId)
            if (hasId)
                false
            else {
                // The lookup above uses the raw string, but storage goes through the mapper's DTO.
                notificationIdDataSource.insert(universalRemoteMessageIdMapper.toNotificationIdDto(universalMessageId))
                true
            }
        } finally {
            mutex.unlock()
        }
    }

    suspend fun removeOldNotificationIds() = notificationIdDataSource.removeOldNotificationIds()

}
