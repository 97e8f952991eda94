/*
 * Registers one notification channel per delivered notification type, named from string resources,
 * plus a minimal-importance fetch channel before Android 12. pushChannelIdOf and pushChannelNameOf
 * map a type to its channel id and name. Both fail for types outside delivered, so they must agree
 * with that list.
 */
package media.respawn.app.push

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import media.respawn.app.R
import media.respawn.shared.api.NotificationTypeId

const val PUSH_FETCH_CHANNEL_ID = "app.fetch"

/**
 * Каналы push'ей.
 */
fun createPushChannels(context: Context) {
    val channels = NotificationTypeId.delivered.map { type ->
        NotificationChannelCompat.Builder(
            pushChannelIdOf(type),
            NotificationManagerCompat.IMPORTANCE_DEFAULT,
        ).setName(context.getString(pushChannelNameOf(type))).build()
    }
    // Канал фоновой загрузки создаётся только до Android 12.
    val fetch = NotificationChannelCompat.Builder(PUSH_FETCH_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_MIN)
        .setName(context.getString(R.string.push_channel_fetch))
        .build()
    NotificationManagerCompat.from(context).createNotificationChannelsCompat(
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) channels + fetch else channels,
    )
}

fun pushChannelIdOf(type: NotificationTypeId): String {
    // The id is the type's raw value, so posting code gets the same ids that createPushChannels
    // registered.
    require(type in NotificationTypeId.delivered) { "No channel for the type without a push: ${type.raw}" }
    return type.raw
}

fun pushChannelNameOf(type: NotificationTypeId): Int = when (type) {
    NotificationTypeId.NewPost -> R.string.push_channel_new_post
    NotificationTypeId.Comment -> R.string.push_channel_comment
    NotificationTypeId.Reply -> R.string.push_channel_reply
    NotificationTypeId.Like -> R.string.push_channel_like
    // These types have no push channel; passing them throws IllegalStateException via error.
    NotificationTypeId.PublicationConsentRequired, is NotificationTypeId.Unknown ->
        error("No channel for the type without a push: ${type.raw}")
}
