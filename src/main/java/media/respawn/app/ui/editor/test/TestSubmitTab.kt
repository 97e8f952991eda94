/*
 * Builds the submit tab of the test editor: a scrolling area with settings, the readiness
 * checklist and at most one result banner, above a pinned footer with the send or save button. The
 * local check runs TestChecklist.check on the document and is remembered per document. groupOf
 * sorts its issues into checklist groups, and targetOf turns each issue into a jump to a tab or to
 * a question card. Server issues, once located in the document, reuse the same check lines and
 * targets. The footer button is enabled only when the state allows it, the local checklist is
 * empty and no upload is running.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.SwitchRow
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.editor.publish.AutopostOf
import media.respawn.app.ui.editor.publish.AutopostRow
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.authoring.test.ReadinessIssue
import media.respawn.shared.authoring.test.TestChecklist
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditorState
import media.respawn.shared.authoring.test.TestLocation
import media.respawn.shared.authoring.test.TestType
import media.respawn.shared.authoring.test.locate
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

/** Разделы без ошибок считаются готовыми; порядок — как в ChecklistGroup. */
fun checklistViewOf(issues: List<ReadinessIssue>): ChecklistView {
    // Any group with at least one issue counts as failed, and several issues in one group collapse
    // into a single entry. For example, [TitleTooShort, NoQuestions] gives failed {About,
    // Questions}, so ready is [Results]; an empty list leaves every group ready.
    val failed = issues.map(::groupOf).toSet()
    // The issues pass through unchanged, so the issue lines keep the order the check produced
    // rather than being regrouped by section.
    return ChecklistView(
        ready = ChecklistGroup.entries.filter { it !in failed },
        issues = issues,
    )
}

/** Раздел, к которому относится ошибка готовности. */
fun groupOf(issue: ReadinessIssue): ChecklistGroup =
    when (issue) {
        // The when is used as a value and has no else branch, so a new issue kind will not compile
        // until it is placed in a group.
        ReadinessIssue.TitleTooShort,
        ReadinessIssue.TitleTooLong,
        ReadinessIssue.DescriptionTooLong,
        ReadinessIssue.CategoryMissing,
        -> ChecklistGroup.About

        // Threshold and empty-result issues count against Results even though they name a result
        // by number.
        ReadinessIssue.NoNamedResult,
        ReadinessIssue.TooManyResults,
        is ReadinessIssue.ResultTitleTooLong,
        is ReadinessIssue.ResultDescriptionTooLong,
        is ReadinessIssue.ThresholdMissing,
        is ReadinessIssue.ThresholdOutOfRange,
        is ReadinessIssue.ThresholdTaken,
        is ReadinessIssue.EmptyResult,
        -> ChecklistGroup.Results

        // Option-level issues belong to Questions, because options are edited inside a question
        // card.
        ReadinessIssue.NoQuestions,
        ReadinessIssue.TooManyQuestions,
        is ReadinessIssue.QuestionTextMissing,
        is ReadinessIssue.QuestionTextTooLong,
        is ReadinessIssue.TooManyOptions,
        is ReadinessIssue.OptionTitleTooLong,
        is ReadinessIssue.TooFewOptions,
        is ReadinessIssue.NoCorrectOption,
        is ReadinessIssue.OptionsWithoutResult,
        is ReadinessIssue.EmptyOption,
        is ReadinessIssue.OptionDescriptionTooLong,
        -> ChecklistGroup.Questions
    }

/** Куда ведёт строка с локальной ошибкой: к вопросу, если ошибка относится к нему, иначе в раздел её группы. */
fun targetOf(issue: ReadinessIssue): IssueTarget {
    // A question key from questionOf takes precedence over the group, so such an issue opens the
    // card itself rather than the whole Questions tab.
    val question = questionOf(issue)
    return if (question != null) {
        IssueTarget.Question(question)
    } else {
        // Only the three content tabs can be reached from a group; no issue ever targets the
        // Submit tab through this mapping.
        IssueTarget.Tab(
            when (groupOf(issue)) {
                ChecklistGroup.About -> TestEditorTab.About
                ChecklistGroup.Results -> TestEditorTab.Results
                ChecklistGroup.Questions -> TestEditorTab.Questions
            },
        )
    }
}

/**
 * Место ошибки сервера приводится к той же цели, что и локальная ошибка. Если назван вопрос
 * или его вариант, ведём к карточке вопроса; иначе — в раздел.
 */
fun targetOf(location: TestLocation?): IssueTarget? =
    when (location) {
        // A null location gives a null target, and CheckLine then shows the server message with no
        // jump button.
        null -> null
        is TestLocation.Info -> IssueTarget.Tab(TestEditorTab.About)
        is TestLocation.Result -> IssueTarget.Tab(TestEditorTab.Results)
        is TestLocation.Question -> IssueTarget.Question(location.question)
        is TestLocation.Option -> IssueTarget.Question(location.question)
    }

/**
 * Выбирает один итог под текущим состоянием. У rulesFailure приоритет первый, затем отказ сервера,
 * затем неотправленный черновик.
 */
fun submitNoticeOf(state: TestEditorState): SubmitNotice? {
    // Copying the state properties into local vals lets the when smart-cast sync to
    // SyncOutcome.Failed so that sync.failure can be read.
    val rulesFailure = state.rulesFailure
    val refusal = state.refusal
    val sync = state.sync
    // Only the first matching case is shown. If rulesFailure and refusal are both set, only
    // RulesUnknown appears, and the refusal appears only once the rules failure is cleared.
    return when {
        rulesFailure != null -> SubmitNotice.RulesUnknown(rulesFailure)
        refusal != null -> SubmitNotice.Refused(refusal)
        // Both conditions are required: a failed sync while the draft is not in the Submitting
        // state produces no notice here.
        state.draftState == DraftState.Submitting && sync is SyncOutcome.Failed ->
            SubmitNotice.Unsent(sync.failure)
        else -> null
    }
}

/**
 * Вкладка отправки: прокручиваемые настройки и чек-лист, под ними закреплённая кнопка отправки.
 */
@Composable
internal fun TestSubmitTab(
    view: TestEditorView,
    actions: TestEditorActions,
    notices: (@Composable () -> Unit)?,
) {
    val state = view.state
    val document = view.document
    // The check reruns only when the document key changes by equality, not on every recomposition.
    // Its result drives both the checklist lines and the enabled state of the buttons.
    val checklist = remember(document) { TestChecklist.check(document) }
    val action = submitActionOf(state)
    // The outer column fills the tab; the scrolling part takes the leftover height and the footer
    // keeps its natural height at the bottom.
    Column(Modifier.fillMaxSize().tabList(TestEditorTab.Submit)) {
        // weight(1f) comes before verticalScroll so that the scroll container is bounded by the
        // remaining space, which keeps the footer pinned instead of scrolling away.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Caller-supplied notices come first, above the settings.
            if (notices != null) notices()
            Settings(view, actions)
            Checklist(checklistViewOf(checklist), document, actions)
            // submitNoticeOf yields at most one notice, so at most one banner or refusal block
            // follows the checklist.
            submitNoticeOf(state)?.let { Notice(it, document, view.uploading, actions) }
        }
        RespawnDivider()
        // navigationBarsPadding keeps the button clear of the system navigation bar.
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(RespawnSpacing.gutter, RespawnSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // Пока идут загрузки, кнопка отправки недоступна.
            if (view.uploading) CheckLine(false, stringResource(R.string.editor_test_submit_upload_waiting))
            // In the InPlace case the button calls save instead of submit, uses canSave rather
            // than canSubmit, and shows no loading state.
            if (action == SubmitAction.InPlace) {
                RespawnButton(
                    stringResource(R.string.editor_test_submit_save),
                    actions.save,
                    Modifier.fillMaxWidth().testTag("test-save"),
                    size = ButtonSize.Large,
                    enabled = state.canSave && checklist.isEmpty() && !view.uploading,
                )
                Text(
                    stringResource(R.string.editor_test_submit_in_place),
                    style = MaterialTheme.typography.bodySmall,
                    color = RespawnTheme.colors.textSecondary,
                )
            } else {
                // For the other actions, both the label and the note below depend on the action,
                // while the click always goes to actions.submit.
                RespawnButton(
                    stringResource(
                        when (action) {
                            SubmitAction.Publish -> R.string.editor_test_submit_publish
                            SubmitAction.Moderation -> R.string.editor_test_submit_moderation
                            SubmitAction.Send, SubmitAction.InPlace -> R.string.editor_test_submit_send
                        },
                    ),
                    actions.submit,
                    Modifier.fillMaxWidth().testTag("test-submit"),
                    size = ButtonSize.Large,
                    enabled = state.canSubmit && checklist.isEmpty() && !view.uploading,
                    loading = state.draftState == DraftState.Submitting,
                )
                // The note follows the same action mapping as the button label, so the two always
                // describe the same outcome.
                Text(
                    stringResource(
                        when (action) {
                            SubmitAction.Publish -> R.string.editor_test_submit_publish_note
                            SubmitAction.Moderation -> R.string.editor_test_submit_moderation_note
                            SubmitAction.Send, SubmitAction.InPlace -> R.string.editor_test_submit_send_note
                        },
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = RespawnTheme.colors.textMuted,
                )
            }
        }
    }
}

/** Переключатели параметров теста и строка автопоста. */
@Composable
private fun Settings(
    view: TestEditorView,
    actions: TestEditorActions,
) {
    val document = view.document
    val info = document.info
    Column {
        // The show-correct-answer switch appears only for the Quiz type; other types keep the
        // stored flag without any way to change it here.
        if (document.type == TestType.Quiz) {
            // Keyed on actions, so the lambda stays the same object across recompositions until
            // actions changes. The edit works on a copy of info via withInfo.
            val handler =
                remember(actions) {
                    { value: Boolean ->
                        actions.edit { it.withInfo(it.info.copy(showCorrectAnswer = value)) }
                    }
                }
            SwitchRow(
                stringResource(R.string.editor_test_show_correct),
                info.showCorrectAnswer,
                handler,
                supportingText = stringResource(R.string.editor_test_show_correct_hint),
                enabled = view.editable,
            )
        }
        // Built the same way as the handler above, changing only mixAnswers.
        val shuffle =
            remember(actions) {
                { value: Boolean -> actions.edit { it.withInfo(it.info.copy(mixAnswers = value)) } }
            }
        SwitchRow(
            stringResource(R.string.editor_test_mix),
            info.mixAnswers,
            shuffle,
            supportingText = stringResource(R.string.editor_test_mix_hint),
            enabled = view.editable,
        )
        // The autopost row appears only when view.autopost is non-null, and it is locked once the
        // test is closed or while a submission is in progress.
        view.autopost?.let {
            AutopostRow(
                it,
                AutopostOf.Test,
                enabled = view.state.closed == null && view.state.draftState != DraftState.Submitting,
                onChange = actions.setAutopost,
                onRetry = actions.retryAutopost,
            )
        }
    }
}

/**
 * Чек-лист готовности: что уже готово и что мешает; у каждой ошибки — переход к её разделу
 * или вопросу.
 */
@Composable
private fun Checklist(
    view: ChecklistView,
    document: TestDocument,
    actions: TestEditorActions,
) {
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // The counter shows how many groups are ready out of the view's total.
        GroupHeader(
            stringResource(R.string.editor_test_checklist),
            stringResource(R.string.editor_test_checklist_count, view.ready.size, view.total),
        )
        // Ready groups come first and get no target, so they never show a jump button.
        view.ready.forEach { CheckLine(true, readyText(it, document)) }
        view.issues.forEach {
            // Each local issue gets a target, either a question or a tab, so every local issue
            // line has a jump button.
            val target = targetOf(it)
            CheckLine(false, issueText(it), target, document, actions)
        }
    }
}

/** Строка чек-листа; если известна цель, под текстом кнопка перехода к ней. */
@Composable
private fun CheckLine(
    done: Boolean,
    text: String,
    target: IssueTarget? = null,
    document: TestDocument? = null,
    actions: TestEditorActions? = null,
) {
    // Colors are read once for the icon tint and the text.
    val colors = RespawnTheme.colors
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // The icon has no content description because the text beside it carries the meaning; the
        // top padding lines it up with the first line of text.
        Icon(
            if (done) RespawnIcons.checkCircle else RespawnIcons.alert,
            null,
            Modifier
                .padding(top = 2.dp)
                .size(16.dp),
            tint = if (done) colors.success else colors.danger,
        )
        Column(Modifier.weight(1f)) {
            Text(
                text,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textPrimary,
            )
            // All three values must be present. Ready lines and the upload-waiting line pass none
            // of them, so they render as text only.
            if (target != null && document != null && actions != null) {
                // Remembered on target and actions so the click lambda is not recreated on every
                // recomposition.
                val go = remember(target, actions) { { goTo(target, actions) } }
                RespawnButton(targetText(target, document), go, variant = ButtonVariant.Text, size = ButtonSize.Small)
            }
        }
    }
}

/** Раскладка ошибки на экране ничего не подправляет: она только показывает, куда вести редактирование. */
private fun goTo(
    target: IssueTarget,
    actions: TestEditorActions,
) {
    // Navigation only: a tab switch or opening a question, with no edit to the document.
    when (target) {
        is IssueTarget.Tab -> actions.selectTab(target.tab)
        is IssueTarget.Question -> actions.openQuestion(target.question)
    }
}

/** Подпись кнопки перехода; номер вопроса — его позиция в документе, считая с единицы. */
@Composable
private fun targetText(
    target: IssueTarget,
    document: TestDocument,
) = when (target) {
    is IssueTarget.Question ->
        stringResource(
            R.string.editor_test_open_question,
            document.questions.indexOfFirst { it.key == target.question } + 1,
        )
    is IssueTarget.Tab ->
        stringResource(
            when (target.tab) {
                // Each content tab has its own open label.
                TestEditorTab.About -> R.string.editor_test_open_about
                TestEditorTab.Results -> R.string.editor_test_open_results
                TestEditorTab.Questions -> R.string.editor_test_open_questions
                // Submit has no open label of its own and falls back to the tab title.
                TestEditorTab.Submit -> R.string.editor_test_tab_submit
            },
        )
}

/**
 * Text for a ready group; the Results and Questions lines include a count taken from the document.
 */
@Composable
private fun readyText(
    group: ChecklistGroup,
    document: TestDocument,
) = when (group) {
    ChecklistGroup.About -> stringResource(R.string.editor_test_ready_about)
    // Only results with a non-blank title are counted. The count is passed twice, once to choose
    // the plural form and once as the format argument, so with 4 results of which 3 are named the
    // line reads with 3.
    ChecklistGroup.Results ->
        // Результат без названия не считается.
        pluralStringResource(
            R.plurals.editor_test_ready_results,
            document.results.count { it.title.isNotBlank() },
            document.results.count { it.title.isNotBlank() },
        )
    // Every question is counted, whether or not its text is filled.
    ChecklistGroup.Questions ->
        pluralStringResource(
            R.plurals.editor_test_ready_questions,
            document.questions.size,
            document.questions.size,
        )
}

/** Причина ошибки языком автора, а не меткой правила. */
@Composable
fun issueText(issue: ReadinessIssue): String =
    when (issue) {
        // Document-level issues map to fixed strings. Issues about a question or result put their
        // number into the text, and the plural cases choose the form by filled or options.size
        // while still passing the number first.
        ReadinessIssue.TitleTooShort -> stringResource(R.string.editor_test_issue_title_short)
        ReadinessIssue.TitleTooLong -> stringResource(R.string.editor_test_issue_title_long)
        ReadinessIssue.DescriptionTooLong -> stringResource(R.string.editor_test_issue_description_long)
        ReadinessIssue.CategoryMissing -> stringResource(R.string.editor_test_issue_category)
        ReadinessIssue.NoNamedResult -> stringResource(R.string.editor_test_issue_no_results)
        ReadinessIssue.TooManyResults -> stringResource(R.string.editor_test_issue_too_many_results)
        is ReadinessIssue.ResultTitleTooLong -> stringResource(R.string.editor_test_issue_result_title_long)
        is ReadinessIssue.ResultDescriptionTooLong -> stringResource(R.string.editor_test_issue_result_description_long)
        ReadinessIssue.NoQuestions -> stringResource(R.string.editor_test_issue_no_questions)
        ReadinessIssue.TooManyQuestions -> stringResource(R.string.editor_test_issue_too_many_questions)
        is ReadinessIssue.ThresholdMissing -> stringResource(R.string.editor_test_issue_threshold_missing, issue.number)
        is ReadinessIssue.ThresholdOutOfRange ->
            stringResource(R.string.editor_test_issue_threshold_range, issue.number, issue.max)
        is ReadinessIssue.ThresholdTaken ->
            stringResource(R.string.editor_test_issue_threshold_taken, issue.number, issue.points)
        is ReadinessIssue.QuestionTextMissing -> stringResource(R.string.editor_test_issue_question_text, issue.number)
        is ReadinessIssue.QuestionTextTooLong -> stringResource(R.string.editor_test_issue_question_long, issue.number)
        is ReadinessIssue.TooManyOptions -> stringResource(R.string.editor_test_issue_too_many_options, issue.number)
        is ReadinessIssue.OptionTitleTooLong -> stringResource(R.string.editor_test_issue_option_long, issue.number)
        is ReadinessIssue.OptionDescriptionTooLong ->
            stringResource(R.string.editor_test_issue_option_description_long, issue.number)
        is ReadinessIssue.TooFewOptions ->
            pluralStringResource(R.plurals.editor_test_issue_few_options, issue.filled, issue.number, issue.filled)
        is ReadinessIssue.NoCorrectOption -> stringResource(R.string.editor_test_issue_no_correct, issue.number)
        is ReadinessIssue.OptionsWithoutResult ->
            pluralStringResource(
                R.plurals.editor_test_issue_unlinked,
                issue.options.size,
                issue.number,
                issue.options.size,
            )
        is ReadinessIssue.EmptyResult -> stringResource(R.string.editor_test_issue_empty_result)
        is ReadinessIssue.EmptyOption -> stringResource(R.string.editor_test_issue_empty_option)
    }

/**
 * Renders the single notice chosen by submitNoticeOf.
 */
@Composable
private fun Notice(
    notice: SubmitNotice,
    document: TestDocument,
    uploading: Boolean,
    actions: TestEditorActions,
) {
    // One retry action is built here. Unsent uses it as is with actions.retry, while RulesUnknown
    // swaps its click for actions.submit.
    val retry = StateAction(stringResource(R.string.action_retry), actions.retry, ButtonVariant.Text)
    when (notice) {
        is SubmitNotice.RulesUnknown ->
            RespawnBanner(
                failureText(notice.failure),
                RespawnIcons.alert,
                title = stringResource(R.string.editor_test_rules_failed),
                tone = StateTone.Danger,
                actions =
                    // Пока идёт загрузка, повторную отправку не предлагаем.
                    if (uploading) {
                        // With no actions the banner only reports the failure until uploads
                        // finish.
                        emptyList()
                    } else {
                        // copy keeps the label and variant and replaces only the callback.
                        listOf(retry.copy(onClick = actions.submit))
                    },
            )
        is SubmitNotice.Refused -> Refusal(notice.error, document, actions)
        is SubmitNotice.Unsent ->
            RespawnBanner(
                failureText(notice.failure),
                RespawnIcons.alert,
                title = stringResource(R.string.editor_test_unsent),
                tone = StateTone.Warning,
                actions = listOf(retry),
            )
    }
}

/**
 * Отказ сервера. Ошибки валидации раскладываются по строкам с переходом к месту ошибки;
 * в остальных случаях показывается общий текст ошибки.
 */
@Composable
private fun Refusal(
    error: ApiError,
    document: TestDocument,
    actions: TestEditorActions,
) {
    // Stacks the refusal banner with one line per server issue below it.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // For a validation refusal with issues, the banner text points to the lines below. Any
        // other refusal, including a validation refusal with an empty issue list, shows the
        // general failure text of the wrapped error.
        RespawnBanner(
            text =
                if (error.code == ApiErrorCode.VALIDATION_FAILED && error.issues.isNotEmpty()) {
                    stringResource(R.string.editor_test_refused_issues)
                } else {
                    failureText(ApiResult.Error(error))
                },
            icon = RespawnIcons.alert,
            title = stringResource(R.string.editor_test_refused),
            tone = StateTone.Danger,
        )
        // Lines appear only for VALIDATION_FAILED, and an empty issue list adds none.
        if (error.code == ApiErrorCode.VALIDATION_FAILED) {
            error.issues.forEach {
                // The server message is shown as sent. locate maps the issue to a place in the
                // document, and when that gives no target the line has no jump button.
                CheckLine(false, it.message, targetOf(document.locate(it)), document, actions)
            }
        }
    }
}
