/*
 * Edits a post-links block, which has an optional caption and an ordered list of linked posts;
 * when the block is selected and editable, entries can be reordered, removed and added. Every edit
 * builds a new copy of the block and passes it to context.body.replaceBlock, so the block value
 * passed in is never changed in place. Adding uses one of two sheets, each opened by a saved flag.
 * The search sheet keeps its own working list and returns the whole list on Done, replacing the
 * links; the manual sheet returns one accepted ref, which is appended. PostSearchContent runs a
 * debounced search keyed on the query text and shows each result as a toggle against the working
 * list.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import kotlinx.coroutines.delay
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.editor.post.PostBlockContext
import media.respawn.app.ui.editor.post.PostBodyEditor
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.PostLinkRef
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.SearchScope
import media.respawn.shared.search.SearchSection
import media.respawn.shared.search.SearchSource
import media.respawn.shared.search.searchQueryOf

/** Test tag on the manual link sheet's Add button. */
internal const val MANUAL_LINK_ADD_TAG = "manual-link-add"

/** Test tag on the manual link title field. */
internal const val MANUAL_LINK_TITLE_TAG = "manual-link-title"

/** Test tag on the manual link URL field. */
internal const val MANUAL_LINK_URL_TAG = "manual-link-url"

/** Test tag on the Add affordance, suffixed with the block id so two blocks' buttons never collide. */
internal fun postLinksAddTag(block: EditorBlock) = "post-links-add-${block.id}"

/** Test tag on the Manual link affordance, suffixed with the block id like the Add button. */
internal fun postLinksManualTag(block: EditorBlock) = "post-links-manual-${block.id}"

/** The post-links block: an optional header caption and the linked posts. While selected and
 *  editable, each entry can be moved or removed, and more can be added from search or by hand. */
@Composable
internal fun PostLinksBlockEditor(
    block: EditorBlock.PostLinks,
    context: PostBlockContext,
    selected: Boolean,
) {
    // Both sheet flags are saved and keyed on the block id, so an open sheet survives recreation,
    // and a different block in this slot starts with both sheets closed.
    var picker by rememberSaveable(block.id) { mutableStateOf(false) }
    var manual by rememberSaveable(block.id) { mutableStateOf(false) }
    // Read-only or unselected blocks still show the caption and list, but no caption field and no
    // move, remove or add controls.
    val editable = selected && !context.readOnly
    val colors = RespawnTheme.colors

    BlockCard {
        if (editable) {
            // Only caption edits pass EditChange.Typing with the block id; the other replaceBlock
            // calls in this function pass only the new block.
            BlockTextField(
                value = block.caption,
                onValueChange = { caption ->
                    context.body.replaceBlock(block.copy(caption = caption), EditChange.Typing(block.id))
                },
                label = stringResource(R.string.editor_blocks_post_links_caption),
                placeholder = stringResource(R.string.editor_post_block_post_links),
            )
        } else {
            // A blank or whitespace-only caption falls back to the default block label, and either
            // text is upper-cased and marked as a heading for accessibility.
            Text(
                text = block.caption.ifBlank { stringResource(R.string.editor_post_block_post_links) }
                    .uppercase(),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontWeight = FontWeight.W700,
                    letterSpacing = 0.12.em,
                ),
                color = colors.textMuted,
                modifier = Modifier.semantics { heading() },
            )
        }
        // The empty message is an extra line; with no links the loop below draws no rows.
        if (block.links.isEmpty()) {
            Text(
                text = stringResource(R.string.editor_blocks_post_links_empty),
                style = MaterialTheme.typography.bodySmall,
                color = colors.textMuted,
            )
        }
        // A divider is drawn before every row except the first, so it only ever separates two
        // entries.
        block.links.forEachIndexed { index, ref ->
            if (index > 0) HorizontalDivider(thickness = 1.dp, color = colors.divider)
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = ref.title,
                    style = MaterialTheme.typography.titleSmall,
                    color = colors.onTone,
                    modifier = Modifier.weight(1f),
                )
                if (editable) {
                    // Move up swaps with the previous entry and is disabled at index 0, so swap
                    // never gets -1; for example, [A, B, C] with index 2 becomes [A, C, B].
                    RespawnIconButton(
                        icon = RespawnIcons.chevronUp,
                        contentDescription = stringResource(R.string.editor_blocks_move_up),
                        onClick = {
                            context.body.replaceBlock(
                                block.copy(links = block.links.swap(index, index - 1)),
                            )
                        },
                        enabled = index > 0,
                    )
                    // Disabled on the last index, so index + 1 always stays inside the list when
                    // swap runs.
                    RespawnIconButton(
                        icon = RespawnIcons.chevronDown,
                        contentDescription = stringResource(R.string.editor_blocks_move_down),
                        onClick = {
                            context.body.replaceBlock(
                                block.copy(links = block.links.swap(index, index + 1)),
                            )
                        },
                        enabled = index < block.links.lastIndex,
                    )
                    // The list minus ref removes the first entry equal to ref, and keeps the order
                    // of the rest.
                    RespawnIconButton(
                        icon = RespawnIcons.close,
                        contentDescription =
                            stringResource(R.string.editor_blocks_post_links_remove, ref.title),
                        onClick = {
                            context.body.replaceBlock(block.copy(links = block.links - ref))
                        },
                    )
                }
            }
        }
        if (editable) {
            // These buttons only set the sheet flags; the sheets themselves are composed after
            // BlockCard, outside the card.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            ) {
                RespawnButton(
                    text = stringResource(R.string.editor_blocks_post_links_add),
                    onClick = { picker = true },
                    variant = ButtonVariant.Tonal,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.plus,
                    modifier = Modifier.testTag(postLinksAddTag(block)),
                )
                RespawnButton(
                    text = stringResource(R.string.editor_blocks_post_links_manual),
                    onClick = { manual = true },
                    variant = ButtonVariant.Outlined,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.plus,
                    modifier = Modifier.testTag(postLinksManualTag(block)),
                )
            }
        }
    }

    // The draft is remembered inside this branch, so it leaves composition when the sheet closes
    // and each new opening starts from a fresh draft.
    if (manual) {
        val draft = remember(block.id) { ManualLinkDraft() }
        // The sheet is closed before the ref is appended; duplicate checks against existing links
        // are left to the draft's submit.
        ManualLinkSheet(
            draft = draft,
            existing = block.links,
            onAdd = { ref ->
                manual = false
                context.body.replaceBlock(block.copy(links = block.links + ref))
            },
            onDismiss = { manual = false },
        )
    }
    // Done replaces the whole list with the sheet's selection, so entries unticked in the sheet
    // are removed too; dismissing discards every change made in the sheet.
    if (picker) {
        PostSearchSheet(
            source = context.services.searchPosts,
            chosen = block.links,
            onDone = { chosen ->
                picker = false
                context.body.replaceBlock(block.copy(links = chosen))
            },
            onDismiss = { picker = false },
        )
    }
}

/** Sheet for adding a link by hand. The draft checks the entry against the existing links on
 *  submit and only hands back a link when it is accepted. */
@Composable
internal fun ManualLinkSheet(
    draft: ManualLinkDraft,
    existing: List<PostLinkRef>,
    onAdd: (PostLinkRef) -> Unit,
    onDismiss: () -> Unit,
) {
    // When the draft rejects the entry, submit yields null, onAdd is not called, and the sheet
    // stays open so the fields can show the draft's error.
    BlockSheet(
        title = stringResource(R.string.editor_blocks_post_links_manual),
        onDismiss = onDismiss,
        primary = {
            RespawnButton(
                text = stringResource(R.string.editor_blocks_post_links_manual_add),
                onClick = { draft.submit(existing)?.let(onAdd) },
                enabled = draft.canSubmit,
                modifier = Modifier.fillMaxWidth().testTag(MANUAL_LINK_ADD_TAG),
            )
        },
    ) {
        ManualLinkFields(draft)
    }
}

/** Title and URL fields of a hand-entered link; the URL field shows the draft's current error. */
@Composable
internal fun ManualLinkFields(draft: ManualLinkDraft) {
    BlockTextField(
        value = draft.title,
        onValueChange = { draft.title = it },
        label = stringResource(R.string.editor_blocks_post_links_manual_title),
        modifier = Modifier.testTag(MANUAL_LINK_TITLE_TAG),
    )
    // Title edits are written straight into the draft, while URL edits go through the draft's
    // changeUrl.
    BlockTextField(
        value = draft.url,
        onValueChange = draft::changeUrl,
        label = stringResource(R.string.editor_blocks_post_links_manual_url),
        placeholder = stringResource(R.string.editor_blocks_post_links_manual_url_placeholder),
        errorText = when (draft.error) {
            ManualLinkError.REFUSED ->
                stringResource(R.string.editor_blocks_post_links_manual_refused)
            ManualLinkError.DUPLICATE ->
                stringResource(R.string.editor_blocks_post_links_manual_duplicate)
            null -> null
        },
        modifier = Modifier.testTag(MANUAL_LINK_URL_TAG),
    )
}

/** Picks indexed posts to link. The selection is kept in the sheet and handed back only on Done. */
@Composable
internal fun PostSearchSheet(
    source: SearchSource,
    chosen: List<PostLinkRef>,
    onDone: (List<PostLinkRef>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The working list is seeded from chosen once, with no key, so changes to chosen while the
    // sheet is open are not picked up; the Done label shows the current count.
    var links by remember { mutableStateOf(chosen) }
    BlockSheet(
        title = stringResource(R.string.editor_post_block_post_links),
        onDismiss = onDismiss,
        primary = {
            DoneButton(
                onClick = { onDone(links) },
                text = stringResource(R.string.editor_blocks_post_links_done, links.size),
            )
        },
    ) {
        PostSearchContent(source = source, links = links, onChange = { links = it })
    }
}

/** Debounce for search-as-you-type, so each keystroke does not fire a request. */
internal const val POST_SEARCH_DEBOUNCE_MS = 300L

/** Test tag on the search field. */
internal const val POST_SEARCH_FIELD_TAG = "post-search"

/**
 * Search field plus results for picking posts. The query text is saveable but the search state is
 * only remembered, so after recreation the effect keyed on the query runs again and re-fetches the
 * results.
 */
@Composable
internal fun PostSearchContent(
    source: SearchSource,
    links: List<PostLinkRef>,
    /** Text to start the search at. */
    startQuery: String = "",
    onChange: (List<PostLinkRef>) -> Unit,
) {
    var query by rememberSaveable { mutableStateOf(startQuery) }
    // Starts Idle, and is written only by the effect below and read by the when further down.
    var search by remember { mutableStateOf<PostSearch>(PostSearch.Idle) }

    // Search as you type, debounced; queries shorter than two characters stay idle.
    LaunchedEffect(query) {
        // The two-character minimum is checked on the normalized query, not on the raw text, and
        // the normalized form is what gets sent.
        val normalized = searchQueryOf(query)
        if (normalized.length < 2) { search = PostSearch.Idle; return@LaunchedEffect }
        // Each change to query cancels this coroutine, including during the delay, so a request is
        // only sent once the text has stayed unchanged for 300 ms.
        delay(POST_SEARCH_DEBOUNCE_MS)
        // Loading is set only after the debounce, so the previous results stay on screen while the
        // user is still typing.
        search = PostSearch.Loading
        // The search is limited to the Posts section; a missing posts section or item list becomes
        // an empty list, which shows the nothing-found message.
        search = when (val result = source.search(normalized, SearchScope.Section(SearchSection.Posts, null))) {
            is ApiResult.Success -> PostSearch.Found(result.value.posts?.items.orEmpty())
            is ApiResult.Failure -> PostSearch.Failed(result)
        }
    }

    BlockTextField(
        value = query,
        onValueChange = { query = it },
        label = stringResource(R.string.editor_blocks_post_search),
        modifier = Modifier.testTag(POST_SEARCH_FIELD_TAG),
        placeholder = stringResource(R.string.editor_blocks_post_search_placeholder),
    )
    val colors = RespawnTheme.colors
    // Reading search into current lets the Failed and Found branches use their smart-cast fields.
    when (val current = search) {
        PostSearch.Idle -> Unit
        PostSearch.Loading -> CircularProgressIndicator(
            modifier = Modifier.padding(RespawnSpacing.s2),
            color = colors.primary,
        )
        is PostSearch.Failed -> Text(
            text = failureText(current.failure),
            style = MaterialTheme.typography.bodySmall,
            color = colors.danger,
        )
        is PostSearch.Found -> {
            // The message is drawn above the list, which then has no items.
            if (current.posts.isEmpty()) {
                Text(
                    text = stringResource(R.string.editor_blocks_post_search_nothing),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textMuted,
                )
            }
            // Height is capped because the sheet scrolls itself; rows are keyed by post id.
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                // Rows are keyed by post id, so their position and state follow the post when the
                // results change.
                items(current.posts, key = { it.id }) { row ->
                    val ref = row.toPostLinkRef()
                    // A post counts as picked when it, or a link to the same URL, is already in the
                    // list; toggling it off removes both.
                    val picked = ref in links || links.any { it.url == ref.url }
                    PickRow(
                        title = row.title,
                        supporting = row.category.name,
                        selected = picked,
                        onClick = {
                            onChange(if (picked) links - ref - links.filter { it.url == ref.url }.toSet() else links + ref)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Copies the list and swaps two items in one expression: also stores the old this[b] before
 * writing this[a] into b, then that stored value goes into a. Both indices must be valid; the
 * callers ensure this by disabling the move buttons at each end.
 */
private fun <T> List<T>.swap(a: Int, b: Int): List<T> =
    toMutableList().apply { this[a] = this[b].also { this[b] = this[a] } }
