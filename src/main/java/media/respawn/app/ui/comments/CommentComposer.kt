/*
 * Renders the comment-writing UI and the GIF picker in Compose. CommentComposer shows guests a
 * sign-in row; signed-in users get status notes (reply or edit mode, failure, unsent draft,
 * attachment) above an input row. GifPickerSheet wraps GifPickerContent, which debounces a search
 * field, offers category chips and pages a grid of GIFs and stickers. All data comes in through
 * CommentWriterState, GifPickerState and a caller-owned TextFieldState, and every user intent goes
 * out through ComposerActions or GifPickerActions callbacks. The only state kept locally is the
 * search text and the grid scroll position. Plain helper functions turn failures into localized
 * strings from a Resources object, and AttachmentImage picks a Coil decoder for each attachment
 * kind.
 */
package media.respawn.app.ui.comments

import android.content.res.Resources
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.decode.Decoder
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.request.ImageRequest
import coil3.video.VideoFrameDecoder
import kotlinx.coroutines.flow.debounce
import media.respawn.app.R
import media.respawn.app.ui.account.formatCountdown
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.IconButtonStyle
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnChoiceChip
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.CommentAttachmentKindId
import media.respawn.shared.api.kindId
import media.respawn.shared.api.models.CommentAttachment
import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.api.models.GifStickerKind
import media.respawn.shared.comments.AttachmentState
import media.respawn.shared.comments.CommentWriterState
import media.respawn.shared.comments.EditConflict
import media.respawn.shared.comments.GifPickerState
import media.respawn.shared.comments.WriteFailure
import media.respawn.shared.comments.WriteMode
import media.respawn.shared.comments.WriteOperation
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.upload.UploadCheck

/** The comment writer: a sign-in prompt for guests, otherwise status lines and the input row. */
@Composable
fun CommentComposer(
    state: CommentWriterState,
    text: TextFieldState,
    signedIn: Boolean,
    actions: ComposerActions,
    field: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier
            .fillMaxWidth()
            .background(colors.card)
            // Keeps the composer above the keyboard and the navigation bar.
            .windowInsetsPadding(WindowInsets.ime.union(WindowInsets.navigationBars)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The divider is drawn before the sign-in check, so guests also see it above the
        // invitation.
        HorizontalDivider(thickness = 1.dp, color = colors.divider)

        // For guests the label return exits only the outer Column's content lambda, so the status
        // lines and the input row are never composed and only the invitation shows.
        if (!signedIn) {
            GuestInvitation(actions.onSignIn)
            return@Column
        }

        Column(
            Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s1),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        ) {
            // ModeLine returns before emitting anything for a new top-level comment, so it adds a
            // row only for replies and edits.
            ModeLine(state.mode, state.busy, actions)
            state.failure?.let { FailureLine(it, state.mode, actions.onDismissFailure) }
            // The unsent note needs three things: a held draft, no write in flight, and no failure
            // already on screen. A failure note therefore replaces it rather than stacking with
            // it.
            if (state.unsent != null && !state.busy && state.failure == null) {
                UnsentLine(actions.onDiscardUnsent)
            }
            // This note is independent of the others and stays until onDismissUnsentLost clears
            // unsentLost in the state.
            if (state.unsentLost) {
                NoteLine(
                    stringResource(R.string.comment_unsent_lost),
                    StateTone.Warning,
                    stringResource(R.string.action_close),
                    actions.onDismissUnsentLost,
                )
            }
            AttachmentLine(state, actions)
        }

        // The input row sits outside the padded status column and sets its own smaller padding.
        InputRow(state, text, actions, field)
    }
}

/** The sheet's role for people who can read but not write. */
@Composable
private fun GuestInvitation(onSignIn: () -> Unit) {
    Row(
        Modifier
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2)
            .testTag(COMMENT_GUEST_TAG),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stringResource(R.string.comment_guest_invite),
            modifier = Modifier.weight(1f),
            color = RespawnTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        RespawnButton(
            text = stringResource(R.string.action_sign_in),
            onClick = onSignIn,
            size = ButtonSize.Small,
        )
    }
}

/**
 * Test tags for UI tests. InputRow and GifGrid pass the same values as string literals, so a
 * changed constant must be matched there.
 */
const val COMMENT_FIELD_TAG = "comment-field"
const val COMMENT_GIF_GRID_TAG = "comment-gif-grid"
const val COMMENT_GUEST_TAG = "comment-guest"
const val COMMENT_SEND_TAG = "comment-send"
/**
 * Hard cap on draft length, enforced by the maxLength input transformation in InputRow.
 */
const val COMMENT_MAX_LENGTH = 10000
private const val PERCENT = 100
private const val FIELD_MAX_LINES = 5
private const val GIF_SEARCH_DEBOUNCE_MS = 300L
/**
 * Number of cells from the end of the GIF grid at which the next page is requested.
 */
private const val LOAD_AHEAD = 6
/**
 * One mebibyte (1024 × 1024 bytes). attachmentProblemText divides a type's maxBytes by it and
 * truncates, so 10485760 shows as 10 and 15728639 shows as 14.
 */
private const val MIB = 1048576L
private val PreviewSize: Dp = 64.dp

@Composable
private fun ModeLine(mode: WriteMode, busy: Boolean, actions: ComposerActions) {
    // Each branch yields title, cancel-button accessibility label and cancel callback. For a New
    // mode without replyTo, the return leaves the whole composable before any Row is emitted.
    val (title, cancelLabel, cancelContent) = when (mode) {
        is WriteMode.New -> {
            // A new top-level comment has no mode line.
            val replyTo = mode.replyTo ?: return
            // A reply target without an author name falls back to a generic "replying" string
            // instead of formatting a null.
            val target =
                replyTo.authorName
                    ?.let { stringResource(R.string.comment_replying_to, it) }
                    ?: stringResource(R.string.comment_replying_to_unknown)
            Triple(target, stringResource(R.string.comment_reply_cancel), actions.onCancelReply)
        }
        is WriteMode.Edit ->
            Triple(
                stringResource(R.string.comment_editing),
                stringResource(R.string.comment_edit_cancel),
                actions.onCancelEdit,
            )
    }
    val colors = RespawnTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (mode is WriteMode.Edit) RespawnIcons.pen else RespawnIcons.reply,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = colors.onTone,
        )
        Text(
            text = title,
            modifier = Modifier
                .padding(start = RespawnSpacing.s2)
                .weight(1f),
            color = colors.textSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.W600,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Cancel is disabled while a write is busy, so the mode cannot be left mid-send; the
        // callback comes from the branch chosen above.
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = cancelLabel,
            onClick = cancelContent,
            enabled = !busy,
        )
    }
}

@Composable
private fun FailureLine(failure: WriteFailure, mode: WriteMode, onDismiss: () -> Unit) {
    // writeFailureText is a plain function, so it takes a Resources object instead of calling
    // stringResource.
    val resources = LocalResources.current
    // replying is true only for a New mode with a reply target. It lets writeFailureText report a
    // NOT_FOUND as the parent comment being gone.
    val message = writeFailureText(resources, failure, replying = mode is WriteMode.New && mode.replyTo != null)
    NoteLine(
        message = message,
        tone = StateTone.Danger,
        dismissLabel = stringResource(R.string.action_close),
        onDismiss = onDismiss,
    )
}

@Composable
private fun UnsentLine(onDiscard: () -> Unit) {
    NoteLine(
        message = stringResource(R.string.comment_unsent),
        tone = StateTone.Warning,
        dismissLabel = stringResource(R.string.comment_unsent_discard),
        onDismiss = onDiscard,
    )
}

@Composable
private fun NoteLine(
    message: String,
    tone: StateTone,
    dismissLabel: String,
    onDismiss: () -> Unit,
) {
    val colors = RespawnTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            RespawnIcons.alert,
            contentDescription = null,
            tint = if (tone == StateTone.Danger) colors.danger else colors.warning,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = message,
            style = MaterialTheme.typography.bodySmall,
            color = colors.textSecondary,
            modifier = Modifier
                .padding(start = RespawnSpacing.s2)
                .weight(1f)
                // Screen readers announce the note politely when it appears or changes.
                .semantics(mergeDescendants = false) {
                    liveRegion = LiveRegionMode.Polite
                },
        )
        RespawnButton(
            text = dismissLabel,
            onClick = onDismiss,
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
        )
    }
}

@Composable
private fun AttachmentLine(
    state: CommentWriterState,
    actions: ComposerActions,
) {
    val resources = LocalResources.current
    // A null attachment falls back to the kept one during an edit; Uploading shows progress, Ready
    // shows a preview, and the three problem states share one dismissible danger note.
    when (val attachment = state.attachment) {
        // No new attachment, but an edit that keeps the comment's existing attachment shows it
        // so that it can be dropped.
        null -> {
            val mode = state.mode
            // kept is non-null only when the mode is Edit, keepAttachment is set and the edited
            // comment has an attachment. Removing it calls onDropEditedAttachment, not
            // onRemoveAttachment.
            val kept = (mode as? WriteMode.Edit)
                ?.takeIf { it.keepAttachment }
                ?.comment
                ?.attachment
            if (kept != null) {
                AttachmentPreview(
                    attachment = kept,
                    description = stringResource(R.string.comment_attachment_kept),
                    onRemove = actions.onDropEditedAttachment,
                    enabled = !state.busy,
                )
            }
        }

        is AttachmentState.Uploading -> UploadProgressLine(
            uploading = attachment,
            onCancel = actions.onRemoveAttachment,
        )

        is AttachmentState.Ready -> AttachmentPreview(
            attachment = attachment.attachment.preview,
            description = stringResource(R.string.comment_attachment_ready),
            onRemove = actions.onRemoveAttachment,
            enabled = !state.busy,
        )

        is AttachmentState.Refused,
        is AttachmentState.Unreadable,
        is AttachmentState.Failed,
        -> NoteLine(
            message = attachmentProblemText(resources, attachment),
            tone = StateTone.Danger,
            dismissLabel = stringResource(R.string.comment_attachment_remove),
            onDismiss = actions.onRemoveAttachment,
        )
    }
}

/** Thin progress strip with a cancel X, shown while uploading. */
@Composable
private fun UploadProgressLine(
    uploading: AttachmentState.Uploading,
    onCancel: () -> Unit,
) {
    // Multiplying before dividing keeps integer precision. For example, 512000 sent of 2048000
    // gives 51200000 / 2048000 = 25. A total of zero or less shows 0 instead of dividing by zero.
    val percent =
        if (uploading.totalBytes > 0) {
            ((uploading.sentBytes * PERCENT) / uploading.totalBytes).toInt()
        } else {
            0
        }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        ) {
            Text(
                text = stringResource(R.string.comment_attachment_uploading, percent),
                style = MaterialTheme.typography.bodySmall,
                color = RespawnTheme.colors.textSecondary,
            )
            // The bar reuses the truncated percent, so text and bar agree; 25 becomes 0.25f.
            LinearProgressIndicator(
                progress = { percent / PERCENT.toFloat() },
                modifier = Modifier.fillMaxWidth(),
                color = RespawnTheme.colors.primary,
                trackColor = RespawnTheme.colors.subtle,
            )
        }
        // The cancel X has no enabled flag, so an upload can be cancelled even while a write is
        // busy.
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = stringResource(R.string.comment_attachment_cancel_upload),
            onClick = onCancel,
        )
    }
}

/** 64 dp preview with a remove X. */
@Composable
private fun AttachmentPreview(
    attachment: CommentAttachment,
    description: String,
    onRemove: () -> Unit,
    enabled: Boolean,
) {
    val colors = RespawnTheme.colors
    val shape = RoundedCornerShape(RespawnRadius.md)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier =
                Modifier
                    .size(PreviewSize)
                    .clip(shape)
                    .background(colors.contrast)
                    .border(1.dp, colors.divider, shape)
                    .semantics { contentDescription = description },
        ) {
            // The image fills the clipped 64 dp box, so Crop scaling trims it to the rounded
            // square.
            AttachmentImage(attachment, modifier = Modifier.matchParentSize())
        }
        // An empty weighted box pushes the remove button to the far end of the row.
        Box(modifier = Modifier.weight(1f))
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = stringResource(R.string.comment_attachment_remove),
            onClick = onRemove,
            enabled = enabled,
        )
    }
}

@Composable
private fun GifButton(onClick: () -> Unit, enabled: Boolean) {
    val colors = RespawnTheme.colors
    val label = stringResource(R.string.comment_attach_gif)
    // A disabled button only changes colour here; the clickable enabled flag is what actually
    // blocks taps.
    val contentColor = if (enabled) colors.textSecondary else colors.textMuted
    // RoundedCornerShape(50) means 50 percent corners, which makes the 48 dp box a circle.
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(50))
            .clickable(
                enabled = enabled,
                onClickLabel = label,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.comment_gif_button),
            modifier = Modifier
                .border(1.5.dp, contentColor, RoundedCornerShape(4.dp))
                .padding(horizontal = 3.dp, vertical = 1.dp),
            color = contentColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.W700,
        )
    }
}

/** The countdown text when [failure] is a rate limit, `null` otherwise; shared by writes and uploads. */
fun rateLimitText(resources: Resources, failure: ApiResult.Failure): String? {
    // Only ApiResult.Error carries an error code; any other failure type returns null, so callers
    // fall back to their own messages.
    val error = failure as? ApiResult.Error ?: return null
    if (error.error.code != ApiErrorCode.RATE_LIMITED) return null
    val retryAfter = error.error.retryAfterSeconds
    // A positive retryAfter is formatted as a countdown, for example 90 seconds passed to
    // formatCountdown. A null, zero or negative value gives the open-ended "try later" text
    // instead.
    return if (retryAfter != null && retryAfter > 0) {
        resources.getString(R.string.comment_rate_limited, formatCountdown(retryAfter))
    } else {
        resources.getString(R.string.comment_rate_limited_later)
    }
}

/** User-facing message for a failed comment write. */
fun writeFailureText(resources: Resources, failure: WriteFailure, replying: Boolean): String {
    // The rate-limit check runs first, so it overrides the message for every operation, including
    // delete and rules acceptance.
    rateLimitText(resources, failure.failure)?.let { return it }
    // Known failure codes get a specific message; anything else gets a generic line.
    val code = (failure.failure as? ApiResult.Error)?.error?.code
    val resId = when (failure.operation) {
        WriteOperation.Send -> when {
            failure.failure is ApiResult.NetworkFailure -> R.string.comment_send_offline
            // A missing target while replying means the parent comment is gone.
            code == ApiErrorCode.NOT_FOUND && replying -> R.string.comment_send_parent_gone
            code == ApiErrorCode.GONE || code == ApiErrorCode.NOT_FOUND -> R.string.comment_send_target_gone
            code == ApiErrorCode.BANNED -> R.string.comment_send_banned
            code == ApiErrorCode.VALIDATION_FAILED -> R.string.comment_send_rejected
            else -> R.string.comment_send_failed
        }
        // For edits, VALIDATION_FAILED is read as the edit window having closed. NOT_FOUND is not
        // matched here, so it gets the generic edit-failure text.
        WriteOperation.Edit -> when (code) {
            ApiErrorCode.VALIDATION_FAILED -> R.string.comment_edit_window_closed
            ApiErrorCode.GONE -> R.string.comment_edit_gone
            else -> R.string.comment_edit_failed
        }
        // Delete and AcceptRules ignore the code and always get one fixed message each, unless
        // rate-limited.
        WriteOperation.Delete -> R.string.comment_delete_failed
        WriteOperation.AcceptRules -> R.string.ugc_rules_failed
    }
    return resources.getString(resId)
}

/** User-facing message for an attachment that was refused, unreadable or failed to upload. */
fun attachmentProblemText(resources: Resources, problem: AttachmentState): String = when (problem) {
    is AttachmentState.Refused -> when (val check = problem.check) {
        is UploadCheck.UnsupportedType -> resources.getString(R.string.comment_attachment_type_refused)
        is UploadCheck.TooLarge -> resources.getString(
            R.string.comment_attachment_too_large,
            (check.type.maxBytes / MIB).toInt(),
        )
        // UnknownSize and Empty are compared as singletons. The Accepted branch and the
        // Uploading/Ready branch throw IllegalStateException, so callers must pass only Refused,
        // Unreadable or Failed, as AttachmentLine does.
        UploadCheck.UnknownSize -> resources.getString(R.string.comment_attachment_size_unknown)
        UploadCheck.Empty -> resources.getString(R.string.comment_attachment_empty)
        is UploadCheck.Accepted -> error("An accepted file is uploaded, not refused")
    }
    is AttachmentState.Unreadable -> resources.getString(R.string.comment_attachment_unreadable)
    is AttachmentState.Failed ->
        rateLimitText(resources, problem.failure)
            ?: resources.getString(
                if (problem.failure is ApiResult.NetworkFailure) {
                    // A failed upload that is not rate-limited gets the offline text for a network
                    // failure and the generic upload-failure text for anything else.
                    R.string.comment_attachment_offline
                } else {
                    R.string.comment_attachment_failed
                },
            )
    is AttachmentState.Uploading, is AttachmentState.Ready -> error("$problem is not a problem")
}

/**
 * Modal choice between the user's edit and the comment's current server version, shown with the
 * current content quoted.
 */
@Composable
fun ConflictDialog(conflict: EditConflict, onKeepMine: () -> Unit, onTakeTheirs: () -> Unit) {
    // A blank current version gets its own message instead of quoting empty content.
    val theirContent = conflict.current.content
    val card = RespawnTheme.colors.card
    // Keeping the user's version is the confirm button; taking theirs is the dismiss slot.
    AlertDialog(
        // The dialog cannot be dismissed; one of the two versions has to be chosen.
        onDismissRequest = {},
        title = { Text(stringResource(R.string.comment_conflict_title)) },
        text = {
            Text(
                if (theirContent.isBlank()) {
                    // A blank current version, either empty or whitespace only, uses a body string
                    // that does not quote the content.
                    stringResource(R.string.comment_conflict_body_empty)
                } else {
                    stringResource(R.string.comment_conflict_body, theirContent)
                },
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        confirmButton = {
            RespawnButton(
                stringResource(R.string.comment_conflict_mine),
                onClick = onKeepMine,
                size = ButtonSize.Small,
            )
        },
        dismissButton = {
            RespawnButton(
                stringResource(R.string.comment_conflict_theirs),
                onClick = onTakeTheirs,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        },
        containerColor = card,
    )
}

/**
 * Renders the "take theirs" label as a small text button, matching the dismiss button of
 * ConflictDialog.
 */
@Composable
private fun ConflictTheirsButton(onClick: () -> Unit) {
    RespawnButton(
        text = stringResource(R.string.comment_conflict_theirs),
        onClick = onClick,
        variant = ButtonVariant.Text,
        size = ButtonSize.Small,
    )
}

/**
 * The GIF-picker bottom sheet: a presentation wrapper around [GifPickerContent].
 */
@Composable
fun GifPickerSheet(
    state: GifPickerState,
    actions: GifPickerActions,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet straight to full height, giving the grid its room.
    RespawnModalBottomSheet(onDismissRequest = onDismiss, skipPartiallyExpanded = true) {
        GifPickerContent(state = state, actions = actions)
    }
}

/**
 * GIF-picker body: search field (debounced 300ms before firing `onQuery`), category chips, then
 * the grid. Used inside [GifPickerSheet].
 */
@Composable
fun GifPickerContent(
    state: GifPickerState,
    actions: GifPickerActions,
) {
    // Debounce typing before passing the query on. The Flow is created inside LaunchedEffect
    // so its lifetime is tied to the composition.
    val searchState = rememberTextFieldState(state.query)
    // The search field is seeded from state.query only when first remembered, so later changes to
    // state.query do not overwrite what the user typed. The effect is keyed on that remembered
    // state and so starts once.
    LaunchedEffect(searchState) {
        // snapshotFlow emits the current text at once and then only on distinct changes. Each
        // keystroke restarts the 300 ms debounce, so only text left unchanged that long reaches
        // onSearch, including the initial query after opening.
        snapshotFlow { searchState.text.toString() }
            .debounce(GIF_SEARCH_DEBOUNCE_MS)
            .collect { actions.onSearch(it) }
    }
    // The height bounds keep the sheet from collapsing while loading and from growing past 560 dp
    // with many results.
    Column(modifier = Modifier.heightIn(min = 320.dp, max = 560.dp)) {
        RespawnTextField(
            state = searchState,
            label = stringResource(R.string.comment_gif_search),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = RespawnSpacing.gutter),
        )
        Row(
            modifier =
                Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2)
                    .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // The "All" chip sends a null category, meaning no filter, and is selected whenever
            // state.category is null.
            val onAll = remember(actions) { { actions.onCategory(null) } }
            RespawnChoiceChip(
                label = stringResource(R.string.comment_gif_all),
                selected = state.category == null,
                onClick = onAll,
            )
            // Chips follow the enum's declaration order, after the "All" chip.
            for (category in GifStickerCategory.entries) {
                val (emojiRes, labelRes) = categoryLabel(category)
                // Stable per-category callback so the chip can skip recomposition.
                val onClick = remember(actions, category) { { actions.onCategory(category) } }
                RespawnChoiceChip(
                    label = "${stringResource(emojiRes)} ${stringResource(labelRes)}",
                    selected = state.category == category,
                    onClick = onClick,
                )
            }
        }
        GifGrid(state = state, actions = actions)
    }
}

/**
 * Minimum column width for GridCells.Adaptive, which fits as many columns as the width allows. A
 * content area narrower than 192 dp therefore always gets a single column.
 */
private val GifCell = 96.dp

/**
 * The GIF picker grid plus its loading / error / empty states.
 */
@Composable
private fun GifGrid(
    state: GifPickerState,
    actions: GifPickerActions,
) {
    val list = state.list
    val loadingDescription = stringResource(R.string.comment_gif_loading)
    // Only a failure on the first page counts here. A later-page failure leaves already loaded
    // items on screen.
    val firstPageFailure = (list.failure?.takeIf { it.stage == PagedListStage.First }?.failure)

    // Branch order matters: a first-page failure beats the empty result, the empty result beats
    // the spinner, and any items at all show the grid.
    when {
        list.items.isEmpty() && firstPageFailure != null -> EmptyState(
            icon = RespawnIcons.alert,
            title = stringResource(R.string.comment_gif_failed),
            body = rateLimitText(LocalResources.current, firstPageFailure)
                ?: stringResource(R.string.error_check_connection),
            primaryAction = StateAction(
                label = stringResource(R.string.action_retry),
                onClick = actions.onRetry,
                variant = ButtonVariant.Primary,
                icon = RespawnIcons.refresh,
            ),
            modifier = Modifier.padding(RespawnSpacing.gutter),
        )

        // Reached only when paging finished with no items and no first-page failure, meaning the
        // search or category has no results.
        list.items.isEmpty() && list.endReached -> EmptyState(
            icon = SearchIcons.Search,
            title = stringResource(R.string.comment_gif_empty),
            body = stringResource(R.string.comment_gif_empty_body),
            modifier = Modifier.padding(RespawnSpacing.gutter),
        )

        // Empty with no failure and more to load means the first page is still on its way, so a
        // spinner with an accessible description shows.
        list.items.isEmpty() -> Box(
            modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.s8),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.semantics { contentDescription = loadingDescription },
                color = RespawnTheme.colors.primary,
            )
        }

        else -> {
            // The grid state is remembered only in this branch, so switching to an empty state and
            // back resets the scroll position.
            val gridState = rememberLazyGridState()
            // Infinite scroll: asks for more once the last visible cell is
            // within six of the end. Keyed on revision + canLoadMore so it
            // re-arms when either changes.
            LaunchedEffect(gridState, list.revision, list.canLoadMore) {
                // Example: with 30 items and the last visible index at 24, 24 >= 30 - 6 is true.
                // With no visible cells the index is -1, which is near the end only when the total
                // is under 6. Because snapshotFlow emits only changes, a new page must bump
                // revision to restart the effect and re-check a near-end that is still true.
                snapshotFlow {
                    val lastVisible =
                        gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                    lastVisible >= gridState.layoutInfo.totalItemsCount - LOAD_AHEAD
                }.collect { nearEnd ->
                    if (nearEnd && list.canLoadMore) actions.onLoadMore()
                }
            }
            // The literal test tag has the same value as COMMENT_GIF_GRID_TAG.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(GifCell),
                state = gridState,
                modifier = Modifier.fillMaxWidth().testTag("comment-gif-grid"),
                contentPadding = PaddingValues(
                    horizontal = RespawnSpacing.gutter,
                    vertical = RespawnSpacing.s2,
                ),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            ) {
                // Sticker ids key the cells, so scroll position and cell state follow items across
                // page loads. Ids must be unique in the list, since lazy grids reject duplicate
                // keys.
                items(
                    list.items,
                    key = { it.id },
                ) { gif ->
                    GifGridItem(
                        gif,
                        actions,
                    )
                }
            }
        }
    }
}

/** One cell of the GIF grid: the sticker's tile, handing a tap to [GifPickerActions.onPick]. */
@Composable
private fun GifGridItem(gif: GifSticker, actions: GifPickerActions) {
    // Forwards onPick directly, so a tap hands the whole GifSticker to the picker's callback.
    GifCellView(gif, actions.onPick)
}

/**
 * Square, tappable tile for one sticker, whose accessible label names its tags.
 */
@Composable
internal fun GifCellView(
    sticker: GifSticker,
    onPick: (GifSticker) -> Unit,
) {
    val colors = RespawnTheme.colors
    // fromValue maps the raw kind. Only STICKER uses the sticker label; every other result,
    // whatever fromValue returns, uses the GIF label.
    val stickerKind = GifStickerKind.fromValue(sticker.kind)
    // Tags are joined as "a, b, c". An empty tag list leaves an empty slot in the description
    // string.
    val tags = sticker.tags.joinToString(", ")
    val pick =
        stringResource(
            if (stickerKind == GifStickerKind.STICKER) R.string.comment_sticker_pick else R.string.comment_gif_pick,
            tags,
        )
    // aspectRatio(1f) makes each tile square at the column width the grid assigns.
    Box(
        modifier =
            Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(RespawnRadius.md))
                .background(colors.subtle)
                .clickable(role = Role.Button) { onPick(sticker) }
                .semantics { contentDescription = pick },
        contentAlignment = Alignment.TopStart,
    ) {
        AttachmentImage(
            attachment = sticker.attachment,
            modifier = Modifier.matchParentSize(),
        )
    }
}

// Emoji and label string resources for a GIF category.
private fun categoryLabel(category: GifStickerCategory): Pair<Int, Int> =
    when (category) {
        // The when is exhaustive over the enum, so adding a category fails to compile until it
        // gets a string pair here.
        GifStickerCategory.LAUGH -> R.string.comment_gif_laugh_emoji to R.string.comment_gif_laugh
        GifStickerCategory.LOVE ->
            R.string.comment_gif_love_emoji to R.string.comment_gif_love
        GifStickerCategory.SHOCK ->
            R.string.comment_gif_shock_emoji to R.string.comment_gif_shock
        GifStickerCategory.SAD -> R.string.comment_gif_sad_emoji to R.string.comment_gif_sad
        GifStickerCategory.ANGRY ->
            R.string.comment_gif_angry_emoji to R.string.comment_gif_angry
        GifStickerCategory.NEUTRAL ->
            R.string.comment_gif_neutral_emoji to R.string.comment_gif_neutral
    }

@Composable
private fun AttachmentImage(
    attachment: CommentAttachment,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val kindId = attachment.kindId
    // The request is remembered by url, kind and context, so recompositions reuse one ImageRequest
    // and it is rebuilt only when one of those changes.
    val request = remember(attachment.url, kindId, context) {
        ImageRequest
            .Builder(context)
            .data(attachment.url)
            .apply {
                // GIFs get an animated decoder, videos are shown as a single frame.
                when (kindId) {
                    CommentAttachmentKindId.Gif ->
                        decoderFactory(animated())

                    CommentAttachmentKindId.Video ->
                        decoderFactory(VideoFrameDecoder.Factory())

                    // Plain images and unknown kinds keep Coil's default decoders.
                    CommentAttachmentKindId.Image, is CommentAttachmentKindId.Unknown -> Unit
                }
            }.build()
    }
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

/**
 * On API 28 and later the platform-backed AnimatedImageDecoder is used; older devices fall back to
 * GifDecoder. Each call returns a new factory, but AttachmentImage calls it only when rebuilding
 * its remembered request.
 */
private fun animated(): Decoder.Factory =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        AnimatedImageDecoder.Factory()
    } else {
        GifDecoder.Factory()
    }

@Composable
private fun InputRow(
    state: CommentWriterState,
    textState: TextFieldState,
    actions: ComposerActions,
    requester: FocusRequester,
) {
    val colors = RespawnTheme.colors
    // Reading textState.text during composition subscribes the row to the text, so each edit
    // recomposes it and recomputes canSend for the send button.
    val canSend = state.canSend(textState.text.toString())
    val placeholder =
        when (val mode = state.mode) {
            is WriteMode.New ->
                mode.replyTo?.authorName?.let { author ->
                    stringResource(R.string.comment_reply_placeholder, author)
                } ?: stringResource(R.string.comment_compose_placeholder)

            is WriteMode.Edit -> stringResource(R.string.comment_compose_placeholder)
        }
    // The picker buttons are disabled while sending or while an attachment uploads.
    val controlsEnabled = !state.busy && state.attachment !is AttachmentState.Uploading
    // The row orders its children as media button, GIF button, text field, then send button.
    Row(
        modifier = Modifier.padding(start = RespawnSpacing.s1, end = RespawnSpacing.s1, bottom = RespawnSpacing.s1),
        horizontalArrangement = Arrangement.Start,
        // Anchor the leading buttons + send button to the text field's bottom
        // so they stay put when the field grows to multiple lines instead of
        // floating to the vertical middle.
        verticalAlignment = Alignment.Bottom,
    ) {
        // The media picker shares controlsEnabled with the GIF button: both are off while busy or
        // while an attachment is uploading.
        RespawnIconButton(
            icon = RespawnIcons.image,
            contentDescription = stringResource(R.string.comment_attach_media),
            onClick = actions.onPickMedia,
            enabled = controlsEnabled,
        )
        GifButton(actions.onPickGif, controlsEnabled)
        // The maxLength transformation rejects any edit that would take the draft past
        // COMMENT_MAX_LENGTH characters. The field grows to five lines and then scrolls. Its
        // literal test tag matches COMMENT_FIELD_TAG.
        BasicTextField(
            state = textState,
            modifier =
                Modifier
                    .weight(1f)
                    // Match the IconButton touch target so the text field's
                    // single-line height lines up with the send button; grows
                    // with content for multi-line drafts.
                    .heightIn(min = 48.dp)
                    .padding(vertical = RespawnSpacing.s1)
                    .focusRequester(requester)
                    .testTag("comment-field"),
            // Disable only while sending; an attachment upload doesn't lock the
            // text field.
            enabled = !state.busy,
            inputTransformation = InputTransformation.maxLength(COMMENT_MAX_LENGTH),
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = colors.textPrimary),
            lineLimits = TextFieldLineLimits.MultiLine(maxHeightInLines = FIELD_MAX_LINES),
            cursorBrush = SolidColor(colors.primary),
            decorator = { inner ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // The placeholder shows only while the field is empty. It shares the Box
                        // with the inner text field, so the cursor draws over it.
                        if (textState.text.isEmpty()) {
                            Text(
                                text = placeholder,
                                style = MaterialTheme.typography.bodyMedium,
                                color = colors.textMuted,
                            )
                        }
                        inner()
                    }
                }
            },
        )
        // The send button is enabled only when canSend allows it. Its label reads "save" in edit
        // mode and "send" otherwise, and its literal test tag matches COMMENT_SEND_TAG.
        RespawnIconButton(
            icon = RespawnIcons.send,
            contentDescription =
                stringResource(
                    if (state.mode is WriteMode.Edit) R.string.comment_save else R.string.comment_send,
                ),
            onClick = actions.onSend,
            modifier = Modifier.testTag("comment-send"),
            style = IconButtonStyle.Filled,
            enabled = canSend,
        )
    }
}
