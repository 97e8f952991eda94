/*
 * Draws small labelled tags whose background, text and border colours are picked from the theme by
 * a TagStyle, plus an ad marker and a preview. RespawnTag resolves the style to a colour triple,
 * then builds a modifier chain that sizes, fills, optionally outlines and pads a centred
 * single-line Text. AdMark reuses RespawnTag with the Neutral style and adds optional source text
 * beside it.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.theme.RespawnTheme

/**
 * A minimum rather than a fixed height, so larger text can make the tag taller instead of clipping
 * it.
 */
private val TagHeight = 18.dp
/**
 * Only horizontal padding is applied; the vertical size comes from TagHeight and the text.
 */
private val TagPadding = 6.dp

@Composable
fun RespawnTag(
  label: String,
  modifier: Modifier = Modifier,
  style: TagStyle = TagStyle.Solid,
) {
  val colors = RespawnTheme.colors
  // Each style yields background, content and border colours. A null border means no outline, so
  // only Outlined and HeroLavender, which have transparent fills, get a 1.dp border in their text
  // colour.
  val (background, content, border) = when (style) {
    TagStyle.Solid -> Triple(colors.primary, colors.onPrimary, null)
    TagStyle.Outlined -> Triple(Color.Transparent, colors.secondary, colors.secondary)
    TagStyle.Neutral -> Triple(colors.subtle, colors.textSecondary, null)
    TagStyle.HeroLime -> Triple(colors.heroLime, colors.ink, null)
    TagStyle.HeroLavender -> Triple(Color.Transparent, colors.heroLavender, colors.heroLavender)
    TagStyle.Success -> Triple(colors.successContainer, colors.success, null)
    TagStyle.Warning -> Triple(colors.warningContainer, colors.warning, null)
    TagStyle.Danger -> Triple(colors.dangerContainer, colors.danger, null)
    TagStyle.Info -> Triple(colors.infoContainer, colors.info, null)
  }
  val shape = MaterialTheme.shapes.extraSmall
  // The caller's modifier comes first, so its size or padding sits outside the fill. Background
  // and border come before padding, so they cover the padded area.
  val tagModifier = modifier
    .heightIn(min = TagHeight)
    .background(background, shape)
    .then(if (border != null) Modifier.border(1.dp, border, shape) else Modifier)
    .padding(horizontal = TagPadding)
  Box(
    modifier = tagModifier,
    contentAlignment = Alignment.Center,
  ) {
    // The shown text comes from tagText and may differ from label, which is why semantics are
    // replaced below.
    Text(
      text = tagText(label),
      color = content,
      style = RespawnTheme.type.tag,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      // Screen readers get the original label rather than the formatted tag text.
      modifier = Modifier.clearAndSetSemantics { text = AnnotatedString(label) },
    )
  }
}

@Composable
fun AdMark(label: String, modifier: Modifier = Modifier, source: String? = null) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    RespawnTag(label, style = TagStyle.Neutral)
    source?.let {
      Text(
        text = it,
        style = MaterialTheme.typography.labelSmall,
        color = RespawnTheme.colors.textMuted,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
      )
    }
  }
}

/**
 * Covers three of the nine styles.
 */
@Composable
@ComponentPreviews
private fun RespawnTagPreview() {
  PreviewSurface {
    Column(
      modifier = Modifier.padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        RespawnTag("Solid")
        RespawnTag("Outlined", style = TagStyle.Outlined)
        RespawnTag("Neutral", style = TagStyle.Neutral)
      }
    }
  }
}
