package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameDetail

// Minimum width of a score tile, scaled with the font size.
private const val MIN_TILE_WIDTH = 96

// ── score tiles ──────────────────────────────────────────────────────────────

/**
 * Maps a game detail to the card model.
 */
fun GameDetail.asCard(): GameCard = GameCard(
    id = id,
    slug = slug,
    name = name,
    shortName = shortName,
    path = path,
    url = url,
    logo = logo,
    releaseDate = releaseDate,
    metacriticScore = metacriticScore,
    steamRating = steamRating,
    price = price,
    genres = genres,
    platforms = platforms,
)

@Composable
fun GameScores(game: GameDetail, modifier: Modifier = Modifier) {
    val r = RespawnTheme.colors
    // Add order sets the tile order: Metacritic critics, then Metacritic players, then Steam. Each
    // tile is a composable lambda so its string resources are read when it is composed.
    val present = buildList {
        game.metacriticScore?.let { s ->
            add { ScoreTile(stringResource(R.string.game_score_metacritic), stringResource(R.string.game_score_critics)) { ScorePlate("$s", r.metacritic, r.onMetacritic) } }
        }
        game.ratings.metacriticUser?.let { s ->
            add {
                ScoreTile(stringResource(R.string.game_score_players), stringResource(R.string.game_score_metacritic)) {
                    // Sized in sp so the ring keeps fitting the 16sp score when the font scale
                    // grows.
                    Box(
                        Modifier.size(with(LocalDensity.current) { 40.sp.toDp() }).border(2.dp, r.metacritic, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) { Text(userScoreText(s), color = r.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.W800) }
                }
            }
        }
        game.steamRating?.let { s ->
            add {
                ScoreTile(stringResource(R.string.game_score_steam), stringResource(R.string.game_score_steam_reviews)) {
                    ScorePlate(stringResource(R.string.game_percent, s), r.successContainer, r.success)
                }
            }
        }
    }
    // With no score available nothing is emitted, so the section leaves no empty row or spacing
    // behind.
    if (present.isEmpty()) return
    // Converted from sp so the tile minimum grows with the user's font scale: 96dp at 1.0, 144dp
    // at 1.5.
    val minTileWidth = with(LocalDensity.current) { MIN_TILE_WIDTH.sp.toDp() }
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        maxItemsInEachLine = present.size,
    ) {
        present.forEach { tile ->
            Box(Modifier.weight(1f).widthIn(min = minTileWidth)) { tile() }
        }
    }
}

@Composable
private fun ScoreTile(title: String, subtitle: String, badge: @Composable () -> Unit) {
    RespawnCard(tonal = false) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Takes the leftover width so the badge stays pinned to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = RespawnTheme.colors.textSecondary, fontSize = 12.sp)
                Text(subtitle, color = RespawnTheme.colors.textMutedStrong, fontSize = 9.5.sp)
            }
            badge()
        }
    }
}

@Composable
private fun ScorePlate(text: String, container: Color, content: Color) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(container)
            .padding(horizontal = RespawnSpacing.s3, vertical = RespawnSpacing.s2),
    ) { Text(text, color = content, fontSize = 16.sp, fontWeight = FontWeight.W800) }
}
