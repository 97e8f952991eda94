/*
 * Asks the repository for a Telegram link, then either passes its URL to the host to open in an
 * external app or shows a failure toast.
 */
package media.respawn.app.ui.notifications

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import media.respawn.app.R
import media.respawn.app.ui.article.ArticleHost
import media.respawn.shared.notifications.NotificationSettingsRepository
import media.respawn.shared.notifications.TelegramLinking

/** Asks for a link, remembers the address, and opens it in an external app; reports a refusal. */
private suspend fun runTelegramLink(
    repository: NotificationSettingsRepository,
    host: ArticleHost,
    context: Context,
    waitingUrl: MutableState<String?>,
    asking: MutableState<Boolean>,
) {
    when (val linking = repository.linkTelegram()) {
        is TelegramLinking.Open -> {
            // The URL is recorded before the external app opens, so it is already set when control
            // leaves the app.
            waitingUrl.value = linking.url
            host.openInExternalApp(linking.url)
        }
        is TelegramLinking.Failed -> Toast.makeText(context, R.string.telegram_link_failed, Toast.LENGTH_SHORT).show()
    }
    // The flag is cleared whether the link opened or failed.
    asking.value = false
}
