/*
 * Supplies Compose previews of UgcRulesContent for the comment, post and test contexts. Each
 * preview uses two fixed rule statuses and goes through one shared wrapper inside PreviewSurface,
 * with busy set to false and every callback doing nothing.
 */
package media.respawn.app.ui.ugc

import androidx.compose.runtime.Composable
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.shared.api.models.UgcRulesStatus

/**
 * A user who has never accepted any edition, so both acceptedVersion and acceptedAt are null.
 */
private val firstEdition = UgcRulesStatus(
    required = true,
    currentVersion = "2026-09",
    acceptedVersion = null,
    acceptedAt = null,
    url = "https://rules.example/rules",
)

// A returning user who accepted an earlier edition of the rules.
private val newEdition = UgcRulesStatus(
    required = true,
    currentVersion = "2026-10",
    acceptedVersion = "2026-09",
    acceptedAt = null,
    url = "https://rules.example/rules",
)

@Composable
private fun RulesPreview(status: UgcRulesStatus, context: UgcRulesContext) {
    PreviewSurface {
        UgcRulesContent(
            status = status,
            context = context,
            busy = false,
            onAccept = {},
            onRead = {},
            onDismiss = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun UgcRulesCommentPreview() {
    RulesPreview(firstEdition, UgcRulesContext.Comment)
}

@ScreenPreviews
@Composable
private fun UgcRulesPostPreview() {
    RulesPreview(firstEdition, UgcRulesContext.Post)
}

@ScreenPreviews
@Composable
private fun UgcRulesTestUpdatedPreview() {
    // Pairs the newer edition with an older accepted one, so the content receives a currentVersion
    // that differs from acceptedVersion.
    RulesPreview(newEdition, UgcRulesContext.Test)
}
