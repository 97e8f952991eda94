/*
 * Compose previews of the post version history screen and its delete and restore dialogs. The
 * screen previews share one sample VersionList and differ only in the PostVersionsView they pass
 * to Versions.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.runtime.Composable
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.editor.common.VersionList
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.PostVersionAuthor
import media.respawn.shared.api.models.PostVersionBodyError
import media.respawn.shared.api.models.PostVersionSummary

private val author = PostVersionAuthor("u1", "Иван Петров", "ipetrov")

/**
 * Arguments come in the order hour, minute, month, day, unlike LocalDateTime's own order. The
 * instant is resolved in the device's default time zone, so the times shown can vary by machine.
 */
private fun at(hour: Int, minute: Int, month: Int, day: Int): Instant =
    LocalDateTime(2026, month, day, hour, minute).toInstant(TimeZone.currentSystemDefault())

/**
 * The third summary has no title and no author, so the list previews how missing fields render.
 */
val versions = VersionList(
    items = listOf(
        PostVersionSummary("v1", "Clair Obscur выйдет на Switch 2", at(10, 12, 9, 29), author),
        PostVersionSummary("v2", "Clair Obscur на Switch 2", at(18, 40, 9, 27), author),
        PostVersionSummary("v3", null, at(9, 5, 9, 20), null),
    ),
    nextCursor = "next",
    canRestore = true,
    false,
    null,
)

@Composable
private fun Versions(view: PostVersionsView) = RespawnTheme {
    // Every callback is a no-op, so previews show static state only.
    PostVersionsScreen(view = view, onUp = {}, onLoadMore = {}, onClose = {}, onOpen = {}, onRestore = {}, onDelete = {})
}

@ScreenPreviews
@Composable
private fun PostVersionsPreview() = Versions(PostVersionsView(versions = versions, canEdit = true, null, null))

@ScreenPreviews
@Composable
private fun PostVersionsNoBodyPreview() = Versions(
    PostVersionsView(
        versions = versions, canEdit = true, null,
        problem = PostVersionProblem.NoBody(PostVersionBodyError("not-canon", "Тело в старом формате редактора.")),
    )
)

/**
 * Derived from the shared list by clearing items and the cursor, leaving the other flags
 * unchanged.
 */
@ScreenPreviews
@Composable
private fun PostVersionsEmptyPreview() =
    Versions(PostVersionsView(versions = versions.copy(items = emptyList(), nextCursor = null), canEdit = true, null, null))

@ScreenPreviews
@Composable
private fun PostDeleteDialogPreview() = RespawnTheme { ConfirmTextDialog(title = "Удалить пост?", body = "Действие обратимо.", phrase = null, confirmLabel = "Удалить", destructive = true, done = false, error = null, onConfirm = {}, onDismiss = {}) }

@ScreenPreviews
@Composable
private fun PostRestoreDialogPreview() = RespawnTheme { RestoreDialog(v2Label = null, done = false, error = null, onConfirm = {}, onDismiss = {}) }
