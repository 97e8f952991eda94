package media.respawn.app.ui.participation

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import media.respawn.app.R
import media.respawn.app.ui.comments.DiscussButton
import media.respawn.app.ui.comments.rateLimitText
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.IconButtonStyle
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.VoteControl
import media.respawn.app.ui.components.VoteSize
import media.respawn.app.ui.components.VoteState
import media.respawn.app.ui.components.AddReactionButton
import media.respawn.app.ui.components.ReactionPicker
import media.respawn.app.ui.components.ReactionPill
import media.respawn.app.ui.components.compactCountUnits
import media.respawn.app.ui.components.formatCompactCount
import media.respawn.app.ui.components.reactionEmoji
import media.respawn.app.ui.components.reactionName
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.PostReactionCount
import media.respawn.shared.api.reactionId
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.PostChoice
import media.respawn.shared.participation.PostVotes
import media.respawn.shared.participation.ReactionTally

/** Test tag on the open reaction picker. */
const val REACTION_PICKER_TAG = "reaction-picker"

/** Upward offset of the reaction picker popup. */
private val PickerLift = 60.dp

/** A count button's minimum height. */
private val CountHeight = 32.dp

/**
 * What the vote and reaction controls show: the live [votes] when present, otherwise the given
 * score and reaction counts with no choice and no failure.
 */
fun votesShown(
    votes: PostVotes?,
    score: Int,
    reactions: List<PostReactionCount>,
    signedIn: Boolean,
): VotesShown =
    if (votes != null) {
        // Live votes win over the given score and reactions, and carry their own choice and
        // failure through.
        VotesShown(votes.score, votes.reactions, votes.choice, signedIn, votes.failure)
    } else {
        // With no live votes, the viewer has no choice and there is no failure to toast.
        VotesShown(score, talliesOf(reactions), null, signedIn)
    }

/** The positive counts of [reactions], one tally per known reaction in [ReactionId.known] order. */
fun talliesOf(reactions: List<PostReactionCount>): List<ReactionTally> {
    // Later entries overwrite earlier ones with the same reaction id. Ids outside ReactionId.known
    // are dropped.
    val counts = reactions.associate { it.reactionId to it.count }
    // Order follows ReactionId.known, not the input list, and counts of zero or less are skipped.
    // For example, with known [A, B, C] and input [C=3, A=0, B=1], the result is [B=1, C=3].
    return ReactionId.known.mapNotNull { known ->
        counts[known]?.takeIf { it > 0 }?.let { ReactionTally(known, it) }
    }
}

/**
 * The vote `[ ▲ score ▼ ]` control on the shared `VoteControl`.
 *
 * Tapping an active arrow clears the vote, the other arrow sets it. Signed out, a tap asks to
 * sign in instead.
 */
@Composable
fun VoteButtons(
    shown: VotesShown,
    actions: VoteActions,
    modifier: Modifier = Modifier,
    size: VoteSize = VoteSize.Regular,
) {
    // A null choice leaves no arrow active, so either arrow sets a vote.
    val active = shown.choice?.vote
    // Own-arrow tap toggles the vote off, the other direction sets it; signed out, either tap
    // prompts sign-in.
    val onVote: (PostVoteId.Known) -> Unit = { arrow ->
        if (shown.signedIn) actions.onVote(if (active == arrow) null else arrow) else actions.onSignIn()
    }
    VoteControl(
        score = shown.score,
        state = when (active) {
            // Only Up and Down light an arrow. Null or any other known value shows as None.
            PostVoteId.Up -> VoteState.Up
            PostVoteId.Down -> VoteState.Down
            else -> VoteState.None
        },
        onVoteUp = { onVote(PostVoteId.Up) },
        onVoteDown = { onVote(PostVoteId.Down) },
        upContentDescription = stringResource(if (active == PostVoteId.Up) R.string.vote_up_own else R.string.vote_up),
        downContentDescription = stringResource(if (active == PostVoteId.Down) R.string.vote_down_own else R.string.vote_down),
        modifier = modifier,
        size = size,
        enabled = shown.enabled,
    )
}

/**
 * The shared reaction layout: a wrapping row of [leading], the tally's pills, an add button and
 * [trailing]. A pill tap toggles the viewer's reaction; the add button opens a reaction picker in a
 * popup. Signed out, both prompt sign-in.
 */
@Composable
fun ReactionButtons(
    shown: VotesShown,
    actions: VoteActions,
    modifier: Modifier = Modifier,
    leading: @Composable () -> Unit = {},
    trailing: @Composable () -> Unit = {},
) {
    // Held with remember, so it survives recomposition but not recreation of the composition.
    var picking by remember { mutableStateOf(false) }
    val active = shown.choice
    // Shared by each pill's add action and the add button, so every way in applies the same
    // sign-in check.
    val openPicker: () -> Unit = { if (shown.signedIn) picking = true else actions.onSignIn() }
    val addLabel = stringResource(R.string.article_reaction_pick)
    // The popup aligns to this box's top-start, so the row's origin is the picker's anchor.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // Leading and trailing content sit inside the FlowRow, so they wrap together with the
            // pills.
            leading()
            for (tally in shown.reactions) {
                // With no choice, no pill counts as own.
                val ownPill = active?.reaction == tally.reaction
                ReactionPill(
                    emoji = stringResource(reactionEmoji(tally.reaction)),
                    count = tally.count,
                    selected = ownPill,
                    // Tapping your own pill clears the reaction; other pickable pills set it.
                    onClick = {
                        val reaction = tally.reaction
                        when {
                            // The sign-in check comes first, so a signed-out tap never reacts. Own
                            // comes before Pickable, so the viewer can clear an own reaction that
                            // is not pickable.
                            !shown.signedIn -> actions.onSignIn()
                            ownPill -> actions.onReact(null)
                            reaction is ReactionId.Pickable -> actions.onReact(reaction)
                        }
                    },
                    onLongClick = openPicker,
                    longClickLabel = addLabel,
                    contentDescription = stringResource(
                        R.string.article_reaction,
                        stringResource(reactionName(tally.reaction)),
                        tally.count,
                    ),
                    // Non-pickable reactions that aren't the viewer's own are shown but not tappable.
                    enabled = shown.enabled && (ownPill || tally.reaction is ReactionId.Pickable),
                )
            }
            // Not gated on signedIn; openPicker turns a signed-out tap into a sign-in prompt.
            AddReactionButton(contentDescription = stringResource(R.string.action_add_reaction), onClick = openPicker, enabled = shown.enabled)
            trailing()
        }
        if (picking) {
            // A popup over the row, lifted by [PickerLift], so opening it never reflows the pills.
            // Picking or dismissing closes it; re-picking your own reaction clears it.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, -with(LocalDensity.current) { PickerLift.roundToPx() }),
                onDismissRequest = { picking = false },
                properties = PopupProperties(focusable = true),
            ) {
                // onPick closes the picker before reacting. Picking the active reaction sends
                // null, which clears it.
                ReactionPicker(
                    selected = active?.reaction,
                    onPick = { reaction ->
                        picking = false
                        actions.onReact(if (active?.reaction == reaction) null else reaction)
                    },
                    modifier = Modifier.testTag(REACTION_PICKER_TAG),
                )
            }
        }
    }
}

/**
 * The full in-article participation block on a card: the title, the vote row (with a share
 * button at its end when [onShare] is given), the reaction row, a retry when a part failed to
 * load, and the discuss button.
 */
@Composable
fun RatingBlock(
    title: String,
    shown: VotesShown,
    actions: VoteActions,
    comments: Int,
    onOpenComments: () -> Unit,
    partFailure: ApiResult.Failure?,
    onRetryPart: () -> Unit,
    modifier: Modifier = Modifier,
    /** The share action at the vote row's end; null leaves it out. */
    onShare: (() -> Unit)? = null,
    /** Modifier for the discuss button. */
    commentsModifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // Both this block and CompactParticipation raise the toast from shown.failure, then report it
    // through onFailureShown.
    VoteFailureToast(failure = shown.failure, onShown = actions.onFailureShown)

    // One shape for both clip and border, so the outline follows the clipped corners.
    val cardShape = MaterialTheme.shapes.large
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(colors.card)
            .border(width = 1.dp, color = colors.divider, shape = cardShape)
            .padding(RespawnSpacing.s4),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = colors.textPrimary,
            modifier = Modifier.semantics { heading() },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            VoteButtons(shown, actions)
            if (onShare != null) {
                // Pushes the share button to the row's far end.
                Spacer(Modifier.weight(1f))
                RespawnIconButton(
                    icon = RespawnIcons.share,
                    contentDescription = stringResource(R.string.article_share),
                    onClick = onShare,
                    style = IconButtonStyle.Outlined,
                )
            }
        }
        ReactionButtons(shown, actions)
        // The retry row shows only when the viewer is signed in, no choice is loaded, and a part
        // failure is present.
        if (shown.signedIn && shown.choice == null && partFailure != null) PartFailed(onRetryPart)
        DiscussButton(comments, onOpenComments, commentsModifier)
    }
}

/** A small failure notice with a retry button. */
@Composable
private fun PartFailed(onRetry: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.article_part_failed),
            style = MaterialTheme.typography.bodySmall,
            color = RespawnTheme.colors.textSecondary,
            modifier = Modifier.weight(1f),
        )
        RespawnButton(
            text = stringResource(R.string.action_retry),
            onClick = onRetry,
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
            leadingIcon = RespawnIcons.refresh,
        )
    }
}

/**
 * The compact participation strip: [ReactionButtons] with small vote buttons leading and the
 * comment count trailing. Failures show as a toast.
 */
@Composable
fun CompactParticipation(
    shown: VotesShown,
    actions: VoteActions,
    comments: Int,
    onOpenComments: () -> Unit,
    modifier: Modifier = Modifier,
) {
    VoteFailureToast(failure = shown.failure, onShown = actions.onFailureShown)
    ReactionButtons(
        shown,
        actions,
        modifier,
        leading = {
            VoteButtons(
                shown,
                actions,
                size = VoteSize.Small,
            )
        },
        trailing = {
            CommentCount(comments, onOpenComments)
        },
    )
}

/** The comment count as a pill-shaped button with a comment glyph. */
@Composable
private fun CommentCount(comments: Int, onClick: () -> Unit) {
    val colors = RespawnTheme.colors
    // Remembered so the clickable on the outer box and the indication on the inner pill share one
    // source across recompositions.
    val source = remember { MutableInteractionSource() }
    // One spoken label for the whole button, replacing the glyph and the visible count.
    val a11yLabel = stringResource(
        R.string.participation_comments,
        pluralStringResource(R.plurals.post_comments, comments, comments),
    )
    // The outer box is the touch target; the ripple is drawn on the inner pill via the shared source.
    Box(
        modifier = Modifier
            .clickable(interactionSource = source, indication = null, role = Role.Button, onClick = onClick)
            .clearAndSetSemantics { contentDescription = a11yLabel; role = Role.Button }
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = CountHeight)
                .clip(RoundedCornerShape(50))
                .background(colors.subtle)
                .indication(source, ripple())
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = RespawnIcons.message,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.textMuted,
            )
            Text(
                text = formatCompactCount(comments, compactCountUnits()),
                style = MaterialTheme.typography.bodySmall,
                color = colors.textSecondary,
                fontWeight = FontWeight.W600,
                maxLines = 1,
            )
        }
    }
}

/**
 * Shows a toast for a vote or reaction failure — the rate-limit text when there is one, a generic
 * message otherwise — then calls [onShown].
 */
@Composable
fun VoteFailureToast(failure: ApiResult.Failure?, onShown: () -> Unit) {
    // Read here in composition, because the coroutine in LaunchedEffect cannot read composition
    // locals.
    val context = LocalContext.current
    val resources = LocalResources.current
    // Keyed on failure, so the toast fires once per new failure value. A null failure does
    // nothing. An equal failure shows again only after the key has changed in between, for example
    // to null.
    LaunchedEffect(failure) {
        failure?.let {
            // Uses the rate-limit text when rateLimitText returns one, and the generic
            // participation message otherwise.
            Toast.makeText(context, rateLimitText(resources, it) ?: resources.getString(R.string.article_participation_failed), Toast.LENGTH_SHORT).show()
            // Called only after a toast was shown, so the caller can clear the failure.
            onShown()
        }
    }
}
