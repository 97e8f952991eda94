package media.respawn.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * The Respawn button. Colors come from `RespawnTheme`, the shape from `MaterialTheme`. The variant
 * sets the colors, the size sets height/type/padding, and `loading` hides the label and icon behind
 * a spinner.
 *
 * @param modifier applied to the button.
 * @param variant the color role; defaults to [ButtonVariant.Primary].
 * @param size the measurement tier; defaults to [ButtonSize.Medium].
 * @param leadingIcon an optional icon drawn before [text].
 * @param enabled when false the button is disabled with muted `textPrimary` colors.
 * @param loading when true a spinner is shown in place of the content and the button cannot be activated.
 * @param interactionSource the source for pressed states; when null an internal one is remembered.
 * @param onClick invoked when the button is tapped.
 */
@Composable
fun RespawnButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.Primary,
    size: ButtonSize = ButtonSize.Medium,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    interactionSource: MutableInteractionSource? = null,
) {
    // The fallback source is remembered so pressed state survives recomposition. A caller-supplied
    // source lets the caller observe or drive the same interactions.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    // The pressed flag feeds buttonColors, which swaps the container to its pressed color.
    val pressed by source.collectIsPressedAsState()
    val colors = buttonColors(variant, pressed, enabled)
    // Text variants drop the full measurement tier's wide horizontal padding.
    val horizontalPadding =
        if (variant == ButtonVariant.Text || variant == ButtonVariant.TextDanger) {
            // Text variants use a fixed 12 dp at every size; only the height and font size still
            // follow the tier.
            TextVariantPadding
        } else {
            size.horizontalPadding
        }
    ButtonFrame(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        loading = loading,
        colors = colors,
        size = size,
        horizontalPadding = horizontalPadding,
        interactionSource = source,
    ) {
        // The icon has no content description because the label text already names the button.
        leadingIcon?.let {
            Icon(
                imageVector = it,
                contentDescription = null,
                modifier = Modifier.size(ButtonIconSize),
            )
        }
        // The tier's fontSize overrides the size from labelLarge; the rest of that style is kept.
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
            fontSize = size.fontSize,
            textAlign = TextAlign.Center,
        )
    }
}

/** Returns the resolved container/content/border colors for the [variant] and interaction state. */
@Composable
private fun buttonColors(
    variant: ButtonVariant,
    pressed: Boolean,
    enabled: Boolean,
): ButtonColors {
    // Disabled colors are all derived from textPrimary at fixed alphas rather than from each
    // variant's own colors.
    val colors = RespawnTheme.colors
    // Disabled is resolved first, so `pressed` has no effect on a disabled button.
    if (!enabled) {
        // Disabled: dimmed content; text variants keep a transparent container.
        return when (variant) {
            ButtonVariant.Text, ButtonVariant.TextDanger ->
                ButtonColors(
                    container = Color.Transparent,
                    content = colors.textPrimary.copy(alpha = DISABLED_CONTENT_ALPHA),
                )
            else ->
                ButtonColors(
                    container = colors.textPrimary.copy(alpha = DISABLED_CONTAINER_ALPHA),
                    content = colors.textPrimary.copy(alpha = DISABLED_CONTENT_ALPHA),
                )
        }
    }
    // Only Primary, Tonal, Danger and TextDanger change color with `pressed`.
    return when (variant) {
        ButtonVariant.Primary ->
            ButtonColors(
                container = if (pressed) colors.primaryPressed else colors.primary,
                content = colors.onPrimary,
            )
        ButtonVariant.Tonal ->
            ButtonColors(
                container = if (pressed) colors.toneStrong else colors.tone,
                content = colors.onTone,
            )
        // Outlined and Text keep the same colors when pressed; the ripple is their only press
        // feedback.
        ButtonVariant.Outlined ->
            ButtonColors(
                container = Color.Transparent,
                content = colors.textPrimary,
                border = colors.dividerStrong,
            )
        ButtonVariant.Text ->
            ButtonColors(
                container = Color.Transparent,
                content = colors.primary,
            )
        // The overlay darkens the danger fill by 10 % instead of using a separate token. For
        // example, a channel at 0.80 composites to 0.72.
        ButtonVariant.Danger ->
            ButtonColors(
                container = if (pressed) DangerPressedOverlay.compositeOver(colors.danger) else colors.danger,
                content = colors.onDanger,
            )
        // TextDanger stays transparent at rest and shows the danger container only while pressed.
        ButtonVariant.TextDanger ->
            ButtonColors(
                container = if (pressed) colors.dangerContainer else Color.Transparent,
                content = colors.danger,
            )
    }
}

/**
 * Lays out the button surface: the container fill, border and ripple clipped to the theme's medium
 * shape, with the [content] centered and hidden while [loading], when a spinner is shown instead.
 */
@Composable
fun ButtonFrame(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    loading: Boolean,
    colors: ButtonColors,
    size: ButtonSize,
    horizontalPadding: Dp,
    interactionSource: MutableInteractionSource,
    content: @Composable RowScope.() -> Unit,
) {
    // The button clips to the theme's medium shape.
    val shape = MaterialTheme.shapes.medium
    // `container` is read only inside drawBehind, so each frame of this 150 ms fade redraws the
    // surface without recomposing it.
    val container by animateColorAsState(
        targetValue = colors.container,
        animationSpec = tween(150, easing = RespawnMotion.standard),
    )
    // The content color fades on the same 150 ms curve as the container, so press and enable
    // changes stay in step.
    val content_ by animateColorAsState(
        targetValue = colors.content,
        animationSpec = tween(150, easing = RespawnMotion.standard),
    )
    // Clicks are ignored while disabled or loading.
    val clickEnabled = enabled && !loading
    // Clicks attach to this outer box with no indication. The ripple is drawn on the inner surface
    // instead, so it stays clipped to the shape rather than filling the enlarged touch area.
    // Because clickable comes before minimumInteractiveComponentSize, the whole enlarged area
    // responds to taps.
    Box(
        modifier =
            modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = clickEnabled,
                    role = Role.Button,
                    onClick = onClick,
                )
                .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
        propagateMinConstraints = true,
    ) {
        // The visible surface; the outer box passes its minimum constraints down to it.
        Box(
            modifier =
                Modifier
                    .heightIn(min = size.minHeight)
                    .clip(shape)
                    .drawBehind { drawRect(container) }
                    .then(colors.border?.let { Modifier.border(1.dp, it, shape) } ?: Modifier)
                    .indication(interactionSource, ripple())
                    .padding(horizontal = horizontalPadding, vertical = RespawnSpacing.s1),
            contentAlignment = Alignment.Center,
        ) {
            // Icon and Text read LocalContentColor, so the animated color reaches the caller's
            // content without being passed in.
            CompositionLocalProvider(LocalContentColor provides content_) {
                // Alpha 0 hides the label and icon while loading but keeps them in layout, so the
                // button keeps its width and height and does not jump when the spinner replaces
                // them.
                Row(
                    modifier = Modifier.alpha(if (loading) 0f else 1f),
                    horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    content()
                }
                // The spinner is centered over the invisible row by the inner box and takes the
                // same animated content color.
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(ButtonIconSize),
                        color = content_,
                        strokeWidth = SpinnerStroke,
                    )
                }
            }
        }
    }
}

/** Opacity of the resolved container fill when the button is disabled. */
private const val DISABLED_CONTAINER_ALPHA = 0.08f

/** Opacity of the resolved content color when the button is disabled. */
private const val DISABLED_CONTENT_ALPHA = 0.38f

/** Horizontal padding for the unpadded [ButtonVariant.Text] and [ButtonVariant.TextDanger]. */
private val TextVariantPadding = 12.dp

/** The leading icon dimension. */
private val ButtonIconSize = 18.dp

/** The loading spinner stroke width. */
private val SpinnerStroke = 2.dp

/** Black-at-10% pressed overlay composited over the Danger container at press. */
private val DangerPressedOverlay = Color.Black.copy(alpha = 0.1f)

/** The bold (700) label weight. */
val BoldLabel: FontWeight = FontWeight.W700

/**
 * The preview shows every variant, plus disabled, loading and icon cases, once per size.
 */
@ComponentPreviews
@Composable
private fun RespawnButtonPreview() {
    PreviewSurface {
        Column(
            modifier = Modifier.padding(RespawnSpacing.s5),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        ) {
            // Each ButtonSize gets one row, so a newly added size shows up in the preview
            // automatically.
            for (size in ButtonSize.entries) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RespawnButton("Primary", onClick = {}, variant = ButtonVariant.Primary, size = size)
                    RespawnButton("Tonal", onClick = {}, variant = ButtonVariant.Tonal, size = size)
                    RespawnButton("Outlined", onClick = {}, variant = ButtonVariant.Outlined, size = size)
                    RespawnButton("Text", onClick = {}, variant = ButtonVariant.Text, size = size)
                    RespawnButton("Danger", onClick = {}, variant = ButtonVariant.Danger, size = size)
                    RespawnButton("Delete", onClick = {}, variant = ButtonVariant.TextDanger, size = size)
                    // Tonal is used to show the disabled look; disabled colors are the same for
                    // every non-text variant.
                    RespawnButton("Disabled", onClick = {}, variant = ButtonVariant.Tonal, size = size, enabled = false)
                    // The Primary label stays in layout under the spinner, so this button is as
                    // wide as a plain "Loading" button.
                    RespawnButton("Loading", onClick = {}, variant = ButtonVariant.Primary, size = size, loading = true)
                    RespawnButton(
                        "Icon",
                        onClick = {},
                        variant = ButtonVariant.Outlined,
                        size = size,
                        leadingIcon = Icons.Filled.Add,
                    )
                }
            }
        }
    }
}
