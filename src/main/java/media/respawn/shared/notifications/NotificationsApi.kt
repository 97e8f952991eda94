package media.respawn.shared.notifications

import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import kotlin.time.Instant
import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationPage
import media.respawn.shared.api.models.NotificationReadRequest
import media.respawn.shared.api.models.NotificationReadResult
import media.respawn.shared.api.models.NotificationSettings
import media.respawn.shared.api.models.NotificationSettingsUpdate
import media.respawn.shared.api.models.NotificationUnreadCount
import media.respawn.shared.api.models.TelegramLink
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.execute

/**
 * Thin wrapper over the notifications surface of the Respawn API. Stateless apart from the
 * [ApiClient] it delegates to.
 *
 * Endpoint coverage:
 * - `page`: paged list. `cursor` is sent as a query param; absent means the first page.
 * - `notification`: one notification by id.
 * - `unreadCount`: number of unread notifications.
 * - `markReadBefore` / `markRead`: the two mark-read modes; `markRead` accepts 1..500 ids.
 * - `settings` / `updateSettings`: preferences GET + PATCH.
 * - `linkTelegram` / `unlinkTelegram`: Telegram link and unlink.
 */
public class NotificationsApi(private val client: ApiClient) : NotificationSource {
    override suspend fun page(cursor: String?): ApiResult<NotificationPage> = client.execute {
        url("me/notifications")
        if (cursor != null) parameter("cursor", cursor)
    }

    override suspend fun notification(id: String): ApiResult<Notification> = client.execute {
        url("me/notifications/" + id.encodeURLPathPart())
    }

    override suspend fun unreadCount(): ApiResult<NotificationUnreadCount> = client.execute {
        url("me/notifications/unread-count")
    }

    override suspend fun markReadBefore(before: Instant): ApiResult<NotificationReadResult> =
        read(NotificationReadRequest(before = before))

    override suspend fun markRead(ids: List<String>): ApiResult<NotificationReadResult> {
        require(ids.size in 1..MAX_READ_IDS) {
            "Marks read 1..$MAX_READ_IDS notifications at once, not ${ids.size}"
        }
        return read(NotificationReadRequest(ids = ids))
    }

    private suspend fun read(request: NotificationReadRequest): ApiResult<NotificationReadResult> = client.execute {
        method = HttpMethod.Post
        url("me/notifications/read")
        contentType(ContentType.Application.Json)
        setBody(request)
    }

    override suspend fun settings(): ApiResult<NotificationSettings> = client.execute {
        url("me/notification-settings")
    }

    override suspend fun updateSettings(update: NotificationSettingsUpdate): ApiResult<NotificationSettings> = client.execute {
        method = HttpMethod.Patch
        url("me/notification-settings")
        contentType(ContentType.Application.Json)
        setBody(update)
    }

    override suspend fun linkTelegram(): ApiResult<TelegramLink> = client.execute {
        method = HttpMethod.Post
        url("me/telegram/link")
    }

    // The response body is not read.
    override suspend fun unlinkTelegram(): ApiResult<Unit> = client.execute({
        method = HttpMethod.Post
        url("me/telegram/unlink")
    }) { }

    public companion object {
        /** Most ids a single `markRead` call accepts. */
        public const val MAX_READ_IDS: Int = 500
    }
}
