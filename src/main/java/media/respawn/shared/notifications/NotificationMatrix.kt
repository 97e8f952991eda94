package media.respawn.shared.notifications

import media.respawn.shared.api.NotificationChannelId
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.channelId
import media.respawn.shared.api.models.NotificationSettings
import media.respawn.shared.api.typeId

/**
 * The delivery matrix: every listed channel against every delivered type, each cell a flag.
 */
public data class NotificationMatrix(
    /** The listed channels, in the server's order. */
    val channels: List<NotificationChannel>,
    /** The delivered notification types, in row order. */
    val types: List<NotificationTypeId>,
    val enabled: Map<NotificationCell, Boolean>,
) {
    /** Whether [cell] subscribes. Cells are keyed by value, so a cell built fresh reads the same flag. */
    public fun isEnabled(cell: NotificationCell): Boolean = enabled.getValue(cell)

    /** The channel behind [id], or null when the payload did not list it. */
    public fun channel(id: NotificationChannelId): NotificationChannel? = channels.firstOrNull { it.id == id }

    /** What the server's snapshot validates as. */
    public sealed interface Result {
        /** A matrix the screen can read. */
        public data class Valid(val matrix: NotificationMatrix) : Result

        /** The payload is inconsistent; [reason] says how. */
        public data class Broken(val reason: String) : Result
    }

    public companion object {
        /**
         * Validates [settings] and builds the matrix: channels must be listed once, and every delivered type
         * must have exactly one cell per listed channel.
         */
        public fun of(settings: NotificationSettings): Result {
            // Channels of an unknown platform are dropped.
            val channels = settings.channels.mapNotNull { state ->
                val id = state.channelId.takeUnless { it is NotificationChannelId.Unknown }
                id?.let { NotificationChannel(it, state.connected, state.account) }
            }

            // This runs after unknown channels are dropped, so several unknown entries never count
            // as a repeat. Three listed channels with only two distinct ids fail here.
            if (channels.map { it.id }.toSet().size != channels.size) {
                return Result.Broken("NotificationSettings.channels lists a channel twice")
            }

            // Holds every listed channel, connected or not, so a disconnected channel still needs
            // its full column of cells.
            val connectedIds = channels.map { it.id }.toSet()
            val types = NotificationTypeId.delivered
            val enabled = mutableMapOf<NotificationCell, Boolean>()

            for (preference in settings.preferences) {
                val type = preference.typeId
                val channel = preference.channelId
                // This is skipped before the listed check, so a preference of an undelivered type
                // or an unknown channel never breaks the payload.
                if (type !in NotificationTypeId.delivered || channel is NotificationChannelId.Unknown) {
                    // Not a cell of the matrix; skipped.
                    continue
                }
                if (channel !in connectedIds) {
                    return Result.Broken(
                        "NotificationSettings.preferences has a cell of the unlisted channel ${channel.raw}",
                    )
                }
                // put returns the earlier flag only when the cell was already stored, so a
                // non-null result means a repeated cell.
                if (enabled.put(NotificationCell(type, channel), preference.enabled) != null) {
                    return Result.Broken(
                        "NotificationSettings.preferences has the cell ${type.raw}×${channel.raw} twice",
                    )
                }
            }
            // With 2 listed channels and 3 delivered types, all 6 cells must exist. Since extras
            // were already rejected, isEnabled can read any listed type and channel without
            // throwing.
            for (type in types) {
                for (channel in connectedIds) {
                    if (NotificationCell(type, channel) !in enabled) {
                        return Result.Broken(
                            "NotificationSettings.preferences has no cell ${type.raw}×${channel.raw}",
                        )
                    }
                }
            }

            return Result.Valid(NotificationMatrix(channels, types, enabled))
        }
    }
}
