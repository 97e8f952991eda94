package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.article.ArticleHost
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameDetail

/** A mono, pill-bounded count chip. */
@Composable
private fun CountBadge(count: Int) {
  val c = RespawnTheme.colors
  Box(
    modifier = Modifier
      .clip(RespawnShape.Pill)
      .background(c.pressed)
      .padding(horizontal = 7.dp, vertical = 1.dp),
  ) {
    Text(
      text = count.toString(),
      color = c.textMuted,
      fontSize = 11.sp,
      fontWeight = FontWeight.W600,
      fontFamily = monospaced(),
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
  val price = detail.price
  val hasStores = detail.stores.isNotEmpty()
  // With neither a price nor a store the card is not drawn at all, rather than leaving an empty
  // bordered box.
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
        priceText(price)?.let {
          Text(text = it, color = c.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.W800)
        }
        val init = price.initialAmount
        val cur = price.currency
        // The struck-through price needs both the initial amount and the currency, and is skipped
        // when it equals the current amount.
        if (init != null && cur != null && init != price.amount) {
          StruckPrice(formatMoney(init, cur))
        }
        // Only a positive percent shows the badge; null, zero or a negative value hide it.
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
        // The weighted box takes the spare width, pushing the source label to the row's end.
        Box(Modifier.weight(1f))
        priceSource(price.currency, price.isFree)?.let {
          Text(text = it, color = c.textMuted, fontSize = 11.sp, fontWeight = FontWeight.W500)
        }
      }
    }
    detail.stores.forEachIndexed { index, store ->
      if (price != null || index > 0) HorizontalDivider(thickness = 1.dp, color = c.divider)
      // Remembering on store and host keeps one click lambda per store across recompositions and
      // replaces it only when either changes.
      StoreRow(store.name, onClick = remember(store, host) { { host.openExternal(store.buy_url) } })
    }
  }
}

// ── shared ────────────────────────────────────────────────────────────────────

@Composable
private fun priceSource(currency: String?, isFree: Boolean): String? = when {
  // Checked before currency, so a free game shows this label even when a currency is set.
  isFree -> "Free to play"
  currency != null -> "$currency · regional"
  else -> null
}

@Composable
private fun StoreRow(store: String, onClick: () -> Unit) {
  val c = RespawnTheme.colors
  val t = RespawnTypography.video
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = onClick)
      .padding(horizontal = 14.dp, vertical = 11.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = store,
      style = t.cardTitle.copy(fontWeight = FontWeight.W500),
      color = c.textPrimary,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier.weight(1f),
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(text = stringResource(R.string.game_buy), color = c.primary, fontSize = 12.sp, fontWeight = FontWeight.W700)
      Icon(
        imageVector = RespawnIcons.Redirect,
        contentDescription = null,
        tint = c.primary,
        modifier = Modifier.padding(start = 4.dp).size(14.dp),
      )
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
  var detail by mutableStateOf(detail)
  val similarItems = mutableStateListOf<Article>().apply {
    addAll(similarItems)
    // A snapshot is appended after the fetched similar items only when the id parses as a Long and
    // snapshot returns non-null; otherwise the list holds just the fetched items.
    id.toLongOrNull()?.let(PlaytimeCache::snapshot)?.let(::add)
  }
  var loadingMore by mutableStateOf(false)
}
