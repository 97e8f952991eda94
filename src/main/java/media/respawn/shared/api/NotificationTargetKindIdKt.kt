@file:JvmName("NotificationTargetKindIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.NotificationTarget

/**
 * Returns the [NotificationTargetKindId] representing this target's [NotificationTarget.kind],
 * decoded to a type the UI can match on.
 *
 * Known kinds resolve to their case: `target.kindId == NotificationTargetKindId.Post`.
 *
 * Unrecognized kinds resolve to [NotificationTargetKindId.Unknown], preserving the raw
 * value.
 */
public val NotificationTarget.kindId: NotificationTargetKindId
  get() = NotificationTargetKindId.fromRaw(kind)
