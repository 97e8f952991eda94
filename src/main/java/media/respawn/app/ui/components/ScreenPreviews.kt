package media.respawn.app.ui.components

import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes

/**
 * Full-device-frame previews for navigation-level surfaces. Use this on
 * anything that renders bars, sheets, or any other chrome that needs
 * real device dimensions.
 *
 * ## When to use which
 *
 * | Composable returns          | Annotate with        |
 * |-----------------------------|----------------------|
 * | Only content (cube, button) | `@ComponentPreviews` |
 * | Bar / sheet / edge-to-edge  | `@ScreenPreviews`    |
 *
 * Combines `@Preview` + `@PreviewScreenSizes` + `@PreviewLightDark`.
 * Wrap the composable under test in [PreviewSurface] for the RespawnTheme
 * to apply.
 */
@Preview(showBackground = true, backgroundColor = 0xFF000000)
@PreviewScreenSizes
@PreviewLightDark
annotation class ScreenPreviews
