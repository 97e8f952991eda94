package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Price source = the currency the provider actually returned. It is not converted here. Null when
 * the game is free or the currency is neither RUB nor USD.
 */
@Composable
private fun priceSource(currency: String?, free: Boolean): String? =
    when {
        // Checked first, so a free game shows no source even when a currency is present.
        free -> null
        currency == "RUB" -> stringResource(R.string.game_price_source_rub)
        currency == "USD" -> stringResource(R.string.game_price_source_usd)
        else -> null
    }

/** A store row: the store's initials, its name and an external-link icon. */
@Composable
private fun StoreRow(name: String, onClick: () -> Unit) {
    val c = RespawnTheme.colors
    // Resolved here because stringResource is composable and cannot be called inside the semantics
    // lambda.
    val cd = stringResource(R.string.game_store_open, name)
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
            Text(
                text = storeInitials(name),
                color = c.textSecondary,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        // The weight lets the name take the remaining width, which keeps the icon at the row's
        // end.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = c.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
        // No description, because the row's cleared semantics already announce the store.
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
    // Blank pieces from doubled or leading separators are dropped, so every kept word is non-empty
    // and first() cannot throw; «Epic-Games» → `EG`.
    val words = name.split(' ', '-').filter { it.isNotBlank() }
    val raw = when {
        words.size >= 2 -> "${words[0].first()}${words[1].first()}"
        // A one-letter word yields one character, not two.
        words.size == 1 -> words[0].take(2)
        else -> ""
    }
    // Uppercasing after picking turns «EA app» into `EA` rather than `Ea`; Kotlin's uppercase()
    // ignores the device locale.
    return raw.uppercase()
}
