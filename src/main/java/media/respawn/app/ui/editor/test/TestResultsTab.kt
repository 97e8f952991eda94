/*
 * Renders the results tab of the test editor as one lazy list: optional notices, a score scale for
 * quizzes only, one card per result, and an add button. Two pure helpers feed the UI: scoreBandsOf
 * turns result thresholds into contiguous score ranges for the scale, and optionsLeadingTo counts
 * titled options pointing at a result for non-quiz cards. Every change goes through actions.edit
 * with a lambda on the document, and each result is addressed by its ElementKey rather than its
 * position. The editable flag from the view gates each control, so a read-only view shows the same
 * layout with inputs disabled.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.ResultItem
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestLimits
import media.respawn.shared.authoring.test.TestType

/** Тег кнопки добавления результата. */
internal const val ADD_RESULT_TAG = "test-add-result"

/**
 * Height of the coloured score track; the row is clipped to CircleShape, so the ends come out
 * rounded.
 */
private val TrackHeight = 8.dp
/**
 * Diameter of the round colour marker in front of each legend entry.
 */
private val LegendDot = 8.dp
/**
 * Width-to-height ratio passed to TestImageView for result images, so the image frame is twice as
 * wide as it is tall.
 */
private const val RESULT_IMAGE_RATIO = 2f

/**
 * Диапазоны баллов: результаты с названием и порогом в [0 .. число вопросов],
 * по одному на порог. Каждый диапазон тянется до следующего порога, первый начинается с нуля.
 */
fun scoreBandsOf(document: TestDocument): List<ScoreBand> {
    // Scores run from 0 up to the number of questions, so a threshold outside 0..total cannot form
    // a band.
    val total = document.questions.size
    // Drops untitled results and results whose points are null or out of range. distinctBy keeps
    // only the first result in document order for each threshold value, and the survivors are then
    // sorted ascending.
    val thresholds = document.results
        .filter { !it.title.isBlank() }
        .mapNotNull { result -> result.points?.takeIf { it in 0..total }?.let { result to it } }
        .distinctBy { it.second }
        .sortedBy { it.second }
    // Each band starts at its own threshold and ends one below the next threshold; the last band
    // ends at total. The first band is forced to start at 0 so low scores still map to a result.
    // Example with total 10 and thresholds A=3, B=7: A covers 0..6 and B covers 7..10.
    return thresholds.mapIndexed { index, (result, points) ->
        ScoreBand(
            result.key,
            result.title,
            if (index == 0) 0 else points,
            thresholds.getOrNull(index + 1)?.let { it.second - 1 } ?: total,
        )
    }
}

/** Сколько вариантов с названием ведут в результат [key]. */
fun optionsLeadingTo(document: TestDocument, key: ElementKey): Int =
    document.questions.sumOf { question ->
        question.options.count { option -> option.resultKey == key && !option.title.isBlank() }
    }

/**
 * Вкладка результатов: шкала баллов (для квиза), карточки результатов и кнопка добавления.
 */
@Composable
internal fun TestResultsTab(view: TestEditorView, actions: TestEditorActions, notices: (@Composable () -> Unit)?) {
    val document = view.document
    // Quiz mode controls both whether the scale item appears and whether each card shows a
    // threshold or a reachability line.
    val isQuiz = document.type == TestType.Quiz

    // imePadding keeps the lower cards and the add button above the on-screen keyboard while a
    // text field is being edited.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .tabList(TestEditorTab.Results),
        contentPadding = PaddingValues(RespawnSpacing.gutter, RespawnSpacing.s4),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        // The notices slot is optional; when it is null, no item is added and the list starts
        // directly with the scale or the cards.
        if (notices != null) {
            item(key = "notices") { notices() }
        }
        // Шкала баллов нужна только квизу: в остальных тестах результат определяют выбранные варианты.
        if (isQuiz) {
            item(key = "scale") { ScoreScale(document = document) }
        }
        // Items are keyed by the result's key value, so per-item state such as an open ResultMenu
        // stays with its result when results are reordered or removed. The index is only used for
        // display numbering and for the menu's move targets.
        itemsIndexed(document.results, key = { _, item -> item.key.value }) { index, item ->
            ResultCard(view = view, index = index, item = item, actions = actions)
        }
        item(key = "add") {
            // The current count is used twice: in the label as "count of MAX_RESULTS", and to
            // disable the button once the limit is reached.
            val count = document.results.size
            val name = stringResource(R.string.editor_test_add_result, count, TestLimits.MAX_RESULTS)
            // A fresh random key is generated on each click before addResult is called, so every
            // new result gets its own identity.
            RespawnButton(
                text = name,
                onClick = {
                    val key = ElementKey.random()
                    actions.edit { it.addResult(key) }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(ADD_RESULT_TAG),
                variant = ButtonVariant.Outlined,
                leadingIcon = RespawnIcons.plus,
                enabled = view.editable && count < TestLimits.MAX_RESULTS,
            )
        }
    }
}

/**
 * Шкала баллов: цветная дорожка с диапазонами, подписи границ и легенда. Диапазоны
 * берёт [scoreBandsOf].
 */
@Composable
private fun ScoreScale(document: TestDocument) {
    val colors = RespawnTheme.colors
    // The label at the right end of the scale shows total, the highest reachable score.
    val total = document.questions.size
    // Bands are recomputed from the document on every recomposition; the scale keeps no state of
    // its own.
    val bands = scoreBandsOf(document)
    // Bands take colours by index modulo the palette size, so a seventh band reuses the first
    // colour.
    val palette = listOf(
        colors.outline,
        colors.toneStrong,
        colors.primary,
        colors.secondary,
        colors.success,
        colors.warning,
    )
    // The column merges its children into one semantics node with this description, so
    // accessibility services treat the whole scale as a single element.
    val description = stringResource(R.string.editor_test_scale)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.subtle, MaterialTheme.shapes.medium)
            .padding(RespawnSpacing.s3)
            .semantics(mergeDescendants = true) { contentDescription = description },
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // With no titled result holding a valid threshold, only a hint is shown. return@Column
        // leaves the column early, so no track, edge labels or legend are drawn.
        if (bands.isEmpty()) {
            Text(
                text = stringResource(R.string.editor_test_scale_empty),
                style = MaterialTheme.typography.bodySmall,
                color = colors.textMuted,
            )
            return@Column
        }
        // Дорожка без зазоров: ширина сегмента пропорциональна числу баллов в диапазоне.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(TrackHeight)
                .clip(CircleShape),
        ) {
            // Weights equal the number of integer scores in each band. In the 0..6 and 7..10
            // example they are 7 and 4, and because the bands cover 0..total without gaps, the
            // weights add up to total + 1.
            bands.forEachIndexed { index, band ->
                val tint = palette[index % palette.size]
                Box(
                    modifier = Modifier
                        .weight((band.to - band.from + 1).toFloat())
                        .fillMaxHeight()
                        .background(tint),
                )
            }
        }
        // Подписи по краям дорожки — границы шкалы.
        Row(modifier = Modifier.fillMaxWidth()) {
            // Weight 1f lets the "0" label take all the free space, which pushes the total label
            // to the right edge.
            Text(
                text = "0",
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = total.toString(),
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted,
            )
        }
        // The legend wraps onto new lines when there is not enough width. It uses the same
        // index-to-palette mapping as the track, so each dot matches its segment colour.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        ) {
            bands.forEachIndexed { index, band ->
                LegendItem(tint = palette[index % palette.size], band = band)
            }
        }
    }
}

/**
 * Draws a single legend entry: a coloured dot followed by the band's score range and title.
 */
@Composable
private fun LegendItem(tint: Color, band: ScoreBand) {
    val colors = RespawnTheme.colors
    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(LegendDot).background(tint, CircleShape))
        // A one-score band, where from equals to, uses a separate string with a single number
        // instead of a range.
        val description = if (band.from == band.to) {
            stringResource(R.string.editor_test_band_one, band.from, band.title)
        } else {
            stringResource(R.string.editor_test_band, band.from, band.to, band.title)
        }
        Text(
            text = description,
            style = MaterialTheme.typography.labelSmall,
            color = colors.textSecondary,
        )
    }
}

/**
 * Editor card for one result: a header with its number and menu, an image slot, title and
 * description fields, and a footer that depends on the test type.
 */
@Composable
internal fun ResultCard(view: TestEditorView, index: Int, item: ResultItem, actions: TestEditorActions) {
    val colors = RespawnTheme.colors
    val document = view.document
    val isQuiz = document.type == TestType.Quiz

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, MaterialTheme.shapes.medium)
            .border(1.dp, colors.divider, MaterialTheme.shapes.medium)
            .padding(RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Numbers shown to users are 1-based, while index is 0-based.
            Text(
                text = stringResource(R.string.editor_test_result_number, index + 1),
                style = MaterialTheme.typography.labelLarge,
                color = colors.textSecondary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            ResultMenu(
                editable = view.editable,
                document = document,
                index = index,
                actions = actions,
            )
        }
        // The image slot is identified by the result key, so the image stays with its result when
        // the card moves.
        TestImageView(
            view = view,
            actions = actions,
            slot = TestImageSlot.Result(item.key),
            addLabel = stringResource(R.string.editor_test_image_add),
            description = stringResource(R.string.editor_test_result_image),
            aspectRatio = RESULT_IMAGE_RATIO,
        )
        // Each keystroke triggers an edit that replaces only the title of the result with this
        // key, through copy.
        ModelTextField(
            value = item.title,
            onValueChange = { value -> actions.edit { it.updateResult(item.key) { target -> target.copy(title = value) } } },
            label = stringResource(R.string.editor_test_result_title),
            enabled = view.editable,
        )
        // An empty description is stored as null; orEmpty turns it back into an empty field when
        // the card is displayed.
        ModelTextField(
            value = item.description.orEmpty(),
            onValueChange = { value ->
                actions.edit { it.updateResult(item.key) { target -> target.copy(description = value.ifEmpty { null }) } }
            },
            label = stringResource(R.string.editor_test_result_description),
            enabled = view.editable,
            multiline = true,
        )
        // Quizzes pick a result by score threshold, so the threshold editor replaces the
        // reachability line here.
        if (isQuiz) {
            Threshold(editable = view.editable, document = document, item = item, actions = actions)
        } else {
            // Вне квиза — достижимость: сколько вариантов ведёт в результат;
            // ноль подсвечивается предупреждением.
            val count = optionsLeadingTo(document, item.key)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
            ) {
                Icon(
                    imageVector = RespawnIcons.arrowRight,
                    contentDescription = null,
                    tint = if (count == 0) colors.warning else colors.textMuted,
                    modifier = Modifier.size(14.dp),
                )
                // Zero uses its own string instead of the plural resource, in the same warning
                // colour as the icon.
                val label = if (count == 0) {
                    stringResource(R.string.editor_test_result_no_options)
                } else {
                    pluralStringResource(R.plurals.editor_test_result_options, count, count)
                }
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelMedium,
                    color = if (count == 0) colors.warning else colors.textMuted,
                )
            }
        }
    }
}

/** Порог баллов с кнопками ∨/∧. Пустой порог подсвечивается предупреждением. */
@Composable
private fun Threshold(editable: Boolean, document: TestDocument, item: ResultItem, actions: TestEditorActions) {
    // Renders the threshold as a label with down and up buttons; a missing threshold is shown in
    // the warning colour.
    val colors = RespawnTheme.colors
    val total = document.questions.size
    // The click handlers below build the new value from this composition-time value, not from
    // target.points.
    val points = item.points
    // Порог живёт в [0 .. maximum].
    val maximum = minOf(total, 100)

    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null threshold means none has been set yet, and it gets a dedicated text instead of
        // the plural.
        val label = if (points == null) {
            stringResource(R.string.editor_test_threshold_none)
        } else {
            pluralStringResource(R.plurals.editor_test_threshold, points, points)
        }
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = if (points == null) colors.warning else colors.textPrimary,
            modifier = Modifier.weight(1f),
        )
        // The `?: 1` fallback is never reached in use: a null threshold disables the button, so
        // the handler only runs with points ≥ 1 and sets points − 1.
        RespawnIconButton(
            icon = RespawnIcons.chevronDown,
            contentDescription = stringResource(R.string.editor_test_threshold_less),
            // Пустой и нулевой порог не уменьшаются.
            enabled = editable && points != null && points > 0,
            onClick = { actions.edit { it.updateResult(item.key) { target -> target.copy(points = (points ?: 1) - 1) } } },
        )
        // The first press on a null threshold sets it to 0; after that each press adds one until
        // maximum, which is min(total, 100). With 5 questions, the button stops at 5.
        RespawnIconButton(
            icon = RespawnIcons.chevronUp,
            contentDescription = stringResource(R.string.editor_test_threshold_more),
            enabled = editable && (points == null || points < maximum),
            onClick = { actions.edit { it.updateResult(item.key) { target -> target.copy(points = if (points == null) 0 else points + 1) } } },
        )
    }
}

/** Меню карточки: перемещение вверх/вниз и удаление результата. */
@Composable
private fun ResultMenu(editable: Boolean, document: TestDocument, index: Int, actions: TestEditorActions) {
    // Dropdown visibility is local to this menu; the keyed list keeps it attached to the same
    // result.
    var open by remember { mutableStateOf(false) }
    // Меню действует по ключу результата.
    val key = document.results[index].key
    // The Box anchors the dropdown to the icon button that opens it.
    Box {
        RespawnIconButton(
            icon = RespawnIcons.more,
            contentDescription = stringResource(R.string.editor_test_result_more, index + 1),
            onClick = { open = true },
            enabled = editable,
        )
        RespawnDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The first result has no "move up" item; moveResult receives the key and the target
            // index index − 1.
            if (index > 0) {
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_move_up),
                    icon = RespawnIcons.chevronUp,
                    onClick = {
                        open = false
                        actions.edit { it.moveResult(key, index - 1) }
                    },
                )
            }
            // The last result has no "move down" item; for a single result, neither move item is
            // shown.
            if (index < document.results.lastIndex) {
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_move_down),
                    icon = RespawnIcons.chevronDown,
                    onClick = {
                        open = false
                        actions.edit { it.moveResult(key, index + 1) }
                    },
                )
            }
            // The divider separates the move items from the destructive delete action.
            RespawnDivider()
            // Delete is always present and removes the result by key after closing the menu.
            RespawnMenuItem(
                text = stringResource(R.string.editor_test_delete),
                icon = RespawnIcons.trash,
                destructive = true,
                onClick = {
                    open = false
                    actions.edit { it.removeResult(key) }
                },
            )
        }
    }
}
