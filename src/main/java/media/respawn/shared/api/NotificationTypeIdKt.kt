@file:JvmName("NotificationTypeIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationPreference

/**
 * Returns the [NotificationTypeId] representing this notification's [Notification.type],
 * decoded to a type the UI can match on.
 *
 * Known types resolve to their case: `notification.typeId == NotificationTypeId.Like`.
 *
 * Unrecognized types resolve to [NotificationTypeId.Unknown], preserving the raw
 * value.
 */
public val Notification.typeId: NotificationTypeId
  get() = NotificationTypeId.fromRaw(type)

/**
 * Returns the [NotificationTypeId] representing this preference's [NotificationPreference.type],
 * decoded to a type the UI can match on.
 *
 * Known types resolve to their case: `pref.typeId == NotificationTypeId.Comment`.
 *
 * Unrecognized types resolve to [NotificationTypeId.Unknown], preserving the raw
 * value.
 */
public val NotificationPreference.typeId: NotificationTypeId
  get() = NotificationTypeId.fromRaw(type)
