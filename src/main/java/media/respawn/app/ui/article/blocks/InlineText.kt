package media.respawn.app.ui.article.blocks

import androidx.compose.ui.text.AnnotatedString

/** Built inline text with flags for the market links and unknown inlines it contained. */
data class InlineText(
    val text: AnnotatedString,
    val hasMarketLink: Boolean,
    val hasUnknown: Boolean,
)
