package media.respawn.app.ui.editor.publish

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.EditorOfflineStrip
import media.respawn.app.ui.editor.common.SaveStatusLabel
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.editor.common.rememberMediaPicker
import media.respawn.app.ui.editor.common.saveStatusOf
import media.respawn.app.ui.editor.common.showsOfflineStrip
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.EditorGameSearchState
import media.respawn.shared.authoring.post.IssueTarget
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PostField
import media.respawn.shared.authoring.post.SaveState

// The publish screen: top bar, save status, notices, taxonomy groups, cover, games, tags,
// poll, autopost and the submit footer.
@Composable
private fun PublishForm(
    state: PostEditorState,
    model: PublishModel,
    games: EditorGameSearchState,
    gameActions: GameSearchActions,
    onBack: () -> Unit,
    onOpenIssue: (IssueTarget) -> Unit,
    onChooseVersion: () -> Unit,
    modifier: Modifier,
    onClose: () -> Unit,
) {
    // System back goes to the same onBack as the top-bar arrow.
    BackHandler(onBack = onBack)
    val scope = rememberCoroutineScope()
    // One requester per PublishSection, kept across recompositions so the modifiers attached below
    // keep pointing at the same objects. Because every entry is mapped, getValue on a section
    // never throws.
    val requesters =
        remember {
            PublishSection.entries.associateWith { BringIntoViewRequester() }
        }
    // Opening an issue does two things: it scrolls the matching section into view and it forwards
    // the target to onOpenIssue. bringIntoView suspends, so it runs in the composition scope, and
    // the callback fires without waiting for the scroll.
    val openIssue: (IssueTarget) -> Unit = { target ->
        scope.launch { requesters.getValue(target.scrollTarget()).bringIntoView() }
        onOpenIssue(target)
    }
    val values = state.content.fields
    val fieldsState = state.content.display
    val taxonomyLoad = model.taxonomy
    // Null unless the taxonomy has loaded. The tag groups and the footer's gap check read this.
    val taxonomy = (taxonomyLoad as? TaxonomyLoad.Loaded)?.taxonomy
    val action = publishActionOf(state.post)
    // Controls lock while the post isn't editable or while either a submit or a live-edit action
    // is in flight.
    val interactive = state.editable && model.busy == null && model.liveBusy == null
    val status = saveStatusOf(state.save, state.savedAt)
    // The game-search text, seeded once from the search state.
    val query = remember { TextFieldState(games.input) }
    Column(
        modifier = modifier.fillMaxSize().background(RespawnTheme.colors.background),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.publish_title),
            navigation =
                TopBarNavigation(
                    RespawnIcons.arrowLeft,
                    stringResource(R.string.publish_back),
                    onBack,
                ),
            divider = true,
        )
        // Save status and the offline strip sit right under the bar, above the scrolling content.
        if (status != null) SaveStatusLabel(status, Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2))
        if (status.showsOfflineStrip) EditorOfflineStrip()
        // weight(1f) gives the scrolling middle all the height left over, which keeps the footer
        // below it pinned to the bottom.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s5),
        ) {
            RejectionBanner(state.post)
            // Without a notice of its own, a save conflict shows as the conflict notice.
            val notice =
                model.notice
                    ?: when (state.save) {
                        is SaveState.Conflict, is SaveState.StateConflict -> PublishNotice.Conflict
                        else -> null
                    }
            // The notice is the model's own notice, or the conflict notice derived from the save
            // state.
            if (notice != null) PublishNoticeView(notice, model, openIssue, onChooseVersion, onBack = onBack, onClose = onClose)
            val live = model.live
            if (live != null) LiveNoticeBanner(live, onChooseVersion, model::retryLive, model::dismissLive)

            // Re-reads model.taxonomy into a local so that the Failed and Loaded branches can
            // smart-cast it.
            when (val taxonomyLoad = model.taxonomy) {
                TaxonomyLoad.Loading ->
                    Text(
                        stringResource(R.string.publish_taxonomy_loading),
                        style = MaterialTheme.typography.bodyMedium,
                        color = RespawnTheme.colors.textMuted,
                    )

                is TaxonomyLoad.Failed ->
                    RespawnBanner(
                        message = taxonomyLoad.failure.failureText(),
                        icon = RespawnIcons.alert,
                        tone = StateTone.Danger,
                        title = stringResource(R.string.publish_taxonomy_failed),
                        actions = listOf(StateAction(stringResource(R.string.action_retry), model::loadTaxonomy, ButtonVariant.Text)),
                    )

                is TaxonomyLoad.Loaded -> {
                    // Category and Format exist only once the taxonomy has loaded. Until then
                    // their requesters are attached to nothing.
                    Group(
                        stringResource(R.string.publish_category),
                        stringResource(R.string.publish_required),
                        Modifier.bringIntoViewRequester(requesters.getValue(PublishSection.Category)),
                        true,
                    ) {
                        // Both pickers also report the video capability, alongside the category or
                        // format.
                        CategoryPicker(taxonomyLoad.taxonomy, values, interactive, model::setCategory, model::setVideoCapability)
                    }
                    Group(
                        stringResource(R.string.publish_format),
                        stringResource(R.string.publish_format_exactly_one),
                        Modifier.bringIntoViewRequester(requesters.getValue(PublishSection.Format)),
                        true,
                    ) {
                        FormatPicker(taxonomyLoad.taxonomy, values, interactive, model::setFormat, model::setVideoCapability)
                    }
                }
            }
            Group(
                stringResource(R.string.publish_cover),
                stringResource(R.string.publish_cover_ratio),
                Modifier.bringIntoViewRequester(requesters.getValue(PublishSection.Cover)),
            ) {
                // Collected as state, so a change to whether video is allowed recomposes the
                // picker with the new flag.
                val videoAllowed by model.coverVideoAllowed.collectAsState()
                val pick = rememberMediaPicker(videoAllowed, model::pickCover)
                CoverPicker(
                    fieldsState.cover,
                    model.cover,
                    interactive,
                    videoAllowed,
                    pick,
                    model::retryCover,
                    model::clearCover,
                    model::removeCover,
                    model.uploadClock,
                )
            }
            Group(
                stringResource(R.string.publish_games),
                stringResource(R.string.publish_games_limit, 5),
                Modifier.bringIntoViewRequester(requesters.getValue(PublishSection.Games)),
            ) {
                GamesPicker(
                    fieldsState,
                    values,
                    games,
                    query,
                    interactive,
                    gameActions,
                    model,
                )
            }
            // Each tag group renders only when the catalogue has entries to offer.
            taxonomy?.let { loaded ->
                TagKind.entries.forEach { kind ->
                    val options = kind.of(loaded)
                    if (options.isNotEmpty()) {
                        Group(stringResource(kind.title), stringResource(R.string.publish_optional)) {
                            TagKindControl(kind, options, values, interactive, model::setTag)
                        }
                    }
                }
            }
            // Poll row: shows the poll summary and opens the poll editor while the poll is editable.
            ListRow(
                title = stringResource(R.string.publish_poll),
                subtitle = pollSummary(state.poll),
                icon = RespawnIcons.quiz,
                onClick = model::openPoll.takeIf { pollEditable(state.poll) },
                enabled = pollEditable(state.poll),
                modifier = Modifier.background(RespawnTheme.colors.card, MaterialTheme.shapes.medium).testTag("publish-poll"),
            )
            // The row appears only when autopost is available. It checks the two busy flags but
            // not state.editable.
            model.autopost?.let { ap ->
                AutopostRow(
                    state = ap.state.collectAsState().value,
                    postTarget = AutopostOf.Post,
                    enabled = model.busy == null && model.liveBusy == null,
                    onChange = ap::set,
                    onRetry = ap::load,
                )
            }
        }

        RespawnDivider()
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // While the cover uploads, a waiting check pointing at it leads the footer.
            if (model.coverUploading && action != PublishAction.InModeration) {
                // Activating the check scrolls to the cover section and opens the cover field
                // issue.
                val target = IssueTarget.Field(PostField.Cover)
                CheckLine(stringResource(R.string.publish_cover_waiting), target.placeOf(), onActivate = { openIssue(target) })
            }
            // There is one branch per PublishAction.
            when (action) {
                // A live post saves or discards its draft edits.
                PublishAction.Live ->
                    PublishedDraftActions(
                        inFlight = model.liveBusy,
                        enabled = state.editable && model.busy == null && !model.coverUploading,
                        onSave = model::applyEdits,
                        onDiscard = model::discardDraft,
                    )

                // A post under moderation offers no action, only a note.
                PublishAction.InModeration ->
                    Text(
                        stringResource(R.string.publish_in_moderation),
                        style = MaterialTheme.typography.bodySmall,
                        color = RespawnTheme.colors.textSecondary,
                    )

                // Gaps are computed against a null taxonomy while the taxonomy isn't loaded.
                PublishAction.Publish, PublishAction.Moderation, PublishAction.Send ->
                    SubmitFoot(
                        action = action,
                        gaps = values.gapsOf(taxonomy),
                        editable = state.editable,
                        model = model,
                        onOpenIssue = openIssue,
                    )
            }
        }
    }
}
