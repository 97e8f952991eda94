@file:JvmName("NotificationChannelIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.NotificationChannelState
import media.respawn.shared.api.models.NotificationPreference

/**
 * [NotificationChannelId] for [NotificationChannelState].
 */
val NotificationChannelState.channelId: NotificationChannelId
    get() = NotificationChannelId.fromRaw(channel)

/**
 * [NotificationChannelId] for [NotificationPreference].
 */
val NotificationPreference.channelId: NotificationChannelId
    get() = NotificationChannelId.fromRaw(channel)
