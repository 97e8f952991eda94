package media.respawn.app.ui.editor.publish

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import media.respawn.shared.api.PostStatusId
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.authoring.post.IssueTarget
import media.respawn.shared.authoring.post.PostEditorSession
import media.respawn.shared.authoring.post.PostField
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostMeta

// Test tags for the interactive parts of the screen.
const val PUBLISH_SUBMIT_TAG: String = "publish-submit"
const val PUBLISH_OPEN_POST_TAG: String = "publish-open-post"
const val PUBLISH_POLL_TAG: String = "publish-poll"

/**
 * What the column's primary action does, by the optimistic post's role:
 *
 * - `null` (no post yet) sends it.
 * - a **live** post is shown as live.
 * - a **pending** post sits in moderation.
 * - a post that may be published (`capabilities.canPublish`) publishes now.
 * - any other post goes to moderation.
 */
fun publishActionOf(post: PostMeta?): PublishAction =
    when {
        post == null -> PublishAction.Send
        // Order matters: a live post reads as Live whatever its status, and a Pending post stays
        // InModeration even when canPublish is true.
        post.live -> PublishAction.Live
        PostStatusId.fromRaw(post.status) == PostStatusId.Pending -> PublishAction.InModeration
        post.capabilities.canPublish -> PublishAction.Publish
        else -> PublishAction.Moderation
    }

/** The compulsory fields that are still empty — title, category, format. */
fun gapsOf(
    fields: PostFieldValues,
    taxonomy: EditorTaxonomy?,
): List<PublishGap> =
    buildList {
        // A title of only whitespace still counts as a gap.
        if (fields.title.isBlank()) add(PublishGap.Title)
        if (fields.categoryId == null) add(PublishGap.Category)
        // Without a taxonomy the format can't be checked, so it isn't counted as a gap.
        if (taxonomy != null && formatsOf(fields, taxonomy).isEmpty()) add(PublishGap.Format)
    }

/** Where an issue can be fixed — in a section of this screen, in the editor, or nowhere. */
fun placeOf(target: IssueTarget): IssuePlace =
    when (target) {
        is IssueTarget.Field ->
            when (target.field) {
                PostField.Title, PostField.Kicker -> IssuePlace.Editor
                PostField.Category -> IssuePlace.Here(PublishSection.Category)
                // Format is kept in tags, so Tags issues open the Format section; targetOf maps
                // the Format gap back to Tags.
                PostField.Tags -> IssuePlace.Here(PublishSection.Format)
                PostField.Cover -> IssuePlace.Here(PublishSection.Cover)
                PostField.Games -> IssuePlace.Here(PublishSection.Games)
                // SEO and the source have no section on this screen.
                PostField.SeoTitle,
                PostField.SeoDescription,
                PostField.SeoKeywords,
                PostField.SourceUrl,
                -> IssuePlace.Nowhere
            }
        // Body issues are fixed in the editor.
        is IssueTarget.Body -> IssuePlace.Editor
        IssueTarget.Other -> IssuePlace.Nowhere
    }

/** The field that [gap] points at, as an issue target. */
fun targetOf(gap: PublishGap): IssueTarget =
    IssueTarget.Field(
        when (gap) {
            PublishGap.Title -> PostField.Title
            PublishGap.Category -> PostField.Category
            PublishGap.Format -> PostField.Tags
        },
    )

/** The optimistic post as the answer it has, by its status. */
fun sentAsOf(post: PostMeta?): SentAs =
    when (post?.status?.let(PostStatusId::fromRaw)) {
        PostStatusId.Published -> SentAs.Published
        PostStatusId.Scheduled -> SentAs.Scheduled
        PostStatusId.Pending -> SentAs.Moderation
        // Draft, Rejected and any unrecognised raw status give the same answer as having no post.
        PostStatusId.Draft, PostStatusId.Rejected, is PostStatusId.Unknown -> SentAs.Unknown
        null -> SentAs.Unknown
    }

/** What has been sent, with the post's path when there is one to open. */
fun publishSentOf(post: PostMeta?): PublishSent {
    val answer = sentAsOf(post)
    // The path is kept only for a published post.
    val path = post?.path.takeIf { answer == SentAs.Published }
    return PublishSent(answer, path)
}

/** The publish screen for the post being edited in [session]. */
@Composable
fun PublishScreen(
    environment: PublishEnvironment,
    session: PostEditorSession,
    cover: CoverUploads,
    onBack: () -> Unit,
    onOpenIssue: (IssueTarget) -> Unit,
    onChooseVersion: () -> Unit,
    onFinished: (AfterPublish) -> Unit,
    onOpenPost: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val host = remember(session) { session.asPublishHost() }
    // The model is rebuilt whenever the host, environment, cover uploads or scope change, dropping
    // its state.
    val model = remember(host, environment, cover, scope) { PublishModel(host, environment, cover, scope) }
    // Keyed on the model, so the taxonomy loads once per model and again after each rebuild.
    LaunchedEffect(model) { model.loadTaxonomy() }
    val search = remember(environment, scope) { environment.gameSearch(scope) }
    val searchState by search.state.collectAsState()
    val state by host.state.collectAsState()
    // Kept per search so recompositions pass the same actions instance and don't rebuild callers
    // needlessly.
    val actions = remember(search) { GameSearchActions(search::input, search::start, search::retry) }
    PublishContent(
        state,
        model,
        searchState,
        actions,
        onBack,
        onOpenIssue,
        onChooseVersion,
        onFinished,
        onOpenPost,
        onOpenUrl,
    )
}
