package media.respawn.app.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import media.respawn.app.MainActivity
import media.respawn.app.R
import media.respawn.app.ui.notifications.notificationWords
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationTarget
import media.respawn.shared.api.typeId
import media.respawn.shared.push.IncomingPush
import media.respawn.shared.push.PushDisplay

/**
 * Posts pushed notifications to the tray, grouped per channel under a
 * summary entry.
 */
class PushNotifications(
    private val context: Context,
) : PushDisplay {
    private val manager = NotificationManagerCompat.from(context)

    /** Whether the tray delivers, read fresh from the system. */
    override fun enabled(): Boolean = systemPushStateOf(context).allowed

    /** Posts a tray entry for [notification]. */
    override fun show(notification: Notification) {
        val strings = notificationWords(notification, context.resources)
        post(
            id = notification.id,
            type = notification.typeId,
            title = strings.headline.text,
            text = strings.snippet,
            postedAt = notification.createdAt.toEpochMilliseconds(),
            target = notification.target,
        )
    }

    /** Posts a server built rustore push message. */
    override fun show(message: IncomingPush.Message) = post(
        id = message.notificationId,
        type = message.type,
        title = message.title,
        text = message.body,
        postedAt = null,
        target = message.target,
    )

    private fun post(
        id: String,
        type: NotificationTypeId,
        title: String,
        text: String?,
        postedAt: Long?,
        target: NotificationTarget,
    ) {
        // The channel also names the group, so each channel gets one group and one summary.
        val channel = pushChannelIdOf(type)
        val message = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(text?.let { NotificationCompat.BigTextStyle().bigText(it) })
            .setShowWhen(true)
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setGroup(channel)
            .setAutoCancel(true)
            .setContentIntent(tapIntentOf(PushTap(id, target)))
        // A server-built message has no time and keeps the time the builder was created.
        postedAt?.let { message.setWhen(it) }
        // Keyed by the notification id, which [dismiss] cancels by.
        manager.notify(id, NOTIFICATION_ID, message.build())
        // Every posting (re)posts its channel's group summary.
        manager.notify(summaryTagOf(channel), NOTIFICATION_ID, summaryOf(type))
    }

    /**
     * Removes the entries for [ids], and any group summary left without a
     * child.
     */
    fun dismiss(ids: Collection<String>) {
        // Entries are posted with the notification id as tag and [NOTIFICATION_ID], so the same
        // pair cancels them.
        for (id in ids) manager.cancel(id, NOTIFICATION_ID)
        val tray = manager.activeNotifications
        val among = tray.filterNot(::isSummary)
        // Groups that still have at least one child in the tray.
        val used = among.mapTo(mutableSetOf()) { it.notification.group }
        for (header in tray) {
            // A summary whose group has no child left is removed; summaries with children stay.
            if (isSummary(header) && header.notification.group !in used) {
                manager.cancel(
                    header.tag,
                    header.id,
                )
            }
        }
    }

    /** Removes everything this app posted to the tray. */
    fun clear() = manager.cancelAll()

    /** The intent a tap on a pushed notification opens. */
    private fun tapIntentOf(tap: PushTap): PendingIntent =
        PendingIntent.getActivity(
            context,
            0,
            pushTapIntent(context, tap),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * Uses the same channel and group as its children, or it would not head them.
     */
    private fun summaryOf(type: NotificationTypeId): android.app.Notification =
        NotificationCompat.Builder(context, pushChannelIdOf(type))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(pushChannelNameOf(type)))
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setGroup(pushChannelIdOf(type))
            .setGroupSummary(true)
            // Children alert; the summary updates silently.
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE,
                ),
            ).build()

    /**
     * Kotlin's infix `and` binds tighter than `!=`, so this tests the summary flag bit.
     */
    private fun isSummary(notification: StatusBarNotification) =
        notification.notification.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0

    private companion object {
        /**
         * Every entry shares this id, so the tag tells them apart: a notification's id for an
         * entry, "group:<channel>" for a summary.
         */
        const val NOTIFICATION_ID = 1

        /** The tag a channel's summary is posted under. */
        fun summaryTagOf(channel: String) = "group:$channel"
    }
}
