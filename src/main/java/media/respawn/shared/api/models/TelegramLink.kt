package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** Ссылка на Telegram. */
@Serializable
data class TelegramLink(
    val url: String,
)
