/*
 * Builds the editor's "About" tab as one scrolling column: optional notices, the test type, the
 * cover image, the title, the description and the category. The composables hold no state of their
 * own; they read everything from view and send every change through actions.edit as a function
 * that returns a new document via withInfo or withType. The title, description and category follow
 * view.editable, while the type also needs doc.canChangeType. A blank description is stored as
 * null, and orEmpty turns that null back into "" for the text box.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RadioRow
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnChoiceChip
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.test.TestType

/**
 * **Tab 1 — "About".** Everything that identifies the test: the **type**
 * (Quiz ↔ Personality), the **cover image**, the **title**, the optional
 * **description** (a multi-line box), and the **category** (a required pick).
 *
 * [notices], when given, is drawn at the top of the tab, above the type choice.
 *
 * The type radios are disabled when the view isn't editable or the document
 * can no longer change its type. The type radios carry `selectableGroup`
 * semantics; the category pick is a single-select [RespawnChoiceChip] group.
 * The cover uses [TestImageView].
 */
@Composable
fun TestAboutTab(
    view: TestEditorView,
    actions: TestEditorActions,
    notices: (@Composable () -> Unit)?,
) {
    val doc = view.document
    val info = doc.info
    // The scroll, inset and gutter padding come after verticalScroll, so they pad the scrolled
    // content rather than the viewport. This lets the last fields scroll clear of the keyboard and
    // the navigation bar. The sections are separated by a fixed 18.dp gap.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .navigationBarsPadding()
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4)
            .tabList(TestEditorTab.About),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // A null notices slot draws nothing, so the type choice becomes the first item.
        notices?.invoke()
        TypeChoice(view, actions)

        // ── Cover image ────────────────────────────────────────────────────────
        Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            GroupHeader(
                stringResource(R.string.editor_test_cover),
                stringResource(R.string.editor_test_cover_note),
            )
            // The cover slot is sized at COVER_RATIO, which is 16/9, or about 1.78 width per unit
            // of height. For example, a 320dp-wide slot is 180dp tall if TestImageView applies the
            // ratio to its width.
            TestImageView(
                slot = TestImageSlot.Cover,
                view = view,
                actions = actions,
                addLabel = stringResource(R.string.editor_test_image_add),
                description = stringResource(R.string.editor_test_cover_description),
                aspectRatio = COVER_RATIO,
            )
        }

        // ── Title ──────────────────────────────────────────────────────────────
        ModelTextField(
            value = info.title,
            onValueChange = remember(actions) { { t -> actions.edit { it.withInfo(it.info.copy(title = t)) } } },
            label = stringResource(R.string.editor_test_title),
            enabled = view.editable,
        )

        // ── Description ────────────────────────────────────────────────────────
        ModelTextField(
            value = info.description.orEmpty(),
            onValueChange = remember(actions) { { t -> actions.edit { it.withInfo(it.info.copy(description = t.ifEmpty { null })) } } },
            label = stringResource(R.string.editor_test_description),
            enabled = view.editable,
            multiline = true,
        )

        CategoryChoice(view, actions)
    }
}

/**
 * Shows the two test types as a radio group whose rows are bordered and disabled together when the
 * type cannot change.
 */
@Composable
private fun TypeChoice(view: TestEditorView, actions: TestEditorActions) {
    val colors = RespawnTheme.colors
    val doc = view.document
    // The lock combines two conditions, but the header note below checks canChangeType alone. A
    // read-only view whose document could still change type shows the normal note over disabled
    // radios.
    val locked = !view.editable || !doc.canChangeType
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        GroupHeader(
            title = stringResource(R.string.editor_test_type),
            note = stringResource(if (doc.canChangeType) R.string.editor_test_type_note else R.string.editor_test_type_locked),
        )
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // The order of this list is the display order: Quiz first, then Personality. Each pair
            // maps a type to its label resource, and the hint is chosen separately inside the row.
            listOf(
                TestType.Quiz to R.string.editor_test_type_quiz,
                TestType.Personality to R.string.editor_test_type_personality,
            ).forEach { (type, labelRes) ->
                val selected = doc.type == type
                // A click on the row that is already selected is ignored, so choosing the current
                // type sends no edit. The lambda is remembered by selected, actions and type, so
                // it is rebuilt whenever the selection flips. A selected row gets a 2dp border in
                // the primary colour; the others get 1dp in the divider colour.
                RadioRow(
                    label = stringResource(labelRes),
                    selected = selected,
                    onClick = remember(selected, actions, type) { { if (!selected) actions.edit { it.withType(type) } } },
                    modifier = Modifier
                        .border(
                            width = if (selected) 2.dp else 1.dp,
                            color = if (selected) colors.primary else colors.divider,
                            shape = MaterialTheme.shapes.medium,
                        )
                        .padding(horizontal = RespawnSpacing.s3, vertical = RespawnSpacing.s1),
                    supporting = stringResource(
                        if (type == TestType.Quiz) R.string.editor_test_type_quiz_hint
                        else R.string.editor_test_type_personality_hint,
                    ),
                    enabled = !locked,
                )
            }
        }
    }
}

/**
 * Shows the required category pick, switching on the loading state of the category list held in
 * the view.
 */
@Composable
private fun CategoryChoice(view: TestEditorView, actions: TestEditorActions) {
    val colors = RespawnTheme.colors
    val categoryId = view.document.info.categoryId
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        GroupHeader(
            // Required: the note is tinted as a warning while no category is picked.
            stringResource(R.string.editor_test_category),
            stringResource(R.string.editor_test_category_required),
            noteColor = if (categoryId.isNullOrEmpty()) colors.danger else colors.textMuted,
        )
        // Each state replaces the others entirely: Loading shows muted text, Failed shows the
        // error text with a retry button, and Loaded shows the chips.
        when (val cats = view.categories) {
            CategoriesState.Loading -> Text(
                text = stringResource(R.string.editor_test_categories_loading),
                style = MaterialTheme.typography.bodySmall,
                color = colors.textMuted,
            )
            is CategoriesState.Failed -> {
                // The retry button passes actions.retryCategories straight through. Whatever
                // reloads the list must update view.categories for this section to leave the
                // Failed branch.
                Text(
                    text = failureText(cats.failure),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textMuted,
                )
                RespawnButton(
                    text = stringResource(R.string.action_retry),
                    onClick = actions.retryCategories,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                )
            }
            is CategoriesState.Loaded -> FlowRow(
                modifier = Modifier.fillMaxWidth().selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            ) {
                // A chip is selected only when its id equals the document's categoryId, so a null
                // or empty id leaves every chip unselected. Unlike the type radios, a click is not
                // checked against the current selection, so tapping the selected chip sends an
                // edit with the same id.
                cats.taxonomy.categories.forEach { category ->
                    RespawnChoiceChip(
                        label = category.name,
                        selected = category.id == categoryId,
                        onClick = remember(actions, category) { { actions.edit { it.withInfo(it.info.copy(categoryId = category.id)) } } },
                        enabled = view.editable,
                    )
                }
            }
        }
    }
}

/**
 * Width divided by height for the cover slot.
 */
private const val COVER_RATIO = 16f / 9f
