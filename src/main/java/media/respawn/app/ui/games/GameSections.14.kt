package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import media.respawn.app.R
import media.respawn.app.ui.components.IconButtonStyle
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * usePlatformDefaultWidth is off so the dialog can fill the whole screen instead of the platform's
 * default dialog width.
 */
@Composable
internal fun ScreenshotViewer(
    urls: List<String>,
    initial: Int,
    onDismiss: () -> Unit,
) = Dialog(
    onDismissRequest = onDismiss,
    properties = DialogProperties(usePlatformDefaultWidth = false),
) {
    // initial is a zero-based index into urls, and the page count is read from urls.size.
    val state = rememberPagerState(initialPage = initial) { urls.size }
    // The black backdrop shows around screenshots whose aspect ratio differs from the screen,
    // because Fit keeps each whole image in view.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // The page index is zero-based, so the screen-reader label adds one: page 0 of 3 images
        // reads as 1 of 3.
        HorizontalPager(state = state, modifier = Modifier.fillMaxSize()) { page ->
            AsyncImage(
                model = urls[page],
                contentDescription = stringResource(R.string.game_screenshot, page + 1, urls.size),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        // Declared after the pager so it draws on top of the images and gets touches before they
        // do.
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = stringResource(R.string.action_close),
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(RespawnSpacing.S4),
            style = IconButtonStyle.Filled,
        )
    }
}

@Composable
internal fun ExternalLinkRow(title: String, onClick: () -> Unit) {
    val colors = RespawnTheme.colors
    // The minimum height keeps the whole row a full-size touch target even when the title is a
    // single line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = RespawnSpacing.Touch)
            .clickable(role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.S3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes the remaining width so long titles wrap instead of pushing the
        // icon off-screen.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelLarge,
            color = colors.primary,
        )
        // No description, since the title text already labels the row for accessibility.
        Icon(
            imageVector = RespawnIcons.external,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colors.primary,
        )
    }
}
