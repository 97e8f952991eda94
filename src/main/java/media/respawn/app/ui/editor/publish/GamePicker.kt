/*
 * Manages which games a post is linked to in the publish editor. withGame and withoutGame are pure
 * helpers that update the post's game ids and its display list together, so the two stay in step.
 * GamePicker only renders: it shows linked games as chips, a search field and the search results,
 * and it reports taps through onAdd and onRemove. The caller is expected to apply those taps with
 * the helpers. Search work is delegated to GameSearchActions: focusing the field starts a search,
 * text edits feed input, and a failure offers retry.
 */
package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.flow.drop
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnInputChip
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.ArticleGame
import media.respawn.shared.api.models.EditorGame
import media.respawn.shared.authoring.EditorGameSearchState
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay

/**
 * Caps the visible results after already-linked games are filtered out, not before.
 */
private const val GAMES_SHOWN = 6

/** Maximum games a post may cover. */
public const val MAX_GAMES: Int = 5

/** Test tag for the games search field. */
public const val PUBLISH_GAME_SEARCH_TAG: String = "publish-game-search"

/**
 * Adds [game] to the post's game ids and its display list, unless it is
 * already linked or the limit is reached.
 */
public fun withGame(fields: PostFieldValues, display: PostFieldsDisplay, game: EditorGame): Pair<PostFieldValues, PostFieldsDisplay> =
    if (game.id in fields.gameIds || fields.gameIds.size >= MAX_GAMES) {
        // Returns the inputs unchanged, so a duplicate or a sixth game is a no-op; with five ids,
        // adding any game yields the same pair.
        fields to display
    } else {
        // Both collections grow in the same call, which keeps the ids and the chips shown from
        // display matching.
        fields.copy(gameIds = fields.gameIds + game.id) to
            display.copy(games = display.games + ArticleGame(game.id, game.slug, game.name, game.logo))
    }

/**
 * Removes a linked game from both the post's game ids and its display list.
 */
public fun withoutGame(fields: PostFieldValues, display: PostFieldsDisplay, gameId: String): Pair<PostFieldValues, PostFieldsDisplay> =
    fields.copy(gameIds = fields.gameIds - gameId) to
        display.copy(games = display.games.filterNot { it.id == gameId })

/**
 * Linked games as chips, plus the name-search behind adding another. Edits to
 * [query] after the first value are forwarded to [GameSearchActions.input].
 */
@Composable
public fun GamePicker(
    linked: List<ArticleGame>,
    linkedIds: Set<String>,
    search: EditorGameSearchState,
    query: TextFieldState,
    enabled: Boolean,
    actions: GameSearchActions,
    onAdd: (EditorGame) -> Unit,
    onRemove: (String) -> Unit,
) {
    val colors = RespawnTheme.colors
    // The long-lived collector reads this holder, so it always calls the latest actions.input
    // without restarting the effect when actions changes.
    val currentInput = rememberUpdatedState(actions.input)
    // Keyed on query, so passing a different TextFieldState restarts collection against the new
    // state.
    LaunchedEffect(query) {
        // snapshotFlow first emits the text present at launch, which is not a user edit; dropping
        // it means only later changes reach input.
        snapshotFlow { query.text.toString() }.drop(1).collect { currentInput.value(it) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // The row is omitted when nothing is linked so the column adds no empty spaced slot.
        if (linked.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
            ) {
                linked.forEach { game ->
                    RespawnInputChip(
                        label = game.name ?: game.slug,
                        removeLabel = stringResource(R.string.action_remove),
                        onRemove = { if (enabled) onRemove(game.id) },
                    )
                }
            }
        }
        // Counts linkedIds against the same MAX_GAMES limit withGame enforces, and replaces the
        // search field with a notice once full.
        if (linkedIds.size >= MAX_GAMES) {
            Text(pluralStringResource(R.plurals.publish_games_full, MAX_GAMES, MAX_GAMES), color = colors.textMuted, style = MaterialTheme.typography.bodySmall)
        } else {
            RespawnTextField(
                state = query,
                label = stringResource(R.string.publish_games_search),
                placeholder = stringResource(R.string.publish_games_search_hint),
                enabled = enabled,
                modifier = Modifier.fillMaxWidth().testTag(PUBLISH_GAME_SEARCH_TAG).onFocusChanged { if (it.isFocused) actions.start() },
            )
            // The error text and retry button appear above any results still held in the search
            // state.
            search.failure?.let { failure ->
                Text(failureText(failure), color = colors.danger, style = MaterialTheme.typography.bodySmall)
                RespawnButton(
                    text = stringResource(R.string.action_retry),
                    onClick = actions.retry,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                )
            }
            // Filtering before take keeps the list full: 8 results with 2 already linked show 6.
            val results = search.games.filterNot { it.id in linkedIds }.take(GAMES_SHOWN)
            // Shows the empty message only after a query has run, finished loading and not failed,
            // including when every result was already linked.
            if (search.query != null && !search.loading && search.failure == null && results.isEmpty()) {
                Text(stringResource(R.string.publish_games_none), color = colors.textMuted, style = MaterialTheme.typography.bodySmall)
            }
            results.forEachIndexed { index, game ->
                ListRow(
                    title = game.name ?: game.slug,
                    leadingIcon = RespawnIcons.gamepad,
                    dividerAbove = index > 0,
                    onClick = if (enabled) { { onAdd(game) } } else null,
                    trailing = {
                        Text(stringResource(R.string.publish_games_add), color = colors.primary, style = MaterialTheme.typography.labelLarge)
                    },
                )
            }
        }
    }
}
