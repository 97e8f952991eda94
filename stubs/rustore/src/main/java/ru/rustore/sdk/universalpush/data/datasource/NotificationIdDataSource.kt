// Local stand-in for the RuStore universal push SDK's
// ru.rustore.sdk.universalpush.data.datasource.NotificationIdDataSource, written from its caller: the
// first commit's universalpush/data/repository/UniversalPushRepository.kt (hasId, insert,
// removeOldNotificationIds). Not the SDK.
package ru.rustore.sdk.universalpush.data.datasource

import android.content.Context
import ru.rustore.sdk.universalpush.data.model.NotificationIdDto

/**
 * The universal message ids received on this install, in the SDK's own SharedPreferences file, so a
 * push that arrives through both providers (or twice through one) is handed to the app once.
 */
internal class NotificationIdDataSource(
    context: Context,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun hasId(id: String): Boolean = prefs.contains(id)

    fun insert(dto: NotificationIdDto) {
        prefs.edit().putLong(dto.id, dto.receivedAt).commit()
    }

    /** Forgets ids older than [MAX_AGE_MILLIS], and all but the newest [MAX_IDS]. */
    fun removeOldNotificationIds() {
        val received = prefs.all.mapNotNull { (id, at) -> (at as? Long)?.let { id to it } }
        val cutoff = now() - MAX_AGE_MILLIS
        val old = received.filter { it.second < cutoff }.map { it.first } +
            received.sortedByDescending { it.second }.drop(MAX_IDS).map { it.first }
        if (old.isEmpty()) return
        prefs.edit().apply { old.forEach { remove(it) } }.commit()
    }

    private companion object {
        const val FILE = "ru.rustore.sdk.universalpush.notification_ids"
        const val MAX_AGE_MILLIS = 3L * 24 * 60 * 60 * 1000
        const val MAX_IDS = 500
    }
}
