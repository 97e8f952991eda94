/*
 * Three states of a Telegram link flow; only Waiting carries a URL.
 */
package media.respawn.app.ui.notifications

internal sealed interface TelegramLinkUi {
    data object Idle : TelegramLinkUi

    data object Asking : TelegramLinkUi

    data class Waiting(val url: String) : TelegramLinkUi
}
