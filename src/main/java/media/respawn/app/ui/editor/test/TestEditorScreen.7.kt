/*
 * Renders one image slot of the test editor. It resolves the slot's media id against the view's
 * document, looks up the image for that id, and shows one of three states: a missing-image view,
 * an add prompt, or the image itself. Each state fills a full-width box whose height follows the
 * given aspect ratio. An upload status row is added below only when the view holds an upload for
 * this slot.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.test.ReadOnlyReason



/** An image slot showing its picture or a placeholder, plus the status of its upload, if any. */
@Composable
fun TestImageView(
    slot: TestImageSlot,
    view: TestEditorView,
    actions: TestEditorActions,
    addLabel: String,
    description: String,
    aspectRatio: Float,
    modifier: Modifier = Modifier,
) {
    val theme = RespawnTheme.colors
    // The id may be null when the slot holds no media, and the `when` below relies on the order of
    // its id and image checks.
    val id = slot.mediaIdIn(view.document)
    val image = view.display.image(id)
    // Uploads are looked up by slot, so a slot with no entry shows no status row.
    val upload = view.uploads[slot]
    val shape = MaterialTheme.shapes.medium

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        horizontalAlignment = Alignment.Start,
    ) {
        // The box measures after full width and aspect ratio are applied, so `maxWidth` is the
        // slot's real width, and `clip` rounds every child to the medium shape.
        BoxWithConstraints(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(aspectRatio)
                    .clip(shape),
        ) {
            // This converts the dp width to whole pixels at the current density. For example, 200
            // dp at density 2.0 gives 400.
            val widthPt = with(LocalDensity.current) { maxWidth.roundToPx() }
            when {
                // This branch comes first so that an id that fails to resolve shows as missing
                // rather than falling through to the add prompt.
                id != null && image == null ->
                    // The slot names a media id that does not resolve to an image.
                    MissingImage(id, theme, modifier = Modifier.fillMaxSize())

                // This is reached only when both the id and the image are null. The select
                // callback passes `maxWidth.value` in dp, while `TestImage` below receives pixels.
                image == null ->
                    EmptyImage(
                        icon = description,
                        label = addLabel,
                        theme = theme,
                        enabled = actions != null,
                        onSelect = { actions?.onSelectImage(slot, maxWidth.value) },
                        modifier = Modifier.fillMaxSize(),
                    )

                else ->
                    TestImage(
                        image = image,
                        layoutWidthPx = widthPt,
                        editorWidthPx = WrapEditorWidthPx,
                        contentDescription = image.description ?: description,
                        modifier = Modifier.fillMaxSize(),
                    )
            }
        }

        // Status of this slot's upload, shown below the image.
        if (upload != null) {
            TestUploadStatus(
                slot,
                upload,
                actions,
            )
        }
    }
}
