package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.theme.OnestFontFamily

/**
 * A sign-in button for [provider]: the provider's brand mark beside [text], on the provider's
 * brand colours. [size] scales the text and padding; the mark itself always keeps its fixed size.
 */
@Composable
fun SignInButton(
    provider: SignInProvider,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.Large,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    val colors = RespawnTheme.colors
    // The same source is handed to ButtonFrame below, so `pressed` follows that frame's touches;
    // with a separate source it would never become true.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    when (provider) {
        SignInProvider.YandexId -> ButtonFrame(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            loading = loading,
            colors = ButtonColors(
                // While pressed, the translucent overlay is composited over the brand fill.
                container = if (pressed) BrandPressedOverlay.compositeOver(colors.yandexButton) else colors.yandexButton,
                content = colors.onYandexButton,
            ),
            size = size,
            horizontalPadding = size.horizontalPadding,
            interactionSource = interactionSource,
        ) {
            YandexMark()
            // Unlike the mark, this text uses sp from ButtonSize, so it grows with the user's font
            // scale.
            Text(text = text, fontSize = size.fontSize, style = MaterialTheme.typography.labelLarge)
        }
    }
}

// Background of the Yandex ID mark.
private val YandexRed: Color = Color(0xFFFC3F1D)

// Translucent grey laid over the button fill while it is pressed.
private val BrandPressedOverlay: Color = Color(0xFF808080).copy(alpha = 0.14f)

private val BrandMarkWhite: Color = Color.White

/**
 * Not scaled by ButtonSize, unlike the text and padding.
 */
private val BrandMarkSize: Dp = 22.dp

/** The Yandex ID mark: a white "Я" on a red circle. */
@Suppress("SpacingTokens")
@Composable
private fun YandexMark() {
    // The 14dp glyph leaves about 4dp of red on each side of the 22dp circle.
    BrandMark(background = YandexRed, shape = CircleShape) {
        MarkText(text = "Я", color = BrandMarkWhite, sizeDp = 14.dp, weight = FontWeight.Bold)
    }
}

/**
 * Draws [content] centred on a [shape] filled with [background], at the fixed [BrandMarkSize].
 * The mark is hidden from accessibility services.
 */
@Composable
private fun BrandMark(background: Color, shape: Shape, content: @Composable () -> Unit) {
    // The empty block clears the mark's semantics, so accessibility services announce only the
    // button text.
    Box(
        modifier = Modifier
            .size(BrandMarkSize)
            .background(background, shape)
            .clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) { content() }
}

// Onest text sized in dp (font size and line height alike), so it ignores the user's font scale.
@Suppress("SpacingTokens")
@Composable
private fun MarkText(text: String, color: Color, sizeDp: Dp, weight: FontWeight) {
    // Converting dp to sp through the current density cancels the user's font scale: 14.dp always
    // draws at 14dp, however large the system text is set.
    val fontSize = with(LocalDensity.current) { sizeDp.toSp() }
    Text(
        text = text,
        color = color,
        fontSize = fontSize,
        fontWeight = weight,
        fontFamily = OnestFontFamily,
        lineHeight = fontSize,
    )
}

@ComponentPreviews
@Composable
private fun SignInButtonPreview() = PreviewSurface {
    Column(
        modifier = Modifier.fillMaxWidth().padding(PaddingValues(16.dp)),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SignInButton(provider = SignInProvider.YandexId, text = "Continue with Yandex", onClick = {})
        // Shows the loading state beside the idle one for comparison.
        SignInButton(provider = SignInProvider.YandexId, text = "Continue with Yandex", onClick = {}, loading = true)
    }
}
