/*
 * Implements NotificationSource by forwarding each call, with its arguments and result unchanged,
 * to the NotificationsApi that the api factory returns at that moment. The factory runs once per
 * call and its result is never cached, so no client is needed when this object is built, and a
 * later call reaches whatever client the factory yields then. An exception thrown by the factory
 * itself reaches the caller directly instead of becoming an ApiResult.
 */
package media.respawn.app.di

import kotlin.time.Instant
import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationPage
import media.respawn.shared.api.models.NotificationReadResult
import media.respawn.shared.api.models.NotificationSettings
import media.respawn.shared.api.models.NotificationSettingsUpdate
import media.respawn.shared.api.models.NotificationUnreadCount
import media.respawn.shared.api.models.TelegramLink
import media.respawn.shared.net.ApiResult
import media.respawn.shared.notifications.NotificationSource
import media.respawn.shared.notifications.NotificationsApi

/** Resolves the notifications client at call time, on every call. */
internal class DeferredNotificationSource(private val api: () -> NotificationsApi) : NotificationSource {
    /**
     * The cursor, null included, is passed through as is, so the paging rules belong to the
     * client.
     */
    override suspend fun page(cursor: String?): ApiResult<NotificationPage> = api().page(cursor)
    override suspend fun notification(id: String): ApiResult<Notification> = api().notification(id)
    override suspend fun unreadCount(): ApiResult<NotificationUnreadCount> = api().unreadCount()
    override suspend fun markReadBefore(before: Instant): ApiResult<NotificationReadResult> = api().markReadBefore(before)
    override suspend fun markRead(ids: List<String>): ApiResult<NotificationReadResult> = api().markRead(ids)
    override suspend fun settings(): ApiResult<NotificationSettings> = api().settings()
    override suspend fun updateSettings(update: NotificationSettingsUpdate): ApiResult<NotificationSettings> = api().updateSettings(update)
    override suspend fun linkTelegram(): ApiResult<TelegramLink> = api().linkTelegram()
    override suspend fun unlinkTelegram(): ApiResult<Unit> = api().unlinkTelegram()
}
