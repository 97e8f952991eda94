package media.respawn.app.ui.article.embed

import android.webkit.WebView

/**
 * Holds the WebView currently shown, so it can be unloaded on stop and
 * dropped on release.
 */
internal class ShownWebView {
    /**
     * Null while no WebView is attached; the stop handler then does nothing.
     */
    var view: WebView? = null
}
