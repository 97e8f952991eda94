/*
 * Builds two private pieces of a game-detail screen: a text label naming where a price comes from,
 * and a tappable store row showing the store name beside a buy label and redirect icon. Neither
 * keeps state. The row passes taps out only through its onClick callback.
 */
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
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameDetail

// ── shared ────────────────────────────────────────────────────────────────────

@Composable
private fun priceSource(currency: String?, isFree: Boolean): String? = when {
  // isFree is checked first, so a free game gets "Free to play" even when a currency is given; for
  // example ("USD", true) gives "Free to play".
  isFree -> "Free to play"
  // A game that is not free but has a currency gets a label such as "EUR · regional". With no
  // currency the result is null.
  currency != null -> "$currency · regional"
  else -> null
}

@Composable
private fun StoreRow(store: String, onClick: () -> Unit) {
  val c = RespawnTheme.colors
  val t = RespawnTypography.video
  // clickable comes before padding in the chain, so the whole padded row is the tap target.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = onClick)
      .padding(horizontal = 14.dp, vertical = 11.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // weight(1f) gives the name all the width the buy group leaves, so a long name is cut with an
    // ellipsis on one line instead of pushing the buy label out.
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
      // The icon has no content description; the buy text beside it carries the label.
      Icon(
        imageVector = RespawnIcons.redirect,
        contentDescription = null,
        tint = c.primary,
        modifier = Modifier.padding(start = 4.dp).size(14.dp),
      )
    }
  }
}
