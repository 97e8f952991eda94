package media.respawn.app.push

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/** The system's notification switches for this app, read now. */
fun systemPushStateOf(context: Context) =
    SystemPushState(
        // The app's notification toggle in the system settings.
        NotificationManagerCompat.from(context).areNotificationsEnabled(),
        // Whether the runtime permission, required from API 33, is missing.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED,
    )

/** The screen where the phone governs this app's notifications. */
fun appNotificationSettingsIntent(context: Context) =
    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
