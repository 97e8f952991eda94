/*
 * Holds one composable lambda that, run inside a Column, lays out a single row of five
 * RespawnAvatar samples that differ in size, tone and photo, spaced by RespawnSpacing.s3 and
 * centred vertically.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.stringResource

import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

internal object ComposableSingletonsRespawnAvatar {
    val avatarsPreviewContent: @Composable (ColumnScope.() -> Unit) = { Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RespawnAvatar(
            name = "Иван Петров",
            size = AvatarSize.ExtraSmall,
        )

        // Passing only the name shows whatever size and tone RespawnAvatar uses by default.
        RespawnAvatar(name = "Иван Петров")

        RespawnAvatar(
            name = "Пётр Сидоров",
            size = AvatarSize.Medium,
            tone = AvatarTone.Own,
        )

        RespawnAvatar(
            name = "Nox Vel QA",
            size = AvatarSize.Large,
            tone = AvatarTone.Opponent,
        )

        // The only sample with a photo: a flat ColorPainter in the theme's secondary colour,
        // paired with a localized content description.
        RespawnAvatar(
            name = "Фрирен",
            size = AvatarSize.Medium,
            photo = ColorPainter(RespawnTheme.colors.secondary),
            contentDescription = stringResource(R.string.avatar_photo),
        )
    } }
}
