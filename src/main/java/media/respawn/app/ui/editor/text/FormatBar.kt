/*
 * Draws the text editor's formatting toolbar from the fixed `buttons` table. Each entry is checked
 * against the state's active mark types and enabled through `canApply`. Entries that carry a
 * `TextMark` become toggle buttons calling `toggleMark`. The entry without one becomes a plain
 * button that calls `onLink`, shown tonal and given a state description when its type is active.
 * Table order is on-screen order, `trailing` content follows in the same scrolling row, and
 * `formatButtonTag` gives each button its test tag.
 */
package media.respawn.app.ui.editor.text

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.IconButtonStyle
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnIconToggleButton
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.MarkType
import media.respawn.shared.authoring.post.TextMark

/**
 * Left-to-right order follows this list. LINK is the only entry with a null mark, so it alone
 * takes the `onLink` branch; any other mark-less entry added here would also call `onLink`.
 */
private val buttons = listOf(
    FormatButton(MarkType.BOLD, TextMark.Bold, FormatIcons.Bold, R.string.editor_text_bold),
    FormatButton(MarkType.ITALIC, TextMark.Italic, FormatIcons.Italic, R.string.editor_text_italic),
    FormatButton(MarkType.UNDERLINE, TextMark.Underline, FormatIcons.Underline, R.string.editor_text_underline),
    FormatButton(MarkType.STRIKE, TextMark.Strike, FormatIcons.Strike, R.string.editor_text_strike),
    FormatButton(MarkType.CODE, TextMark.Code, FormatIcons.Code, R.string.editor_text_code),
    FormatButton(MarkType.LINK, null, FormatIcons.Link, R.string.editor_text_link),
)

/**
 * The formatting toolbar above the body field. Mark buttons toggle their mark through [state];
 * Link calls [onLink]. Active marks show as toggled-on buttons, and each button is enabled per
 * [state.canApply][RichTextFieldState.canApply].
 * The row scrolls horizontally; [trailing] appends further actions on the same row.
 */
@Composable
fun FormatBar(
    state: RichTextFieldState,
    onLink: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    val colors = RespawnTheme.colors
    // Read once per composition. The link button's active look comes from this same set, checked
    // by `MarkType` like the marks.
    val active = state.activeMarks
    // Resolved here because `stringResource` is composable and cannot be called inside the
    // non-composable `semantics` block.
    val formatBarLabel = stringResource(R.string.editor_text_format_bar)
    // One card-colored panel with a divider on top.
    Column(
        verticalArrangement = Arrangement.Top,
        modifier = modifier
            .fillMaxWidth()
            .background(colors.card)
            // Group label for accessibility services.
            .semantics { contentDescription = formatBarLabel },
    ) {
        // Drawn first, so the divider sits on top of the panel, above the buttons.
        RespawnDivider()
        // `horizontalScroll` lets the six buttons plus `trailing` run wider than the screen
        // instead of being squeezed or clipped.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 6.dp, vertical = 4.dp),
        ) {
            for (button in buttons) {
                val toggledOn = button.type in active
                val mark = button.mark
                // Copied to a local so the null check narrows it to non-null for the
                // `onCheckedChange` lambda.
                if (mark != null) {
                    RespawnIconToggleButton(
                        icon = button.icon,
                        contentDescription = stringResource(button.label),
                        checked = toggledOn,
                        onCheckedChange = { state.toggleMark(mark) },
                        enabled = state.canApply(button.type),
                        modifier = Modifier.testTag(formatButtonTag(button.type)),
                    )
                } else {
                    // Resolved before the `semantics` block, which cannot call `stringResource`.
                    val linkSet = stringResource(R.string.editor_text_link_set)
                    // Link calls onLink; an active link is announced as already set.
                    RespawnIconButton(
                        icon = button.icon,
                        contentDescription = stringResource(button.label),
                        onClick = onLink,
                        style = if (toggledOn) IconButtonStyle.Tonal else IconButtonStyle.Standard,
                        enabled = state.canApply(button.type),
                        modifier = Modifier
                            .testTag(formatButtonTag(button.type))
                            .semantics {
                                // Set only when active; an inactive link gets no state description
                                // and reads as a plain button.
                                if (toggledOn) stateDescription = linkSet
                            },
                    )
                }
            }
            // Called in the `RowScope` after the loop, so appended actions sit after Link and
            // scroll with the buttons.
            trailing()
        }
    }
}

/** Test tag of the [MarkType] button in the format bar — e.g. `format-bold`, `format-link`. */
internal fun formatButtonTag(type: MarkType): String = "format-${type.name.lowercase()}"
