package media.respawn.app.ui.editor.publish

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import media.respawn.app.ui.ugc.UgcRulesContext
import media.respawn.app.ui.ugc.UgcRulesSheet
import media.respawn.shared.authoring.EditorGameSearchState
import media.respawn.shared.authoring.post.IssueTarget
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.SaveState

@Composable
fun PublishContent(
    state: PostEditorState,
    model: PublishModel,
    games: EditorGameSearchState,
    gameActions: GameSearchActions,
    onBack: () -> Unit,
    onOpenIssue: (IssueTarget) -> Unit,
    onChooseVersion: () -> Unit,
    onFinished: (AfterPublish) -> Unit,
    onOpenPost: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Refresh the autopost options whenever the post's server changes.
    LaunchedEffect(model, state.serverId) { model.showAutopost(state.serverId) }

    // A submitted save counts as sent even before the model records it.
    val sent = model.sent ?: (state.save as? SaveState.Submitted)?.let { publishSentOf(state.post) }
    val poll = model.poll
    // Order matters: a sent post outranks an open poll editor, and the poll editor outranks the
    // form, so only one screen shows at a time.
    when {
        sent != null -> {
            // Back from the sent screen closes the whole editor.
            BackHandler { onFinished(AfterPublish.Close) }
            // The title comes from the editor's current content, not from the sent record.
            val title = state.content.fields.title
            SentView(sent, title, onFinished, onOpenPost, modifier)
        }
        poll != null -> {
            // Leave the poll editor once it reports itself finished.
            LaunchedEffect(poll.finished) { if (poll.finished) model.closePoll() }
            // Mirror poll edits into the model as they happen.
            LaunchedEffect(poll) {
                // snapshotFlow emits only when the form value changes, and the effect restarts if
                // a different poll object replaces this one.
                snapshotFlow { poll.form() }.collect(model::editPoll)
            }
            PollEditor(state = poll, onDone = model::closePoll)
        }
        else -> PublishForm(
            state = state,
            model = model,
            games = games,
            gameActions = gameActions,
            onBack = onBack,
            onOpenIssue = onOpenIssue,
            onChooseVersion = onChooseVersion,
            modifier = modifier,
            onOpenPost = { onFinished(AfterPublish.Close) },
        )
    }
    // Drawn after the when, so the rules sheet overlays whichever screen is showing; it appears
    // whenever the model holds rules.
    model.rules?.let { body ->
        UgcRulesSheet(
            snapshot = body,
            context = UgcRulesContext.Post,
            accepting = model.busy == PublishBusy.AcceptingRules,
            onOpenUrl = onOpenUrl,
            onAccept = model::acceptRules,
            onDismiss = model::dismissRules,
        )
    }
}
