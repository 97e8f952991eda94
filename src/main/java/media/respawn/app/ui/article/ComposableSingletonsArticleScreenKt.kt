/*
 * Supplies the article screen's reusable composable content: a trailing spacer for lazy lists, the
 * snackbar renderer, and the loading skeleton. The skeleton follows the article layout from top to
 * bottom. It shows a short label block, then a full and a partial title line, an author row, a
 * 16:9 cover block, and finally body lines. Body line widths come from a fixed list of width
 * fractions, so the placeholder paragraphs end at uneven points like real text.
 */
package media.respawn.app.ui.article

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.RespawnSnackbar
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.theme.RespawnSpacing

/**
 * Composable lambdas of the article screen, held as singletons.
 */
internal object `ComposableSingletons$ArticleScreenKt` {

    /**
     * Used as the last list item, its height follows the navigation bar inset, so it changes with
     * the system bar and is zero where there is none.
     */
    internal val `lambda$_940273916`: @Composable LazyItemScope.() -> Unit = {
        // Keeps the end of the list clear of the navigation bar.
        Spacer(modifier = Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
    }

    /**
     * Forwards each SnackbarData the host shows to RespawnSnackbar unchanged.
     */
    internal val `lambda$1878952250`: @Composable (SnackbarData) -> Unit = { snackbarData: SnackbarData ->
        RespawnSnackbar(snackbarData)
    }

    // Loading placeholder laid out like the article.
    internal val `lambda$313610511`: @Composable ColumnScope.() -> Unit = {
        SkeletonBlock(Modifier.size(width = 96.dp, height = 18.dp))
        SkeletonLine(Modifier.fillMaxWidth(), true)
        SkeletonLine(Modifier.fillMaxWidth(0.7f), true)
        Row(
            horizontalArrangement = Arrangement.spacedBy(space = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar placeholder uses the small avatar size and CircleShape, so it stays
            // round.
            SkeletonBlock(Modifier.size(AvatarSize.Small.size), CircleShape)
            // The name placeholder takes 40% of the row's remaining width.
            SkeletonLine(Modifier.fillMaxWidth(0.4f))
        }
        SkeletonBlock(
            Modifier.fillMaxWidth().aspectRatio(1.7777778f),
            MaterialTheme.shapes.medium
        )
        Spacer(modifier = Modifier.height(height = RespawnSpacing.s1))
        // A zero entry stands for a paragraph break.
        for (fraction in listOf(
            1.0f,
            0.96f,
            0.88f,
            0.6f,
            0.0f,
            1.0f,
            0.92f,
            0.74f
        )) {
            if (fraction > 0f) {
                SkeletonLine(Modifier.fillMaxWidth(fraction), true)
            } else {
                Spacer(modifier = Modifier.height(height = 0.dp))
            }
        }
    }
}
