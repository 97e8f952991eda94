package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.games.GameIcons
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.comments.CommentSort

// An empty icon used on menu rows that are not selected, so every row's
// title lines up with the checked one.
private val NoIcon: ImageVector by lazy {
    // A 24dp box with no paths draws nothing but still fills the leading-icon slot, which is what
    // keeps unselected labels in line with the checked one.
    ImageVector.Builder("None", 24.dp, 24.dp, 24f, 24f).build()
}

@Composable
private fun SortBar(
    sort: CommentSort,
    onSort: (CommentSort) -> Unit,
) {
    // Open state survives recomposition but resets to closed whenever SortBar leaves the
    // composition.
    var menuOpen by remember { mutableStateOf(false) }
    val text = stringResource(sortLabel(sort))
    // The chip is announced with the full sort label instead of its children.
    val label = stringResource(R.string.comments_sort, text)
    Column(
        modifier = Modifier.fillMaxWidth().background(RespawnTheme.colors.background),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box {
                RespawnDropdownChip(
                    text,
                    { menuOpen = true },
                    Modifier.semantics { contentDescription = label },
                    true,
                    GameIcons.sort,
                )
                RespawnDropdownMenu(expanded = menuOpen, onDismiss = { menuOpen = false }) {
                    // The selected order carries a checkmark; unselected
                    // rows use the empty NoIcon to keep the labels aligned.
                    CommentSort.entries.forEach { s ->
                        RespawnMenuItem(
                            text = stringResource(sortLabel(s)),
                            onClick = { menuOpen = false; onSort(s) },
                            leadingIcon = if (s == sort) RespawnIcons.Check else NoIcon,
                        )
                    }
                }
            }
        }
        HorizontalDivider(thickness = 1.dp, color = RespawnTheme.colors.divider)
    }
}

/**
 * As an expression this when must cover every CommentSort, so a new sort order will not compile
 * until it is given a label here.
 */
private fun sortLabel(sort: CommentSort): Int = when (sort) {
    CommentSort.New -> R.string.comments_sort_new
    CommentSort.Popular -> R.string.comments_sort_popular
}
