package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import media.respawn.app.ui.theme.RespawnTheme

/**
 * Wraps a preview in [RespawnTheme] and stacks its content in a column on the theme's background,
 * so the tokens resolve and the colours read as they do on a screen.
 */
@Composable
fun PreviewSurface(content: @Composable ColumnScope.() -> Unit) {
    RespawnTheme {
        Column(Modifier.background(RespawnTheme.colors.background), content = content)
    }
}

/**
 * A snackbar's data for previews: [message] with an optional [actionLabel] and a dismiss action.
 * Its callbacks do nothing.
 */
internal class PreviewSnackbarData(
    message: String,
    actionLabel: String? = null,
) : SnackbarData {
    override val visuals: SnackbarVisuals = object : SnackbarVisuals {
        override val message: String = message
        override val actionLabel: String? = actionLabel
        override val withDismissAction: Boolean = true
        override val duration: SnackbarDuration = SnackbarDuration.Short
    }

    override fun performAction() {}

    override fun dismiss() {}
}
