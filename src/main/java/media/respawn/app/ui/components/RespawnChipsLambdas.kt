/*
 * Builds a preview column of sample chips in four groups: multi-select filter chips, a
 * single-choice sort row, dropdown chips and removable input chips. The filter selection lives in
 * a remembered snapshot list and the sort choice in a remembered int state, so both survive
 * recomposition and redraw their chips when changed. Dropdown and input chips get remembered empty
 * handlers.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing

// Preview content showing filter, choice, dropdown and input chips.
internal val chipsPreviewContent: @Composable ColumnScope.() -> Unit = {
        val chipPlatformSelected = remember { mutableStateListOf("Видеоигры") }
        Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            // A chip counts as selected when its label is in the list, so only the first label
            // starts selected.
            listOf("Видеоигры", "Кино и сериалы", "Аниме").forEach { label ->
                val selected = label in chipPlatformSelected
                // Keying the remembered callback by label gives each chip a stable handler: true
                // appends the label and false removes it.
                RespawnFilterChip(
                    label = label,
                    selected = selected,
                    onSelectedChange = remember(label) {
                        { next -> if (next) chipPlatformSelected.add(label) else chipPlatformSelected.remove(label) }
                    },
                )
            }
        }
        val chipSortState = remember { mutableIntStateOf(0) }
        val chipSortOptions = listOf(
            stringResource(R.string.sort_popular),
            stringResource(R.string.sort_new),
            stringResource(R.string.sort_old),
        )
        RespawnChoiceChipRow(
            options = chipSortOptions,
            selectedIndex = chipSortState.intValue,
            onSelect = remember { { next -> chipSortState.intValue = next } },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            // Resolved inside the composition, so the label follows the current configuration.
            val chipPlatformLabel = stringResource(R.string.filter_platform)
            RespawnDropdownChip(label = chipPlatformLabel, onClick = remember { {} })
            // Passing enabled = false shows the disabled dropdown variant beside the enabled one.
            RespawnDropdownChip(label = "Xbox Series S/X", onClick = remember { {} }, enabled = false)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            // Both input chips share this one remove label.
            val removeLabel = stringResource(R.string.action_remove)
            RespawnInputChip(
                label = "Иван Петров",
                onRemove = remember { {} },
                avatarName = "Иван Петров",
                removeLabel = removeLabel,
            )
            // Leaves out avatarName to show the variant without it.
            RespawnInputChip(
                label = "Пошаговые",
                onRemove = remember { {} },
                removeLabel = removeLabel,
            )
        }
    }
