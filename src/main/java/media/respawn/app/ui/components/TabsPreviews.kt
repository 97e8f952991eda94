/*
 * Previews the two index-based selectors, the tab row and the segmented control. Each keeps its
 * own selected index in remembered state, so clicks in interactive mode move the highlight.
 */
package media.respawn.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import media.respawn.app.R

@Preview
@Composable
private fun TabRowPreview() {
    PreviewSurface {
        // Starts at index 0, the first tab. onSelect writes the tapped index back here, and that
        // change recomposes the row with the new selection.
        var selected by remember { mutableIntStateOf(0) }

        RespawnTabRow(
            tabs = listOf(
                stringResource(R.string.feed_tab_popular),
                stringResource(R.string.feed_tab_new),
                stringResource(R.string.feed_tab_following),
            ),
            selectedIndex = selected,
            onSelect = { selected = it },
        )
    }
}

@Preview
@Composable
private fun SegmentedControlPreview() {
    PreviewSurface {
        // This state is separate from the tab row preview's, so the two selectors change
        // independently.
        var selected by remember { mutableIntStateOf(0) }

        RespawnSegmentedControl(
            options = listOf(
                SegmentOption(stringResource(R.string.segment_all)),
                SegmentOption(stringResource(R.string.segment_posts)),
                SegmentOption(stringResource(R.string.segment_tests)),
            ),
            selectedIndex = selected,
            onSelect = { selected = it },
        )
    }
}
