package media.respawn.app.ui.games

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Test tag of the game catalog. */
const val GAME_CATALOG_TAG = "game-catalog"

/** Test tag of the filters' apply button. */
const val GAME_FILTERS_APPLY_TAG = "game-filters-apply"

private const val COLLAPSED_LINES = 3

private const val COLLAPSED_VALUES = 8

private const val SKELETON_ROWS = 6

/** Empty vector used where a game has no icon. */
private val NoIcon: ImageVector by lazy {
    // Built once on first access and then reused; since no paths are added, it draws nothing at 24
    // by 24 dp.
    ImageVector.Builder(
        name = "NoIcon",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).build()
}
