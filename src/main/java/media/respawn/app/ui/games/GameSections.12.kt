package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.GameSysReqPlatformId
import media.respawn.shared.api.models.GameSysReqPlatform
import media.respawn.shared.api.platformId

/**
 * Renders legacy HTML requirements as a card of headings and body text.
 * Blocks whose text is empty after trimming are left out.
 */
@Composable
private fun LegacyRequirements(html: String) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium

    // Keyed on html so the HTML is parsed again only when it changes, not on every recomposition.
    val blocks = remember(html) {
        legacyBlocks(html).mapNotNull { block ->
            val content = AnnotatedString.fromHtml(block.html).trimmed()
            // Dropping empty blocks here keeps the spacing rules below from reacting to blocks
            // that never render.
            if (content.isEmpty()) return@mapNotNull null
            val heading = block is LegacyBlock.Heading
            heading to content
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .border(1.dp, colors.divider, shape)
            .padding(RespawnSpacing.s3),
    ) {
        blocks.forEachIndexed { index, (heading, content) ->
            // Headings get more room above them; text right after a heading gets the least.
            val top = when {
                // The card's own padding already sets the gap above the first block.
                index == 0 -> 0.dp
                heading -> RespawnSpacing.s4
                // The first branch guarantees index ≥ 1 here; `first` is whether the previous
                // shown block was a heading.
                blocks[index - 1].first -> RespawnSpacing.s1
                else -> RespawnSpacing.s2
            }
            if (heading) {
                Text(
                    text = content,
                    modifier = Modifier
                        .padding(top = top)
                        .semantics { heading() },
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                )
            } else {
                Text(
                    text = content,
                    modifier = Modifier.padding(top = top),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

private fun AnnotatedString.trimmed(): AnnotatedString {
    val spanStart = text.indexOfFirst { !it.isWhitespace() }
    // Empty or all-whitespace text has no non-whitespace character, so an empty string is
    // returned.
    if (spanStart < 0) return AnnotatedString("")
    val spanEnd = text.indexOfLast { !it.isWhitespace() }
    // For example, "  ab " gives spanStart 2 and spanEnd 3, so subSequence(2, 4) keeps "ab" along
    // with its styles.
    return subSequence(spanStart, spanEnd + 1)
}

/** The human-readable name of [platform]'s OS; an unrecognised
 * value shows its raw value.
 */
@Composable
private fun sysReqPlatformName(platform: GameSysReqPlatform): String =
    when (val platformId = platform.platformId) {
        GameSysReqPlatformId.Windows -> stringResource(R.string.game_os_windows)
        GameSysReqPlatformId.MacOs -> stringResource(R.string.game_os_macos)
        GameSysReqPlatformId.Linux -> stringResource(R.string.game_os_linux)
        is GameSysReqPlatformId.Unknown -> platformId.raw
    }
