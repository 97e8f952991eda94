package media.respawn.app.ui.article.embed

import android.content.Context
import android.graphics.Color
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlin.collections.mapOf
import media.respawn.app.ui.article.blocks.EmbedPolicy

private const val BLANK = "about:blank"
private const val REFERER = "Referer"

/**
 * Shows the clip's player in an isolated WebView, loaded once with the
 * article as Referer. Navigations off the player's policy go to [onLeave].
 */
@Composable
fun EmbedWebView(
    url: String,
    policy: EmbedPolicy,
    referer: String,
    onLeave: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The client is built once in the factory; reading through this state makes it call the latest
    // onLeave.
    val state = rememberUpdatedState(onLeave)
    val shown = remember { ShownWebView() }

    // Unload the player when the screen stops
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        shown.view?.unloadPlayer()
    }

    // The factory runs once per view, so later changes to url, policy or referer don't reload the
    // player.
    AndroidView(
        factory = { context ->
            isolatedWebView(context, policy) { state.value(it) }
                .also { webView ->
                    webView.loadPlayer(url, policy, referer)
                    shown.view = webView
                }
        },
        modifier = modifier,
        onRelease = {
            shown.view = null
            it.destroy()
        },
    )
}

/**
 * Stops loading, blanks the page and pauses the WebView.
 */
private fun WebView.unloadPlayer() {
    // Blanking the page ends playback; onPause then pauses the WebView itself.
    stopLoading()
    loadUrl(BLANK)
    onPause()
}

/**
 * Loads the player page with [referer] as Referer. A url outside the policy
 * is a bug, so it throws instead of loading.
 */
fun WebView.loadPlayer(
    url: String,
    policy: EmbedPolicy,
    referer: String,
) {
    // Throws IllegalStateException when the policy rejects its own page.
    check(policy.allows(url)) { "The player page $url is outside of its own policy" }

    loadUrl(
        url,
        mapOf(REFERER to referer),
    )
}

/**
 * A WebView for the player without cookies, file or content access, new
 * windows or mixed content. JavaScript, DOM storage and autoplay stay on.
 */
fun isolatedWebView(
    context: Context,
    policy: EmbedPolicy,
    onLeave: (String) -> Unit,
): WebView {
    // CookieManager is shared by the whole app, so this turns off and wipes cookies for every
    // WebView, not just this one.
    CookieManager.getInstance().apply {
        setAcceptCookie(false)
        removeAllCookies(null)
    }

    return WebView(context).apply {
        setBackgroundColor(Color.BLACK)

        // Third-party cookies are set per WebView, so this applies only here.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, false)

        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Lets the player autoplay without a tap.
            mediaPlaybackRequiresUserGesture = false

            allowFileAccess = false
            allowContentAccess = false
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)

            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webViewClient = EmbedWebViewClient(policy, onLeave)
    }
}
