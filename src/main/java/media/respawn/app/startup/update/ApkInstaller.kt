package media.respawn.app.startup.update

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import java.io.File
import java.io.IOException
import kotlin.io.copyTo
import kotlin.io.use

/**
 * Installs a downloaded APK through a [PackageInstaller] session and reports every
 * session result to [onStatus].
 */
class ApkInstaller(
    private val context: Context,
    private val onStatus: (InstallStatus) -> Unit,
) : UpdateInstaller {

    // Broadcast action for session results; the result intent is pinned to our own package.
    private val action = "${context.packageName}.UPDATE_INSTALL_STATUS"

    init {
        // Registered once and never unregistered; not exported, so only our own
        // broadcasts reach it.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = onResult(intent)
        }
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(action),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    @Throws(IOException::class)
    override fun install(apk: File) {
        val installer = context.packageManager.packageInstaller

        // Sessions left over from earlier attempts are abandoned first.
        installer.mySessions.forEach { installer.abandonSession(it.sessionId) }

        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(context.packageName)
            // The declared size lets the installer check free space before any bytes are written.
            setSize(apk.length())
        }

        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            try {
                session.openWrite(SESSION_FILE, 0, apk.length()).use { output ->
                    apk.inputStream().use { input -> input.copyTo(output) }
                    // The written bytes are flushed to disk before commit hands the session to the
                    // system.
                    session.fsync(output)
                }
                // The result arrives asynchronously through the receiver.
                session.commit(statusReceiver().intentSender)
            } catch (e: Throwable) {
                // Abandoning frees the session so it does not linger until the next install call
                // clears it.
                session.abandon()
                throw e
            }
        }
    }

    private fun statusReceiver(): PendingIntent {
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            // From Android S a mutability flag is required; mutable lets the system add the status
            // extras to this intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        return PendingIntent.getBroadcast(
            context,
            0,
            Intent(action).apply { setPackage(context.packageName) },
            flags,
        )
    }

    private fun onResult(intent: Intent) {
        // A result without a status counts as a failure and becomes Refused.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val result = when (status) {
            // The system waits for the user to confirm; the caller gets the intent to show.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // A pending result without its confirmation intent cannot be shown, so it is
                // treated as refused.
                val confirm = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
                if (confirm == null) {
                    InstallStatus.Refused(status, "no confirmation intent")
                } else {
                    InstallStatus.WaitingForUser(confirm)
                }
            }

            PackageInstaller.STATUS_SUCCESS -> InstallStatus.Installed
            PackageInstaller.STATUS_FAILURE_STORAGE -> InstallStatus.NoStorage

            PackageInstaller.STATUS_FAILURE_ABORTED -> InstallStatus.Cancelled

            else -> InstallStatus.Refused(status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
        }
        Log.i(LOG_TAG, "Update install status $status")
        onStatus(result)
    }

    companion object {
        private const val LOG_TAG = "Respawn"
        private const val SESSION_FILE = "base.apk"
    }
}
