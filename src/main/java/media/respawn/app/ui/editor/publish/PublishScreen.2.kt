package media.respawn.app.ui.editor.publish

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.EditorTag
import media.respawn.shared.authoring.EditorGameSearchState
import media.respawn.shared.authoring.post.IssueTarget
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay

// Scrolls to a section on this screen, or hands the target back to the editor.
private fun handleIssueTarget(
    scope: kotlinx.coroutines.CoroutineScope,
    onTarget: (IssueTarget) -> Unit,
    requesters: Map<IssuePlace, BringIntoViewRequester>,
    target: IssueTarget
) {
    // Launch because bringIntoView suspends. A place with no registered requester scrolls nowhere
    // and does not fall back to the editor.
    when (val place = placeOf(target)) {
        is IssuePlace.Here -> scope.launch { requesters[place]?.bringIntoView() }
        IssuePlace.Editor -> onTarget(target)
        IssuePlace.Nowhere -> Unit
    }
}

@Composable
private fun categoryChipsSection(load: TaxonomyLoad, values: PostFieldValues, editable: Boolean, model: PublishModel) {
    // Callers must pass a loaded taxonomy; any other load state throws a ClassCastException here.
    val data = load as TaxonomyLoad.Loaded
    CategoryChips(
        categories = data.taxonomy.categories,
        selected = values.categoryId,
        enabled = editable,
        onPick = model::pickCategory,
    )
}

@Composable
private fun gamePickerSection(
    display: PostFieldsDisplay,
    values: PostFieldValues,
    search: EditorGameSearchState,
    query: TextFieldState,
    editable: Boolean,
    actions: GameSearchActions,
    model: PublishModel
) {
    GamePicker(
        games = display.games,
        selectedIds = values.gameIds,
        search = search,
        query = query,
        enabled = editable,
        actions = actions,
        onToggle = model::toggleGame,
        onQuery = model::searchGames,
    )
}

@Composable
private fun formatChipsSection(load: TaxonomyLoad, values: PostFieldValues, editable: Boolean, model: PublishModel) {
    // Same precondition as the category section: only a loaded taxonomy may reach this cast.
    val data = load as TaxonomyLoad.Loaded
    FormatChips(
        formatTags = data.taxonomy.formatTags,
        selectedIds = values.tagIds,
        enabled = editable,
        onPick = model::pickFormat,
    )
    // The hint shows while none of the picked tags is a format.
    if (formatsOf(values, data.taxonomy).isEmpty()) {
        Hint(stringResource(R.string.publish_format_missing))
    }
}

@Composable
private fun tagChipsSection(kind: TagKind, tags: List<EditorTag>, values: PostFieldValues, editable: Boolean, model: PublishModel) {
    TagChips(
        kind = kind,
        tags = tags,
        selectedIds = values.tagIds,
        enabled = editable,
        onToggle = model::toggleTag,
    )
}

@Composable
private fun SubmitFoot(
    action: PublishAction,
    gaps: List<PublishGap>,
    editable: Boolean,
    model: PublishModel,
    goTo: (IssueTarget) -> Unit
) {
    // Each gap row jumps to the section or editor place that can fill it.
    gaps.forEach { gap -> CheckLine(gapText(gap), placeOf(targetOf(gap)), { goTo(targetOf(gap)) })
    }
    // Submitting stays blocked while any gap is open, any busy or live-busy state is set, or a
    // cover upload runs. Only Submitting shows the spinner; other busy states just disable the
    // button.
    RespawnButton(
        text = stringResource(submitLabel(action)),
        onClick = model::submit,
        modifier = Modifier.fillMaxWidth().testTag("publish-submit"),
        enabled = editable && gaps.isEmpty() && model.busy == null && model.liveBusy == null && !model.coverUploading,
        loading = model.busy == PublishBusy.Submitting,
        size = ButtonSize.Large,
    )
    Text(
        text = stringResource(submitNote(action)),
        style = MaterialTheme.typography.labelSmall,
        color = RespawnTheme.colors.textMuted,
    )
}

@StringRes
private fun submitLabel(action: PublishAction): Int = when (action) {
    PublishAction.Publish -> R.string.publish_submit_publish
    PublishAction.Moderation -> R.string.publish_submit_moderation
    else -> R.string.publish_submit_send
}

@StringRes
private fun submitNote(action: PublishAction): Int = when (action) {
    PublishAction.Publish -> R.string.publish_submit_publish_note
    PublishAction.Moderation -> R.string.publish_submit_moderation_note
    else -> R.string.publish_submit_send_note
}

@Composable
private fun gapText(gap: PublishGap): String = when (gap) {
    PublishGap.Title -> stringResource(R.string.publish_gap_title)
    PublishGap.Category -> stringResource(R.string.publish_gap_category)
    PublishGap.Format -> stringResource(R.string.publish_gap_format)
}
