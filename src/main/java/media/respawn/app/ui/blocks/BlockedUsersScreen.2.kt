package media.respawn.app.ui.blocks

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnSnackbar
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

@Composable
private fun BlockedUsersSnackbar(data: SnackbarData) {
    RespawnSnackbar(data)
}

/**
 * The ColumnScope receiver means this can only be called inside a Column.
 */
@Composable
private fun ColumnScope.SkeletonLines() {
    // Six placeholder lines, each 70% of the available width, spaced apart by vertical padding.
    repeat(6) {
        SkeletonLine(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .padding(vertical = RespawnSpacing.s3),
        )
    }
}

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item.
 */
@Composable
private fun LazyItemScope.BlockedUsersLede() {
    // Muted, smaller text inset by the screen gutter on both sides.
    Text(
        text = stringResource(R.string.blocked_users_lede),
        color = RespawnTheme.colors.textMuted,
        fontSize = 13.sp,
        lineHeight = 19.sp,
        modifier = Modifier.padding(
            start = RespawnSpacing.gutter,
            end = RespawnSpacing.gutter,
            top = RespawnSpacing.s1,
            bottom = RespawnSpacing.s2,
        ),
    )
}
