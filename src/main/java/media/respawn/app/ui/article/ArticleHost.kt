package media.respawn.app.ui.article

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast

import media.respawn.app.R
import media.respawn.app.navigation.launchBrowserTab
import media.respawn.app.ui.article.blocks.isWebLink

/**
 * The article screen's way out to the rest of the device: the browser, the share
 * chooser and the clipboard.
 *
 * Handing a link to another app throws when no app can take it, so that failure is
 * caught here, once, and reported with a toast.
 */
internal class ArticleHost(
    private val context: Context,
) {
    /**
     * Opens [url] in a custom tab.
     *
     * Links that are not web links are refused.
     */
    fun openInBrowser(url: String) {
        // This check runs before launch, so a refused link only logs a warning and shows no toast.
        if (!url.isWebLink()) {
            Log.w(LOG_TAG, "Refused to open a non-web link in the browser: $url")
            return
        }

        // If no app can show the tab, the ActivityNotFoundException ends in the toast, not a
        // crash.
        launch(url) { launchBrowserTab(context, Uri.parse(url)) }
    }

    /** Hands [url] to whatever the user has chosen to open web links. */
    fun openInExternalApp(url: String) {
        launch(url) { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    /** The system share sheet. */
    fun share(
        title: String,
        url: String,
    ) {
        val intent =
            Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url)

        // The url is passed only so that a failure is logged against the shared link.
        launch(url) {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.article_share)))
        }
    }

    /**
     * Puts [code] on the clipboard, and says so where the platform does not.
     *
     * Android announces clipboard writes itself from 13 on.
     */
    fun copyCode(code: String) {
        context
            .getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText(context.getString(R.string.article_copy_code), code))

        // S_V2 is API 32 and Android 13 is API 33, so the toast shows only below 13, where the
        // system gives no notice.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            Toast.makeText(context, R.string.article_code_copied, Toast.LENGTH_SHORT).show()
        }
    }

    private fun launch(
        url: String,
        start: () -> Unit,
    ) {
        // Only ActivityNotFoundException is caught; any other exception from start reaches the
        // caller.
        try {
            start()
        } catch (e: ActivityNotFoundException) {
            Log.w(LOG_TAG, "No app opens $url", e)

            Toast
                .makeText(context, R.string.article_link_unavailable, Toast.LENGTH_LONG)
                .show()
        }
    }

    private companion object {
        const val LOG_TAG = "Respawn"
    }
}
