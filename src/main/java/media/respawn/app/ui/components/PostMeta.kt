/*
 * Renders a post's secondary line: a single-line text of bullet-joined parts, optionally preceded
 * by an avatar, followed by compact counters for votes, reactions, comments and views. PostMeta
 * turns the non-null fields of PostCounters into MetaCounter items and hands three content groups
 * to PostMetaMeasurePolicy, which decides how many counters fit. Each counter row clears its own
 * semantics, so accessibility hears the counters only through one invisible node carrying the
 * PostCounters contentDescription. postCountersDescription builds that sentence in the same order
 * the counters are drawn, and callers pass its result into PostCounters.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.participation.ReactionTally

/**
 * The secondary line of a post: bullet-joined [parts] in [color], followed by the optional
 * [counters] tinted with [counterColor].
 *
 * [leadingAvatar], when supplied, renders ahead of the vertically-centered meta line.
 */
@Composable
fun PostMeta(
    parts: List<String>,
    modifier: Modifier = Modifier,
    counters: PostCounters? = null,
    color: Color = RespawnTheme.colors.textMuted,
    counterColor: Color = color,
    leadingAvatar: (@Composable () -> Unit)? = null,
) {
    val textStyle = MaterialTheme.typography.labelSmall
    // Resolved once and reused by every counter's formatCompactCount call below.
    val units = compactCountUnits()
    val chrome = RespawnTheme.colors
    // Votes, reactions, comments and views, in that order; the vote chevron takes the semantic
    // color of the viewer's own vote.
    val counterItems = counters?.run {
        // List order is also drop order: the measure policy keeps only a leading run of counters,
        // so views go first when space runs short, then comments, reactions and votes.
        buildList {
            votes?.let {
                add(
                    when (ownVote) {
                        // Only a down vote switches to the down chevron; an up vote keeps the up
                        // chevron and changes only its color.
                        VoteState.Up -> MetaCounter(icon = RespawnIcons.chevronUp, count = it, color = chrome.onTone)
                        VoteState.Down -> MetaCounter(icon = RespawnIcons.chevronDown, count = it, color = chrome.danger)
                        VoteState.None -> MetaCounter(icon = RespawnIcons.chevronUp, count = it, color = counterColor)
                    },
                )
            }
            // Each reaction tally becomes a label-only counter whose emoji comes from a string
            // resource, so it has no icon.
            reactions.forEach { tally ->
                add(
                    MetaCounter(
                        icon = null,
                        count = tally.count,
                        color = counterColor,
                        label = stringResource(reactionEmoji(tally.reaction)),
                    ),
                )
            }
            comments?.let { add(MetaCounter(icon = RespawnIcons.message, count = it, color = counterColor)) }
            views?.let { add(MetaCounter(icon = RespawnIcons.eye, count = it, color = counterColor)) }
        }
    }.orEmpty()
    // The measure policy destructures these groups by position, so the order main line, counters,
    // semantics node must stay as written.
    Layout(
        contents = listOf<@Composable () -> Unit>(
            {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The spacer exists only with an avatar, so a plain meta line starts flush at
                    // the left edge.
                    if (leadingAvatar != null) {
                        leadingAvatar()
                        Box(Modifier.width(RespawnSpacing.s2))
                    }
                    // One line with an ellipsis lets the text shrink to whatever width is left
                    // after the kept counters.
                    Text(
                        text = joinMeta(parts, color),
                        style = textStyle,
                        color = color,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            },
            {
                // Destructuring follows MetaCounter's property order, so color arrives as tint and
                // label as text.
                counterItems.forEach { (icon, count, tint, text) ->
                    Row(
                        // Counters are announced through the single semantics node below.
                        modifier = Modifier.clearAndSetSemantics {},
                        horizontalArrangement = Arrangement.spacedBy(CounterIconGap),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (icon != null) {
                            Icon(
                                imageVector = icon,
                                contentDescription = null,
                                modifier = Modifier.size(CounterIconSize),
                                tint = tint,
                            )
                        } else {
                            // The emoji label keeps its own colors; [tint] applies to the count only.
                            Text(text = text ?: "", style = textStyle, maxLines = 1)
                        }
                        // The count is always drawn bold in the counter's tint, whether the
                        // leading item is an icon or an emoji.
                        Text(
                            text = formatCompactCount(count, units),
                            style = textStyle,
                            fontWeight = FontWeight.W600,
                            color = tint,
                            maxLines = 1,
                        )
                    }
                }
            },
            {
                // Without counters no semantics node is added, and the third group is empty.
                if (counters != null) {
                    // The box is measured at zero size, so it only contributes the spoken text.
                    Box(Modifier.semantics { text = AnnotatedString(counters.contentDescription) })
                }
            },
        ),
        modifier = modifier,
        measurePolicy = PostMetaMeasurePolicy,
    )
}

private val CounterIconGap = 2.dp
private val CounterIconSize = 14.dp
/**
 * Multiplies the color's own alpha, so an alpha of 0.8 gives separators 0.4.
 */
private const val SEPARATOR_ALPHA = 0.5f

/**
 * Shared with the measure policy as the gap before every visible counter.
 */
internal val MetaGap = 8.dp

/**
 * The counters row's announcement as one sentence: votes, reactions, comments and views,
 * comma-joined.
 */
@Composable
fun postCountersDescription(
    votes: Int? = null,
    comments: Int? = null,
    views: Int? = null,
    reactions: List<ReactionTally> = emptyList(),
): String {
    // Each tally becomes a name-and-count phrase; they are then comma-joined inside one
    // post_reactions sentence.
    val reactionItems = reactions
        .map { stringResource(R.string.post_reaction_count, stringResource(reactionName(it.reaction)), it.count) }
    // listOfNotNull drops missing groups; for votes 21, comments 4 and views 412 with no
    // reactions, three plural phrases are comma-joined.
    return listOfNotNull(
        votes?.let { pluralStringResource(R.plurals.post_votes, it, it) },
        reactionItems
            .takeIf { it.isNotEmpty() }
            ?.let { stringResource(R.string.post_reactions, it.joinToString(", ")) },
        comments?.let { pluralStringResource(R.plurals.post_comments, it, it) },
        views?.let { pluralStringResource(R.plurals.post_views, it, it) },
    ).joinToString(", ")
}

/** One re-tintable counter item for the meta line; exactly one of [icon]/[label] is non-null. */
private data class MetaCounter(
    val icon: ImageVector?,
    val count: Int,
    val color: Color,
    val label: String? = null,
)

/**
 * A dimmed " · " goes before every part except the first, so ["a", "b"] gives "a · b", one part
 * has no separator and an empty list gives empty text.
 */
private fun joinMeta(parts: List<String>, color: Color) = buildAnnotatedString {
    parts.forEachIndexed { index, part ->
        if (index > 0) {
            withStyle(SpanStyle(color = color.copy(alpha = color.alpha * SEPARATOR_ALPHA))) { append(" · ") }
        }
        append(part)
    }
}

@ComponentPreviews
@Composable
private fun PostMetaPreview() = PreviewSurface {
    Column {
        // Shows counters paired with the description built from the same numbers.
        PostMeta(
            parts = listOf("#a81f3c", "just now", "u/sample", "3 replies"),
            counters = PostCounters(votes = 21, comments = 4, views = 412, contentDescription = postCountersDescription(21, 4, 412)),
        )
        // Shows the meta line without counters, so no counter rows or semantics node are composed.
        PostMeta(parts = listOf("#a81f3c", "1h", "u/sample"), Modifier.padding(top = 8.dp))
    }
}
