package media.respawn.shared.notifications

import media.respawn.shared.net.ApiResult

/** Whether the notification settings are still being fetched, were fetched, or could not be fetched. */
sealed interface NotificationSettingsLoad {
    /** The settings have not been fetched yet. */
    data object Loading : NotificationSettingsLoad

    /** The settings were fetched. */
    data class Loaded(
        val matrix: NotificationMatrix,
        val saving: Boolean,
        val failure: ApiResult.Failure?,
    ) : NotificationSettingsLoad

    /** The settings could not be fetched at all. */
    data class Failed(
        val failure: ApiResult.Failure,
    ) : NotificationSettingsLoad
}
