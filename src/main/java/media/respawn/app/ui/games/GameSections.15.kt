package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.article.ArticleHost
import media.respawn.shared.api.models.GameDetail

@Composable
fun GameLinks(
    game: GameDetail,
    host: ArticleHost,
    modifier: Modifier = Modifier,
) {
    // Rows always appear in this order: website, Reddit, Metacritic; a null URL drops only its own
    // row.
    val items = buildList {
        game.links.website?.let { add(R.string.game_link_website to it) }
        game.links.reddit?.let { add(R.string.game_link_reddit to it) }
        game.ratings.metacriticUrl?.let { add(R.string.game_link_metacritic to it) }
    }
    // With no links at all, nothing is emitted, not even the section label.
    if (items.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth()) {
        KeyLabel(stringResource(R.string.game_links))
        items.forEach { (titleRes, url) ->
            val title = stringResource(titleRes)
            ExternalLinkRow(title = title, onClick = { host.openInBrowser(url) })
        }
    }
}
