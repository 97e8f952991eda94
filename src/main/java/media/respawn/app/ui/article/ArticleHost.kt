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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import media.respawn.app.R
import media.respawn.app.navigation.launchBrowserTab
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.app.ui.article.blocks.LinkTarget
import media.respawn.app.ui.article.blocks.isWebLink
import media.respawn.app.ui.article.embed.EmbedWebView
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.article.SiteDestination

/**
 * The article screen's way out to the rest of the device: the browser, the share
 * chooser and the clipboard.
 *
 * Handing a link to another app throws when no app can take it, so that failure is
 * caught here, once, and reported with a toast.
 */
class ArticleHost(
    private val context: Context,
) {
    /**
     * Opens [url] in a custom tab.
     *
     * Links that are not web links are refused.
     */
    fun openInBrowser(url: String) {
        // This check runs before launch, so a refused link only logs a warning and shows no toast.
        if (!isWebLink(url)) {
            Log.w(LOG_TAG, "Refused to open a non-web link in the browser: $url")
            return
        }

        // If no app can show the tab, the ActivityNotFoundException ends in the toast, not a
        // crash.
        launch(url) { context.launchBrowserTab(Uri.parse(url)) }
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
            ?.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.article_copy_code), code))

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

/** The platform-bound [ArticleHost], remembered for the current context. */
@Composable
fun rememberArticleHost(): ArticleHost {
    val context = LocalContext.current
    // Keyed on the context, so a new host is created only when the context changes; recompositions
    // otherwise reuse the same one.
    return remember(context) { ArticleHost(context) }
}

/**
 * The block-rendering environment of one article: its link policy, code copying and embeds,
 * with in-app links reported through [onOpen] along with where they were opened from.
 */
fun blockEnvironmentOf(
    articleUrl: String,
    host: ArticleHost,
    onOpen: (SiteDestination, ArticleOpenSource) -> Unit,
): BlockEnvironment {
    val siteOrigin = siteOriginOf(articleUrl) + "/"
    // In-app and related links go to onOpen with different open sources; browser and external-app
    // links go to the host instead.
    return BlockEnvironment(
        articleUrl = articleUrl,
        onLink = { target ->
            when (target) {
                is LinkTarget.InApp -> onOpen(target.destination, ArticleOpenSource.ArticleLink)
                is LinkTarget.Related -> onOpen(target.destination, ArticleOpenSource.Related)
                is LinkTarget.Browser -> host.openInBrowser(target.url)
                is LinkTarget.ExternalApp -> host.openInExternalApp(target.url)
            }
        },
        onCopyCode = host::copyCode,
        embedPlayer = { player, modifier ->
            val openInBrowser = remember(host) { host::openInBrowser }
            EmbedWebView(player.playerUrl, player.policy, siteOrigin, openInBrowser, modifier)
        },
    )
}

/**
 * Keeps only scheme and authority, dropping path, query and fragment. A URL without a scheme or
 * authority gives the text null in that place.
 */
fun siteOriginOf(url: String): String {
    val uri = Uri.parse(url)
    return "${uri.scheme}://${uri.authority}"
}
