package media.respawn.app.ui.quiz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.TestOption

/** One answer option: a selectable radio-style row with an optional mark, title, status label and check. */
@Composable
private fun OptionRow(
    option: TestOption,
    mark: String?,
    look: OptionLook,
    selected: Boolean,
    enabled: Boolean,
    animate: Boolean,
    onClick: () -> Unit,
) {
    val c = RespawnTheme.colors
    val colors = animatedOptionColors(look, animate)
    val shake = shakeOffset(look, animate)
    val shape = MaterialTheme.shapes.medium
    // Null means no status label is shown after the title.
    val status = statusOf(look)
    // When this is null no stateDescription is set, leaving only the selected state from
    // selectable.
    val spoken = spokenState(look)
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                // Horizontal shake only; the value is in dp.
                .offset { IntOffset(shake.value.dp.roundToPx(), 0) }
                .alpha(if (look == OptionLook.Dim) 0.55f else 1f)
                .heightIn(min = 52.dp)
                .clip(shape)
                .background(colors.container, shape)
                .border(if (look.filledFrame) 2.dp else 1.dp, colors.border, shape)
                .selectable(
                    selected = selected,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = onClick,
                )
                .semantics { if (spoken != null) stateDescription = spoken }
                .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge appears when there is mark text or the look is checked, so an unmarked option
        // still gets a check or cross badge.
        if (mark != null || look.checked) {
            OptionMark(mark, look, colors, animate)
        }
        // weight(1f) gives the title all remaining width, pushing the status label and check to
        // the row's end.
        Text(
            text = option.title,
            modifier = Modifier.weight(1f),
            color = c.textPrimary,
            fontSize = 15.sp,
            fontWeight = if (look.checked) FontWeight.W600 else FontWeight.W500,
            lineHeight = 20.sp,
        )
        if (status != null) {
            Text(
                text = stringResource(status),
                color = c.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The trailing check is shown only when there is no mark, and for no look except Selected.
        if (look == OptionLook.Selected && mark == null) {
            Icon(
                imageVector = RespawnIcons.check,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = c.onTone,
            )
        }
    }
}

/** The small badge at the start of an option: a check, a cross, or the option's mark text. */
@Composable
private fun OptionMark(
    mark: String?,
    look: OptionLook,
    colors: OptionColors,
    animate: Boolean,
) {
    // Only the check icon uses this scale; the cross and the mark text stay unscaled.
    val checkScale = popScale(look, animate)
    Box(
        modifier =
            Modifier
                .size(24.dp)
                .clip(MaterialTheme.shapes.small)
                .background(colors.mark),
        contentAlignment = Alignment.Center,
    ) {
        // Right and RightChosen share the check, and only that check gets the pop scale. Wrong
        // shows a cross without it. Any other look shows the mark text, or leaves the badge empty
        // when there is no mark.
        when (look) {
            OptionLook.RightChosen,
            OptionLook.Right,
            ->
                Icon(
                    imageVector = RespawnIcons.check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp).scale(checkScale),
                    tint = colors.onMark,
                )

            OptionLook.Wrong ->
                Icon(
                    imageVector = RespawnIcons.close,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = colors.onMark,
                )

            else ->
                if (mark != null) {
                    // The mark is cleared from accessibility so it is not read as separate text;
                    // the row speaks the title and its state description.
                    Text(
                        text = mark,
                        modifier = Modifier.clearAndSetSemantics {},
                        color = colors.onMark,
                        // Sized in dp so the mark keeps fitting its badge at any font scale.
                        fontSize = with(LocalDensity.current) { 12.dp.toSp() },
                        fontWeight = FontWeight.W700,
                    )
                }
        }
    }
}
