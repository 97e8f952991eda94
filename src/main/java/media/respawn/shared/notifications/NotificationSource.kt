/*
 * Declares the suspending notification calls for paging, unread count, marking read, single
 * lookup, settings, and Telegram linking, each wrapped in an ApiResult that callers must inspect.
 */
package media.respawn.shared.notifications

import kotlin.time.Instant

import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationPage
import media.respawn.shared.api.models.NotificationReadResult
import media.respawn.shared.api.models.NotificationSettings
import media.respawn.shared.api.models.NotificationSettingsUpdate
import media.respawn.shared.api.models.NotificationUnreadCount
import media.respawn.shared.api.models.TelegramLink
import media.respawn.shared.net.ApiResult

/** The notification calls, each returning an [ApiResult]. */
interface NotificationSource {
    /**
     * The cursor is nullable, so a call can be made with no cursor at all.
     */
    suspend fun page(cursor: String?): ApiResult<NotificationPage>

    suspend fun unreadCount(): ApiResult<NotificationUnreadCount>

    suspend fun markRead(ids: List<String>): ApiResult<NotificationReadResult>

    /**
     * Selects by a time cutoff instead of by ids, unlike markRead.
     */
    suspend fun markReadBefore(before: Instant): ApiResult<NotificationReadResult>

    suspend fun notification(id: String): ApiResult<Notification>

    suspend fun settings(): ApiResult<NotificationSettings>

    /**
     * Replies with the same NotificationSettings type as settings().
     */
    suspend fun updateSettings(update: NotificationSettingsUpdate): ApiResult<NotificationSettings>

    suspend fun linkTelegram(): ApiResult<TelegramLink>

    /**
     * Success carries no data.
     */
    suspend fun unlinkTelegram(): ApiResult<Unit>
}
