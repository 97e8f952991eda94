package media.respawn.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

private const val DISABLED_ALPHA = 0.38f

private val CheckboxSize = 20.dp

private val CheckboxBorder = 2.dp

private val CheckmarkSize = 16.dp

// Matches a positional `%N$s` placeholder, capturing N.
private val PLACEHOLDER = Regex("%(\\d+)\\\$s")

/**
 * A checkbox with a label, optional supporting text and an optional error message.
 *
 * The checkbox is drawn by hand: an unchecked box has a 2 dp outline-colored border with a
 * transparent fill, a checked box fills with primary and strokes in the same color. Both colors
 * animate over 150 ms with [RespawnMotion.standard] easing.
 *
 * The whole row is the touch target and is at least [RespawnSpacing.touch] tall. A disabled row
 * renders its label and its checkbox at 38% alpha; the supporting text stays unchanged.
 *
 * On error the checkbox outline turns to the danger color and the error message appears under the
 * label, prefixed with an alert icon, and is reported as the row's semantics `error`.
 */
@Composable
fun CheckboxRow(
    label: AnnotatedString,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    supportingText: String? = null,
    errorText: String? = null,
    enabled: Boolean = true,
) {
    val colors = RespawnTheme.colors
    // The label fades through its color's alpha, while the box fades through an alpha modifier;
    // supportingText uses neither and keeps full contrast when disabled.
    val labelColor = if (enabled) colors.textPrimary else colors.textPrimary.copy(alpha = DISABLED_ALPHA)
    // The row holds no state: toggleable passes !checked to onCheckedChange, and nothing changes
    // on screen until the caller passes the new checked value back.
    Row(
        modifier
            .fillMaxWidth()
            // The whole row is at least touch-target tall.
            .heightIn(min = RespawnSpacing.touch)
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onCheckedChange,
            )
            // Reports the error message on the row so screen readers announce it.
            .semantics(mergeDescendants = false) {
                if (errorText != null) error(errorText)
            }
            .padding(vertical = RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.Top,
    ) {
        // isError and the error text both depend only on errorText being non-null, so an empty
        // string still turns the outline to danger and shows the icon with blank text.
        CheckboxBox(
            checked = checked,
            isError = errorText != null,
            modifier = Modifier
                // Nudges the box down to line up with the label's first line.
                .padding(top = 1.dp)
                // Fades the whole box when disabled.
                .alpha(if (enabled) 1f else DISABLED_ALPHA),
        )
        // weight(1f) gives the text column only the width left after the box and its spacing, so
        // long labels wrap instead of pushing the box.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                color = labelColor,
                lineHeight = 19.6.sp,
            )
            // Any non-null value, including an empty string, adds this Text.
            if (supportingText != null) {
                Text(
                    text = supportingText,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textMuted,
                    fontSize = 12.sp,
                )
            }
            if (errorText != null) {
                Row(
                    modifier = Modifier.padding(top = RespawnSpacing.s1),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        imageVector = RespawnIcons.alert,
                        // Decorative: the error is announced through the row's semantics.
                        contentDescription = null,
                        modifier = Modifier
                            .padding(top = 1.dp)
                            .size(14.dp),
                        tint = colors.danger,
                    )
                    Text(
                        text = errorText,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.danger,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

/**
 * The 20 dp box itself: its fill animates from transparent (unchecked) to primary (checked), and its
 * outline from `outline` to primary, or to danger while an error is shown.
 */
@Composable
private fun CheckboxBox(
    checked: Boolean,
    isError: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    val shape = RoundedCornerShape(RespawnRadius.xs)
    val fillColor by animateColorAsState(
        targetValue = if (checked) colors.primary else Color.Transparent,
        animationSpec = tween(
            durationMillis = 150,
            delayMillis = 0,
            easing = RespawnMotion.standard,
        ),
    )
    // Order matters: checked wins over isError, so a checked box stays primary and only an
    // unchecked box can show the danger outline.
    val borderColor by animateColorAsState(
        targetValue = when {
            checked -> colors.primary
            isError -> colors.danger
            else -> colors.outline
        },
        animationSpec = tween(
            durationMillis = 150,
            delayMillis = 0,
            easing = RespawnMotion.standard,
        ),
    )
    Box(
        modifier
            .size(CheckboxSize)
            // Fill behind the border, so the border paints over the fill's edge.
            .background(fillColor, shape)
            .border(CheckboxBorder, borderColor, shape),
        contentAlignment = Alignment.Center,
    ) {
        // The checkmark appears and disappears at once, while the fill and border colors take 150
        // ms to follow.
        if (checked) {
            Icon(
                imageVector = RespawnIcons.check,
                // The row announces its checked state; the glyph is decorative.
                contentDescription = null,
                modifier = Modifier.size(CheckmarkSize),
                tint = colors.onPrimary,
            )
        }
    }
}

/**
 * Builds [format]'s visible text, rendering each `%N$s` placeholder as the clickable text of one of
 * [links] (`N` is one-based). Text with no placeholders renders unchanged. A `%N$s` whose `N`
 * indexes past the end of [links] throws.
 */
@Composable
fun linkText(
    format: String,
    links: Array<TextLink>,
): AnnotatedString {
    val colors = RespawnTheme.colors
    // Links use the primary color at weight 600.
    val linkStyle =
        TextLinkStyles(SpanStyle(color = colors.primary, fontWeight = FontWeight.W600))
    return buildAnnotatedString {
        var cursor = 0
        // Only positional `%N$s` placeholders are replaced, left to right; any other `%` sequence
        // is copied as literal text.
        for (match in PLACEHOLDER.findAll(format)) {
            append(format.substring(cursor, match.range.first))
            // %N$s is 1-based: %1$s is links[0].
            val link = links[match.groupValues[1].toInt() - 1]
            withLink(
                LinkAnnotation.Clickable(
                    tag = link.text,
                    styles = linkStyle,
                    linkInteractionListener = { link.onClick() },
                ),
            ) {
                append(link.text)
            }
            cursor = match.range.last + 1
        }
        // Copies the tail after the last placeholder, or the whole format when there are no
        // matches; it is empty when the format ends in a placeholder.
        append(format.substring(cursor))
    }
}

@ComponentPreviews
@Composable
private fun CheckboxRowPreview() {
    PreviewSurface {
        val label = linkText(
            format = "I agree to the %1\$s and %2\$s",
            links = arrayOf(
                TextLink(
                    text = "animation disclaimer",
                    onClick = {},
                ),
                TextLink(
                    text = "submission rules",
                    onClick = {},
                ),
            ),
        )
        // Unchecked, checked and erroring.
        Column(Modifier.padding(RespawnSpacing.s4)) {
            CheckboxRow(
                label = label,
                checked = false,
                onCheckedChange = {},
            )
            CheckboxRow(
                label = label,
                checked = true,
                onCheckedChange = {},
            )
            CheckboxRow(
                label = label,
                checked = false,
                onCheckedChange = {},
                errorText = "Choose whether your submission is public.",
            )
        }
    }
}
