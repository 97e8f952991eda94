package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.games.RussianLocalization
import media.respawn.shared.games.getEsrbRating
import media.respawn.shared.games.getRussianLocalization

@Composable
private fun ScoreTile(title: String, source: String, content: @Composable () -> Unit) {
    val colors = RespawnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, MaterialTheme.shapes.medium)
            .border(1.dp, colors.divider, MaterialTheme.shapes.medium)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The slot content is drawn above the title and source captions, 6dp apart.
        content()
        Column {
            Text(title, color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.W600)
            Text(source, color = colors.textMuted, fontSize = 11.sp, fontWeight = FontWeight.W500)
        }
    }
}

/**
 * Компактная строка фактов об игре: русский перевод, онлайн, место в рейтинге,
 * ESRB. Собирается FlowRow, поэтому длинные подписи переносятся.
 * Рендерятся только те факты, по которым у игры есть данные;
 * если нет ни одного, блок целиком пропадает.
 */
@Composable
fun GameFacts(game: GameDetail, modifier: Modifier = Modifier) {
    // These values are read once into locals so the null checks below smart-cast them to non-null
    // values for each badge.
    val localization = getRussianLocalization(game)
    val players = game.playersCount
    val rank = game.popularityRank
    val esrb = game.getEsrbRating()
    // The caller's modifier goes only on the FlowRow, so when no fact is known, neither its
    // padding nor any spacing is laid out.
    if (localization == null && players == null && rank == null && esrb == null) return
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (localization != null) {
            // This when is an expression with no else branch, so every RussianLocalization variant
            // must map to a tone here or it will not compile.
            val tone = when (localization) {
                RussianLocalization.Voice -> BadgeTone.Success
                RussianLocalization.Subtitles -> BadgeTone.Warning
                is RussianLocalization.Unknown -> BadgeTone.Neutral
            }
            GameBadge(russianText(localization), icon = GameIcons.language, tone = tone)
        }
        if (players != null) {
            GameBadge(
                stringResource(R.string.game_players_now, groupedNumber(players)),
                leading = {
                    Box(Modifier.size(6.dp).background(RespawnTheme.colors.textMuted, CircleShape))
                },
            )
        }
        if (rank != null) {
            GameBadge(stringResource(R.string.game_popularity_rank, rank))
        }
        if (esrb != null) {
            GameBadge(stringResource(R.string.game_esrb, esrbText(esrb)))
        }
    }
}
