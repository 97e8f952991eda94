/*
 * Renders Compose previews of the comment screen by feeding hand-built comment trees, vote maps
 * and writer states into CommentThreadContent, CommentComposer and GifPickerContent. The helpers
 * author, previewComment and previewBranch assemble Comment and CommentBranch values from short
 * argument lists. thread wraps a branch list into a CommentThreadState. PreviewThread hosts that
 * state inside ArticlePreviewSurface with no-op actions. Each thread preview below chooses one
 * combination of tree, sort, sign-in and writer state and passes it through PreviewThread, while
 * the GIF picker preview renders its content directly. Between previews only the immutable demo
 * lists and previewComposerActions are shared.
 */
package media.respawn.app.ui.comments

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.time.Instant
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentAttachment
import media.respawn.shared.api.models.CommentAuthor
import media.respawn.shared.api.models.CommentReactionCount
import media.respawn.shared.api.models.CommentStats
import media.respawn.shared.api.models.CommentViewer
import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.comments.AttachmentState
import media.respawn.shared.comments.CommentBranch
import media.respawn.shared.comments.CommentSort
import media.respawn.shared.comments.CommentThreadState
import media.respawn.shared.comments.CommentWriterState
import media.respawn.shared.comments.GifPickerState
import media.respawn.shared.comments.ReplyTarget
import media.respawn.shared.comments.WriteFailure
import media.respawn.shared.comments.WriteMode
import media.respawn.shared.comments.WriteOperation
import media.respawn.shared.comments.attachments.CommentAttachmentType
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.participation.PostChoice
import media.respawn.shared.participation.PostVotes
import media.respawn.shared.participation.ReactionTally

// Previews for the comment thread, the composer and the GIF picker, built from
// fixed demo models.

private const val PREVIEW_TITLE = "Русская хакерша EMPRESS напомнила об условии " +
    "мгновенного взлома Starfield"

/**
 * Three root branches. c1 holds c2, which holds c3, so two levels of nesting are drawn. c1 reports
 * repliesCount 5 but carries only one loaded reply, and it sets both moreReplies and
 * repliesLoading. c2 counts 4 replies with one loaded and moreReplies set. c4 has no loaded
 * replies yet sets moreReplies, and its author has a null name, so only the username is available.
 * c5 has empty content, a null author and a 480 by 270 video attachment.
 */
private val wholeThread: List<CommentBranch> = listOf(
    previewBranch(
        comment = previewComment(
            id = "c1",
            content = "Зачем качать пиратку, если игра будет в game pass?",
            author = author("petrov", "Иван Петров"),
            repliesCount = 5,
            score = 9,
            reactions = listOf(
                CommentReactionCount("HUNDRED", 4),
                CommentReactionCount("LAUGH", 2),
            ),
        ),
        previewBranch(
            previewComment(
                id = "c2",
                content = "Играть на английском языке? На ПК русские субтитры " +
                    "появятся в первые сутки, а дальше, возможно, и полноценная " +
                    "русская озвучка.",
                author = author("sidorov", "Олег Сидоров"),
                parentId = "c1",
                repliesCount = 4,
                score = 3,
                edited = true,
            ),
            previewBranch(
                previewComment(
                    id = "c3",
                    content = "Просто она будет без русской локализации",
                    author = author("smirnov", "Павел Смирнов"),
                    parentId = "c2",
                    score = 2,
                ),
            ),
            moreReplies = true,
        ),
        moreReplies = true,
        repliesLoading = true,
    ),
    previewBranch(
        comment = previewComment(
            id = "c4",
            content = "Лучше бы атомик взломала",
            author = author("gamer42", null),
            repliesCount = 2,
            score = 6,
            reactions = listOf(CommentReactionCount("MOAI", 5)),
        ),
        moreReplies = true,
    ),
    previewBranch(
        comment = previewComment(
            id = "c5",
            content = "",
            author = null,
            attachment = CommentAttachment(
                kind = "video",
                url = "https://news.example/v.mp4",
                width = 480,
                height = 270,
                alt = null,
            ),
        ),
    ),
)

// A thread with a deleted root, a hidden reply and a nested reply that the
// focused preview highlights.
private val focusedThread: List<CommentBranch> = listOf(
    previewBranch(
        comment = previewComment(
            id = "d1",
            content = "",
            author = null,
            repliesCount = 2,
            score = 0,
            state = "deleted",
        ),
        previewBranch(
            previewComment(
                id = "d2",
                content = "",
                author = null,
                parentId = "d1",
                state = "hidden",
            ),
        ),
        previewBranch(
            previewComment(
                id = "d3",
                content = "В вк плей тоже регион нужен?",
                author = author("orlov", "Максим Орлов"),
                parentId = "d1",
                repliesCount = 1,
                score = 13,
                attachment = CommentAttachment(
                    kind = "gif",
                    url = "https://news.example/g.gif",
                    width = 320,
                    height = 180,
                    alt = "Кот за клавиатурой",
                ),
            ),
            previewBranch(
                previewComment(
                    id = "d4",
                    content = "Он спокойно продаётся в вк плей, если пошаманить с " +
                        "регионом, то ещё и в стиме",
                    author = author("nightowl", "Night Owl"),
                    parentId = "d3",
                    score = 4,
                ),
            ),
        ),
    ),
    previewBranch(
        comment = previewComment(
            id = "d5",
            content = "Атомик и взломанный есть, но я купил в вк плей без всяких " +
                "танцев! У меня РФ регион",
            author = author("volkov", "Ilya Volkov"),
            score = -2,
            viewer = CommentViewer(null, null, true, true),
        ),
    ),
)

// The viewer's own vote on "c1"; comments not listed here have none.
private val previewVotes: Map<String, PostVotes> = mapOf(
    "c1" to PostVotes(
        score = 9,
        reactions = listOf(
            ReactionTally(ReactionId.Hundred, 4),
            ReactionTally(ReactionId.Laugh, 2),
        ),
        choice = PostChoice(vote = PostVoteId.Up, reaction = ReactionId.Laugh),
        saving = false,
        failure = null,
    ),
)

private fun author(username: String, name: String?) = CommentAuthor(
    id = "u-$username",
    username = username,
    name = name,
    avatar = null,
    path = "/profile/$username",
    url = "https://news.example/profile/$username",
)

/**
 * Every comment gets the same createdAt and revision 1. Only edited comments get an editedAt, one
 * hour after createdAt; all others keep it null.
 */
private fun previewComment(
    id: String,
    content: String,
    author: CommentAuthor?,
    parentId: String? = null,
    repliesCount: Int = 0,
    score: Int = 0,
    reactions: List<CommentReactionCount> = emptyList(),
    state: String = "published",
    attachment: CommentAttachment? = null,
    edited: Boolean = false,
    viewer: CommentViewer = CommentViewer(null, null, false, false),
) = Comment(
    id = id,
    parentId = parentId,
    state = state,
    author = author,
    content = content,
    attachment = attachment,
    createdAt = Instant.parse("2023-07-13T12:00:00Z"),
    editedAt = if (edited) Instant.parse("2023-07-13T13:00:00Z") else null,
    stats = CommentStats(score = score, reactions = reactions),
    revision = 1,
    viewer = viewer,
    repliesCount = repliesCount,
)

/**
 * Replies passed positionally become the branch's loaded children in the order given. Because
 * replies is a vararg, moreReplies and repliesLoading must be named when they follow it, as
 * wholeThread does. repliesFailure is always null, so no preview shows a failed reply load.
 */
private fun previewBranch(
    comment: Comment,
    vararg replies: CommentBranch,
    moreReplies: Boolean = false,
    repliesLoading: Boolean = false,
) = CommentBranch(
    comment = comment,
    replies = replies.toList(),
    moreReplies = moreReplies,
    repliesLoading = repliesLoading,
    repliesFailure = null,
)

/**
 * Defaults describe a loaded, unfinished Popular thread with no highlight. total defaults to 52
 * whatever the number of branches passed, and revision is fixed at 1L. Each preview overrides only
 * what differs. For example, the empty preview sets total 0 and endReached true, and the loading
 * and offline previews pass total null.
 */
private fun thread(
    branches: List<CommentBranch>,
    total: Int? = 52,
    sort: CommentSort = CommentSort.Popular,
    highlighted: String? = null,
    endReached: Boolean = false,
    loading: PagedListStage? = null,
    failure: PagedListFailure? = null,
) = CommentThreadState(
    sort = sort,
    branches = branches,
    highlighted = highlighted,
    total = total,
    endReached = endReached,
    loading = loading,
    failure = failure,
    revision = 1L,
)

// Any action a preview fires is inert — the preview only paints. [votes] draws
// from the fixed [previewVotes] map, so a guest shows unvoted rows and a signed
// viewer shows "c1" already voted.
private fun previewPart(signedIn: Boolean) = CommentPartActions(
    votes = { commentId -> MutableStateFlow(if (signedIn) previewVotes[commentId] else null) },
    onVote = { _, _ -> },
    onReact = { _, _ -> },
    onFailureShown = {},
    onReply = {},
    onEdit = {},
    onDelete = {},
    onSignIn = {},
    offersReport = { true },
    onReport = {},
    onBlock = {},
)

/**
 * Shared host for every thread preview. signedIn goes to CommentThreadContent and to the composer,
 * and it also chooses whether previewPart exposes previewVotes. writer and text only seed the
 * composer.
 */
@Composable
private fun PreviewThread(
    state: CommentThreadState,
    signedIn: Boolean = true,
    writer: CommentWriterState = CommentWriterState.initial,
    text: String = "",
) {
    // The same wrapper that GifPickerPreview uses, so thread and picker previews share one
    // surface.
    ArticlePreviewSurface {
        // All thread and item callbacks are no-ops and sent is null. part is remembered keyed on
        // signedIn, so the CommentPartActions and its votes lambda are rebuilt only when signedIn
        // changes. The composer slot creates its own text field state, seeded once from text, and
        // its own FocusRequester.
        CommentThreadContent(
            title = PREVIEW_TITLE,
            state = state,
            listState = rememberLazyListState(),
            actions = CommentThreadActions(
                onBack = {},
                onSort = {},
                onLoadMore = {},
                onLoadReplies = {},
                onRetry = {},
                item = CommentItemActions(
                    onOpenAuthor = {},
                    onOpenAttachment = {},
                    part = remember(signedIn) { previewPart(signedIn) },
                ),
            ),
            signedIn = signedIn,
            sent = null,
            composer = {
                val body = rememberTextFieldState(text)
                CommentComposer(
                    state = writer,
                    text = body,
                    signedIn = signedIn,
                    actions = previewComposerActions,
                    field = remember { FocusRequester() },
                )
            },
        )
    }
}

/**
 * One top-level instance holding all eleven composer callbacks, each empty. Every preview passes
 * the same object across recompositions.
 */
private val previewComposerActions = ComposerActions(
    onSend = {},
    onCancelReply = {},
    onCancelEdit = {},
    onPickMedia = {},
    onPickGif = {},
    onRemoveAttachment = {},
    onDropEditedAttachment = {},
    onDiscardUnsent = {},
    onDismissFailure = {},
    onDismissUnsentLost = {},
    onSignIn = {},
)

/**
 * wholeThread with the defaults: total 52, Popular sort, signed in. c1 therefore shows the
 * viewer's Up vote and Laugh reaction from previewVotes.
 */
@ScreenPreviews
@Composable
private fun CommentThreadPreview() = PreviewThread(state = thread(wholeThread))

/**
 * New sort with "d4" highlighted. d4 sits two levels down, under d3 and the deleted root d1.
 */
@ScreenPreviews
@Composable
private fun CommentFocusedPreview() = PreviewThread(
    state = thread(focusedThread, sort = CommentSort.New, highlighted = "d4"),
)

/**
 * Same tree as CommentThreadPreview but signed out. The votes flow emits null for every comment,
 * c1 included, so no row appears voted.
 */
@ScreenPreviews
@Composable
private fun CommentThreadGuestPreview() =
    PreviewThread(state = thread(wholeThread), signedIn = false)

/**
 * Writer in New mode replying to d4 by Night Owl, with prefilled text. The MP4 upload stands at
 * 6,000,000 of 10,000,000 bytes, that is 60 percent sent.
 */
@ScreenPreviews
@Composable
private fun CommentComposerReplyPreview() = PreviewThread(
    state = thread(focusedThread, sort = CommentSort.New),
    writer = CommentWriterState.initial.copy(
        mode = WriteMode.New(replyTo = ReplyTarget(commentId = "d4", authorName = "Night Owl")),
        attachment = AttachmentState.Uploading(
            upload = 1L,
            type = CommentAttachmentType.MP4,
            sentBytes = 6_000_000L,
            totalBytes = 10_000_000L,
        ),
    ),
    text = "Проверил — в стиме тоже нужен регион",
)

/**
 * Opens the composer in edit mode on the last root comment, with a failure attached.
 */
@ScreenPreviews
@Composable
private fun CommentComposerEditPreview() {
    // The last branch of focusedThread is d5, whose viewer flags are both true and whose score is
    // -2. Its content seeds the composer text, and a copy of it with a GIF attachment becomes the
    // comment being edited.
    val comment = focusedThread.last().comment
    // Edit mode swaps in a GIF attachment without keeping it and shows a rate-limited failure:
    // HTTP 429 with retryAfterSeconds = 90, i.e. one minute thirty seconds.
    PreviewThread(
        state = thread(focusedThread, sort = CommentSort.New),
        writer = CommentWriterState.initial.copy(
            mode = WriteMode.Edit(
                comment = comment.copy(
                    attachment = CommentAttachment(
                        kind = "gif",
                        url = "https://news.example/g.gif",
                        width = 320,
                        height = 180,
                        alt = null,
                    ),
                ),
                keepAttachment = false,
            ),
            failure = WriteFailure(
                operation = WriteOperation.Edit,
                failure = ApiResult.Error(
                    error = ApiError(
                        status = 429,
                        code = ApiErrorCode.RATE_LIMITED,
                        rawCode = "RATE_LIMITED",
                        message = "m",
                        issues = emptyList(),
                        retryAfterSeconds = 90L,
                    ),
                ),
            ),
        ),
        text = comment.content,
    )
}

/**
 * Bypasses PreviewThread and renders GifPickerContent directly. The query is empty, LAUGH is the
 * category, and the list is marked endReached with no loading and no failure, so it shows a
 * finished page.
 */
@ScreenPreviews
@Composable
private fun GifPickerPreview() {
    // Nine items, ids g0 to g8, each with its own URL, a "laugh" category and the same two tags.
    val gifs = buildList {
        // index % 3 == 2 marks indices 2, 5 and 8 as stickers and the other six as gifs. Every
        // attachment still has kind "gif" and null width and height, so the picker receives no
        // size hints.
        repeat(9) { index ->
            add(
                GifSticker(
                    id = "g$index",
                    kind = if (index % 3 == 2) "sticker" else "gif",
                    category = "laugh",
                    tags = listOf("смех", "кот"),
                    attachment = CommentAttachment(
                        kind = "gif",
                        url = "https://news.example/g$index.gif",
                        width = null,
                        height = null,
                        alt = null,
                    ),
                ),
            )
        }
    }
    ArticlePreviewSurface {
        // Each picker action is a no-op, so searching, switching category, paging, retrying and
        // picking change nothing.
        GifPickerContent(
            state = GifPickerState(
                query = "",
                category = GifStickerCategory.LAUGH,
                list = PagedListState(
                    items = gifs,
                    endReached = true,
                    loading = null,
                    failure = null,
                    revision = 1L,
                ),
            ),
            actions = GifPickerActions(
                onSearch = {},
                onCategory = {},
                onLoadMore = {},
                onRetry = {},
                onPick = {},
            ),
        )
    }
}

/**
 * No branches, total null and first-page loading in progress: the state before any comment or
 * count has arrived.
 */
@ScreenPreviews
@Composable
private fun CommentThreadLoadingPreview() = PreviewThread(
    state = thread(emptyList(), total = null, sort = CommentSort.New, loading = PagedListStage.First),
)

/**
 * Loading finished with total 0, endReached true and no branches, which is the empty-thread case
 * as opposed to the loading one.
 */
@ScreenPreviews
@Composable
private fun CommentThreadEmptyPreview() =
    PreviewThread(state = thread(emptyList(), total = 0, sort = CommentSort.New, endReached = true))

/**
 * First-page failure wrapping an IOException as a network failure, with no branches and total
 * null, so the thread has neither content nor a count to show.
 */
@ScreenPreviews
@Composable
private fun CommentThreadOfflinePreview() = PreviewThread(
    state = thread(
        emptyList(),
        total = null,
        sort = CommentSort.New,
        failure = PagedListFailure(
            stage = PagedListStage.First,
            failure = ApiResult.NetworkFailure(IOException("offline")),
        ),
    ),
)
