/*
 * Asks the repository to unlink Telegram and shows a failure toast if the result is not null.
 */
package media.respawn.app.ui.notifications

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import media.respawn.app.R
import media.respawn.shared.notifications.NotificationSettingsRepository

/** Unlinks Telegram and shows a toast when that fails. */
private suspend fun runTelegramUnlink(
    repository: NotificationSettingsRepository,
    context: Context,
    asking: MutableState<Boolean>,
) {
    if (repository.unlinkTelegram() != null) {
        Toast.makeText(context, R.string.telegram_unlink_failed, Toast.LENGTH_SHORT).show()
    }
    // The flag is reset on both the success path and the failure path.
    asking.value = false
}
