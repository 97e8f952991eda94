package media.respawn.app.ui.taxonomy

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import java.text.NumberFormat
import media.respawn.app.AppLocale
import media.respawn.app.R

/**
 * The locale-grouped posts count via plurals. The grouped operand is formatted
 * with the ambient [AppLocale], so spaced-group languages never get a
 * hardcoded comma.
 */
@Composable
fun postsCountText(count: Int): String {
    // The operand is grouped for the app locale, e.g. 12345 shows as "12,345" in English and with
    // a space separator in French.
    val formatted = NumberFormat.getIntegerInstance(AppLocale).format(count)
    // The plural form is chosen from the raw count, not from the formatted string, e.g. 1 picks
    // the singular and 1234 the plural in English.
    return pluralStringResource(R.plurals.taxonomy_posts, count, formatted)
}
