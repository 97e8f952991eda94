/*
 * Three RadioRow states stacked in a Column marked with selectableGroup. That modifier exposes the
 * rows to accessibility services as one group of mutually exclusive choices. Every onClick is
 * empty, so the selected row never changes.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Preview content for RadioRow: selected with supporting text, unselected, and disabled.
@Suppress("ktlint")
object ComposableSingletonsRadioRow {
    /**
     * The lambda's ColumnScope receiver is not used for layout. An inner Column is created so that
     * the selectableGroup modifier can be applied to it.
     */
    val radioRowsPreviewContent: (@Composable ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            RadioRow(
                selected = true,
                label = "Label",
                supporting = "Supporting text",
                onClick = {},
            )
            RadioRow(
                selected = false,
                label = "Label",
                onClick = {},
            )
            // This row's arguments match the second row's except for enabled = false, so the
            // disabled state is the only difference between them.
            RadioRow(
                selected = false,
                label = "Label",
                onClick = {},
                enabled = false,
            )
        }
    }
}
