/*
 * Renders the poll editor screen on top of a PollEditorModel, which owns the draft question,
 * options, image uploads, notices and busy state, while this code holds only view state: the
 * delete confirmation flag and which option an image pick is for. Edits flow from the text fields
 * into the model's text states, and button taps call model methods such as addOption, move,
 * removeOption, save, delete, keepMine and takeSite. Image picks go through one picker: a row
 * records its option key, launches the picker, and the check that comes back is routed to
 * model.pickImage with that key. The footer shows the first validation problem and gates the save
 * button. Helper functions map poll states, notices and problems to strings, and PollForm.edit
 * builds the trimmed PollEdit.Set that is sent.
 */
package media.respawn.app.ui.editor.publish

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.UploadStatus
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.editor.common.refusalText
import media.respawn.app.ui.editor.common.rememberImagePicker
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.EditorPollOptionInput
import media.respawn.shared.authoring.post.PollEdit
import media.respawn.shared.authoring.post.PollState

/**
 * The options limit: at least two and no more than ten.
 */
const val POLL_OPTIONS_MIN = 2

/**
 * Used here only in the add-option label, next to the current count; whether another option may be
 * added is decided by model.canAddOption, not by a comparison in this file.
 */
const val POLL_OPTIONS_MAX = 10

/** The question's length limits. */
const val POLL_QUESTION_MIN = 3
/**
 * POLL_QUESTION_MAX feeds both the question's counter helper text and the QuestionLong problem
 * message, so changing it changes both.
 */
const val POLL_QUESTION_MAX = 300

/**
 * Per-option name length cap, used in this file only to word the OptionLong problem message.
 */
const val POLL_OPTION_MAX = 200

/**
 * The "add option" control's test tag, so a test reaches the control directly.
 */
const val POLL_ADD_OPTION_TAG = "poll-add-option"

/**
 * The "save" control's test tag, so a test reaches the control directly rather than scrolling the
 * editor to find its button.
 */
const val POLL_SAVE_TAG = "poll-save"

/** An option image's thumbnail edge, in dp. */
private val ThumbSize = 48.dp

/** The poll's one-line summary: its question, or why there is none to show. */
@Composable
fun pollSummary(poll: PollState): String = when (poll) {
    // The when has no else branch, so adding a PollState case makes this function fail to compile
    // until that case gets a summary. A Ready state whose poll is null falls through to the "none"
    // string.
    PollState.NotOnServer -> stringResource(R.string.publish_poll_not_on_server)
    PollState.NotLoaded -> stringResource(R.string.publish_poll_not_loaded)
    is PollState.Ready -> poll.poll?.question ?: stringResource(R.string.publish_poll_none)
    is PollState.Conflict -> stringResource(R.string.publish_poll_conflict)
}

/** Whether the poll can be opened in the editor. */
fun pollEditable(poll: PollState): Boolean =
    poll is PollState.Ready || poll is PollState.Conflict

/**
 * The poll's editor: its question, its options, and an option's image.
 *
 * A stateless view of [PollEditorModel].
 */
@Composable
internal fun PollEditor(model: PollEditorModel, onClose: () -> Unit) {
    // Back is ignored while a save or a delete is in flight.
    BackHandler { if (model.busy == null) onClose() }

    // The delete confirms first.
    var confirmDelete by remember { mutableStateOf(false) }

    // Which draft option an in-flight pick is for. The picker hands over a check, not which row
    // asked, so the target is held, then read back when the check lands.
    var imageOptionKey by rememberSaveable { mutableStateOf<String?>(null) }

    /**
     * The one handoff for a picked image. The target is read the moment the check lands.
     */
    val pickImage = rememberImagePicker { check ->
        imageOptionKey?.let { model.pickImage(it, check) }
    }

    // Top bar, then a weighted scrolling body, then a divider and a pinned footer. Because only
    // the middle column scrolls, the save button stays on screen however long the option list
    // grows.
    Column(
        modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background),
        verticalArrangement = Arrangement.Top,
    ) {
        // The Delete action appears only for a poll that already exists. It is disabled while any
        // save or delete is running and shows its spinner only for a delete.
        RespawnTopAppBar(
            title = stringResource(R.string.publish_poll),
            navigation = TopBarNavigation(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.action_back),
                onClick = onClose,
            ),
            lined = true,
            actions = {
                if (model.existing) {
                    // Tapping only raises the confirmation flag; model.delete is called from the
                    // dialog's confirm handler further down.
                    RespawnButton(
                        text = stringResource(R.string.publish_poll_delete),
                        onClick = { confirmDelete = true },
                        variant = ButtonVariant.TextDanger,
                        size = ButtonSize.Small,
                        enabled = model.busy == null,
                        loading = model.busy == PollBusy.Deleting,
                    )
                }
            },
        )

        // weight(1f) gives this column whatever height the top bar and footer leave.
        // verticalScroll comes before padding, so the padding scrolls along with the content
        // instead of staying fixed.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
        ) {
            // The conflict banner is drawn above any save notice. Each is composed only while its
            // model value is non-null.
            model.conflict?.let { ConflictNotice(model) }
            model.notice?.let { notice -> PollNoticeBanner(notice, model::dismissNotice) }

            // The counter shows the raw text length, spaces included, while edit() trims before
            // sending. For example, "  Why?  " counts as 8 here but is sent as "Why?" (4).
            RespawnTextField(
                state = model.question,
                label = stringResource(R.string.publish_poll_question),
                helperText = stringResource(
                    R.string.publish_poll_counter,
                    model.question.text.length,
                    POLL_QUESTION_MAX,
                ),
                modifier = Modifier.fillMaxWidth(),
            )

            Text(
                text = stringResource(R.string.publish_poll_options),
                style = MaterialTheme.typography.labelLarge,
                color = RespawnTheme.colors.textSecondary,
            )

            // The index supplies the 1-based label number and the first/last flags. With three
            // options, index 2 becomes number 3 with last = true, so its down arrow is disabled.
            // removable is true only above POLL_OPTIONS_MIN, so with exactly two options no row
            // can be removed.
            model.options.forEachIndexed { index, option ->
                // Each row asks for its own option's image.
                val pickForOption = remember(option, pickImage) {
                    {
                        // The key must be stored before the picker launches, because the picker's
                        // callback reads imageOptionKey instead of being told which row asked. The
                        // key is held in rememberSaveable, so it survives a configuration change
                        // while the picker is open.
                        imageOptionKey = option.key
                        pickImage()
                    }
                }
                // The whole model is passed down so the row can read its upload state and call
                // move, removeOption, removeImage and the uploads' cancel and retry.
                OptionRow(
                    option = option,
                    number = index + 1,
                    first = index == 0,
                    last = index == model.options.lastIndex,
                    removable = model.options.size > POLL_OPTIONS_MIN,
                    model = model,
                    onPickImage = pickForOption,
                )
            }

            // The label is formatted with the current option count and POLL_OPTIONS_MAX. onClick
            // is a reference to the model method, so the row list updates from the model's own
            // state.
            RespawnButton(
                text = stringResource(
                    R.string.publish_poll_add_option,
                    model.options.size,
                    POLL_OPTIONS_MAX,
                ),
                onClick = model::addOption,
                enabled = model.canAddOption,
                variant = ButtonVariant.Outlined,
                leadingIcon = RespawnIcons.plus,
                modifier = Modifier.fillMaxWidth().testTag(POLL_ADD_OPTION_TAG),
            )

            // The preview reads the same text states as the fields above, so it recomposes on
            // every keystroke.
            PollPreview(model)
        }

        RespawnDivider()

        // The footer sits outside the scroll, and navigationBarsPadding keeps its button clear of
        // the system navigation bar.
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding()
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // Why the save is off, in words. Only the first problem is shown.
            val problems = model.problems
            // The list is read once, so the problem text and the save button's enabled check both
            // use the same snapshot.
            val problem = problems.firstOrNull()
            if (problem != null) {
                Text(
                    text = pollProblemText(problem),
                    style = MaterialTheme.typography.bodySmall,
                    color = RespawnTheme.colors.textMuted,
                )
            }
            // Save needs all four conditions at once: no problems, no upload running, nothing busy
            // and no open conflict. The spinner shows only for Saving, so during a delete this
            // button is simply disabled.
            RespawnButton(
                text = stringResource(R.string.publish_poll_save),
                onClick = model::save,
                enabled = problems.isEmpty() &&
                    !model.uploading &&
                    model.busy == null &&
                    model.conflict == null,
                loading = model.busy == PollBusy.Saving,
                modifier = Modifier.fillMaxWidth().testTag(POLL_SAVE_TAG),
                size = ButtonSize.Large,
            )
        }
    }

    // The dialog is composed after the Column so it draws over the editor. confirmDelete uses
    // plain remember, so a configuration change closes the dialog. Confirm clears the flag before
    // calling delete, so the dialog never stays open during the delete.
    if (confirmDelete) {
        RespawnConfirmDialog(
            title = stringResource(R.string.publish_poll_delete_title),
            body = stringResource(R.string.publish_poll_delete_body),
            confirmLabel = stringResource(R.string.publish_poll_delete),
            onConfirm = {
                confirmDelete = false
                model.delete()
            },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { confirmDelete = false },
            destructive = true,
            icon = RespawnIcons.trash,
        )
    }
}

// === An option: its text, its image, and its order ===

@Composable
private fun OptionRow(
    option: PollOptionDraft,
    number: Int,
    first: Boolean,
    last: Boolean,
    removable: Boolean,
    model: PollEditorModel,
    onPickImage: () -> Unit,
) {
    // Each option has three parts: a line with the name field and thumbnail, a line with the
    // reorder and remove controls, and, when present, its upload status underneath.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RespawnTextField(
                state = option.name,
                label = stringResource(R.string.publish_poll_option, number),
                modifier = Modifier.weight(1f),
            )
            // The thumbnail counts as uploading only when the option's upload state is Uploading.
            // Any other upload state leaves the thumbnail tappable and is shown by UploadStatus
            // below.
            OptionImage(
                option = option,
                uploading = model.uploads.states[option.key] is ImageUpload.Uploading,
                onPick = onPickImage,
                onRemove = { model.removeImage(option.key) },
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The model receives a step of -1 for up and 1 for down. The flags from the list make
            // sure the first row cannot move up and the last cannot move down.
            RespawnIconButton(
                icon = RespawnIcons.chevronUp,
                contentDescription = stringResource(R.string.publish_poll_option_up, number),
                onClick = { model.move(option.key, -1) },
                enabled = !first,
            )
            RespawnIconButton(
                icon = RespawnIcons.chevronDown,
                contentDescription = stringResource(R.string.publish_poll_option_down, number),
                onClick = { model.move(option.key, 1) },
                enabled = !last,
            )
            // This empty weighted Box pushes the remove button to the row's end.
            Box(Modifier.weight(1f))
            // Disabled once the list is down to POLL_OPTIONS_MIN, so the editor itself cannot
            // remove an option below the minimum.
            RespawnIconButton(
                icon = RespawnIcons.close,
                contentDescription = stringResource(R.string.publish_poll_option_remove, number),
                onClick = { model.removeOption(option.key) },
                enabled = removable,
            )
        }

        // The stage under the image being chosen or checked.
        model.uploads.states[option.key]?.let { state ->
            UploadStatus(
                upload = state,
                onCancel = { model.uploads.cancel(option.key) },
                onRetry = { model.uploads.retry(option.key) },
                onPickAgain = onPickImage,
                clock = model.uploads.clock,
            )
        }
    }
}

/**
 * An option's image — a thumbnail with its own label, or a target to add one.
 *
 * The thumbnail *is* the remove control, so its label changes with what tapping it does.
 */
@Composable
private fun OptionImage(
    option: PollOptionDraft,
    uploading: Boolean,
    onPick: () -> Unit,
    onRemove: () -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.small
    val image = option.image
    // The same label is used as the click label and as the image or icon description, so
    // accessibility services announce what a tap will do: add when empty, remove when an image is
    // set.
    val label = if (image == null) {
        stringResource(R.string.publish_poll_option_image_add)
    } else {
        stringResource(R.string.publish_poll_option_image_remove)
    }

    // Padding is applied before clip, so the gap is neither clipped nor clickable. clip comes
    // before background and clickable, so the fill and ripple follow the rounded shape. Taps are
    // ignored while uploading and otherwise either pick or remove, depending on whether an image
    // is set.
    Box(
        modifier = Modifier
            .padding(start = RespawnSpacing.s2, top = RespawnSpacing.s5)
            .size(ThumbSize)
            .clip(shape)
            .background(colors.subtle)
            .border(1.dp, colors.dividerStrong, shape)
            .clickable(
                enabled = !uploading,
                role = Role.Button,
                onClickLabel = label,
                onClick = if (image == null) onPick else onRemove,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Branch order matters: uploading is checked first, so a spinner replaces even an existing
        // image while a new upload runs.
        when {
            uploading -> CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = colors.primary,
            )

            image != null -> {
                // ThumbSize is converted to whole pixels for the image slot. For example, 48 dp at
                // density 3.0 gives 144 px.
                val widthPx = with(LocalDensity.current) { ThumbSize.roundToPx() }
                ArticleImage(
                    media = image,
                    slotWidthPx = widthPx,
                    contentDescription = label,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            else -> Icon(
                imageVector = RespawnIcons.image,
                contentDescription = label,
                tint = colors.textMuted,
            )
        }
    }
}

// === The preview ===

/**
 * How the poll reads — its question over its non-blank options.
 */
@Composable
private fun PollPreview(model: PollEditorModel) {
    val colors = RespawnTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        Text(
            text = stringResource(R.string.publish_poll_preview),
            style = MaterialTheme.typography.labelSmall,
            color = colors.textMuted,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.card, MaterialTheme.shapes.medium)
                .border(1.dp, colors.divider, MaterialTheme.shapes.medium)
                .padding(RespawnSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            Text(
                text = model.question.text.toString(),
                style = MaterialTheme.typography.titleSmall,
                color = colors.textPrimary,
            )
            // Blank names are left out of the preview. Options "Yes", "   " and "No" show two
            // rows. Names are shown untrimmed, while edit() trims them before sending. The
            // question line is shown even when empty.
            model.options
                .filter { it.name.text.isNotBlank() }
                .forEach { option ->
                    Text(
                        text = option.name.text.toString(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, colors.dividerStrong, MaterialTheme.shapes.small)
                            .padding(horizontal = RespawnSpacing.s3, vertical = RespawnSpacing.s2),
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.textPrimary,
                    )
                }
        }
    }
}

// === Its notice and its problems ===

@Composable
private fun ConflictNotice(model: PollEditorModel) {
    // Save stays disabled while model.conflict is non-null, so this banner's two actions, keepMine
    // and takeSite, are how the editor moves on from a conflict.
    RespawnBanner(
        text = stringResource(R.string.publish_poll_conflict_body),
        icon = RespawnIcons.alert,
        title = stringResource(R.string.publish_poll_conflict_title),
        tone = StateTone.Danger,
        actions = listOf(
            StateAction(
                label = stringResource(R.string.publish_poll_keep_mine),
                onClick = model::keepMine,
                variant = ButtonVariant.Text,
            ),
            StateAction(
                label = stringResource(R.string.publish_poll_take_site),
                onClick = model::takeSite,
                variant = ButtonVariant.Text,
            ),
        ),
    )
}

@Composable
private fun PollNoticeBanner(notice: PollNotice, onDismiss: () -> Unit) {
    // Refusal and failure texts come from the shared editor helpers. NotReady and Locked use fixed
    // strings. Every notice shares the "not saved" title and a Close action that calls onDismiss.
    val message = when (notice) {
        is PollNotice.Refused -> refusalText(notice.error)
        is PollNotice.Failed -> failureText(notice.failure)
        PollNotice.NotReady -> stringResource(R.string.publish_poll_not_ready)
        PollNotice.Locked -> stringResource(R.string.publish_locked)
    }
    RespawnBanner(
        text = message,
        icon = RespawnIcons.alert,
        title = stringResource(R.string.publish_poll_not_saved),
        tone = StateTone.Danger,
        actions = listOf(
            StateAction(
                label = stringResource(R.string.action_close),
                onClick = onDismiss,
                variant = ButtonVariant.Text,
            ),
        ),
    )
}

/**
 * The numbers in these messages come from this file's constants, and only EmptyOption uses a plain
 * string with no count.
 */
@Composable
private fun pollProblemText(problem: PollProblem): String = when (problem) {
    // count passes the limit both as the plural quantity and as the format argument. For
    // QuestionShort, 3 picks the plural form for three and fills in "3".
    PollProblem.QuestionShort ->
        count(R.plurals.publish_poll_problem_question_short, POLL_QUESTION_MIN)
    PollProblem.QuestionLong ->
        count(R.plurals.publish_poll_problem_question_long, POLL_QUESTION_MAX)
    PollProblem.TooFewOptions ->
        count(R.plurals.publish_poll_problem_few, POLL_OPTIONS_MIN)
    PollProblem.EmptyOption ->
        stringResource(R.string.publish_poll_problem_empty_option)
    PollProblem.OptionLong ->
        count(R.plurals.publish_poll_problem_option_long, POLL_OPTION_MAX)
}

/** A count-aware sentence — plural forms, never string concatenation. */
@Composable
private fun count(pluralId: Int, n: Int): String = pluralStringResource(pluralId, n, n)

/**
 * The form as its wire form, with the question and each option's name trimmed.
 */
internal fun PollForm.edit(): PollEdit.Set = PollEdit.Set(
    question = question.trim(),
    options = options.map { option ->
        EditorPollOptionInput(
            key = option.key,
            name = option.name.trim(),
            imageMediaId = option.imageMediaId,
        )
    },
)
