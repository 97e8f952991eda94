package media.respawn.app.ui.comments

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.debounce
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnChoiceChip
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.comments.GifPickerState

@Composable
private fun ConflictTheirsButton(onClick: () -> Unit) {
    RespawnButton(
        text = stringResource(R.string.comment_conflict_theirs),
        onClick = onClick,
        variant = ButtonVariant.Text,
        size = ButtonSize.Small,
    )
}

/**
 * The GIF-picker bottom sheet: a presentation wrapper around [GifPickerContent].
 */
@Composable
fun GifPickerSheet(
    state: GifPickerState,
    actions: GifPickerActions,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet fully rather than at half height.
    RespawnModalBottomSheet(onDismiss = onDismiss, skipPartiallyExpanded = true) {
        GifPickerContent(state = state, actions = actions)
    }
}

/**
 * GIF-picker body: search field (debounced 300ms before firing `onQuery`), category chips, then
 * the grid. Used inside [GifPickerSheet].
 */
@Composable
fun GifPickerContent(
    state: GifPickerState,
    actions: GifPickerActions,
) {
    // Debounce typing before passing the query on. The Flow is created inside LaunchedEffect
    // so its lifetime is tied to the composition.
    val searchState = rememberTextFieldState(state.query)
    // snapshotFlow also emits the starting text, so onQuery receives the initial query once, 300ms
    // after entering composition. Only a value left unchanged for 300ms reaches onQuery, and
    // repeats are not filtered out.
    LaunchedEffect(searchState) {
        snapshotFlow { searchState.text.toString() }
            .debounce(300)
            .collect { actions.onQuery(it) }
    }
    // The height stays between 320dp and 560dp whatever the grid holds.
    Column(modifier = Modifier.heightIn(min = 320.dp, max = 560.dp)) {
        RespawnTextField(
            state = searchState,
            label = stringResource(R.string.comment_gif_search),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = RespawnSpacing.gutter),
        )
        // selectableGroup makes the chips one single-choice group for accessibility, and the
        // horizontal scroll keeps every chip reachable when they overflow the width.
        Row(
            modifier =
                Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2)
                    .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // A null category means "All", and this chip is selected exactly when state.category
            // is null.
            val onAll = remember(actions) { { actions.onCategory(null) } }
            RespawnChoiceChip(
                label = stringResource(R.string.comment_gif_all),
                selected = state.category == null,
                onSelect = onAll,
            )
            // One chip per enum entry, in declaration order, so adding a category adds a chip.
            for (category in GifStickerCategory.entries) {
                val (emojiRes, labelRes) = categoryLabel(category)
                // Stable per-category callback so the chip can skip recomposition.
                val onClick = remember(actions, category) { { actions.onCategory(category) } }
                RespawnChoiceChip(
                    label = "${stringResource(emojiRes)} ${stringResource(labelRes)}",
                    selected = state.category == category,
                    onSelect = onClick,
                )
            }
        }
        GifGrid(state = state, actions = actions)
    }
}
