package media.respawn.app.ui.quiz

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.TestOption

/* Status line for an option's look, or null when the option shows none. */
private fun statusOf(look: OptionLook): Int? = when (look) {
    OptionLook.Right -> R.string.quiz_right_option
    OptionLook.RightChosen,
    OptionLook.Wrong -> R.string.quiz_your_answer
    else -> null
}

/**
 * Spoken description of an option's answered state, or null when it has none.
 */
@Composable
private fun spokenState(look: OptionLook): String? = when (look) {
    // Unlike the status line, which gives RightChosen and Wrong the same text, speech tells them
    // apart.
    OptionLook.RightChosen -> stringResource(R.string.quiz_option_yours_right)
    OptionLook.Right -> stringResource(R.string.quiz_option_right)
    OptionLook.Wrong -> stringResource(R.string.quiz_option_yours_wrong)
    else -> null
}

/**
 * Every option id must have an entry in looks, because getValue throws on a missing key. A null
 * letters shows no letter labels, and a null chosen selects nothing.
 */
@Composable
private fun OptionGrid(
    options: List<TestOption>,
    looks: Map<String, OptionLook>,
    chosen: String?,
    letters: String?,
    enabled: Boolean,
    animate: Boolean,
    onChoose: (String) -> Unit,
) {
    /* Options are laid out two per row; a lone last option is paired with an
       empty spacer so it keeps half the width. */
    Column(
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        options.chunked(2).forEachIndexed { row, pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
                // row * 2 + col is the option's index in the whole list, so row 1, col 0 gives
                // index 2.
                pair.forEachIndexed { col, option ->
                    OptionTile(
                        option = option,
                        letter = letters?.let { letterOf(it, row * 2 + col) },
                        look = looks.getValue(option.id),
                        selected = option.id == chosen,
                        enabled = enabled,
                        animate = animate,
                        onClick = { onChoose(option.id) },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Only the last chunk can hold a single option.
                if (pair.size == 1) Box(Modifier.weight(1f))
            }
        }
    }
}
