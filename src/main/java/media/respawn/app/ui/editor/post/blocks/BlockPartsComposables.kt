/*
 * Declares two private Compose previews, each rendering through RespawnTheme so the design-time
 * preview uses the app theme.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import media.respawn.app.ui.theme.RespawnTheme

@Preview
@Composable
private fun BlockDragHandleTimestampPreview() = RespawnTheme {
}

@Preview
@Composable
private fun BlockDragHandleTimestampWorkingPreview() = RespawnTheme {
}
