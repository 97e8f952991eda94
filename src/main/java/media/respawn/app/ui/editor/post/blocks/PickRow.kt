package media.respawn.app.ui.editor.post.blocks

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import media.respawn.app.ui.components.CheckboxRow

/** One pickable result: a checkbox row with the [title] and a [supporting] line; a tap toggles it. */
@Composable
internal fun PickRow(
    title: String,
    supporting: String?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    CheckboxRow(
        label = AnnotatedString(title),
        checked = selected,
        onCheckedChange = { onClick() },
        modifier = modifier,
        supportingText = supporting,
    )
}
