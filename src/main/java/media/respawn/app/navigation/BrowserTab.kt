package media.respawn.app.navigation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import media.respawn.app.R

/**
 * Probe URI for the tab's selector, so that only a browsable `https`
 * handler resolves the tab.
 */
private val BROWSER_PROBE = Uri.parse("https://")

/** Opens [uri] in a Custom Tab that shows the page title. */
public fun Context.launchBrowserTab(uri: Uri) {
    val tab = CustomTabsIntent.Builder().setShowTitle(true).build()
    // The selector resolves the tab only through apps that view browsable https links. The real
    // page goes in data below.
    tab.intent.selector = Intent(Intent.ACTION_VIEW, BROWSER_PROBE).addCategory(Intent.CATEGORY_BROWSABLE)
    tab.intent.data = uri
    // Throws ActivityNotFoundException when nothing matches the selector. openSitePageInBrowser
    // catches it.
    ContextCompat.startActivity(this, tab.intent, tab.startAnimationBundle)
}

public fun Context.openSitePageInBrowser(uri: Uri) {
    // Without any browser to resolve the tab, tell the reader instead of crashing.
    try {
        launchBrowserTab(uri)
    } catch (e: ActivityNotFoundException) {
        Log.w("Respawn", "No browser opens a page of the site", e)
        Toast.makeText(this, R.string.article_link_unavailable, Toast.LENGTH_LONG).show()
    }
}
