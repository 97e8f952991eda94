package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.TagStyle
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.games.displayName
import media.respawn.shared.games.releaseYear
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

// The Games page's shared visual components: one GameRow and one GameTile,
// both built from the one GameCard shape, plus the shelves and detail
// primitives around them.
//
// The cover contract: `logo == null` renders the `contrast` color in the
// cover slot — not a fallback image. Loaded covers are fixed 16:9 through
// the article image pipeline ([ArticleImage]).
//
// Every string resolves a `stringResource`; the metadata separator is a
// string resource too.

/** The cover aspect ratio, 16:9. */
public const val COVER_RATIO: Float = 16f / 9f

// Tile metrics: tiles live in horizontal shelves at a constant width, so
// the screen width only changes how many tiles a shelf shows at once.
private val RowCoverWidth = 80.dp
/**
 * Public because shelf callers size their tiles with it; it is also the decoder slot width every
 * GameTile passes to GameCover.
 */
public val TileWidth: Dp = 160.dp

/**
 * A game's box art, fixed 16:9: the [slotWidth] slot derives the
 * decoder's target size, the one loader ([ArticleImage]) handles the
 * image, and `null` is the contrast cover slot: a color, not a
 * fallback image.
 */
@Composable
public fun GameCover(
    logo: ResolvedMedia?,
    slotWidth: Dp,
    modifier: Modifier = Modifier,
) {
    // The colour Box has no size of its own, so the caller's modifier must size it (width plus
    // aspectRatio, or matchParentSize). Otherwise the empty slot measures zero.
    if (logo == null) {
        Box(modifier.background(RespawnTheme.colors.contrast))
    } else {
        // The decoder target is the slot width in pixels at the current density: 80dp at density
        // 2.0 is 160px, and 160dp at 3.0 is 480px.
        ArticleImage(
            media = logo,
            contentDescription = null,
            slotWidthPx = with(LocalDensity.current) { slotWidth.roundToPx() },
            modifier = modifier,
        )
    }
}

/**
 * The metacritic score as a pill: the metacritic fill on the extra-small
 * shape, 11sp extra-bold score in [R.color.onMetacritic] ink, inset 4dp.
 * One composable for every place the score shows.
 */
@Composable
public fun MetacriticBadge(
    score: Int,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // Spoken as a localized label instead of the bare number.
    val scoreLabel =
        stringResource(
            R.string.game_metacritic_score,
            score,
        )
    // The background comes before the padding, so the fill spans the 4dp inset. The minimum 24dp
    // width keeps a one-digit score from making a pill narrower than it is tall.
    Box(
        modifier =
            modifier
                .widthIn(min = 24.dp)
                .heightIn(min = 20.dp)
                .background(colors.metacritic, MaterialTheme.shapes.extraSmall)
                .padding(horizontal = 4.dp)
                .clearAndSetSemantics { contentDescription = scoreLabel },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = score.toString(),
            color = colors.onMetacritic,
            fontSize = 11.sp,
            fontWeight = FontWeight.W800,
            lineHeight = 14.sp,
        )
    }
}

/**
 * The live marker: an 8dp success-colored dot. The color here is
 * decoration; the spoken word lives on the caller's row.
 */
@Composable
public fun LiveDot(modifier: Modifier = Modifier) {
    // The size is set before the background, so the circle fills exactly 8dp × 8dp.
    Box(
        modifier
            .size(8.dp)
            .background(RespawnTheme.colors.success, CircleShape),
    )
}

/** The metadata line: release year and first genre, joined by a localized separator. */
@Composable
private fun gameRowMeta(game: GameCard): String =
    listOfNotNull(
        game.releaseDate?.let { "${releaseYear(it)}" },
        game.genres
            .firstOrNull()
            ?.name,
    ).joinToString(stringResource(R.string.game_meta_separator))

/**
 * The shared list row: 16:9 cover + name (2-line clamp) + metadata
 * line + the metacritic score and the game's current price on the
 * trailing edge.
 *
 * [dividerAbove] renders a hairline above the row — never below.
 */
@Composable
public fun GameRow(
    game: GameCard,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    dividerAbove: Boolean = false,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The divider sits outside the clickable Row, so it is never part of the tap target or
        // ripple.
        if (dividerAbove) {
            HorizontalDivider(
                color = colors.divider,
                thickness = 1.dp,
            )
        }
        // The minimum height is applied before the 10dp padding, so the 64dp minimum includes it
        // and leaves at least 44dp for content. The clickable also comes before the padding, so
        // taps and the ripple cover the padded strip.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    // A minimum height, never a fixed one: wrapped name lines grow the row.
                    .heightIn(min = 64.dp)
                    .clickable(role = Role.Button, onClick = onClick)
                    .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Width first, then the ratio: an 80dp cover is 45dp tall (80 / (16/9)).
            GameCover(
                logo = game.logo,
                slotWidth = RowCoverWidth,
                modifier =
                    Modifier
                        .width(RowCoverWidth)
                        .aspectRatio(COVER_RATIO)
                        .clip(MaterialTheme.shapes.small),
            )
            // The weight gives the text column whatever the cover and the trailing column leave. A
            // long name then wraps and clamps instead of pushing the price off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = game.displayName,
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600,
                    lineHeight = 20.sp,
                    // Two lines, then an end ellipsis.
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                val meta = gameRowMeta(game)
                // The meta line is empty when there is neither a release date nor a genre.
                // Skipping the Text then avoids a blank line plus its 4dp gap.
                if (meta.isNotEmpty()) {
                    Text(
                        text = meta,
                        color = colors.textMuted,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Trailing edge: the metacritic score and the current price.
            val price = game.price?.let { priceText(it) }
            // The trailing column is left out entirely when both values are null. An empty child
            // would still take an s3 gap from the Row's spacedBy.
            if (game.metacriticScore != null || price != null) {
                Column(
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The metacritic badge above the price.
                    game.metacriticScore?.let { score -> MetacriticBadge(score) }
                    if (price != null) {
                        Text(
                            text = price,
                            color = colors.textPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W700,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The game tile: a fixed-width cell in a horizontal shelf — 16:9 cover
 * + 2-line clamped name + metadata line.
 *
 * [score] adds the metacritic badge and [dateTag] a HeroLime tag on the
 * cover's bottom-start corner; both default off.
 * [current] marks the tile of the page being viewed with a 2dp primary
 * border.
 */
@Composable
public fun GameTile(
    name: String,
    logo: ResolvedMedia?,
    meta: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    score: Int? = null,
    dateTag: String? = null,
    current: Boolean = false,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Clipping before clickable keeps the ripple inside the rounded tile shape.
    Column(
        modifier =
            modifier
                .width(TileWidth)
                .clip(shape)
                .clickable(role = Role.Button, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The cover box is 160dp × 90dp. When current, the border is drawn first, then a 2dp
        // inset, then the clip. The cover (156dp × 86dp) therefore sits inside the border instead
        // of painting over it.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(COVER_RATIO)
                    // The current tile's 2dp primary border, with the cover inset inside it.
                    .then(
                        if (current) {
                            Modifier.border(
                                width = 2.dp,
                                color = colors.primary,
                                shape = shape,
                            )
                        } else {
                            Modifier
                        },
                    ).padding(if (current) 2.dp else 0.dp)
                    .clip(shape),
            contentAlignment = Alignment.TopStart,
        ) {
            // matchParentSize follows the Box without taking part in its measurement. The decoder
            // slot stays TileWidth even when the border inset shrinks the cover by 4dp.
            GameCover(
                logo = logo,
                slotWidth = TileWidth,
                modifier = Modifier.matchParentSize(),
            )
            if (dateTag != null) {
                // Aligning before padding insets the tag 6dp from the cover's bottom-start corner.
                RespawnTag(
                    label = dateTag,
                    modifier = Modifier.align(Alignment.BottomStart).padding(6.dp),
                    style = TagStyle.HeroLime,
                )
            }
        }
        Text(
            text = name,
            color = colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 18.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The row is skipped when both values are null, so no 6dp gap trails the name.
        if (meta != null || score != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The badge comes first, so a long meta text ellipsizes rather than pushing the
                // badge out of the fixed-width tile.
                score?.let { MetacriticBadge(it) }
                if (meta != null) {
                    Text(
                        text = meta,
                        color = colors.textMuted,
                        style = MaterialTheme.typography.labelSmall,
                        // The badge shares this line and the tile is fixed-width: one line only.
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/** The grid/rail card from the canonical [GameCard]: date + optional price only when not on the series shelf. */
@Composable
public fun GameCardTile(
    game: GameCard,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    withPrice: Boolean = false,
    current: Boolean = false,
) {
    // The meta line takes the first match only. Current beats price, price (only with withPrice)
    // beats year, and with none of them there is no meta line.
    GameTile(
        name = game.displayName,
        logo = game.logo,
        meta =
            when {
                // For a game released in 2019 this reads as the year, the separator, then the
                // "here" string. Without a release date only the "here" string shows.
                current -> {
                    // The current tile names itself as the page being viewed.
                    listOfNotNull(game.releaseDate?.let { "${releaseYear(it)}" }, stringResource(R.string.game_series_here))
                        .joinToString(stringResource(R.string.game_meta_separator))
                }
                withPrice && game.price != null -> {
                    game.price?.let { priceText(it) }
                }
                game.releaseDate != null -> {
                    game.releaseDate?.let { "${releaseYear(it)}" }
                }
                else -> {
                    null
                }
            },
        onClick = onClick,
        modifier = modifier,
        score = game.metacriticScore,
        current = current,
    )
}

/** The horizontal shelf: one scrolling row of fixed-width tiles inside the page gutters. */
@Composable
public fun Shelf(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The padding comes after horizontalScroll, so the gutters are part of the scrolled content.
    // The first tile starts at the gutter, yet tiles can scroll to the screen edge.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.Top,
    ) {
        content()
    }
}

/** A shelf's header: the title as a heading, with an optional trailing text [action]. */
@Composable
public fun GameSectionTitle(
    title: String,
    modifier: Modifier = Modifier,
    action: String? = null,
    onAction: () -> Unit = {},
) {
    // The minimum touch height keeps the row tall enough for the trailing button even when the
    // title is short.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = RespawnSpacing.touch)
                .padding(top = RespawnSpacing.s2),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the action to the trailing edge. The heading semantics let screen
        // readers jump between shelves.
        Text(
            text = title,
            modifier = Modifier.weight(1f).semantics { heading() },
            color = RespawnTheme.colors.textPrimary,
            style = MaterialTheme.typography.titleLarge,
        )
        // onAction defaults to a no-op and is reachable only when an action label is given.
        if (action != null) {
            RespawnButton(
                text = action,
                onClick = onAction,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        }
    }
}

// The shared shapes every detail surface composes: SectionCard is the
// `surface + border + rounded` recipe, KeyLabel the key labels, GameBadge
// the rating/status chips. One home for these, never private copies.

/**
 * A detail section: a rounded `card` surface with a single hairline
 * border. Content is laid out as a plain Column; callers with rows hand
 * over their own Rows.
 */
@Composable
public fun SectionCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.large
    // The background, then the border, then the 14dp padding: content sits inside the hairline on
    // the card fill.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .background(colors.card, shape)
                .border(1.dp, colors.divider, shape)
                .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/** A [SectionCard]'s title row: the title as a heading; a mark may trail. */
@Composable
public fun SectionCardTitle(
    title: String,
    mark: (@Composable () -> Unit)? = null,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = RespawnTheme.colors.textPrimary,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.semantics { heading() },
        )
        mark?.invoke()
    }
}

/** A former price, struck through; read out through a localized "was" label. */
@Composable
public fun StruckPrice(
    text: String,
    modifier: Modifier = Modifier,
) {
    val spoken = stringResource(R.string.game_price_was, text)
    // The visible text stays the bare price. The semantics text carries the localized "was"
    // wording for screen readers.
    Text(
        text = text,
        modifier = modifier.semantics { this.text = AnnotatedString(spoken) },
        color = RespawnTheme.colors.textMuted,
        fontSize = 14.sp,
        textDecoration = TextDecoration.LineThrough,
    )
}

/** The detail label shape: uppercase muted text in the `tag` style. */
@Composable
public fun KeyLabel(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Kotlin's uppercase() is locale-invariant, so the uppercased form does not follow the device
    // language's casing rules.
    Text(
        text = text.uppercase(),
        color = RespawnTheme.colors.textMuted,
        style = RespawnTheme.type.tag,
        // Screen readers get the original text, not the uppercased form.
        modifier = modifier.clearAndSetSemantics { this.text = AnnotatedString(text) },
    )
}

/**
 * A badge in one of the [BadgeTone]s — the neutral outline, the warning
 * pill, the success pill — with an optional [icon] and [leading] slot.
 * One primitive, the tone decides the paint.
 */
@Composable
public fun GameBadge(
    text: String,
    modifier: Modifier = Modifier,
    tone: BadgeTone = BadgeTone.Neutral,
    icon: ImageVector? = null,
    leading: (@Composable () -> Unit)? = null,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.extraSmall
    // The when has no else branch. A new BadgeTone fails to compile until it gets a fill and ink
    // pair here.
    val (fill, ink) =
        when (tone) {
            BadgeTone.Neutral -> Color.Transparent to colors.textSecondary
            BadgeTone.Warning -> colors.warningContainer to colors.warning
            BadgeTone.Success -> colors.successContainer to colors.success
        }
    // The fill is drawn before the optional border and the 10dp inset, so both tones keep the same
    // outer size.
    Row(
        modifier =
            modifier
                .heightIn(min = 28.dp)
                .background(fill, shape)
                .then(
                    // Neutral is outlined; the other tones are filled.
                    if (tone == BadgeTone.Neutral) {
                        Modifier.border(1.dp, colors.dividerStrong, shape)
                    } else {
                        Modifier
                    },
                ).padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The icon is decorative; the badge text carries the meaning for screen readers.
            Icon(icon, contentDescription = null, tint = ink, modifier = Modifier.size(14.dp))
        }
        // The icon and the leading slot can both show, icon first.
        leading?.invoke()
        Text(
            text = text,
            color = ink,
            fontSize = 12.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 16.sp,
        )
    }
}

// The shared chip and search-entry primitives: the clickable filter/link
// chip (outlined, a distinct selected tone, an optional trailing slot) and
// the search entry (a muted search glyph + the placeholder). One primitive
// each, never a per-screen copy.

/**
 * A clickable pill for filters and links: the chip fill and border;
 * [selected] swaps to the selected chip colors. The optional [icon] is a
 * leading glyph rendered 16dp in the label tint; the optional [trailing]
 * slot renders e.g. a chevron or a clear control.
 */
@Composable
public fun LinkChip(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    selected: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // One tint for both the leading icon and the label, so the selected state recolours them
    // together.
    val tint = if (selected) colors.onTone else colors.textSecondary
    // The outer Box grows the tap target to the minimum interactive size around a pill that can be
    // as small as 32dp. Clicks and the ripple land on the Box, not only on the visible pill.
    Box(
        modifier =
            modifier
                .minimumInteractiveComponentSize()
                .clip(shape)
                .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // This Row is the visible pill. Its fill and border stay at their own size inside the
        // larger tap target.
        Row(
            modifier =
                Modifier
                    .heightIn(min = 32.dp)
                    .background(if (selected) colors.chipSelected else colors.chip, shape)
                    .border(1.dp, if (selected) colors.chipSelectedBorder else colors.chipBorder, shape)
                    // A leading or trailing glyph takes a smaller inset on its side.
                    .padding(
                        start = if (icon != null) RespawnSpacing.s2 else RespawnSpacing.s3,
                        end = if (trailing != null) RespawnSpacing.s2 else RespawnSpacing.s3,
                    ),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = tint,
                )
            }
            Text(
                text = label,
                color = tint,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = if (selected) FontWeight.W600 else FontWeight.W500,
                maxLines = 1,
            )
            trailing?.invoke()
        }
    }
}

/**
 * A search entry: a bordered rounded surface with the search glyph and
 * the placeholder; the whole bar is one button.
 */
@Composable
public fun SearchEntry(
    placeholder: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // The clip comes before the background and the clickable, so the fill and ripple stay inside
    // the rounded shape. The padding is last, so the whole bar, padding included, is one tap
    // target.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .clip(shape)
                .background(colors.subtle)
                .border(1.dp, colors.divider, shape)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The glyph is decorative; the placeholder text is what screen readers announce.
        Icon(
            imageVector = SearchIcons.Search,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colors.textMuted,
        )
        Text(
            text = placeholder,
            modifier = Modifier,
            color = colors.textMuted,
        fontSize = 16.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The failed shelf line: a compact retry row for a shelf whose load
 * landed a Failure — the title, a message for the failure, and a retry
 * action.
 */
@Composable
public fun SectionFailed(
    title: String,
    failure: ApiResult.Failure,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // This when has no else branch, so a new Failure subtype needs a message here. Rate limiting
    // gets its own body text; any other Error shows its HTTP status.
    val message =
        when (failure) {
            is ApiResult.NetworkFailure -> stringResource(R.string.error_check_connection)
            is ApiResult.Error ->
                if (failure.error.code ==
                    ApiErrorCode.RATE_LIMITED
                ) {stringResource(R.string.error_rate_limited_body)} else {stringResource(R.string.error_code, failure.error.status)}
            is ApiResult.ProtocolViolation -> stringResource(
                R.string.error_code_protocol,
                failure.status,
            )
        }
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.W600,
        )
        Text(
            text = message,
            color = colors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        // Retry only calls onRetry; reloading the shelf is left to the caller.
        RespawnButton(
            text = stringResource(R.string.action_retry),
            onClick = onRetry,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            leadingIcon = RespawnIcons.refresh,
        )
    }
}
