/*
 * Renders a fixed-size circular avatar. The tone picks a background and text color pair, mostly
 * from the theme. The box clips and fills itself, then draws either the cropped photo or initials
 * derived from the name by avatarInitials. Semantics are cleared on the box, so its children are
 * never announced, and only a non-null description exposes the avatar as an image. A preview shows
 * each tone side by side.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.theme.OnestFontFamily

/**
 * Circular avatar showing [photo] when given, otherwise the initials of [name].
 * Background and initials colors follow [tone].
 *
 * When [contentDescription] is set the avatar is announced as an image with that description;
 * otherwise it is hidden from accessibility services.
 */
@Composable
fun RespawnAvatar(
    name: String,
    modifier: Modifier = Modifier,
    size: AvatarSize = AvatarSize.Small,
    tone: AvatarTone = AvatarTone.Neutral,
    photo: Painter? = null,
    contentDescription: String? = null,
) {
    val colors = RespawnTheme.colors
    // Each tone maps to a background and a text color; the text color is used only when no photo
    // is drawn.
    val (background, textColor) = when (tone) {
        AvatarTone.Neutral -> colors.contrast to colors.textSecondary
        AvatarTone.Own -> colors.toneStrong to colors.onTone
        AvatarTone.Opponent -> colors.secondaryTone to colors.secondaryPressed
        AvatarTone.OnCover -> OnCoverBackground to Color.White
    }
    // Clip comes before background so the fill stays inside the circle.
    Box(
        modifier = modifier
            .size(size.size)
            .clip(CircleShape)
            .background(background)
            .clearAndSetSemantics {
                // With a null description this block sets nothing, so the cleared box exposes no
                // semantics at all.
                if (contentDescription != null) {
                    this.contentDescription = contentDescription
                    role = Role.Image
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        if (photo != null) {
            Image(
                painter = photo,
                contentDescription = null,
                modifier = Modifier.size(size.size),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Dp.toSp divides by the font scale, so the initials keep a fixed visual size: 16.dp
            // at font scale 1.5 becomes about 10.67.sp, which renders at 16dp again.
            val initialsSize = with(LocalDensity.current) { size.initials.toSp() }
            Text(
                text = avatarInitials(name),
                color = textColor,
                fontSize = initialsSize,
                fontWeight = FontWeight.W700,
                fontFamily = OnestFontFamily,
                lineHeight = initialsSize,
                maxLines = 1,
            )
        }
    }
}

/**
 * An 18% white fill rather than a theme color, so whatever lies beneath the avatar shows through
 * lightly tinted.
 */
private val OnCoverBackground = Color.White.copy(alpha = 0.18f)

@ComponentPreviews
@Composable
private fun RespawnAvatarPreview() = PreviewSurface {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One avatar per tone, all without photos, so each one shows initials.
        RespawnAvatar(name = "Y", size = AvatarSize.Small, tone = AvatarTone.Own)
        RespawnAvatar(name = "M", size = AvatarSize.Medium, tone = AvatarTone.Opponent)
        RespawnAvatar(name = "Jen", size = AvatarSize.Small, tone = AvatarTone.Neutral)
        RespawnAvatar(name = "J", size = AvatarSize.Small, tone = AvatarTone.OnCover)
    }
}
