package media.respawn.app.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import io.ktor.http.Url

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.imageUrlFor
import media.respawn.app.ui.article.blocks.isWebLink
import media.respawn.app.ui.article.blocks.linkTargetOf
import media.respawn.app.ui.games.LinkChip
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.TaxonomyChipFlow
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.ArticleGame

/** Number of games shown while the games section is collapsed. */
private const val COLLAPSED_GAMES = 4

/** Tag for the games section. */
const val ARTICLE_GAMES_TAG = "article-games"

/** Tag for the source section. */
const val ARTICLE_SOURCE_TAG = "article-source"

/**
 * Derives the "Source" attribution row from the article's source URL.
 *
 * Nothing is rendered when there is no web source, when its host is unknown,
 * or when it leads to an unresolvable target — so the section acts
 * as its own guard and callers can render a [ArticleSourceRow] without
 * re-checking.
 */
internal fun articleSourceOf(sourceUrl: String?, articleUrl: String): ArticleSource? {
    // A missing source or one that is not a web link yields no section, so callers never render an
    // empty row.
    if (sourceUrl == null || !isWebLink(sourceUrl)) return null
    // The row opens this resolved target; if it cannot be resolved against the article URL,
    // nothing is shown.
    val href = linkTargetOf(sourceUrl, articleUrl) ?: return null
    // The displayed host comes from the raw source URL, not from href, and an empty host also
    // drops the row.
    val host = Url(sourceUrl).host.takeIf { it.isNotEmpty() } ?: return null
    return ArticleSource(host, href)
}

/** Size of a game's logo in the attribution cloud. */
private val GameLogoSize = 24.dp

/**
 * "Mentioned games" — the attribution cloud of games linked to the article.
 *
 * Each game reads like a taxonomy [LinkChip] but carries a square logo thumb
 * before its name and resolves the whole chip as a 48-dp-tall target into the
 * game screen. More than [COLLAPSED_GAMES] games collapse to the first
 * [COLLAPSED_GAMES] and expand in place, so the section stays bounded.
 */
@Composable
fun ArticleGames(
    games: List<ArticleGame>,
    onOpenGame: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collapsed until the reader asks for the full cloud. The toggle chip is only
    // shown when there is actually a remainder, so the default state is the collapsed one.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // For example, 6 games give 2 hidden, and 3 games give -1, which is clamped to 0 so no toggle
    // appears.
    val hidden = (games.size - COLLAPSED_GAMES).coerceAtLeast(0)
    // The expanded flag only matters when there is a remainder, so a short list always shows every
    // game.
    val visible = if (hidden > 0 && !expanded) games.take(COLLAPSED_GAMES) else games

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
    ) {
        // Heading semantics let screen-reader users jump to this section.
        Text(
            text = stringResource(R.string.article_games_title),
            color = RespawnTheme.colors.textMuted,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.semantics { heading() },
        )
        TaxonomyChipFlow {
            for (game in visible) {
                // The game is opened by slug, never by its display name.
                GameChip(game) { onOpenGame(game.slug) }
            }
            // The toggle stays visible while expanded so the reader can collapse again, and its
            // "more" label carries the hidden count.
            if (hidden > 0) {
                LinkChip(
                    label = if (expanded) {
                        stringResource(R.string.article_games_less)
                    } else {
                        stringResource(R.string.article_games_more, hidden)
                    },
                    onClick = { expanded = !expanded },
                    trailing = {
                        Icon(
                            imageVector = if (expanded) RespawnIcons.chevronUp else RespawnIcons.chevronDown,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = RespawnTheme.colors.textSecondary,
                        )
                    },
                )
            }
        }
    }
}

/**
 * A single game chip: the game's logo thumb (when it has one) before its name,
 * presented as a button with a minimum interactive touch target.
 *
 * Uses the [RespawnTheme.colors.chip] fill, [RespawnTheme.colors.chipBorder]
 * outline and body-small medium text, with its own row to slot the leading logo.
 */
@Composable
private fun GameChip(
    game: ArticleGame,
    onClick: () -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // One interaction source is shared. The outer Box takes clicks over the enlarged touch area
    // with no indication, and the ripple is drawn on the inner Row, so it stays inside the visible
    // clipped chip.
    val interaction = remember { MutableInteractionSource() }
    // The logo is requested at the pixel size it is drawn at. At a density of 3, that is 72 px for
    // 24 dp.
    val logoPx = with(LocalDensity.current) { GameLogoSize.roundToPx() }

    // The minimum interactive size grows the outer Box, so the clickable area can be larger than
    // the 32-dp chip inside it.
    Box(
        modifier = Modifier
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClickLabel = stringResource(R.string.article_open_game),
                onClick = onClick,
            )
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Clipping comes before the fill and ripple so both follow the rounded shape. The start
        // padding is tighter when a logo sits at the edge.
        Row(
            modifier = Modifier
                .heightIn(min = 32.dp)
                .clip(shape)
                .drawBehind { drawRect(colors.chip) }
                .border(
                    width = 1.dp,
                    color = colors.chipBorder,
                    shape = shape,
                )
                .indication(interactionSource = interaction, indication = ripple())
                .padding(
                    start = if (game.logo != null) RespawnSpacing.s1 else RespawnSpacing.s3,
                    end = RespawnSpacing.s3,
                ),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a logo, no frame is drawn and the chip is text only.
            game.logo?.let { logo ->
                Box(
                    modifier = Modifier
                        .size(GameLogoSize)
                        .clip(MaterialTheme.shapes.small)
                        .background(colors.contrast),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The logo is cropped to fill the contrast-backed frame.
                    AsyncImage(
                        modifier = Modifier.matchParentSize(),
                        model = imageUrlFor(logo, logoPx),
                        contentScale = ContentScale.Crop,
                        contentDescription = null,
                    )
                }
            }
            // A null or blank name falls back to the slug, so the chip never shows empty text.
            Text(
                text = game.name?.takeIf { it.isNotBlank() } ?: game.slug,
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * "Source" — a single attribution link to the original article.
 *
 * It leaves this surface for another site, so it is a subtle bordered
 * boundary-link that calls [onOpen]. The host is shown as text; the URL itself
 * was validated by [articleSourceOf] before this row is rendered.
 */
@Composable
fun ArticleSourceRow(
    source: ArticleSource,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Here the clip comes before clickable, so the ripple is bounded by the rounded shape across
    // the full-width row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(shape)
            .background(colors.subtle, shape)
            .border(1.dp, colors.divider, shape)
            .clickable(
                role = Role.Button,
                onClickLabel = stringResource(R.string.article_open_source),
                onClick = onOpen,
            )
            .padding(horizontal = RespawnSpacing.s4, vertical = RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, because the label text that follows carries the meaning.
        Icon(
            imageVector = RespawnIcons.external,
            contentDescription = null,
            tint = colors.textMuted,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = stringResource(R.string.article_source_label),
            color = colors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        // A weight without fill lets a long host shrink and ellipsize only when the row runs out
        // of width, without pushing out the label.
        Text(
            text = source.host,
            color = colors.primary,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
    }
}
