package media.respawn.app.ui.editor.test

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnColors
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.ResolvedMedia

/**
 * Content of a single image slot in the test editor. With an image reference it shows the image
 * (or a placeholder mark) plus replace/remove buttons while editable and not uploading; without one
 * it shows a clickable placeholder that opens the image picker.
 */
@Composable
private fun BoxWithConstraintsScope.testImageBoxContent(
    ref: String?,
    media: ResolvedMedia?,
    description: String?,
    view: TestEditorView,
    upload: ImageUpload,
    colors: RespawnColors,
    shape: CornerBasedShape,
    actions: TestEditorActions,
    slot: TestImageSlot,
    placeholderLabel: String,
) {
    // Converts the measured max width to whole pixels so the image is requested at the width it is
    // shown.
    val widthPx = with(LocalDensity.current) { maxWidth.roundToPx() }
    if (ref != null) {
        // Replace/remove buttons overlay the image at the bottom end.
        ImageOrMark(media, description, widthPx)
        // Buttons are hidden, not just disabled, while an upload is in progress, so a replace or
        // remove can't start mid-upload; the empty placeholder's click uses the same condition.
        if (view.editable && upload !is ImageUpload.Uploading) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(RespawnSpacing.s2),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
            ) {
                // Both buttons pass the slot so the action knows which image to replace or remove.
                RespawnButton(
                    label = stringResource(R.string.editor_test_image_replace),
                    onClick = { actions.pickImage(slot) },
                    variant = ButtonVariant.Tonal,
                    buttonSize = ButtonSize.Small,
                )
                RespawnButton(
                    label = stringResource(R.string.editor_test_image_remove),
                    onClick = { actions.removeImage(slot) },
                    variant = ButtonVariant.Tonal,
                    buttonSize = ButtonSize.Small,
                )
            }
        }
    } else {
        // With no reference the whole slot is the tap target; it stays visible but disabled when
        // the view isn't editable or an upload is running.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.subtle)
                .border(1.dp, colors.dividerStrong, shape)
                .clickable(role = Role.Button, enabled = view.editable && upload !is ImageUpload.Uploading) {
                    actions.pickImage(slot)
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is decorative; the label text below carries the meaning for accessibility.
            Icon(RespawnIcons.image, contentDescription = null, tint = colors.textMuted)
            Text(
                placeholderLabel,
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.W600,
            )
        }
    }
}

/**
 * Shows [media] through the shared [ArticleImage] at [widthPx], or a plain image mark when there
 * is no media.
 */
@Composable
private fun ImageOrMark(media: ResolvedMedia?, description: String?, widthPx: Int) {
    val colors = RespawnTheme.colors
    // A reference can be present while its media is still null, so the mark is also shown for a
    // set slot.
    if (media != null) {
        ArticleImage(media, description, widthPx, Modifier.fillMaxSize())
    } else {
        // No media yet: plain placeholder.
        Box(Modifier.fillMaxSize().background(colors.contrast), contentAlignment = Alignment.Center) {
            // Here the icon is the only visible content, so it carries the description.
            Icon(RespawnIcons.image, contentDescription = description, tint = colors.textMuted)
        }
    }
}
