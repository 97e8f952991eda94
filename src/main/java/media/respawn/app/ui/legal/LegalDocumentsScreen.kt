/*
 * Renders the list of legal documents held in a LegalInfo, showing each document's title and
 * revision line and opening its URL in the browser when tapped. LegalDocumentsScreen pulls the
 * five links out through documents(), builds a Context-bound open callback and passes both to
 * LegalDocumentsContent. LegalDocumentsContent needs neither LegalInfo nor Context. For each row,
 * editionText parses the revision value as an ISO date and formats it through formatDate, which
 * takes its locale and pattern from string resources. A value that does not parse is logged and
 * shown unchanged.
 */
package media.respawn.app.ui.legal

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale
import media.respawn.app.R
import media.respawn.app.navigation.openSitePageInBrowser
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.LegalDocumentLink
import media.respawn.shared.api.models.LegalInfo

/** Tag for failed parsing of legal document dates. */
private const val LOG_TAG = "Respawn"

/**
 * The legal documents screen — the list of the legal documents with the revision date of each.
 * Tapping a row opens the document's URL in the browser.
 */
@Composable
fun LegalDocumentsScreen(legal: LegalInfo, onBack: () -> Unit) {
    val context = LocalContext.current
    val documents = legal.documents()

    // Keying on context keeps one lambda instance across recompositions, so the per-row remember
    // calls keyed on onOpenDocument also keep their click lambdas.
    val onOpenDocument = remember(context) {
        { url: String -> context.openSitePageInBrowser(Uri.parse(url)) }
    }
    LegalDocumentsContent(
        documents = documents,
        onBack = onBack,
        onOpenDocument = onOpenDocument,
    )
}

/** The five documents in display order, rebuilt from the snapshot on every read. */
internal fun LegalInfo.documents(): List<LegalDocumentLink> =
    listOf(privacy, personalDataConsent, terms, rules, recommendations)

@Composable
fun LegalDocumentsContent(
    documents: List<LegalDocumentLink>,
    onBack: () -> Unit,
    onOpenDocument: (String) -> Unit,
) {
    val colors = RespawnTheme.colors

    // The outer column paints the theme background behind both the top bar and the scrolling area.
    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        RespawnTopAppBar(
            title = stringResource(R.string.legal_title),
            navigation = TopBarNavigation(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.action_back),
                onClick = onBack,
            ),
        )
        // weight(1f) gives this column only the height left under the top bar, so the list scrolls
        // while the bar stays fixed.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Text(
                text = stringResource(R.string.legal_lede),
                modifier = Modifier.padding(
                    horizontal = RespawnSpacing.gutter,
                    vertical = RespawnSpacing.s2,
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textSecondary,
            )
            // Rows have no explicit key, so each row's remember is matched by position; including
            // document in its keys means a different document at the same position gets a fresh
            // click lambda.
            documents.forEach { document ->
                ListRow(
                    title = document.title,
                    supportingText = editionText(document.revisedAt),
                    leadingIcon = LegalIcons.file,
                    onClick = remember(onOpenDocument, document) {
                        { onOpenDocument(document.url) }
                    },
                    trailing = {
                        Icon(
                            imageVector = RespawnIcons.external,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = colors.textMuted,
                        )
                    },
                )
            }
        }
    }
}

/** Revision line for one document row; falls back to the raw value when it isn't a date. */
@Composable
private fun editionText(revisedAt: String): String {
    // LocalDate.parse accepts only the ISO yyyy-MM-dd form; anything else, including an empty
    // string, throws DateTimeParseException.
    val date = try {
        LocalDate.parse(revisedAt)
    } catch (e: DateTimeParseException) {
        // Only parse failures are caught, and this warning is written again on every recomposition
        // of a row with a bad value.
        Log.w(LOG_TAG, "LegalDocumentLink.revisedAt '$revisedAt' is not a date", e)
        null
    }
    // For example, a revisedAt of "draft" fails to parse, so the resource string is filled with
    // "draft" itself instead of a formatted date.
    return stringResource(R.string.legal_revised_on, date?.let { formatDate(it) } ?: revisedAt)
}

/** Formats a revision date using the locale and pattern from strings.xml. */
@Composable
private fun formatDate(date: LocalDate): String {
    // The locale comes from a resource, so the date follows the app's resource configuration
    // rather than the device's default Locale.
    val locale = stringResource(R.string.date_locale)
    val pattern = stringResource(R.string.legal_date_pattern)
    // The formatter is cached per locale and pattern pair; an invalid pattern makes ofPattern
    // throw IllegalArgumentException, which nothing here catches.
    val formatter = remember(locale, pattern) {
        DateTimeFormatter.ofPattern(pattern, Locale.forLanguageTag(locale))
    }
    return formatter.format(date)
}

@ScreenPreviews
@Composable
private fun LegalDocumentsPreview() = RespawnTheme {
    // The preview goes through the full screen entry point with a no-op back action, so it
    // exercises documents() and the browser callback wiring as well.
    LegalDocumentsScreen(legal = PreviewLegal, onBack = {})
}
