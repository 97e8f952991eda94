package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnChoiceChip
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnFilterChip
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.ArticleTag
import media.respawn.shared.api.models.EditorCategory
import media.respawn.shared.api.models.EditorTag
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay

/** Tags shown before the rest tuck behind "+N more". Selected tags always stay visible. */
private const val TAGS_SHOWN = 8

// ── Pure picker reducers ──
// Each returns the whole post-pick pair of field values and display copy.

/** Picks [category]: the field id plus a denormalized display copy of it. */
fun withCategory(
    fields: PostFieldValues,
    display: PostFieldsDisplay,
    category: EditorCategory,
): Pair<PostFieldValues, PostFieldsDisplay> =
    fields.copy(categoryId = category.id) to
        display.copy(category = ArticleCategory(category.id, category.slug, category.name))

/**
 * The formats currently picked, in dataset order.
 */
fun formatsOf(
    fields: PostFieldValues,
    taxonomy: EditorTaxonomy,
): List<EditorTag> = taxonomy.formatTags.filter { it.id in fields.tagIds }

/**
 * Makes [format] the picked format. Drops every other format id (leaving plain content tags
 * alone) and sets [format]: single-select by replacement.
 */
fun withFormat(
    fields: PostFieldValues,
    display: PostFieldsDisplay,
    taxonomy: EditorTaxonomy,
    format: EditorTag,
): Pair<PostFieldValues, PostFieldsDisplay> {
    val formatIds = taxonomy.formatTags.map { it.id }.toSet()
    // Removing every format id before adding the chosen one keeps a single format picked. Content
    // tags pass through untouched, and re-picking the current format leaves it selected.
    val afterFormats = fields.copy(tagIds = (fields.tagIds - formatIds) + format.id)
    // The display copy mirrors the field change, so the chosen format's copy ends up last in the
    // tags list.
    val afterTagsList = display.tags.filterNot { it.id in formatIds } + format.toArticleTag()
    return afterFormats to display.copy(tags = afterTagsList)
}

/** Toggles [tag] in or out of the selection + its metadata copy. */
fun withTag(
    fields: PostFieldValues,
    display: PostFieldsDisplay,
    tag: EditorTag,
    on: Boolean,
): Pair<PostFieldValues, PostFieldsDisplay> =
    if (on) {
        // Dropping any existing copy of the tag before appending keeps one display entry per id
        // when a tag is toggled on twice. A re-added tag moves to the end.
        fields.copy(tagIds = fields.tagIds + tag.id) to
            display.copy(tags = display.tags.filterNot { it.id == tag.id } + tag.toArticleTag())
    } else {
        // Toggling off a tag that was never selected leaves both values unchanged.
        fields.copy(tagIds = fields.tagIds - tag.id) to
            display.copy(tags = display.tags.filterNot { it.id == tag.id })
    }

private fun EditorTag.toArticleTag(): ArticleTag = ArticleTag(id, slug, name)

// ── Shared chip sections ─────────────────────────────
// Plain composables — the caller supplies the field label and hint.

/** Category — a single-select group of chips; tapping one replaces the previous pick. */
@Composable
fun CategoryChips(
    categories: List<EditorCategory>,
    selected: String?,
    enabled: Boolean,
    onSelect: (EditorCategory) -> Unit,
) {
    // selectableGroup marks these chips as one group for accessibility services.
    FlowRow(
        modifier = Modifier.selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // When selected is null no id matches, so no chip shows as picked.
        categories.forEach { category ->
            RespawnChoiceChip(
                label = category.name,
                selected = category.id == selected,
                onClick = { onSelect(category) },
                enabled = enabled,
            )
        }
    }
}

/** Format — a single-select group of format chips. */
@Composable
fun FormatChips(
    formats: List<EditorTag>,
    tagIds: Set<String>,
    enabled: Boolean,
    onSelect: (EditorTag) -> Unit,
) {
    FlowRow(
        modifier = Modifier.selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Selection is shown by membership alone, so if tagIds holds several format ids, every
        // matching chip shows as selected.
        formats.forEach { tag ->
            RespawnChoiceChip(
                label = tag.name,
                selected = tag.id in tagIds,
                onClick = { onSelect(tag) },
                enabled = enabled,
            )
        }
    }
}

/**
 * Editor tags — a paginated multi-select of [kind]'s chips. The first [TAGS_SHOWN] always render;
 * the rest tuck behind a "+N more" chip, except any already selected, which stay in the
 * visible set regardless of rank. [onToggle] receives the tag and the new selected state;
 * the "+N more" chip reveals all tags.
 */
@Composable
internal fun TagChips(
    kind: TagKind,
    tags: List<EditorTag>,
    tagIds: Set<String>,
    enabled: Boolean,
    onToggle: (EditorTag, Boolean) -> Unit,
) {
    // Per-group expansion, keyed by kind, so each tag section owns its own "+N more" state.
    var showAll by rememberSaveable(kind) { mutableStateOf(false) }
    // Selected tags past rank TAGS_SHOWN stay visible, in dataset order. For example, with 12 tags
    // and only index 10 selected, 9 render and "+3 more" covers the rest.
    val visible =
        if (showAll) tags
        else tags.filterIndexed { index, tag -> index < TAGS_SHOWN || tag.id in tagIds }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        visible.forEach { tag ->
            RespawnFilterChip(
                label = tag.name,
                selected = tag.id in tagIds,
                onSelectedChange = { onToggle(tag, it) },
                enabled = enabled,
            )
        }
        // Once showAll is set, this is zero and the "+N more" chip goes away. Nothing here sets
        // showAll back to false.
        val hidden = tags.size - visible.size
        if (hidden > 0) {
            RespawnDropdownChip(
                label = stringResource(R.string.publish_tags_more, hidden),
                onClick = { showAll = true },
            )
        }
    }
}
