package media.respawn.shared.notifications

import media.respawn.shared.net.ApiResult

/** What linking the Telegram channel did: produced a link to open in Telegram, or failed. */
sealed interface TelegramLinking {
    /** The link to open in Telegram. */
    data class Open(
        val url: String,
    ) : TelegramLinking

    /** Linking failed. */
    data class Failed(
        val failure: ApiResult.Failure,
    ) : TelegramLinking
}
