/*
 * Renders a threaded comment list in Compose: each comment row with its author line and menu,
 * text, image, GIF or video attachment, vote and reaction controls, plus the rows that load more
 * replies. CommentItem picks between a shown body and an unavailable stub. ShownComment then
 * stacks the header, the content, the attachment and the actions row, and the actions row prefers
 * live vote data from a per-comment flow over the values fetched with the comment. Nesting is
 * drawn by threadIndent from each row's indent alone, so rows must arrive in thread order. Every
 * user action leaves through CommentItemActions or CommentPartActions, and video playback state is
 * shared through a VideoHost keyed by comment id.
 */
package media.respawn.app.ui.comments

import android.os.Build
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import coil3.compose.AsyncImage
import coil3.compose.rememberAsyncImagePainter
import coil3.decode.Decoder
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.request.ImageRequest
import coil3.video.VideoFrameDecoder
import kotlinx.coroutines.delay
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.imageUrlFor
import media.respawn.app.ui.blocks.BlockMenuItem
import media.respawn.app.ui.blocks.BlockSubject
import media.respawn.app.ui.components.AddReactionButton
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ReactionPill
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.VoteControl
import media.respawn.app.ui.components.VoteSize
import media.respawn.app.ui.components.VoteState
import media.respawn.app.ui.components.reactionEmoji
import media.respawn.app.ui.components.reactionName
import media.respawn.app.ui.components.rememberReducedMotion
import media.respawn.app.ui.feed.cardDate
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.reports.ReportMenuItem
import media.respawn.app.ui.reports.commentReportSubject
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.VideoHost
import media.respawn.app.ui.video.VideoSpec
import media.respawn.app.ui.video.VideoSurface
import media.respawn.app.ui.video.rememberVideoWatch
import media.respawn.app.ui.video.videoFit
import media.respawn.app.ui.video.videoWatch
import media.respawn.shared.api.CommentAttachmentKindId
import media.respawn.shared.api.CommentStateId
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.kindId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentAttachment
import media.respawn.shared.api.models.CommentAuthor
import media.respawn.shared.api.models.CommentViewer
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.comments.CommentBody
import media.respawn.shared.comments.body
import media.respawn.shared.comments.shownName
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.PostChoice
import media.respawn.shared.participation.PostVotes
import media.respawn.shared.participation.ReactionTally

/**
 * Test tag for the reaction picker; the picker popup below sets the same literal string rather
 * than this constant, so the two must stay equal.
 */
const val COMMENT_REACTION_PICKER_TAG = "comment-reaction-picker"

/**
 * Width-to-height ratio used when an attachment lacks usable dimensions; 4/3 ≈ 1.333, so a
 * 300dp-wide box becomes 225dp tall.
 */
private const val DEFAULT_ATTACHMENT_RATIO = 4f / 3f

/** Indent per nesting level: a comment at depth `n` is inset `n` * this, gutter included. */
private val IndentStep = 22.dp

/** How long a comment stays highlighted, in milliseconds. */
private const val HIGHLIGHT_MS = 2_000L

/**
 * Offset of each rail line inside its level's indent block; with the 22dp step, the rail for level
 * 1 sits at gutter + 12dp and level 2 at gutter + 34dp.
 */
private val ThreadLineOffset = 12.dp
/**
 * Stroke width of each rail line, converted to pixels at draw time.
 */
private val ThreadLineWidth = 1.5.dp
/**
 * How far the highlight background bleeds past the content column on each side; it is drawn at a
 * negative x so it reaches into the indent padding.
 */
private val HighlightInset = 8.dp
/**
 * Width of the solid accent bar drawn at the left edge of a highlighted comment.
 */
private val HighlightBar = 3.dp
/**
 * Test tags keyed by comment id for the reply button, the ••• menu button and the whole row; ids
 * are embedded verbatim, so tests must build them with these same functions.
 */
fun commentReplyTag(id: String): String = "comment-reply:$id"

fun commentMenuTag(id: String): String = "comment-menu:$id"

fun commentTag(id: String): String = "comment:$id"

/**
 * The thin vertical "thread rail" that connects reply depth.
 *
 * A comment at [indent] is inset by `gutter + IndentStep * indent`, and each
 * ancestor level draws a vertical line at the x of that level's indent,
 * spanning the full height of the row so successive rows form one continuous
 * line. Top-level comments (indent 0) draw none. The tree is inferred purely
 * from `indent` + list order.
 */
@Composable
fun Modifier.threadIndent(indent: Int): Modifier {
    // Theme values are read during composition because the draw lambda below cannot read
    // composition locals.
    val rail = RespawnTheme.colors.dividerStrong
    val gutter = RespawnSpacing.gutter
    return this
        .drawBehind {
            // Converted inside the draw scope, where the current density is known.
            val gutterPx = RespawnSpacing.gutter.toPx()
            // The range 1..indent is empty for 0 or any negative indent, so those rows draw no
            // rail; indent 2 draws two lines, at gutter + 12dp and gutter + 34dp, both left of the
            // content, which starts at gutter + 44dp.
            for (level in 1..indent) {
                // Line at the left edge of [level]'s indent block.
                val x = gutterPx + (level - 1) * IndentStep.toPx() + ThreadLineOffset.toPx()
                // drawBehind sits before the padding in the chain, so size.height is the full row
                // height and the rails run edge to edge; this is what makes the rails of stacked
                // rows join into one line.
                drawRect(
                    color = rail,
                    topLeft = Offset(x, 0f),
                    size = Size(ThreadLineWidth.toPx(), size.height),
                )
            }
        }
        .padding(start = gutter + IndentStep * indent, end = gutter)
}

/**
 * One comment row in the assembled list. It draws an already-resolved [CommentBody]: either
 * the shown comment or an unavailable stub.
 *
 * Replies are visually nested with a per-indent [threadIndent].
 *
 * A highlighted row announces itself through its state description. The highlight persists
 * for two seconds, then a short fade clears it — honouring [rememberReducedMotion].
 */
@Composable
fun CommentItem(
    row: CommentRow.Item,
    signedIn: Boolean,
    actions: CommentItemActions,
    videos: VideoHost,
    modifier: Modifier = Modifier,
) {
    // Read once per composition and captured by the highlight's draw lambda below.
    val colors = RespawnTheme.colors
    val comment = row.comment
    val highlightAnnouncement = stringResource(R.string.comment_highlighted)
    // Keying on the comment id resets the highlight when a different row is bound to the
    // slot; the timeout then fades it away.
    var highlightShown by rememberSaveable(comment.id) { mutableStateOf(row.highlighted) }
    // Only a row that arrives highlighted starts the timer. The effect is keyed on the comment id,
    // so binding a different comment restarts it, and after HIGHLIGHT_MS (2000 ms) the flag drops
    // and the fade runs.
    if (row.highlighted) {
        LaunchedEffect(comment.id) {
            delay(HIGHLIGHT_MS)
            highlightShown = false
        }
    }
    val reducedMotion = rememberReducedMotion()
    // tone targets 1 only while both the timed flag and row.highlighted hold, so a highlight
    // removed upstream also fades. Reduced motion turns the 300 ms tween into a 0 ms snap.
    val tone by animateFloatAsState(
        targetValue = if (highlightShown && row.highlighted) 1f else 0f,
        animationSpec = tween(if (reducedMotion) 0 else 300, easing = RespawnMotion.standard),
        label = "highlight",
    )

    // The state description follows row.highlighted rather than the timed flag, so the spoken
    // announcement stays after the visual fade.
    Box(
        modifier.fillMaxWidth().threadIndent(row.indent)
            .testTag(commentTag(comment.id))
            .semantics { if (row.highlighted) stateDescription = highlightAnnouncement },
    ) {
        // The top padding comes before drawBehind, so the highlight starts below it; the bottom
        // padding comes after, so the highlight also covers the s2 gap under the content.
        Column(
            Modifier
                .padding(top = RespawnSpacing.s1)
                .fillMaxWidth()
                .drawBehind {
                    // Nothing is drawn at tone 0, which is the resting state of every row that is
                    // not highlighted.
                    if (tone > 0f) {
                        val inset = HighlightInset.toPx()
                        // The theme tone's own alpha is scaled by the animation: a tone colour at
                        // alpha 0.2 drawn at tone 0.5 ends up at 0.1, and the rectangle is widened
                        // by the inset on both sides.
                        drawRoundRect(
                            color = colors.tone.copy(alpha = colors.tone.alpha * tone),
                            topLeft = Offset(-inset, 0f),
                            size = Size(size.width + 2 * inset, size.height),
                            cornerRadius = CornerRadius(RespawnRadius.md.toPx()),
                        )
                        // The accent bar starts at the same negative x as the background and spans
                        // its full height; its alpha is the animation value itself, so it fades
                        // from fully opaque.
                        drawRect(
                            color = colors.primary.copy(alpha = tone),
                            topLeft = Offset(-inset, 0f),
                            size = Size(HighlightBar.toPx(), size.height),
                        )
                    }
                }
                .padding(bottom = RespawnSpacing.s2),
        ) {
            // The body is resolved upstream; only these two shapes are handled here.
            when (val body = comment.body) {
                is CommentBody.Shown -> ShownComment(comment, body, row.indent, signedIn, actions, videos)
                is CommentBody.Unavailable -> UnavailableComment(body.state, row.indent)
            }
        }
    }
}

/** Avatar size for a comment at this indent: top-level comments get the larger one. */
private fun avatarSize(indent: Int) = if (indent == 0) AvatarSize.Small else AvatarSize.ExtraSmall

/** Where the content column starts, past the avatar for this indent. */
private fun contentStart(indent: Int): Dp =
    Dp(if (avatarSize(indent) == AvatarSize.Small) 38f else 30f)

/**
 * Lays out a visible comment: the header across the full width, then a column inset by
 * contentStart so the text, attachment and actions line up past the avatar.
 */
@Composable
private fun ShownComment(
        comment: Comment,
        shown: CommentBody.Shown,
        indent: Int,
        signedIn: Boolean,
        actions: CommentItemActions,
        host: VideoHost,
) {
    val colors = RespawnTheme.colors

    CommentHeader(
            comment = comment,
            shown = shown,
            indent = indent,
            onOpenAuthor = actions.onOpenAuthor,
            actions = actions.part,
    )

    Column(
            modifier = Modifier.padding(start = contentStart(indent)),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Skip the text when the comment has none
        if (shown.content.isNotEmpty()) {
            Text(
                    text = shown.content,
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    lineHeight = 21.sp,
                    style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The comment id is passed as the key so a video attachment has its own playback slot in
        // the shared VideoHost.
        shown.attachment?.let { attachment ->
            CommentAttachmentView(
                    attachment = attachment,
                    key = comment.id,
                    videos = host,
                    onOpen = { actions.onOpenAttachment(attachment.url) },
            )
        }

        // This comment's votes flow, kept while the comment id and part actions stay the same.
        val votesFlow = remember(comment.id, actions.part) { actions.part.votes(comment.id) }
        // The collected value may be null; CommentActionsRow then falls back to the fetched
        // reactions and the comment's stored score.
        val votes by votesFlow.collectAsState()

        // fetched is the tally list delivered with the comment; live, once present, overrides both
        // the score and the reactions.
        CommentActionsRow(
                comment = comment,
                fetched = shown.reactions,
                live = votes,
                authed = signedIn,
                actions = actions.part,
        )
    }
}

/**
 * Author line + the ••• menu.
 *
 * The menu offers Edit / Delete when the viewer may edit or delete the comment, and Report and
 * Block when reporting is offered for the author.
 *
 * A missing author is shown under the "deleted user" name.
 */
@Composable
private fun CommentHeader(
        comment: Comment,
        shown: CommentBody.Shown,
        indent: Int,
        onOpenAuthor: (String) -> Unit,
        actions: CommentPartActions,
) {
    val author = shown.author
    // This single name is used for display, for the avatar and for the report and block subjects,
    // so a missing author is reported and shown under the deleted-user string.
    val shownName = author?.shownName ?: stringResource(R.string.comment_deleted_user)

    val viewer = comment.viewer
    // Either right counts, so the menu appears even when the viewer may only delete; the menu
    // content checks each right again on its own.
    val canEdit = viewer?.canEdit == true || viewer?.canDelete == true
    val canReport = actions.offersReport(author?.id)

    // A null callback tells the menu to leave out its Report entry.
    val onReportThis: (() -> Unit)? =
            if (canReport) {
                { actions.onReport(commentReportSubject(comment, shownName, shown.content)) }
            } else {
                null
            }

    // Block needs an actual author that passes the same offersReport check, so a comment with a
    // missing author never offers Block, even when Report is offered.
    val blockTarget = author?.takeIf { actions.offersReport(it.id) }

    val onBlockAuthor: (() -> Unit)? =
            blockTarget?.let { a ->
                { actions.onBlock(BlockSubject(a.id, shownName, a.username)) }
            }

    // The author line takes the remaining width, which keeps the menu button at the end of the
    // row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Inside a FlowRow, the date drops below the name when the name and date don't fit on one
        // line.
        FlowRow(
                modifier = Modifier.weight(1f),
                itemVerticalAlignment = Alignment.CenterVertically,
        ) { CommentAuthorLine(comment, author, shownName, indent, onOpenAuthor) }

        // The menu button is left out when none of its entries would show.
        if (canEdit || canReport || onBlockAuthor != null) {
            // viewer is passed only when there are edit or delete rights, so inside the menu a
            // non-null viewer means the own-actions group is present.
            CommentMenu(
                    comment = comment,
                    viewer = viewer?.takeIf { canEdit },
                    onReport = onReportThis,
                    onBlock = onBlockAuthor,
                    actions = actions,
            )
        }
    }
}

/**
 * Emits two separate children into the caller's FlowRow, the tappable avatar and name row and the
 * date text, so the flow can wrap between them.
 */
@Composable
private fun CommentAuthorLine(
    comment: Comment,
    author: CommentAuthor?,
    shownName: String,
    indent: Int,
    onOpenAuthor: (String) -> Unit
) {
    val colors = RespawnTheme.colors
    // A missing author gets no click handler, so the deleted-user name is not tappable; otherwise
    // a tap opens the author by username.
    val openAuthorModifier = author?.let {
        Modifier.clickable(
            onClickLabel = stringResource(R.string.comment_open_author),
            role = Role.Button
        ) {
            onOpenAuthor(it.username)
        }
    } ?: Modifier

    // Keeps the tappable area at least the minimum touch size even for the small avatar and 13sp
    // name.
    Row(
        modifier = openAuthorModifier.minimumInteractiveComponentSize(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The photo painter is requested at the same size class as the avatar, so the image
        // fetched matches the drawn size.
        RespawnAvatar(
            name = shownName,
            size = avatarSize(indent),
            photo = author?.avatar?.let { avatarPainter(it, avatarSize(indent)) }
        )
        // A missing author is drawn muted and in italics, apart from real names.
        Text(
            text = shownName,
            color = if (author == null) colors.textMuted else colors.textPrimary,
            fontSize = 13.sp,
            fontStyle = if (author == null) FontStyle.Italic else FontStyle.Normal,
            fontWeight = FontWeight.W600,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    // The date is formatted from createdAt; an edit only adds the edited wording around that same
    // date and never shows the edit time.
    val createdText = cardDate(comment.createdAt)
    val dateText = if (comment.editedAt != null) {
        stringResource(R.string.comment_date_edited, createdText)
    } else {
        createdText
    }

    // The date stays on one line and is indented by s2 from the name row.
    Text(
        text = dateText,
        modifier = Modifier.padding(start = RespawnSpacing.s2).padding(vertical = RespawnSpacing.s1),
        color = colors.textMuted,
        fontSize = 11.sp,
        fontWeight = FontWeight.W500,
        lineHeight = 16.sp,
        maxLines = 1
    )
}

/**
 * The ••• button and its dropdown; the open flag lives only in this composition and is not saved
 * across recreation.
 */
@Composable
private fun CommentMenu(
    comment: Comment,
    viewer: CommentViewer?,
    onReport: (() -> Unit)?,
    onBlock: (() -> Unit)?,
    actions: CommentPartActions
) {
    val expanded = remember { mutableStateOf(false) }

    // The Box anchors the dropdown to the button's top-start corner.
    Box(contentAlignment = Alignment.TopStart) {
        RespawnIconButton(
            icon = RespawnIcons.more,
            contentDescription = stringResource(R.string.comment_menu),
            onClick = { expanded.value = true },
            modifier = Modifier.testTag(commentMenuTag(comment.id))
        )

        // Dismissing by tapping outside or pressing back only closes the menu.
        RespawnDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            // The open flag is passed down so each entry closes the menu before running its
            // action.
            commentMenuContent(viewer, actions, comment, onReport, onBlock, expanded)
        }
    }
}

/**
 * Builds the menu entries in a fixed order: Edit, Delete, a divider, Report, Block. Each entry
 * closes the menu first, then calls its action.
 */
@Composable
private fun commentMenuContent(
    viewer: CommentViewer?,
    actions: CommentPartActions,
    comment: Comment,
    onReport: (() -> Unit)?,
    onBlockAuthor: (() -> Unit)?,
    expanded: MutableState<Boolean>,
) {
    // Checked separately from CommentHeader's combined flag, so a viewer with only delete rights
    // sees Delete without Edit.
    val canEdit = viewer?.canEdit == true
    val canDelete = viewer?.canDelete == true
    if (canEdit) {
        RespawnMenuItem(
            text = stringResource(R.string.comment_menu_edit),
            onClick = { expanded.value = false; actions.onEdit(comment) },
            icon = RespawnIcons.pen,
        )
    }
    if (canDelete) {
        RespawnMenuItem(
            text = stringResource(R.string.comment_menu_delete),
            onClick = { expanded.value = false; actions.onDelete(comment) },
            icon = RespawnIcons.trash,
            destructive = true,
        )
    }
    // Separates the viewer's own actions from the report and block entries.
    if (viewer != null && (onReport != null || onBlockAuthor != null)) {
        // viewer is non-null only when Edit or Delete is shown, so the divider only ever falls
        // between two non-empty groups.
        RespawnDivider(Modifier.padding(vertical = 6.dp))
    }
    if (onReport != null) {
        // The report subject was already built by the caller; this entry only closes the menu and
        // invokes it.
        ReportMenuItem(onClick = { expanded.value = false; onReport() })
    }
    if (onBlockAuthor != null) {
        // Block is always listed last.
        BlockMenuItem(
            text = stringResource(R.string.block_author_action),
            onClick = { expanded.value = false; onBlockAuthor() },
        )
    }
}

/**
 * Converts the avatar's dp size to pixels at the current density so imageUrlFor can pick a fitting
 * source; a 24dp avatar at density 2.0 asks for 48px. The URL is remembered per avatar and pixel
 * size.
 */
@Composable
private fun avatarPainter(avatar: ResolvedMedia, size: AvatarSize): Painter {
    val density = LocalDensity.current
    val px = with(density) { size.size.roundToPx() }
    val url = remember(avatar, px) { imageUrlFor(avatar, px) }
    return rememberAsyncImagePainter(url)
}

/**
 * Stub for a comment that can't be shown: an icon disc in place of the avatar, a muted title and,
 * for deleted or hidden comments, an explanatory line.
 */
@Composable
private fun UnavailableComment(state: CommentStateId, indent: Int) {
    val colors = RespawnTheme.colors
    // Each state maps to a title and an optional body string; a null body means only the title row
    // is shown.
    val (titleRes, bodyRes) = when (state) {
        // Deleted and Hidden each get their own title and body.
        CommentStateId.Deleted -> R.string.comment_deleted_title to R.string.comment_deleted_body
        CommentStateId.Hidden -> R.string.comment_hidden_title to R.string.comment_hidden_body
        // Any other id falls back to the generic unavailable line, with no body.
        CommentStateId.Published, is CommentStateId.Unknown ->
            R.string.comment_unavailable_title to null
    }
    // The row is at least the touch height, so stubs keep the same rhythm as real comments.
    Row(
        modifier = Modifier.heightIn(min = RespawnSpacing.touch),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A quiet disc standing in for the avatar the comment no longer has.
        Box(
            modifier = Modifier
                .size(avatarSize(indent).size)
                .clip(CircleShape)
                .background(colors.subtle),
            contentAlignment = Alignment.Center,
        ) {
            // Hidden comments show the eye-off icon and every other state the message icon, drawn
            // at half the disc size; it is decorative, so it has no description.
            Icon(
                imageVector = when (state) {
                    CommentStateId.Hidden -> RespawnIcons.eyeOff
                    else -> RespawnIcons.message
                },
                contentDescription = null,
                modifier = Modifier.size(avatarSize(indent).size / 2),
                tint = colors.textMuted,
            )
        }
        // Only the title line is read aloud, since the icon has no description.
        Text(
            text = stringResource(titleRes),
            fontSize = 13.sp,
            lineHeight = 18.sp,
            fontWeight = FontWeight.W600,
            color = colors.textMuted,
        )
    }
    // The body is inset by contentStart so it lines up with where comment text would start.
    if (bodyRes != null) {
        Text(
            text = stringResource(bodyRes),
            modifier = Modifier.padding(start = contentStart(indent)),
            fontSize = 13.sp,
            lineHeight = 19.sp,
            fontStyle = FontStyle.Italic,
            color = colors.textMuted,
        )
    }
}

// Every attachment sits on a box of its own aspect ratio (4:3 when its dimensions are
// missing), with its height capped at this value.
private val AttachmentMaxHeight = 256.dp

/** A posted image, animated GIF or video, drawn at its own aspect ratio, cropped to fill it. */
@Composable
private fun CommentAttachmentView(
    attachment: CommentAttachment,
    key: String,
    videos: VideoHost,
    onOpen: () -> Unit,
) {
    // The kind decides both the spoken label and which renderer is used below.
    val kind = attachment.kindId
    // A ratio is used only when both dimensions are present and positive: 1920 × 1080 gives ≈1.78,
    // while a missing or zero height falls back to 4/3.
    val aspectRatio =
        attachment.width
            ?.let { width -> attachment.height?.let { height -> width to height } }
            ?.takeIf { (width, height) -> width > 0 && height > 0 }
            ?.let { (width, height) -> width.toFloat() / height }
            ?: DEFAULT_ATTACHMENT_RATIO
    // Non-blank alt text wins; a blank or missing alt falls back to a generic label for the kind.
    val label =
        attachment.alt?.takeIf { it.isNotBlank() }
            ?: stringResource(
                when (kind) {
                    CommentAttachmentKindId.Image -> R.string.comment_attachment_image
                    CommentAttachmentKindId.Gif -> R.string.comment_attachment_gif
                    CommentAttachmentKindId.Video -> R.string.comment_attachment_video
                    // CommentBody only renders attachments of the kinds it recognises.
                    is CommentAttachmentKindId.Unknown -> error("Attachments of unknown kinds are left out by CommentBody")
                },
            )
    // The attachment box uses the contrast colour behind media that has not loaded yet.
    val colors = RespawnTheme.colors
    val shape = RoundedCornerShape(RespawnRadius.md)
    // heightIn comes before aspectRatio, so a tall attachment narrows instead of growing: a 0.5
    // ratio under the 256dp cap ends up about 128dp wide. Clipping comes before the background and
    // border so all three share the rounded shape.
    val box =
        Modifier
            .heightIn(max = AttachmentMaxHeight)
            .aspectRatio(aspectRatio)
            .clip(shape)
            .background(colors.contrast)
            .border(1.dp, colors.divider, shape)

    when (kind) {
        // Images and GIFs open through onOpen when tapped; the label sits on the clickable box, so
        // the image inside carries no description of its own.
        CommentAttachmentKindId.Image, CommentAttachmentKindId.Gif -> {
            Box(
                modifier =
                    box
                        .clickable(
                            role = Role.Button,
                            onClickLabel = stringResource(R.string.comment_attachment_open),
                            onClick = onOpen,
                        ).semantics { contentDescription = label },
                contentAlignment = Alignment.TopStart,
            ) {
                // The request is built from the local context and remembered on the URL, the kind
                // and the context, so recomposition does not restart loading.
                val context = LocalContext.current
                AsyncImage(
                    // A GIF gets the animating decoder; stills use the default one.
                    model =
                        remember(attachment.url, kind, context) {
                            ImageRequest
                                .Builder(context)
                                .data(attachment.url)
                                .apply {
                                    // Only GIFs override the decoder; stills keep the loader's
                                    // default decoding.
                                    if (kind == CommentAttachmentKindId.Gif) {
                                        decoderFactory(animatedDecoder())
                                    }
                                }.build()
                        },
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.matchParentSize(),
                )
            }
        }
        CommentAttachmentKindId.Video -> {
            // In inspection mode no player is created.
            if (LocalInspectionMode.current) {
                // Previews show a still with a play mark instead of a player.
                VideoStill(box.semantics { contentDescription = label })
            } else {
                // The comment id is the key of this video's slot in the shared host.
                CommentVideo(attachment.url, key, videos, label, onOpen, box)
            }
        }
        is CommentAttachmentKindId.Unknown ->
            error("Attachments of unknown kinds are left out by CommentBody")
    }
}

/** How a GIF gets decoded: AnimatedImageDecoder on API 28 and up, GifDecoder below. */
private fun animatedDecoder(): Decoder.Factory =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Platform animated-image decoding, available from API 28.
        AnimatedImageDecoder.Factory()
    } else {
        // The library's own GIF decoder, used below API 28.
        GifDecoder.Factory()
    }

/**
 * Centres the play mark on the given box; used in previews in place of a player.
 */
@Composable
private fun VideoStill(modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) { PlayMark() }
}

/**
 * Round play badge shown over a comment video that is not playing.
 */
@Composable
private fun PlayMark() {
    // A circle of size s12 in the card colour with an undescribed play icon; the surrounding box
    // carries the spoken label.
    val colors = RespawnTheme.colors
    Box(
        modifier = Modifier.size(RespawnSpacing.s12).clip(CircleShape).background(colors.card),
        contentAlignment = Alignment.Center,
    ) {
        Icon(RespawnIcons.playFilled, null, tint = colors.textPrimary)
    }
}

/**
 * A video attached to a comment: tapping it toggles playback in place, and a video that
 * failed to load falls back to [VideoFailed], which opens it through [onOpen].
 */
@Composable
private fun CommentVideo(
    url: String,
    key: String,
    videos: VideoHost,
    description: String,
    onOpen: () -> Unit,
    modifier: Modifier,
) {
    // Failure, pause and toggling are read from the host's slots under this comment's key, so
    // every comment video keeps its own state.
    val slots = videos.slots
    // The spec is remembered per URL, so the same video keeps one spec across recompositions; it
    // plays with sound and does not loop.
    val spec = remember(url) { VideoSpec(url, sound = true, loop = false) }
    // Registers this box with the host under the key; the videoWatch modifier below, applied in
    // both branches, ties the watch to the box on screen.
    val watch = rememberVideoWatch(videos, key, spec, auto = false, eligible = true)
    // The description is set with mergeDescendants false in both branches, so inner content isn't
    // merged into it.
    val labels: SemanticsPropertyReceiver.() -> Unit =
        remember(description) { { contentDescription = description } }
    // A failed slot shows the fallback and returns early, so no player surface or poster is
    // composed.
    if (slots.isFailed(key)) {
        VideoFailed(onOpen, modifier.videoWatch(watch).semantics(false, labels))
        return
    }
    // playback is null until the host has a player bound to this key.
    val playback = videos.playbackOf(key)
    // The video counts as showing only with a bound player that is not paused; in every other case
    // the play mark is drawn and the click label reads Play.
    val showing = playback != null && !slots.isPaused(key)
    val cd =
        stringResource(if (showing) R.string.video_pause else R.string.video_play)
    // The same lambda is reused while the slots and key stay the same.
    val toggle = remember(slots, key) { { slots.toggle(key) } }
    Box(
        modifier = modifier
            .videoWatch(watch)
            // Tapping toggles playback of this video.
            .clickable(onClickLabel = cd, role = Role.Button, onClick = toggle)
            .semantics(false, labels),
        contentAlignment = Alignment.Center,
    ) {
        // The surface is composed first, so the poster and play mark drawn after it sit on top.
        if (playback != null) {
            VideoSurface(
                player = playback.player,
                shown = true,
                modifier = Modifier.matchParentSize().videoFit(playback.aspect, crop = true),
            )
        }
        // The poster stays over the surface until the player reports a rendered frame, which
        // avoids showing a blank surface.
        if (playback == null || !playback.rendered) VideoPoster(url)
        // The play mark appears whenever the video is not showing, including before any player is
        // bound.
        if (!showing) PlayMark()
    }
}

/**
 * A frame decoded from the video, holding the place until playback renders.
 */
@Composable
private fun VideoPoster(url: String) {
    // The request uses the video frame decoder and is remembered per context and URL, so the frame
    // is not rebuilt on recomposition.
    val context = LocalContext.current
    val frame = remember(context, url) {
        ImageRequest.Builder(context).data(url).decoderFactory(VideoFrameDecoder.Factory()).build()
    }
    AsyncImage(
        model = frame,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

// How far the reaction picker is lifted above the action row.
private val PickerLift: Dp = 60.dp

/**
 * Replaces a video that failed to load: an alert icon, a short message and a text button that
 * opens the attachment through onOpen.
 */
@Composable
private fun VideoFailed(onOpen: () -> Unit, modifier: Modifier) {
    val c = RespawnTheme.colors
    Column(
        modifier.padding(RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(RespawnIcons.alert, null, Modifier.size(24.dp), tint = c.textMuted)
        Text(
            stringResource(R.string.video_failed),
            color = c.textSecondary,
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
        // The open button reuses the attachment-open string, so it reads the same as the tap label
        // on images.
        RespawnButton(
            stringResource(R.string.comment_attachment_open),
            onOpen,
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
            leadingIcon = RespawnIcons.external,
        )
    }
}

/**
 * Composes the vote control, reply button, reaction pills and add button, and hosts the reaction
 * picker popup. It merges live vote state over the data fetched with the comment and reports vote
 * failures as a toast.
 */
@Composable
private fun CommentActionsRow(
    comment: Comment,
    fetched: List<ReactionTally>,
    live: PostVotes?,
    authed: Boolean,
    actions: CommentPartActions,
) {
    // The viewer's current vote and reaction, known only once live data has arrived.
    val choice = live?.choice
    // Live values replace the fetched ones as soon as the flow has data.
    val score = live?.score ?: comment.stats.score
    val reactions = live?.reactions ?: fetched
    // Signed out, voting stays enabled so taps route to sign-in. Signed in, it is enabled only
    // once a live choice exists: signed in with no live data leaves the vote, pills and add button
    // disabled.
    val canVote = !authed || choice != null
    // Picker visibility is local state, not saved across recreation.
    val pickerOpen = remember { mutableStateOf(false) }

    // A vote call that errored.
    val failure = live?.failure
    // Remembered on actions and comment so the toast effect gets the same callback for this
    // comment.
    val onFailureShown = remember(actions, comment) { { actions.onFailureShown(comment.id) } }
    // Each distinct failure shows one toast.
    VoteFailureToast(failure, onFailureShown)

    val myVote = choice?.vote
    // Tapping the current vote again clears it: with myVote Up, tapping Up sends null, and tapping
    // Down sends Down. Only Up and Down are passed in, then cast to the known type.
    val onVote = remember(actions, authed, comment, myVote) {
        { v: PostVoteId ->
            if (authed) {
                actions.onVote(comment.id, if (myVote == v) null else v as PostVoteId.Known)
            } else {
                actions.onSignIn()
            }
        }
    }
    // A null reaction clears the viewer's reaction; signed-out taps go to sign-in instead.
    val onReact = remember(actions, authed, comment) {
        { r: ReactionId.CommentPickable? ->
            if (authed) actions.onReact(comment.id, r) else actions.onSignIn()
        }
    }
    // The Box gives the popup a top-start anchor at the action row.
    Box(contentAlignment = Alignment.TopStart) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // Everything in this content is a separate flow item, so on narrow widths the pills
            // wrap onto further lines.
            CommentActionsFlowContent(comment, authed, canVote, actions, pickerOpen, score, myVote, onVote, reactions, choice, onReact)
        }

        // The picker exists only while open; it closes on dismiss or after a pick.
        if (pickerOpen.value) {
            // Lift the picker above the row.
            val lift = with(LocalDensity.current) { -PickerLift.roundToPx() }
            // A focusable popup takes focus, so back presses and outside taps reach
            // onDismissRequest, which closes it.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, lift),
                properties = PopupProperties(focusable = true),
                onDismissRequest = { pickerOpen.value = false },
            ) {
                // The viewer's current reaction is marked selected inside the picker.
                CommentReactionPicker(
                    current = choice?.reaction,
                    modifier = Modifier.testTag("comment-reaction-picker"),
                    onPick = { r -> reactionPickerItemClick(onReact, choice, pickerOpen, r) },
                )
            }
        }
    }
}

/**
 * Emits the row's items into the surrounding FlowRow in this order: vote control, reply button,
 * one pill per tally, then the add-reaction button.
 */
@Composable
private fun FlowRowScope.CommentActionsFlowContent(
    comment: Comment,
    signedIn: Boolean,
    canVote: Boolean,
    actions: CommentPartActions,
    showReactionPicker: MutableState<Boolean>,
    score: Int,
    myVote: PostVoteId?,
    onVote: (PostVoteId) -> Unit,
    tallies: List<ReactionTally>,
    choice: PostChoice?,
    onPick: (ReactionId.CommentPickable?) -> Unit,
) {
    // An unknown or missing vote draws as no vote.
    val voteState =
        when (myVote) {
            PostVoteId.Up -> VoteState.Up
            PostVoteId.Down -> VoteState.Down
            is PostVoteId.Unknown, null -> VoteState.None
        }
    // Stable vote callbacks, keyed on `onVote`.
    val onUpClick =
        remember(onVote) { {
            onVote(PostVoteId.Up)
        } }
    val onDownClick =
        remember(onVote) { {
            onVote(PostVoteId.Down)
        } }
    // The content descriptions change when the viewer already holds that vote, so screen readers
    // hear the current state.
    VoteControl(
        score,
        state = voteState,
        onVoteUp = onUpClick,
        onVoteDown = onDownClick,
        upContentDescription =
            stringResource(
                if (myVote == PostVoteId.Up) R.string.vote_up_own else R.string.vote_up,
            ),
        downContentDescription =
            stringResource(
                if (myVote == PostVoteId.Down) R.string.vote_down_own else R.string.vote_down,
            ),
        size = VoteSize.Small,
        enabled = canVote,
    )
    // Signed-out viewers are sent to sign-in instead of the reply flow.
    RespawnButton(
        text = stringResource(R.string.comment_reply),
        onClick = {
            if (signedIn) actions.onReply(comment) else actions.onSignIn()
        },
        modifier = Modifier.testTag(commentReplyTag(comment.id)),
        variant = ButtonVariant.Text,
        size = ButtonSize.Small,
    )
    // Emoji pills, then the add trigger.
    for (tally in tallies) {
        // A pill is selected when its reaction equals the viewer's current one.
        val selected = choice?.reaction == tally.reaction
        // The spoken description includes the reaction's name and its count.
        ReactionPill(
            emoji = stringResource(reactionEmoji(tally.reaction)),
            count = tally.count,
            selected = selected,
            onClick =
                remember(selected, onPick, tally.reaction) { fun() {
                        // Tapping the selected pill clears the reaction. An unselected pill picks
                        // its reaction only if it is pickable; otherwise the tap does nothing, and
                        // the pill is disabled by the rule below.
                        if (selected) {
                            onPick(null)
                        } else {
                            (tally.reaction as? ReactionId.CommentPickable)?.let(onPick)
                        }
                    } },
            contentDescription =
                stringResource(
                    R.string.comment_reaction,
                    stringResource(reactionName(tally.reaction)),
                    tally.count,
                ),
            enabled =
                canVote &&
                    (selected || tally.reaction is ReactionId.CommentPickable),
        )
    }
    // Shares canVote with the pills, so signed-in viewers can't open the picker before live data
    // arrives.
    AddReactionButton(
        contentDescription = stringResource(R.string.comment_react),
        onClick =
            remember(signedIn, actions) {
                { commentActionsSignInOrReact(signedIn, actions, showReactionPicker) }
            },
        enabled = canVote,
    )
}

/**
 * Opens the picker when signed in, otherwise routes to sign-in; it is used by the add-reaction
 * button.
 */
private fun commentActionsSignInOrReact(
    signedIn: Boolean,
    actions: CommentPartActions,
    showReactionPicker: MutableState<Boolean>,
) {
    // The picker never opens for a signed-out viewer.
    if (signedIn) showReactionPicker.value = true else actions.onSignIn()
}

/**
 * Handles a pick made in the popup: closes it, then sends the pick through the row's onReact.
 */
private fun reactionPickerItemClick(
    onPick: (ReactionId.CommentPickable?) -> Unit,
    choice: media.respawn.shared.participation.PostChoice?,
    showReactionPicker: MutableState<Boolean>,
    reaction: ReactionId.CommentPickable,
) {
    // Closes the picker before the callback, so it is gone even if onPick leads somewhere else.
    showReactionPicker.value = false
    // Picking the reaction the viewer already has clears it, the same toggle the pills use.
    onPick(if (choice?.reaction == reaction) null else reaction)
}

/**
 * Horizontal emoji picker for comment reactions: one round selectable item
 * per [ReactionId.commentPickable] entry inside a themed pill, acting as a
 * radio group.
 */
@Composable
private fun CommentReactionPicker(
    current: ReactionId?,
    onPick: (ReactionId.CommentPickable) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole pill is shadowed, clipped, filled and bordered with one fully rounded shape;
    // selectableGroup marks the items as one group for accessibility.
    val respawn = RespawnTheme.colors
    val pillShape = RoundedCornerShape(50)
    Row(
        modifier =
            modifier
                .shadow(elevation = 2.dp, shape = pillShape)
                .clip(pillShape)
                .background(respawn.card)
                .border(width = 1.dp, color = respawn.divider, shape = pillShape)
                .padding(6.dp)
                .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One item per pickable reaction, in the order ReactionId.commentPickable lists them.
        for (reaction in ReactionId.commentPickable) {
            // Each entry is treated as a known reaction to look up its name and emoji.
            val known = reaction as ReactionId.Known
            val name = stringResource(reactionName(known))
            // Compared against the viewer's current reaction, which may be null when there is
            // none.
            val selected = reaction == current
            // Remembered on onPick and the reaction, so each item keeps a stable click lambda.
            val itemClick =
                remember(onPick, reaction) {
                    {
                        onPick(reaction)
                    }
                }
            // A 36dp circle filled with the strong tone when selected.
            Box(
                modifier =
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(
                            if (selected) respawn.toneStrong else Color.Transparent,
                        )
                        // selectable with a radio role, so it reads as a radio
                        // in the a11y tree.
                        .selectable(
                            selected = selected,
                            role = Role.RadioButton,
                            onClick = itemClick,
                        ).semantics { contentDescription = name },
                contentAlignment = Alignment.Center,
            ) {
                // The emoji is the visible content; its name is given through the item's content
                // description.
                Text(
                    text = stringResource(reactionEmoji(known)),
                    fontSize = 20.sp,
                )
            }
        }
    }
}

/**
 * Shows a short toast for a vote failure, then reports it through onShown. The effect is keyed on
 * the failure, so the same failure instance is not shown twice and a null failure does nothing.
 */
@Composable
private fun VoteFailureToast(failure: ApiResult.Failure?, onShown: () -> Unit) {
    val context = LocalContext.current
    val resources = LocalResources.current
    LaunchedEffect(failure) {
        if (failure != null) {
            // The rate-limit text when there is one, the generic vote-failed message otherwise.
            val message = rateLimitText(resources, failure) ?: resources.getString(R.string.comment_vote_failed)
            // The toast is shown before onShown is called.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            onShown()
        }
    }
}

/** A "load more replies" button. On a failure it shows a short message and a Retry instead. */
@Composable
fun MoreRepliesItem(
    row: CommentRow.MoreReplies,
    onLoad: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Uses the same threadIndent as comments, so the button sits at the depth of the replies it
    // loads.
    Box(
        modifier = modifier.fillMaxWidth().threadIndent(row.indent),
    ) {
        // A failure, if any, takes the row over completely: the load button is not shown.
        val failure = row.failure
        if (failure != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A network failure gets the offline wording; every other failure gets the generic
                // one.
                val message =
                    if (failure is ApiResult.NetworkFailure) {
                        stringResource(R.string.comment_replies_offline)
                    } else {
                        stringResource(R.string.comment_replies_failed)
                    }
                // weight with fill false lets the message shrink and wrap, so the Retry button
                // stays visible on narrow rows.
                Text(
                    message,
                    modifier = Modifier.weight(1f, fill = false),
                    style = MaterialTheme.typography.bodySmall,
                    color = RespawnTheme.colors.textMuted,
                )
                RespawnButton(
                    stringResource(R.string.action_retry),
                    onClick = onRetry,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.refresh,
                )
            }
        } else {
            // The label comes from moreRepliesLabel; while row.loading is true the button shows
            // its loading state.
            RespawnButton(
                moreRepliesLabel(row),
                onClick = onLoad,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.chevronDown,
                loading = row.loading,
            )
        }
    }
}

/**
 * Picks the label from the counts. A remaining count of 0 gives the plain label. With 0 shown,
 * remaining 3 gives the "show 3 replies" plural. With 5 shown and 3 remaining it gives "show 3
 * more". remaining serves as both the plural quantity and the formatted number.
 */
@Composable
private fun moreRepliesLabel(replies: CommentRow.MoreReplies): String =
    when {
        // No known count: a plain label without a number.
        replies.remaining == 0 -> stringResource(R.string.comment_more_replies)
        // No replies shown yet, so the wording offers the replies rather than more of them.
        replies.shown == 0 -> pluralStringResource(
            R.plurals.comment_show_replies,
            replies.remaining,
            replies.remaining,
        )
        else -> pluralStringResource(
            R.plurals.comment_show_more_replies,
            replies.remaining,
            replies.remaining,
        )
    }
