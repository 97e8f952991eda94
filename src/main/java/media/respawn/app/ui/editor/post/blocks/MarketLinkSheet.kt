package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton

/** Hosts [MarketLinkFields] in a [BlockSheet]. */
@Composable
fun MarketLinkSheet(
    query: String?,
    onDone: (String) -> Unit,
    onRemove: () -> Unit,
    onDismiss: () -> Unit,
) {
    // primary is null because the confirm button lives inside MarketLinkFields, which passes the
    // edited text to onDone.
    BlockSheet(
        title = stringResource(R.string.editor_blocks_market_title),
        onDismiss = onDismiss,
        primary = null,
    ) {
        // A null query stands for a new link, and a non-null one for editing an existing link.
        MarketLinkFields(query = query, onDone = onDone, onRemove = onRemove)
    }
}

/** The market link controls: query field, remove button for an existing link, and done button. */
@Composable
fun MarketLinkFields(
    query: String?,
    onDone: (String) -> Unit,
    onRemove: () -> Unit,
) {
    // The query being edited, kept across recreation.
    var text by rememberSaveable { mutableStateOf(query.orEmpty()) }

    // Typing changes only the local text, which is seeded from query on first composition and not
    // reset if query later changes; the caller sees nothing until the done button is pressed.
    BlockTextField(
        value = text,
        onValueChange = { text = it },
        label = stringResource(R.string.editor_blocks_market_query),
        placeholder = stringResource(R.string.editor_blocks_market_query_placeholder),
        modifier = Modifier.testTag(MARKET_QUERY_FIELD_TAG),
        helperText = stringResource(R.string.editor_blocks_market_query_hint),
    )

    // Remove appears only for an existing link; an empty-string query still counts as existing.
    if (query != null) {
        RespawnButton(
            text = stringResource(R.string.editor_blocks_market_remove),
            onClick = onRemove,
            variant = ButtonVariant.TextDanger,
            modifier = Modifier.testTag(MARKET_REMOVE_TAG),
        )
    }
    // The button reads Insert for a new link and Done otherwise; it is enabled only when text has
    // a non-whitespace character, so "  " disables it, and onDone gets the text untrimmed.
    RespawnButton(
        text = stringResource(if (query == null) R.string.editor_blocks_insert else R.string.editor_blocks_done),
        onClick = { onDone(text) },
        enabled = text.isNotBlank(),
        modifier = Modifier.testTag(MARKET_DONE_TAG),
    )
}

/**
 * These test tags let UI tests find the query field and the two buttons.
 */
const val MARKET_QUERY_FIELD_TAG = "market-query"
const val MARKET_DONE_TAG = "market-done"
const val MARKET_REMOVE_TAG = "market-remove"
