package media.respawn.app.ui.article.embed

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import media.respawn.app.ui.article.blocks.EmbedNavigation
import media.respawn.app.ui.article.blocks.EmbedPolicy

/**
 * None of this file's comments fit here.
 */
private const val LOG_TAG = "Respawn"

/**
 * Status of the empty response served in place of a blocked main-frame load.
 */
private const val NO_CONTENT = 204
private const val BLANK = "about:blank"

/**
 * Keeps the player's main frame on the pages its [EmbedPolicy] allows.
 *
 * - Navigations the policy loads go through quietly.
 * - Navigations the policy sends away are handed to [onLeave].
 * - Anything else is blocked, and a main frame that still reaches a page off
 *   the policy is cleared.
 */
class EmbedWebViewClient(
    private val policy: EmbedPolicy,
    private val onLeave: (String) -> Unit,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        // Only main-frame navigations are judged by the policy
        if (!request.isForMainFrame) {
            // Subframes load freely; only main-frame navigations go through the policy.
            return false
        }
        return when (
            val navigation =
                policy.navigation(
                    request.url.toString(),
                    request.hasGesture(),
                )
        ) {
            // Returning false lets the WebView continue the navigation itself.
            EmbedNavigation.Load -> false
            is EmbedNavigation.Leave -> {
                // onLeave gets the policy's url, not the request's; returning true cancels the
                // load here.
                onLeave(navigation.url)
                true
            }

            EmbedNavigation.Block -> {
                blocked(request)
                true
            }
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        // Null lets the request load normally. A main frame off the policy gets an empty 204 body
        // instead of the page.
        if (!request.isForMainFrame || allowsMainFrame(request.url.toString())) {
            return null
        }
        blocked(request)
        return WebResourceResponse(
            "text/plain",
            null,
            NO_CONTENT,
            "No Content",
            emptyMap(),
            ByteArrayInputStream(ByteArray(0)),
        )
    }

    /**
     * Clears a main frame that started loading a page off the policy despite
     * the two filters above.
     */
    override fun onPageStarted(
        view: WebView,
        url: String,
        favicon: Bitmap?,
    ) {
        if (allowsMainFrame(url)) {
            return
        }

        Log.w(LOG_TAG, "The player's main frame reached $url off the player; cleared")
        // Stop the off-policy load before replacing it with the blank page.
        view.stopLoading()
        view.loadUrl(BLANK)
    }

    /**
     * about:blank always passes, so the clearing loads here and in unloadPlayer are never blocked
     * in turn.
     */
    private fun allowsMainFrame(url: String) = url == BLANK || policy.allows(url)

    private fun blocked(request: WebResourceRequest) {
        Log.w(
            LOG_TAG,
            "The player tried to open ${request.method} ${request.url} by itself; blocked",
        )
    }
}
