/*
 * Shows a test's questions as a list and edits one question at a time. TestQuestionsTab runs the
 * readiness checklist once per document and gives it to questionSummaryOf for each row. Tapping a
 * row calls actions.openQuestion, and TestQuestionEditor then finds the question by key and lays
 * out its text, image, options and step footer. Every change is passed to actions.edit as a
 * function on the document. Numbers and positions come from list indices on each composition, so a
 * move renumbers the rows, and confirmation dialogs are driven by local remembered flags.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.EditorOfflineStrip
import media.respawn.app.ui.editor.common.SaveStatus
import media.respawn.app.ui.editor.common.showsOfflineStrip
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.OptionItem
import media.respawn.shared.authoring.test.QuestionItem
import media.respawn.shared.authoring.test.ReadinessIssue
import media.respawn.shared.authoring.test.TestChecklist
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestLimits
import media.respawn.shared.authoring.test.TestStatus
import media.respawn.shared.authoring.test.TestType

/**
 * Diameter of the circular badge that holds the row number in QuestionRow.
 */
private val NumberSize: Dp = 28.dp

/**
 * Given to TestImageView as the aspectRatio of the question image slot.
 */
private const val QUESTION_IMAGE_RATIO = 2f

/** Test tag of the add-option button. */
const val ADD_OPTION_TAG = "test-add-option"

/** Test tag of the add-question button. */
const val ADD_QUESTION_TAG = "test-add-question"

/**
 * The summary of one question: the first checklist issue that points at it, or
 * else the count of titled options and, for a quiz, how many of them are correct.
 */
fun questionSummaryOf(
    document: TestDocument,
    key: ElementKey,
    checklist: List<ReadinessIssue> = TestChecklist.check(document),
): QuestionSummary {
    // When no checklist is passed, the default runs TestChecklist.check on every call, which is
    // why TestQuestionsTab passes one shared list. Only the first matching issue in checklist
    // order is kept, so a question with several problems shows just one of them.
    val issue = checklist.firstOrNull { questionOf(it) == key }
    // A problem always wins, even when the question's options would otherwise count as ready.
    if (issue != null) return QuestionSummary.Problem(issue)
    // Options with a blank title are not counted. For example, options titled "Yes", "No" and " "
    // give a count of 2.
    val options = document.question(key).options.filter { it.title.isNotBlank() }
    // For a non-quiz test, correct stays null, and summaryText reads that null as the cue to use
    // the linked-options wording. For a quiz, only counted options that are marked correct are
    // tallied.
    val correct = if (document.type == TestType.Quiz) options.count { it.isCorrect } else null
    return QuestionSummary.Ready(options.size, correct)
}

/** The question an issue points at, or null for issues about the whole test or its results. */
fun questionOf(issue: ReadinessIssue): ElementKey? = when (issue) {
    is ReadinessIssue.QuestionTextMissing -> issue.question
    is ReadinessIssue.QuestionTextTooLong -> issue.question
    is ReadinessIssue.TooManyOptions -> issue.question
    is ReadinessIssue.OptionTitleTooLong -> issue.question
    is ReadinessIssue.TooFewOptions -> issue.question
    is ReadinessIssue.NoCorrectOption -> issue.question
    is ReadinessIssue.OptionsWithoutResult -> issue.question
    is ReadinessIssue.EmptyOption -> issue.question
    is ReadinessIssue.OptionDescriptionTooLong -> issue.question
    // Issues about the title, description, results, thresholds, category or question count belong
    // to no single question. They map to null, so questionSummaryOf never attaches them to a row.
    ReadinessIssue.TitleTooShort,
    ReadinessIssue.TitleTooLong,
    ReadinessIssue.DescriptionTooLong,
    is ReadinessIssue.ResultDescriptionTooLong,
    ReadinessIssue.NoNamedResult,
    ReadinessIssue.TooManyResults,
    ReadinessIssue.NoQuestions,
    ReadinessIssue.TooManyQuestions,
    ReadinessIssue.CategoryMissing,
    is ReadinessIssue.ResultTitleTooLong,
    is ReadinessIssue.ThresholdMissing,
    is ReadinessIssue.ThresholdOutOfRange,
    is ReadinessIssue.ThresholdTaken,
    is ReadinessIssue.EmptyResult -> null
}

/**
 * The questions tab: the ordered list of question rows, each opening its
 * editor, then the add action under the list. Numbers are positions, not keys.
 */
@Composable
fun TestQuestionsTab(
    view: TestEditorView,
    actions: TestEditorActions,
    notices: (@Composable () -> Unit)?,
) {
    // Row numbers and the add button's count both come from this document, so they always match
    // each other.
    val document = view.document
    // Keyed on the document, so the checklist is rebuilt only when the document changes, not on
    // every recomposition or for every row.
    val checklist = remember(document) { TestChecklist.check(document) }
    LazyColumn(
        modifier = Modifier.fillMaxSize().tabList(TestEditorTab.Questions),
        contentPadding = PaddingValues(
            horizontal = RespawnSpacing.gutter,
            vertical = RespawnSpacing.s4,
        ),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Any notices become the first list item, under a fixed key so they keep their slot while
        // questions are added or moved.
        notices?.let { crossNotices -> item(key = "notices") { crossNotices() } }
        // Rows are keyed by the question's key value, so a row keeps its identity when it moves
        // while its shown number, index + 1, changes. Compose's LazyColumn requires these keys to
        // be unique.
        itemsIndexed(document.questions, key = { _, question -> question.key.value }) { index, question ->
            QuestionRow(
                number = index + 1,
                count = document.questions.size,
                question = question,
                summary = questionSummaryOf(document, question.key, checklist),
                editable = view.editable,
                onOpen = { actions.openQuestion(question.key) },
                onMove = { toIndex -> actions.edit { it.moveQuestion(question.key, toIndex) } },
            )
        }
        // The add action is the last item, so it always sits under the list.
        item(key = "add") {
            // The button is also disabled when the view is not editable.
            val atCap = document.questions.size >= TestLimits.MAX_QUESTIONS
            // The new key is made here, before the edit, so the same key can be added to the
            // document and then opened in the editor right away.
            RespawnButton(
                // The label carries the count against the cap.
                text = stringResource(
                    R.string.editor_test_add_question,
                    document.questions.size,
                    TestLimits.MAX_QUESTIONS,
                ),
                onClick = {
                    val key = ElementKey.random()
                    actions.edit { it.addQuestion(key) }
                    actions.openQuestion(key)
                },
                variant = ButtonVariant.Outlined,
                leadingIcon = RespawnIcons.plus,
                enabled = view.editable && !atCap,
                modifier = Modifier.fillMaxWidth().padding(top = RespawnSpacing.s2).testTag(
                    ADD_QUESTION_TAG,
                ),
            )
        }
    }
}

/**
 * One question row: number, the question text and its completeness summary
 * under it. The up and down arrows move the question one position; `onMove`
 * receives the target index.
 */
@Composable
internal fun QuestionRow(
    number: Int,
    count: Int,
    question: QuestionItem,
    summary: QuestionSummary,
    editable: Boolean,
    onOpen: () -> Unit,
    onMove: (toIndex: Int) -> Unit,
) {
    // Colors and shape are read once and used for the row's background, border, badge and text.
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium

    // The whole card opens the editor; the arrow buttons inside it handle their own clicks.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .clickable(onClick = onOpen)
            .padding(start = RespawnSpacing.s3, top = RespawnSpacing.s2, bottom = RespawnSpacing.s2),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge shows the 1-based position passed in, not anything stored on the question.
        Box(
            modifier = Modifier.size(NumberSize).background(colors.subtle, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "$number",
                style = MaterialTheme.typography.labelLarge,
                color = colors.textSecondary,
            )
        }
        // Weight 1 gives the text column all width left over, which keeps the arrows at the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            // A blank description shows the untitled placeholder in the muted color, so it cannot
            // be mistaken for real text.
            val written = question.description.isNotBlank()
            Text(
                text = question.description.ifBlank {
                    stringResource(R.string.editor_test_question_untitled)
                },
                style = MaterialTheme.typography.bodyMedium,
                color = if (written) colors.textPrimary else colors.textMuted,
                fontWeight = FontWeight.W600,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The flag chooses the color: success for a ready summary, warning for a problem.
            val (text, ok) = summaryText(summary)
            Text(
                text = text,
                style = MaterialTheme.typography.labelSmall,
                color = if (ok) colors.success else colors.warning,
            )
        }
        // The move arrows are left out completely when the view is read-only, rather than shown
        // disabled.
        if (editable) {
            Column {
                // number is 1-based, so the target index for moving up is number − 2. For example,
                // row 3 (index 2) moves to index 1. The button is disabled on the first row.
                RespawnIconButton(
                    icon = RespawnIcons.chevronUp,
                    contentDescription = stringResource(R.string.editor_test_question_up, number),
                    onClick = { onMove(number - 2) },
                    enabled = number > 1,
                )
                // Moving down targets index number, which is one past the current index. For
                // example, row 3 of 5 moves to index 3. The button is disabled on the last row,
                // where number equals count.
                RespawnIconButton(
                    icon = RespawnIcons.chevronDown,
                    contentDescription = stringResource(R.string.editor_test_question_down, number),
                    onClick = { onMove(number) },
                    enabled = number < count,
                )
            }
        }
    }
}

/**
 * Turns a summary into its shown text plus an ok flag: a problem gives the issue's text and false,
 * and a ready summary gives the plural count text and true. It is composable because string
 * resources are read inside it.
 */
@Composable
private fun summaryText(summary: QuestionSummary): Pair<String, Boolean> = when (summary) {
    is QuestionSummary.Problem -> issueText(summary.issue) to false
    is QuestionSummary.Ready -> {
        // A null correct count means the test is not a quiz, so only the number of options is
        // reported.
        val text = if (summary.correct == null) {
            // The option count is passed twice: once as the quantity that picks the plural form
            // and once as the format argument.
            pluralStringResource(
                R.plurals.editor_test_question_ready_linked,
                summary.options,
                summary.options,
            )
        } else {
            // The plural form is chosen by the option count alone, and the correct count is only a
            // second format argument. For example, 4 options with 1 correct uses the form for 4.
            pluralStringResource(
                R.plurals.editor_test_question_ready_correct,
                summary.options,
                summary.options,
                summary.correct,
            )
        }
        // A ready summary is always shown in the success color.
        text to true
    }
}

/**
 * The question editor: the back bar with the save status, then the question
 * text, the optional image and the options, and the previous/next footer.
 * Deleting the question asks for confirmation first.
 */
@Composable
fun TestQuestionEditor(
    view: TestEditorView,
    key: ElementKey,
    actions: TestEditorActions,
    status: SaveStatus?,
    notices: (@Composable () -> Unit)?,
) {
    // The key must name a question in this document. Otherwise indexOfFirst gives −1 and the
    // indexing on the next line throws.
    val document = view.document
    val position = document.questions.indexOfFirst { it.key == key }
    val question = document.questions[position]
    // The delete-confirmation flag lives only in this composition; nothing about it is saved in
    // the document.
    var confirmDelete by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        // The bar title shows the 1-based position out of the total. The test title appears as a
        // subtitle only when it is not blank.
        RespawnTopAppBar(
            title = stringResource(
                R.string.editor_test_question_bar,
                position + 1,
                document.questions.size,
            ),
            subtitle = document.info.title.takeIf(String::isNotBlank),
            navigation = TopBarNavigation(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.editor_test_question_back),
                onClick = actions.closeQuestion,
            ),
            lined = true,
            actions = {
                if (view.editable) {
                    // The trash button only raises the confirmation flag; the question is removed
                    // after the dialog is confirmed.
                    RespawnIconButton(
                        icon = RespawnIcons.trash,
                        contentDescription = stringResource(R.string.editor_test_question_delete),
                        onClick = { confirmDelete = true },
                    )
                }
            },
        )

        // The status line and the offline strip sit between the bar and the scrolling content, so
        // they stay visible while the fields scroll.
        EditorStatusLine(status, view.uploading, actions)
        if (status.showsOfflineStrip) EditorOfflineStrip()

        // Weight 1 lets the scrolling content take the space between the bar and the footer,
        // keeping the footer at the bottom. imePadding keeps the focused field above the keyboard.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).imePadding()
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
        ) {
            // Any notices appear above the question's own fields.
            notices?.invoke()

            // Each change to the text becomes an edit that copies the question with the new
            // description. The field shows whatever the document then holds.
            ModelTextField(
                value = question.description,
                onValueChange = { text ->
                    actions.edit { doc ->
                        doc.updateQuestion(key) { it.copy(description = text) }
                    }
                },
                label = stringResource(R.string.editor_test_question_text),
                enabled = view.editable,
                multiline = true,
            )

            // The image slot is tied to this question's key, so uploads and removals reach this
            // question's picture.
            TestImageView(
                slot = TestImageSlot.Question(key),
                view = view,
                actions = actions,
                addLabel = stringResource(R.string.editor_test_image_add),
                description = stringResource(R.string.editor_test_question_image),
                aspectRatio = QUESTION_IMAGE_RATIO,
            )

            // The options read from the same question snapshot as the text field above.
            Options(view, question, actions)
        }

        // The footer gets the current position and the full list so it can open the neighboring
        // questions by key.
        QuestionFooter(position, document.questions, actions)
    }

    // The dialog is placed outside the layout column, so it appears over the whole editor.
    if (confirmDelete) {
        RespawnConfirmDialog(
            icon = RespawnIcons.trash,
            title = stringResource(R.string.editor_test_question_delete_title),
            body = if (document.status == TestStatus.Published) {
                // The published body is the one built from
                // editor_test_question_delete_published_body.
                stringResource(R.string.editor_test_question_delete_published_body, position + 1)
            } else {
                // The body for a test that is not published comes from
                // editor_test_question_delete_body.
                stringResource(R.string.editor_test_question_delete_body, position + 1)
            },
            confirmLabel = stringResource(R.string.editor_test_delete),
            onConfirm = {
                confirmDelete = false
                actions.edit { it.removeQuestion(key) }
                actions.closeQuestion()
            },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { confirmDelete = false },
            destructive = true,
        )
    }
}

/**
 * The options: a section label, one card per option and the add action, whose
 * label carries the count against the cap of twelve.
 */
@Composable
private fun Options(view: TestEditorView, question: QuestionItem, actions: TestEditorActions) {
    // The header, the option cards and the add button are stacked with even spacing.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // The section label wording depends on whether the test is a quiz or a personality test.
        GroupHeader(
            title = stringResource(
                if (view.document.type == TestType.Quiz) {
                    R.string.editor_test_options_quiz
                } else {
                    R.string.editor_test_options_personality
                },
            ),
        )
        // The index is passed along for labels, menu positions and move targets. Each card reads
        // its option from the current question.
        question.options.forEachIndexed { optionIndex, option ->
            OptionRow(view, question, optionIndex, option, actions)
        }
        // Unlike the question list, the cap disables the button here too, and the view must also
        // be editable.
        val atCap = question.options.size >= TestLimits.MAX_OPTIONS_PER_QUESTION
        // A new option gets a fresh random key and is added to the current question. No editor
        // opens; the new card simply appears in the list.
        RespawnButton(
            text = stringResource(
                R.string.editor_test_add_option,
                question.options.size,
                TestLimits.MAX_OPTIONS_PER_QUESTION,
            ),
            onClick = {
                val key = ElementKey.random()
                actions.edit { it.addOption(question.key, key) }
            },
            variant = ButtonVariant.Text,
            leadingIcon = RespawnIcons.plus,
            enabled = view.editable && !atCap,
            modifier = Modifier.testTag(ADD_OPTION_TAG),
        )
    }
}

/**
 * One option: text field, image thumbnail, and the overflow menu. A quiz
 * answer toggles in place as a checkbox; a personality option picks the
 * result it counts toward from the results that have a title.
 */
@Composable
private fun OptionRow(
    view: TestEditorView,
    question: QuestionItem,
    optionIndex: Int,
    option: OptionItem,
    actions: TestEditorActions,
) {
    // Colors are read once for the border, the checkbox and the result chip.
    val colors = RespawnTheme.colors
    val document = view.document
    val isQuiz = document.type == TestType.Quiz
    val shape = MaterialTheme.shapes.medium
    // Only results with a title count as valid targets. An option pointing at an untitled result
    // is treated the same as one with no result.
    val results = document.results.filter { it.title.isNotBlank() }
    // A titled personality option that points at no titled result.
    val noResult = !isQuiz && option.title.isNotBlank() &&
        results.none { it.key == option.resultKey}
    // Built here rather than inside the semantics block, because stringResource can only be called
    // from composable code.
    val correctDescription = stringResource(
        R.string.editor_test_option_correct,
        optionIndex + 1,
    )
    // The two colored cases cannot both hold, since noResult needs a personality test and the
    // success case needs a quiz. An option with a blank title never gets the warning border.
    val border = when {
        noResult -> colors.warning
        isQuiz && option.isCorrect -> colors.success
        else -> colors.divider
    }
    // The option key is captured once for the edit lambdas and the image slot below.
    val optionKey = option.key
    // The image slot is keyed by both the question and the option, so an upload is tied to this
    // one option.
    val image = TestImageSlot.Option(question.key, optionKey)

    Column(
        modifier = Modifier.fillMaxWidth()
            .border(1.dp, border, shape)
            .padding(RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only quiz options have a correctness checkbox; personality options choose a result
            // instead.
            if (isQuiz) {
                // Ticking or unticking copies the option with the new isCorrect value, and the
                // card's border follows on the next composition.
                Checkbox(
                    checked = option.isCorrect,
                    onCheckedChange = { checked ->
                        actions.edit { doc ->
                            doc.updateOption(question.key, optionKey) { it.copy(isCorrect = checked) }
                        }
                    },
                    enabled = view.editable,
                    colors = CheckboxDefaults.colors(
                        checkedColor = colors.success,
                        uncheckedColor = colors.outline,
                    ),
                    modifier = Modifier.semantics { contentDescription = correctDescription },
                )
            }
            // The field takes all free width in the row, and its label carries the option's
            // 1-based number.
            ModelTextField(
                value = option.title,
                onValueChange = { text ->
                    actions.edit { doc ->
                        doc.updateOption(question.key, optionKey) { it.copy(title = text) }
                    }
                },
                label = stringResource(R.string.editor_test_option, optionIndex + 1),
                enabled = view.editable,
                modifier = Modifier.weight(1f),
            )
            // The thumbnail uses the same slot that the upload status below checks.
            OptionThumb(image, view, actions)
            // The published flag is passed so the menu can decide whether deleting needs a
            // confirmation.
            OptionMenu(
                editable = view.editable,
                published = view.document.status == TestStatus.Published,
                question = question,
                optionIndex = optionIndex,
                actions = actions,
            )
        }

        // The result chip appears only for personality options and reuses the warning state worked
        // out above.
        if (!isQuiz) ResultChoice(view, question, option, noResult, actions)

        // The upload status is shown only while the view holds an upload for this option's slot.
        view.uploads[image]?.let { upload -> TestUploadStatus(image, upload, actions) }
    }
}

/**
 * The option overflow: move up and down, remove the picture when there is one,
 * and delete. Deleting an option of a published test asks first.
 */
@Composable
private fun OptionMenu(
    editable: Boolean,
    published: Boolean,
    question: QuestionItem,
    optionIndex: Int,
    actions: TestEditorActions,
) {
    // Each option has its own menu-open and confirmation flags.
    var open by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // optionIndex must be a valid index into question.options; the option is read from it here.
    val option = question.options[optionIndex]
    Box(contentAlignment = Alignment.TopStart) {
        RespawnIconButton(
            icon = RespawnIcons.more,
            contentDescription = stringResource(R.string.editor_test_option_more, optionIndex + 1),
            onClick = { open = true },
            enabled = editable,
        )
        // Only the moves that are possible are listed, so the menu never offers a move past either
        // end.
        RespawnDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The first option has no move-up entry; moving up targets the index just before it.
            if (optionIndex > 0) {
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_move_up),
                    onClick = {
                        open = false
                        actions.edit { it.moveOption(question.key, option.key, optionIndex - 1) }
                    },
                    icon = RespawnIcons.chevronUp,
                )
            }
            // The last option has no move-down entry. For example, with 3 options, index 2 shows
            // only move up.
            if (optionIndex < question.options.lastIndex) {
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_move_down),
                    onClick = {
                        open = false
                        actions.edit { it.moveOption(question.key, option.key, optionIndex + 1) }
                    },
                    icon = RespawnIcons.chevronDown,
                )
            }
            // Removing the picture is offered only when the option has a saved media id.
            if (option.imageMediaId != null) {
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_image_remove),
                    onClick = {
                        open = false
                        actions.removeImage(TestImageSlot.Option(question.key, option.key))
                    },
                    icon = RespawnIcons.image,
                )
            }
            // The divider keeps the destructive delete entry apart from the other entries.
            RespawnDivider()
            // In a test that is not published, delete removes the option at once; in a published
            // test it only raises the confirmation flag. The menu closes either way.
            RespawnMenuItem(
                text = stringResource(R.string.editor_test_delete),
                onClick = {
                    open = false
                    if (published) confirmDelete = true
                    else actions.edit { it.removeOption(question.key, option.key) }
                },
                icon = RespawnIcons.trash,
                destructive = true,
            )
        }
    }
    // The confirmation is shown only for published tests, because only that path sets the flag.
    if (confirmDelete) {
        RespawnConfirmDialog(
            icon = RespawnIcons.trash,
            title = stringResource(R.string.editor_test_option_delete_title),
            body = stringResource(R.string.editor_test_option_delete_published_body),
            confirmLabel = stringResource(R.string.editor_test_delete),
            onConfirm = {
                confirmDelete = false
                actions.edit { it.removeOption(question.key, option.key) }
            },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { confirmDelete = false },
            destructive = true,
        )
    }
}

/**
 * An option's result, as a dropdown chip under it: the chosen result's title,
 * or a warning or picker text when none is chosen. Only results with a title
 * are offered, in document order.
 */
@Composable
private fun ResultChoice(view: TestEditorView, question: QuestionItem, option: OptionItem, noResult: Boolean, actions: TestEditorActions) {
    // The picker's open flag is local to this chip.
    var open by remember { mutableStateOf(false) }
    val document = view.document
    // The chosen result is looked up among all results, including untitled ones, so a link to an
    // untitled result still counts as a match here.
    val result = document.results.firstOrNull { it.key == option.resultKey}
    val colors = RespawnTheme.colors
    Box(contentAlignment = Alignment.TopStart) {
        // The caption is the result's title when that title is not blank. Otherwise it is the
        // warning text when noResult is set, or the picker text when the option is not flagged.
        // For example, a titled option linked to an untitled result shows the warning text while
        // the chip stays selected.
        val caption = result?.title?.takeIf(String::isNotBlank) ?: stringResource(
            if (noResult) R.string.editor_test_option_no_result else R.string.editor_test_option_pick_result,
        )
        // The chip looks selected whenever any result matches the option's key, whether or not
        // that result has a title.
        RespawnDropdownChip(
            label = caption,
            onClick = { open = true },
            selected = result != null,
            enabled = view.editable,
        )
        // The menu lists only titled results, in document order.
        RespawnDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // This uses the same filter as OptionRow, so the menu offers exactly the results that
            // clear the warning.
            val eligible = document.results.filter { it.title.isNotBlank() }
            // With no titled results, a muted hint replaces the list so the menu does not open
            // empty.
            if (eligible.isEmpty()) {
                Text(
                    text = stringResource(R.string.editor_test_option_results_empty),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textMuted,
                    modifier = Modifier.padding(horizontal = RespawnSpacing.s4, vertical = RespawnSpacing.s2),
                )
            }
            // Picking a result copies the option with that result's key. A check mark marks the
            // result already chosen.
            eligible.forEach { candidate ->
                RespawnMenuItem(
                    text = candidate.title,
                    onClick = {
                        open = false
                        actions.edit { doc ->
                            doc.updateOption(question.key, option.key) { it.copy(resultKey = candidate.key) }
                        }
                    },
                    icon = if (option.resultKey == candidate.key) RespawnIcons.check else null,
                )
            }
        }
    }
}

/**
 * The step row under the editor: back to the previous question and forward to
 * the next, disabled at the ends, kept above the navigation bar.
 */
@Composable
private fun QuestionFooter(position: Int, questions: List<QuestionItem>, actions: TestEditorActions) {
    // The divider sits above the footer to separate it from the scrolling content.
    RespawnDivider()
    // navigationBarsPadding keeps both buttons above the system navigation bar.
    Row(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding()
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.Top,
    ) {
        // Disabled at position 0, so when it is enabled, position − 1 is always a valid index.
        RespawnButton(
            text = stringResource(R.string.editor_test_question_previous),
            onClick = { actions.openQuestion(questions[position - 1].key) },
            variant = ButtonVariant.Outlined,
            leadingIcon = RespawnIcons.arrowLeft,
            enabled = position > 0,
            modifier = Modifier.weight(1f),
        )
        // Disabled on the last question, so when it is enabled, position + 1 is always within the
        // list.
        RespawnButton(
            text = stringResource(R.string.editor_test_question_next),
            onClick = { actions.openQuestion(questions[position + 1].key) },
            variant = ButtonVariant.Outlined,
            enabled = position < questions.lastIndex,
            modifier = Modifier.weight(1f),
        )
    }
}
