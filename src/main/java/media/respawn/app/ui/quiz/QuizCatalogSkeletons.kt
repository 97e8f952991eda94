package media.respawn.app.ui.quiz

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import media.respawn.app.ui.theme.RespawnSpacing

/** Stack of placeholder cards shown while the catalog loads. */
@Composable
internal fun QuizCatalogSkeletons() {
    // Each card has its own bottom padding, so the last card also leaves a gap beneath it.
    repeat(2) {
        QuizCardSkeleton(modifier = Modifier.padding(bottom = RespawnSpacing.s3))
    }
}
