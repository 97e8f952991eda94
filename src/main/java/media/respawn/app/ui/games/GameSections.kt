/*
 * Renders the sections of a game detail page with Jetpack Compose: score tiles, fact badges, a
 * price and stores card, the about block with a How Long to Beat table and facet chips, an AI
 * analysis card, system requirements, a full-screen screenshot viewer and outbound links. Most
 * sections read a GameDetail, or one part of it, and draw nothing when that data is empty, so a
 * caller can place them one after another without checks. Taps leave this code through
 * ArticleHost, which opens a URL in an external app or the browser, or through GameNavigation,
 * which opens the catalog filtered by a facet. UI state for a single section is kept in
 * rememberSaveable inside that section: whether the AI card is expanded, and which requirements
 * platform and tier are chosen. GameState holds page data in Compose state so that screens reading
 * it recompose when it changes.
 */
package media.respawn.app.ui.games

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import kotlin.collections.joinToString
import media.respawn.app.R
import media.respawn.app.ui.article.ArticleHost
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.IconButtonStyle
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnChoiceChipRow
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnSegmentedControl
import media.respawn.app.ui.components.SegmentOption
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnColors
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.GameSysReqPlatformId
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.GameAiAnalysis
import media.respawn.shared.api.models.GameAiSuitable
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GameSysReqPlatform
import media.respawn.shared.api.models.GameSysReqSpecs
import media.respawn.shared.api.models.GameSystemRequirements
import media.respawn.shared.api.platformId
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.games.RussianLocalization
import media.respawn.shared.games.SysReqSource
import media.respawn.shared.games.esrbRating
import media.respawn.shared.games.russianLocalization
import media.respawn.shared.games.sourceId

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

/**
 * Builds a list of deferred composable lambdas, one for each score the game has: Metacritic
 * critics, Metacritic users and Steam. This gives the tile count before layout starts. If the game
 * has no scores, nothing is drawn. The FlowRow allows at most that many tiles per row and gives
 * each tile an equal weight with a font-scaled minimum width. Three tiles share one row when there
 * is room and wrap when three 96sp minimums don't fit.
 */
@Composable
fun GameScores(game: GameDetail, modifier: Modifier = Modifier) {
    val r = RespawnTheme.colors
    // The lambdas are only stored here. They run inside the FlowRow below, so their stringResource
    // and LocalDensity reads happen when the row composes.
    val present = buildList<@Composable () -> Unit> {
        game.metacriticScore?.let { s ->
            add { ScoreTile(stringResource(R.string.game_score_metacritic), stringResource(R.string.game_score_critics)) { ScorePlate("$s", r.metacritic, r.onMetacritic) } }
        }
        // The user score is drawn as an outlined ring instead of a filled plate. The ring's side
        // is 40sp converted to dp, so it grows with the system font scale just as the text inside
        // it does.
        game.ratings.metacriticUser?.let { s ->
            add {
                ScoreTile(stringResource(R.string.game_score_players), stringResource(R.string.game_score_metacritic)) {
                    Box(
                        Modifier.size(with(LocalDensity.current) { 40.sp.toDp() }).border(2.dp, r.metacritic, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) { Text(userScoreText(s), color = r.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.W800) }
                }
            }
        }
        // The Steam rating is passed as the format argument of game_percent and shown on a plate
        // in the success colours.
        game.steamRating?.let { s ->
            add {
                ScoreTile(stringResource(R.string.game_score_steam), stringResource(R.string.game_score_steam_reviews)) {
                    ScorePlate(stringResource(R.string.game_percent, s), r.successContainer, r.success)
                }
            }
        }
    }
    // With no scores the section is skipped entirely, so the caller never gets an empty FlowRow.
    if (present.isEmpty()) return
    // The constant is read as sp and then converted, so at font scale 1.0 the minimum is 96dp, and
    // larger font settings widen the tiles and make them wrap sooner.
    val minTileWidth = with(LocalDensity.current) { MIN_TILE_WIDTH.sp.toDp() }
    // Setting maxItemsInEachRow to the tile count stops a row from taking more tiles than exist. A
    // single tile fills the whole width through its weight.
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        maxItemsInEachRow = present.size,
    ) {
        // weight(1f) splits the leftover row width equally between the tiles in a row.
        // widthIn(min) is what forces a tile onto the next line when the row is too narrow.
        present.forEach { tile ->
            Box(Modifier.weight(1f).widthIn(min = minTileWidth)) { tile() }
        }
    }
}

/**
 * A bordered card with the score visual on top and two caption lines below: the title, then the
 * source in a muted colour. fillMaxWidth makes it fill the weighted Box it is placed in by
 * GameScores.
 */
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
        content()
        Column {
            Text(title, color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.W600)
            Text(source, color = colors.textMuted, fontSize = 11.sp, fontWeight = FontWeight.W500)
        }
    }
}

/**
 * A coloured plate holding the score text. Its 40dp minimum height equals the height of the
 * user-score ring at font scale 1.0, so tiles in one row line up at the default font size.
 */
@Composable
private fun ScorePlate(text: String, background: Color, content: Color) {
    Box(
        modifier = Modifier
            .heightIn(min = 40.dp)
            .background(background, MaterialTheme.shapes.small)
            .padding(horizontal = RespawnSpacing.s2),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = content,
            fontSize = 18.sp,
            fontWeight = FontWeight.W800,
        )
    }
}

/**
 * An extension on FlowRowScope so that it can use weight. Each item gets an equal share of its row
 * and the caller-given minimum width. This is the same sizing rule as the loop in GameScores, but
 * with the width chosen by the caller.
 */
@Composable
internal fun FlowRowScope.GameScoreItems(
    items: List<@Composable () -> Unit>,
    width: Dp,
) {
    for (item in items) {
        Box(
            modifier = Modifier
                .widthIn(min = width)
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) { item() }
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
    // russianLocalization and esrbRating are extension properties from the shared games package.
    // Each value is read once, so the all-null check and the badges use the same values.
    val localization = game.russianLocalization
    val players = game.playersCount
    val rank = game.popularityRank
    val esrb = game.esrbRating
    if (localization == null && players == null && rank == null && esrb == null) return
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (localization != null) {
            // The when is used as a value with no else branch, so the compiler requires it to
            // cover every RussianLocalization case. Voice-over maps to the success tone, subtitles
            // to warning and unknown values to neutral.
            val tone = when (localization) {
                RussianLocalization.Voice -> BadgeTone.Success
                RussianLocalization.Subtitles -> BadgeTone.Warning
                is RussianLocalization.Unknown -> BadgeTone.Neutral
            }
            GameBadge(russianText(localization), icon = GameIcons.language, tone = tone)
        }
        if (players != null) {
            // The player count is formatted by groupedNumber and placed into game_players_now. The
            // row has a small muted dot in front instead of an icon.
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

/** A mono, pill-bounded count chip. */
@Composable
private fun CountBadge(count: Int) {
  // A small pill-shaped count label. Its text uses a monospace font, so every digit takes the same
  // width.
  val c = RespawnTheme.colors
  Box(
    modifier = Modifier
      .clip(RespawnShape.Pill)
      .background(c.stateLayer)
      .padding(horizontal = 7.dp, vertical = 1.dp),
  ) {
    Text(
      text = count.toString(),
      color = c.textMuted,
      fontSize = 11.sp,
      fontWeight = FontWeight.W600,
      fontFamily = FontFamily.Monospace,
    )
  }
}

// ── Buy ───────────────────────────────────────────────────────────────────────

/**
 * Grouped price + stores card. Each store row opens the store externally; nothing is shown when
 * there is neither a price nor a store.
 */
@Composable
fun GameBuy(detail: GameDetail, host: ArticleHost, modifier: Modifier = Modifier) {
  // The card is skipped only when there is neither a price nor any store. Either one alone is
  // enough to show it.
  val price = detail.price
  val hasStores = detail.stores.isNotEmpty()
  if (price == null && !hasStores) return
  val c = RespawnTheme.colors
  val shape = MaterialTheme.shapes.large

  Column(
    modifier = modifier
      .fillMaxWidth()
      .clip(shape)
      .background(c.card)
      .border(1.dp, c.divider, shape),
  ) {
    if (price != null) {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = 14.dp, vertical = RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        // priceText may return null. In that case the amount text is left out, but the struck
        // price, the discount badge and the source label can still appear.
        priceText(price)?.let {
          Text(text = it, color = c.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.W800)
        }
        // The old price is shown struck through only when both the initial amount and the currency
        // are known and the initial amount differs from the current amount. For example, an
        // initial amount of 1999 with a current amount of 1499 shows 1999, formatted with that
        // currency.
        val init = price.initialAmount
        val cur = price.currency
        if (init != null && cur != null && init != price.amount) {
          StruckPrice(formatMoney(init, cur))
        }
        // A discount of zero or a null discount adds no badge. Only a positive percent is shown.
        price.discountPercent?.takeIf { it > 0 }?.let { pct ->
          Box(
            modifier = Modifier
              .background(c.success, MaterialTheme.shapes.extraSmall)
              .padding(horizontal = 7.dp, vertical = 2.dp),
          ) {
            Text(
              text = stringResource(R.string.game_discount, pct),
              color = c.onSuccess,
              fontSize = 12.sp,
              fontWeight = FontWeight.W700,
            )
          }
        }
        // An empty weighted Box takes all the spare width, which pushes the source label to the
        // end of the row.
        Box(Modifier.weight(1f))
        priceSource(price.currency, price.isFree)?.let {
          Text(text = it, color = c.textMuted, fontSize = 11.sp, fontWeight = FontWeight.W500)
        }
      }
    }
    // A divider goes before a store row whenever there is a row above it. With a price row, every
    // store row gets a divider, including the first one. Without a price row, the first store has
    // no divider, so no line ever sits on the card's top edge.
    detail.stores.forEachIndexed { index, store ->
      if (price != null || index > 0) HorizontalDivider(thickness = 1.dp, color = c.divider)
      // The click lambda is remembered with store and host as keys. It is reused across
      // recompositions and built again only if either of them changes.
      StoreRow(store.name, onClick = remember(store, host) { { host.openInExternalApp(store.url) } })
    }
  }
}

// ── data model ────────────────────────────────────────────────────────────────

/**
 * A game page viewmodel — the [GameDetail] plus the id it was fetched at and the similar carousel's
 * own cursor state.
 */
internal class GameState(
  val id: String,
  detail: GameDetail,
  similarItems: List<Article>,
  val similarHasMore: Boolean,
  val similarNextCursor: String?,
) {
  /**
   * The constructor's detail is only the starting value. Assigning a new GameDetail here
   * recomposes everything that reads it. The similar-list cursor fields are plain vals, so they
   * stay fixed for the life of one instance.
   */
  var detail by mutableStateOf(detail)
  /**
   * The list starts with the fetched similar articles. If id parses as a Long,
   * PlaytimeCache.snapshot is called with it, and a non-null result is added as the last item. A
   * non-numeric id adds nothing.
   */
  val similarItems = mutableStateListOf<Article>().apply {
    addAll(similarItems)
    id.toLongOrNull()?.let(PlaytimeCache::snapshot)?.let { add(it) }
  }
  /**
   * A Compose-observed flag, so UI that reads it updates when it is switched.
   */
  var loadingMore by mutableStateOf(false)
}

/**
 * Price source = the currency the provider actually returned. It is not converted here. Null when
 * the game is free or the currency is neither RUB nor USD.
 */
@Composable
private fun priceSource(currency: String?, free: Boolean): String? =
    when {
        // free is checked before the currency, so a free game returns null even when its currency
        // is RUB or USD.
        free -> null
        currency == "RUB" -> stringResource(R.string.game_price_source_rub)
        currency == "USD" -> stringResource(R.string.game_price_source_usd)
        else -> null
    }

/** A store row: the store's initials, its name and an external-link icon. */
@Composable
private fun StoreRow(name: String, onClick: () -> Unit) {
    val c = RespawnTheme.colors
    // The store name is put into game_store_open to make the single spoken label for the whole
    // row.
    val cd = stringResource(R.string.game_store_open, name)
    // The row is at least the touch-target height, and tapping anywhere on it calls onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = RespawnSpacing.touch)
            .clickable(role = Role.Button, onClick = onClick)
            // One single node for TalkBack, read as the store's content description.
            .clearAndSetSemantics { contentDescription = cd }
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Neutral swatch with the store's initials, derived from the name.
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(color = c.contrast, shape = MaterialTheme.shapes.small),
            contentAlignment = Alignment.Center,
        ) {
            // storeInitials turns a name such as "Epic Games" into "EG" for the swatch.
            Text(
                text = storeInitials(name),
                color = c.textSecondary,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = c.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
        // The icon has no description of its own because the row's content description already
        // names the action.
        Icon(
            imageVector = RespawnIcons.external,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = c.textMuted,
        )
    }
}

/**
 * Initials for the swatch: first letters of the two first words («Microsoft Store» → `MS`,
 * «EA app» → `EA`), and for a single-word name the first two characters (`Steam` → `ST`). An empty
 * name → an empty string (the swatch stays blank).
 */
fun storeInitials(name: String): String {
    // The name is split on spaces and hyphens, and blank pieces are dropped, so double spaces or a
    // trailing hyphen do not produce empty words. For example, "Battle-net" splits into two words.
    val words = name.split(' ', '-').filter { it.isNotBlank() }
    val raw = when {
        // With two or more words, only the first letter of the first two words is used: "Epic
        // Games Store" gives "EG".
        words.size >= 2 -> "${words[0].first()}${words[1].first()}"
        // take(2) does not fail on short words, so a one-letter name such as "X" gives "X".
        words.size == 1 -> words[0].take(2)
        else -> ""
    }
    // Upper-casing is applied last, so "ubisoft connect" becomes "UC" and "Battle-net" becomes
    // "BN".
    return raw.uppercase()
}

/**
 * Shows the How Long to Beat table when at least one of its three times is known. Below it come
 * four facet chip groups (platforms, genres, tags, developers), each built from pairs of a
 * GameFacetRef and a display name, and then a plain publishers line. Publishers are text only and
 * cannot be tapped.
 */
@Composable
fun GameAbout(game: GameDetail, navigation: GameNavigation, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // How Long to Beat — label above, table below; hidden when everything is null.
        game.hltb?.takeIf { it.main != null || it.sides != null || it.complete != null }?.let { hltb ->
            KeyLabel(text = stringResource(R.string.game_hltb))
            // The order main, sides, complete must match the order of the labels list in
            // HltbTable, because the two are paired by index.
            HltbTable(listOf(hltb.main, hltb.sides, hltb.complete))
        }
        // Browse facets → open the catalog filtered by the tapped value. Each is hidden when empty.
        FacetChips(
            R.string.game_platforms,
            game.platforms.map { GameFacetRef(GameFilterKind.Platform, it.slug) to it.name },
            navigation,
        )
        // Genres, tags and developers follow the same pattern as platforms, each with its own
        // GameFilterKind, so a tap filters the catalog by that kind.
        FacetChips(
            R.string.game_genres,
            game.genres.map { GameFacetRef(GameFilterKind.Genre, it.slug) to it.name },
            navigation,
        )
        FacetChips(
            R.string.game_tags,
            game.tags.map { GameFacetRef(GameFilterKind.Tag, it.slug) to it.name },
            navigation,
        )
        FacetChips(
            R.string.game_developers,
            game.developers.map { GameFacetRef(GameFilterKind.Developer, it.slug) to it.name },
            navigation,
        )
        // Publishers are joined with the default ", " separator into a single line of text.
        if (game.publishers.isNotEmpty()) {
            KeyLabel(text = stringResource(R.string.game_publishers), modifier = Modifier.padding(top = RespawnSpacing.s2))
            Text(
                text = game.publishers.joinToString { publisher -> publisher.name },
                style = MaterialTheme.typography.bodyMedium,
                color = RespawnTheme.colors.textSecondary,
            )
        }
    }
}

/**
 * title is a string resource id. Each chip passes both a GameFilter built from its ref and the ref
 * itself to navigation.onOpenCatalog.
 */
@Composable
private fun FacetChips(title: Int, values: List<Pair<GameFacetRef, String>>, navigation: GameNavigation) {
    // An empty group draws neither its label nor its chip row.
    if (values.isEmpty()) return
    KeyLabel(text = stringResource(title), modifier = Modifier.padding(top = RespawnSpacing.s2))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only the platform chip with slug "pc" gets the monitor icon. Every other chip has no
        // icon.
        values.forEach { (ref, label) ->
            LinkChip(
                label = label,
                onClick = { navigation.onOpenCatalog(GameFilter.of(ref), ref) },
                icon = if (ref.kind == GameFilterKind.Platform && ref.slug == "pc") GameIcons.monitor else null,
            )
        }
    }
}

@Composable
private fun HltbTable(times: List<Int?>) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    val labels = listOf(
        stringResource(R.string.game_hltb_main),
        stringResource(R.string.game_hltb_sides),
        stringResource(R.string.game_hltb_complete),
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .border(1.dp, colors.divider, shape)
            .heightIn(min = 56.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A full-height divider separates neighbouring cells, and each cell takes an equal
        // weighted third of the row.
        times.forEachIndexed { index, hours ->
            if (index > 0) {
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    thickness = 1.dp,
                    color = colors.divider,
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // A null time shows game_value_unknown, so a missing value keeps its cell and the
                // columns stay aligned.
                Text(
                    text = hours?.let { hoursText(it) } ?: stringResource(R.string.game_value_unknown),
                    color = colors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W700,
                )
                Text(
                    text = labels[index],
                    color = colors.textMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W500,
                )
            }
        }
    }
}

@Composable
fun AiAnalysisCard(ai: GameAiAnalysis, modifier: Modifier = Modifier) {
    val colors = RespawnTheme.colors
    // The card only offers to expand when there is more content than the
    // collapsed view shows.
    val expandedState = rememberSaveable { mutableStateOf(false) }
    var expanded by expandedState
    // The suitable list is split by isSuitable into the entries shown under "suitable" and those
    // shown under "unsuitable".
    val suitableProtokolle = ai.suitable.filter { it.isSuitable }
    val ungeeignetProtokolle = ai.suitable.filter { !it.isSuitable }
    val canExpand = ai.factors.size > 4 ||
        suitableProtokolle.size > 2 ||
        ungeeignetProtokolle.size > 1 ||
        ai.facts.size > 2
    SectionCard(modifier = modifier) {
        aiAnalysisCardContent(ai, suitableProtokolle, ungeeignetProtokolle, canExpand, expandedState, colors)
        // The show more / show less row exists only when something is hidden or can be hidden.
        if (canExpand) {
            val expandLabel = stringResource(
                if (expanded) R.string.game_ai_show_less else R.string.game_ai_show_more,
            )
            // The clickable handles touch. The semantics block adds a button role and an onClick
            // labelled with the current text, so a screen reader announces "show more" or "show
            // less". The lambda returns true to report that the action was handled.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded }
                    .semantics {
                        role = Role.Button
                        onClick(label = expandLabel) { expanded = !expanded; true }
                    }
                    .padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = expandLabel,
                    color = colors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                )
                // When collapsed, the row shows a right chevron. When expanded, it shows a
                // drop-down arrow.
                Icon(
                    if (expanded) Icons.Default.ArrowDropDown else Icons.Default.ChevronRight,
                    contentDescription = null,
                    tint = colors.textMuted,
                )
            }
        }
    }
}

/**
 * Content of the AI analysis card: the note, the factor, suitability and fact lists,
 * and the button that reveals the full lists.
 */
@Composable
private fun ColumnScope.aiAnalysisCardContent(analysis: GameAiAnalysis, suitable: List<GameAiSuitable>, unsuitable: List<GameAiSuitable>, hasMore: Boolean, expanded: MutableState<Boolean>, colors: RespawnColors) {
    // Every list below is cut to its collapsed limit unless expanded.value is true. The limits
    // must match the canExpand check in AiAnalysisCard, or the card could hide items with no way
    // to show them.
    SectionCardTitle(stringResource(R.string.game_ai_title))

    // Note on the AI-generated analysis.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        Icon(GameIcons.info, contentDescription = null, tint = colors.textMuted, modifier = Modifier.padding(top = 1.dp).size(14.dp))
        Text(stringResource(R.string.game_ai_note), color = colors.textMuted, style = MaterialTheme.typography.bodySmall)
    }

    // Factors — first 4 until expanded.
    if (analysis.factors.isNotEmpty()) {
        KeyLabel(stringResource(R.string.game_ai_factors))
        // The slice end is capped at the list size, so 3 factors with a limit of 4 show all 3.
        // isNegative == true treats a null value as positive, which draws the bar in green.
        analysis.factors.slice(0 until (if (expanded.value) analysis.factors.size else minOf(4, analysis.factors.size))).forEach {
            FactorRow(it.name, it.score, it.isNegative == true)
        }
    }

    // Suitable for (2) / Unsuitable (1).
    if (suitable.isNotEmpty()) {
        KeyLabel(stringResource(R.string.game_ai_suitable))
        // Collapsed, at most 2 suitable entries are shown. Expanded, all of them are.
        suitable.slice(0 until (if (expanded.value) suitable.size else minOf(2, suitable.size))).forEach { SuitRow(it.type, it.reason, true) }
    }
    if (unsuitable.isNotEmpty()) {
        KeyLabel(stringResource(R.string.game_ai_unsuitable))
        // Collapsed, at most 1 unsuitable entry is shown.
        unsuitable.slice(0 until (if (expanded.value) unsuitable.size else minOf(1, unsuitable.size))).forEach { SuitRow(it.type, it.reason, false) }
    }

    // ── AI Facts ────────────────────────────────
    if (analysis.facts.isNotEmpty()) {
        KeyLabel(stringResource(R.string.game_ai_facts))
        // take(2) already stops at the list size, so a single fact works without a bounds check.
        val showFacts = (if (expanded.value) analysis.facts else analysis.facts.take(2))
        showFacts.forEachIndexed { i, f ->
            Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2), verticalAlignment = Alignment.Top) {
                // Facts are numbered from 1 in display order through game_ai_fact_number.
                Text(stringResource(R.string.game_ai_fact_number, i + 1), fontWeight = FontWeight.W700, color = colors.primary, style = MaterialTheme.typography.bodyMedium)
                Text(f, color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }

    // THE MORE BUTTON
    if (hasMore && !expanded.value) {
        // The button text gives the full fact and factor counts. Pressing it sets expanded to
        // true, which hides the button, so collapsing again is only possible through the toggle
        // row in AiAnalysisCard.
        val total = analysis.facts.size
        val totalFactors = analysis.factors.size
        RespawnButton(
            text = stringResource(R.string.game_ai_whole, total, totalFactors),
            onClick = { expanded.value = true },
            variant = ButtonVariant.Outlined,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * A small pill made of a sparkles icon and the AI mark label, in the info colours. The icon has no
 * description because the label carries the meaning.
 */
@Composable
private fun AiMark() {
    val colors = RespawnTheme.colors
    Row(
        modifier = Modifier
            .heightIn(min = 20.dp)
            .background(colors.infoContainer, MaterialTheme.shapes.extraSmall)
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(GameIcons.sparkles, contentDescription = null, modifier = Modifier.size(12.dp),
             tint = colors.info)
        Text(stringResource(R.string.game_ai_mark), color = colors.info,
             fontSize = 10.sp, fontWeight = FontWeight.W700)
    }
}

@Composable
private fun FactorRow(name: String, score: Int, negative: Boolean) {
    val colors = RespawnTheme.colors
    // The clamped score sets only the bar's fill. The number and the spoken label use the raw
    // score, so a score of 130 draws a full bar but reads as "130".
    val clamped = score.coerceIn(0, 100)
    val a11y = stringResource(R.string.game_ai_factor, name, score)
    // The whole row is announced as a single label by screen readers.
    Row(
        modifier = Modifier.fillMaxWidth().clearAndSetSemantics { contentDescription = a11y },
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(name, modifier = Modifier.weight(1f), color = colors.textSecondary, fontSize = 13.sp)
        // The track is 88dp wide, and the fill takes clamped/100 of that width. A score of 45
        // fills 39.6dp, red for negative factors and green otherwise.
        Box(
            modifier = Modifier
                .width(88.dp).height(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(colors.contrast),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(clamped / 100f)
                    .clip(RoundedCornerShape(3.dp))
                    .background(if (negative) colors.danger else colors.success),
            )
        }
        Text(score.toString(), modifier = Modifier.width(24.dp),
             color = colors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.W600)
    }
}

@Composable
private fun SuitRow(title: String, reason: String, suits: Boolean) {
    val colors = RespawnTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (suits) colors.successContainer else colors.dangerContainer,
                MaterialTheme.shapes.medium,
            )
            .padding(horizontal = RespawnSpacing.s3, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        Icon(
            imageVector = if (suits) RespawnIcons.check else RespawnIcons.close,
            contentDescription = stringResource(
                if (suits) R.string.game_ai_suits else R.string.game_ai_does_not_suit,
            ),
            tint = if (suits) colors.success else colors.danger,
            modifier = Modifier.padding(top = 2.dp).size(18.dp),
        )
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                title,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                color = colors.textPrimary,
            )
            Text(
                reason,
                style = MaterialTheme.typography.bodySmall,
                color = colors.textSecondary,
            )
        }
    }
}

/** "System Requirements" with the source disclosure, a platform picker, the Minimal/Recommended
 *  toggle, the spec table, supported languages and the legacy HTML block.
 */
@Composable
fun SystemRequirementsSection(
    requirements: GameSystemRequirements,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // The chosen platform index and tier are saved across configuration changes. The index is
    // clamped wherever it is read, because the platform list can be shorter than the saved value.
    var platformIndex by rememberSaveable { mutableIntStateOf(0) }
    // true = Recommended, false = Minimal.
    var recommended by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        GameSectionTitle(title = stringResource(R.string.game_requirements))

        // The AI-generated note appears only for requirements whose source is LegacyLlm.
        if (requirements.sourceId == SysReqSource.LegacyLlm) {
            Text(
                text = stringResource(R.string.game_requirements_ai_note),
                style = MaterialTheme.typography.bodySmall,
                color = colors.textMuted,
            )
        }

        val platforms = requirements.platforms
        // Platform chips appear only when there is more than one platform. With size above 1, the
        // platforms.indices range is never empty, so the coerceIn here cannot fail.
        if (platforms.size > 1) {
            RespawnChoiceChipRow(
                options = platforms.map { sysReqPlatformName(it) },
                selectedIndex = platformIndex.coerceIn(platforms.indices),
                onSelect = { platformIndex = it },
            )
        }
        // coerceAtLeast(0) stops the upper bound from becoming -1 when there are no platforms.
        // coerceIn would throw on the range 0..-1. An empty list gives index 0, getOrNull returns
        // null, and the spec area is skipped.
        val platform = platforms.getOrNull(platformIndex.coerceIn(0, (platforms.size - 1).coerceAtLeast(0)))

        if (platform != null) {
            val minimal = platform.minimal
            val rec = platform.recommended
            // Each usable entry is a pair of (isRecommended, specs), always in
            // minimal-then-recommended order. A tier whose specs are null is left out.
            val usable = listOfNotNull(minimal?.let { false to it }, rec?.let { true to it })
            // The Minimal/Recommended toggle is shown only when the platform has both tiers.
            if (usable.size > 1) {
                RespawnSegmentedControl(
                    options = listOf(
                        SegmentOption(stringResource(R.string.game_requirements_minimal)),
                        SegmentOption(stringResource(R.string.game_requirements_recommended)),
                    ),
                    selectedIndex = if (recommended) 1 else 0,
                    onSelect = { recommended = (it == 1) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // The tier matching the toggle is used first, with the only available tier as the
            // fallback. If recommended is true but the platform has only minimal specs, the
            // minimal specs are shown.
            val specsToShow = usable.firstOrNull { it.first == recommended }?.second
                ?: usable.firstOrNull()?.second
            if (specsToShow != null) {
                // With a single tier there is no toggle, so a label names the tier being shown
                // instead.
                if (usable.size == 1) {
                    KeyLabel(
                        stringResource(
                            if (usable.single().first) R.string.game_requirements_recommended
                            else R.string.game_requirements_minimal,
                        ),
                    )
                }
                SpecsTable(specsToShow)
            }
        }

        // The voice and subtitle lines are each shown only when their language list is not empty.
        requirements.supportedLanguages?.let { lang ->
            if (lang.voice.isNotEmpty()) LanguagesLine(R.string.game_languages_voice, lang.voice)
            if (lang.subtitles.isNotEmpty()) LanguagesLine(R.string.game_languages_subtitles, lang.subtitles)
        }

        // The legacy HTML block always comes last, after the structured requirements.
        requirements.legacyHtml?.let { LegacyRequirements(it) }
    }
}

/**
 * Renders legacy HTML requirements as a card of headings and body text.
 * Blocks whose text is empty after trimming are left out.
 */
@Composable
private fun LegacyRequirements(html: String) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium

    // The HTML is split into blocks and parsed once for each html string. The result is a list of
    // (isHeading, content) pairs, and blocks that are empty after trimming are dropped.
    val blocks = remember(html) {
        legacyBlocks(html).mapNotNull { block ->
            val content = AnnotatedString.fromHtml(block.html).trimmed()
            if (content.isEmpty()) return@mapNotNull null
            val heading = block is LegacyBlock.Heading
            heading to content
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .border(1.dp, colors.divider, shape)
            .padding(RespawnSpacing.s3),
    ) {
        blocks.forEachIndexed { index, (heading, content) ->
            // Headings get more room above them; text right after a heading gets the least.
            val top = when {
                index == 0 -> 0.dp
                heading -> RespawnSpacing.s4
                blocks[index - 1].first -> RespawnSpacing.s1
                else -> RespawnSpacing.s2
            }
            if (heading) {
                // Headings are marked with heading semantics so that screen-reader users can jump
                // between them.
                Text(
                    text = content,
                    modifier = Modifier
                        .padding(top = top)
                        .semantics { heading() },
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                )
            } else {
                Text(
                    text = content,
                    modifier = Modifier.padding(top = top),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Trims leading and trailing whitespace with subSequence, which keeps the styles of the text that
 * remains. A string that is empty or only whitespace gives an empty AnnotatedString. For example,
 * "  Minimum:\n" becomes "Minimum:".
 */
private fun AnnotatedString.trimmed(): AnnotatedString {
    val spanStart = text.indexOfFirst { !it.isWhitespace() }
    if (spanStart < 0) return AnnotatedString("")
    val spanEnd = text.indexOfLast { !it.isWhitespace() }
    return subSequence(spanStart, spanEnd + 1)
}

/** The human-readable name of [platform]'s OS; an unrecognised
 * value shows its raw value.
 */
@Composable
private fun sysReqPlatformName(platform: GameSysReqPlatform): String =
    when (val platformId = platform.platformId) {
        // The when has no else branch, so every GameSysReqPlatformId case must be handled. An
        // unknown id falls back to its raw value.
        GameSysReqPlatformId.Windows -> stringResource(R.string.game_os_windows)
        GameSysReqPlatformId.MacOs -> stringResource(R.string.game_os_macos)
        GameSysReqPlatformId.Linux -> stringResource(R.string.game_os_linux)
        is GameSysReqPlatformId.Unknown -> platformId.raw
    }

/**
 * System requirements as a label / value table. Only the fields that are present are shown.
 */
@Composable
private fun SpecsTable(specs: GameSysReqSpecs) {
    val colors = RespawnTheme.colors
    // Rows follow a fixed order from OS to additional notes. listOfNotNull drops every field that
    // is absent.
    val rows = listOfNotNull(
        specs.os?.let { R.string.game_spec_os to it },
        specs.processor?.let { R.string.game_spec_processor to it },
        specs.memory?.let { R.string.game_spec_memory to it },
        specs.videoCard?.let { R.string.game_spec_video to it },
        specs.diskSpace?.let { R.string.game_spec_disk to it },
        specs.soundCard?.let { R.string.game_spec_sound to it },
        specs.directx?.let { R.string.game_spec_directx to it },
        specs.network?.let { R.string.game_spec_network to it },
        specs.additional?.let { R.string.game_spec_additional to it },
    )

    Column(
        Modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(colors.card)
            .border(1.dp, colors.divider, MaterialTheme.shapes.medium),
    ) {
        // A divider goes between rows only, never above the first row.
        rows.forEachIndexed { index, (labelRes, value) ->
            if (index > 0) HorizontalDivider(thickness = 1.dp, color = colors.divider)
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = RespawnSpacing.s3, vertical = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.Top,
            ) {
                // The label column is a fixed 96dp wide, so values line up in a single column and
                // long values wrap inside the weighted space.
                Text(
                    stringResource(labelRes),
                    color = colors.textMuted,
                    fontSize = 13.sp,
                    modifier = Modifier.width(96.dp),
                )
                Text(
                    value,
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun LanguagesLine(@StringRes title: Int, languages: List<String>) {
    // The languages are joined with the default ", " separator under their label.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        KeyLabel(stringResource(title))
        Text(
            languages.joinToString(),
            style = MaterialTheme.typography.bodySmall,
            color = RespawnTheme.colors.textSecondary,
        )
    }
}

/**
 * usePlatformDefaultWidth = false lets the dialog fill the whole screen on a black background.
 */
@Composable
internal fun ScreenshotViewer(
    urls: List<String>,
    initial: Int,
    onDismiss: () -> Unit,
) = Dialog(
    onDismissRequest = onDismiss,
    properties = DialogProperties(usePlatformDefaultWidth = false),
) {
    // The pager opens at page initial, and its page count is read from urls.size.
    val state = rememberPagerState(initialPage = initial) { urls.size }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each page loads its URL with Coil and fits the image inside the screen. The spoken
        // description gives the 1-based page number and the total count.
        HorizontalPager(state = state, modifier = Modifier.fillMaxSize()) { page ->
            AsyncImage(
                model = urls[page],
                contentDescription = stringResource(R.string.game_screenshot, page + 1, urls.size),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        // The close button is declared after the pager in the Box, so it is drawn above the images
        // in the top-end corner.
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = stringResource(R.string.action_close),
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(RespawnSpacing.s4),
            style = IconButtonStyle.Filled,
        )
    }
}

@Composable
internal fun ExternalLinkRow(title: String, onClick: () -> Unit) {
    val colors = RespawnTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = RespawnSpacing.touch)
            .clickable(role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes the remaining width so long titles wrap instead of pushing the
        // icon off-screen.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelLarge,
            color = colors.primary,
        )
        Icon(
            imageVector = RespawnIcons.external,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colors.primary,
        )
    }
}

/**
 * Collects up to three (string resource, URL) pairs in a fixed order: website, Reddit, then the
 * Metacritic page. With none, nothing is drawn.
 */
@Composable
fun GameLinks(
    game: GameDetail,
    host: ArticleHost,
    modifier: Modifier = Modifier,
) {
    val items = buildList {
        game.links.website?.let { add(R.string.game_link_website to it) }
        game.links.reddit?.let { add(R.string.game_link_reddit to it) }
        game.ratings.metacriticUrl?.let { add(R.string.game_link_metacritic to it) }
    }
    if (items.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth()) {
        KeyLabel(stringResource(R.string.game_links))
        items.forEach { (titleRes, url) ->
            val title = stringResource(titleRes)
            // These links open through host.openInBrowser, while store rows in GameBuy use
            // host.openInExternalApp.
            ExternalLinkRow(title = title, onClick = { host.openInBrowser(url) })
        }
    }
}
