package media.respawn.app.startup.update

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import media.respawn.app.BuildConfig
import media.respawn.shared.net.ApiEnvironment

/**
 * The public update page, under the site's base URL.
 */
fun channelUpdatePageUrl(app: AppAddresses): String =
    "${app.siteBaseUrl}/app"

/**
 * The self-hosted channel's factory: a [SiteAppUpdater] bound to the given environment and the running build.
 */
fun channelAppUpdater(
    context: Context,
    environment: ApiEnvironment,
    scope: CoroutineScope,
    report: (String, Throwable?) -> Unit,
): AppUpdater {
    // The updater may outlive the calling activity, so it keeps only the application context.
    val applicationContext = context.applicationContext
    return SiteAppUpdater(
        applicationContext,
        BuildConfig.VERSION_CODE,
        Build.VERSION.SDK_INT,
        siteApkPrefixFor(environment),
        channelUpdatePageUrl(AppAddresses(applicationContext.packageName, environment.baseUrl)),
        scope,
        Dispatchers.IO,
        PackageManagerSigningCertificates(applicationContext),
        { onStatus -> ApkInstaller(applicationContext, onStatus) },
        ::appInForeground,
        report,
    )
}

/** Whether this app's process is currently in the foreground. */
private fun appInForeground(): Boolean {
    val ownProcess = ActivityManager.RunningAppProcessInfo()
    // Fills ownProcess in place with this process's current state.
    ActivityManager.getMyMemoryState(ownProcess)
    // Lower importance values mean more important, so this accepts IMPORTANCE_FOREGROUND and
    // anything ranked above it.
    return ownProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
