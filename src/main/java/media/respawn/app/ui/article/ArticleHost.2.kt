package media.respawn.app.ui.article

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.app.ui.article.blocks.LinkTarget
import media.respawn.app.ui.article.embed.EmbedWebView
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.article.SiteDestination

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
        onLinkTapped = { target ->
            when (target) {
                is LinkTarget.InApp -> onOpen(target.destination, ArticleOpenSource.ArticleLink)
                is LinkTarget.Related -> onOpen(target.destination, ArticleOpenSource.Related)
                is LinkTarget.Browser -> host.openInBrowser(target.url)
                is LinkTarget.ExternalApp -> host.openInExternalApp(target.url)
            }
        },
        onCopyCode = host::copyCode,
        embed = { player, modifier ->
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
