package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.VoteControl
import media.respawn.app.ui.components.VoteSize
import media.respawn.app.ui.components.VoteState
import media.respawn.app.ui.components.AddReactionButton
import media.respawn.app.ui.components.ReactionPill
import media.respawn.app.ui.components.reactionEmoji
import media.respawn.app.ui.components.reactionName
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.participation.PostChoice
import media.respawn.shared.participation.ReactionTally

@Composable
private fun FlowRowScope.CommentActionsFlowContent(
    comment: Comment,
    signedIn: Boolean,
    canVote: Boolean,
    actions: CommentPartActions,
    showReactionPicker: MutableState<Boolean>,
    score: Int,
    myVote: PostVoteId?,
    onVote: (PostVoteId) -> Unit,
    tallies: List<ReactionTally>,
    choice: PostChoice?,
    onPick: (ReactionId.CommentPickable?) -> Unit,
) {
    // An unrecognised vote id counts as no vote, the same as null.
    val voteState =
        when (myVote) {
            PostVoteId.Up -> VoteState.Up
            PostVoteId.Down -> VoteState.Down
            is PostVoteId.Unknown, null -> VoteState.None
        }
    // Stable vote callbacks, keyed on `onVote`.
    val onUpClick =
        remember(onVote) { {
            onVote(PostVoteId.Up)
        } }
    val onDownClick =
        remember(onVote) { {
            onVote(PostVoteId.Down)
        } }
    VoteControl(
        score,
        state = voteState,
        onUpClick = onUpClick,
        onDownClick = onDownClick,
        upContentDescription =
            stringResource(
                if (myVote == PostVoteId.Up) R.string.vote_up_own else R.string.vote_up,
            ),
        downContentDescription =
            stringResource(
                if (myVote == PostVoteId.Down) R.string.vote_down_own else R.string.vote_down,
            ),
        size = VoteSize.Small,
        enabled = canVote,
    )
    // Signed-out users are sent to sign-in rather than to a reply.
    RespawnButton(
        text = stringResource(R.string.comment_reply),
        onClick = {
            if (signedIn) actions.onReply(comment) else actions.onSignIn()
        },
        modifier = Modifier.testTag(commentReplyTag(comment.id)),
        variant = ButtonVariant.Text,
        size = ButtonSize.Small,
    )
    // Emoji pills, then the add trigger.
    for (tally in tallies) {
        // With no choice, no pill is selected. At most one pill matches, since the choice holds a
        // single reaction.
        val selected = choice?.reaction == tally.reaction
        ReactionPill(
            emoji = stringResource(reactionEmoji(tally.reaction)),
            count = tally.count,
            selected = selected,
            onClick =
                remember(selected, onPick, tally.reaction) { fun() {
                        // A selected pill always clears the choice, even when its reaction is not
                        // pickable. An unselected pill whose reaction is not pickable does
                        // nothing, because the cast yields null.
                        if (selected) {
                            onPick(null)
                        } else {
                            (tally.reaction as? ReactionId.CommentPickable)?.let(onPick)
                        }
                    } },
            contentDescription =
                stringResource(
                    R.string.comment_reaction,
                    stringResource(reactionName(tally.reaction)),
                    tally.count,
                ),
            enabled =
                canVote &&
                    (selected || tally.reaction is ReactionId.CommentPickable),
        )
    }
    // This stays enabled whenever voting is allowed, even when signed out. Its click then routes
    // to sign-in.
    AddReactionButton(
        contentDescription = stringResource(R.string.comment_react),
        onClick =
            remember(signedIn, actions) {
                { commentActionsSignInOrReact(signedIn, actions, showReactionPicker) }
            },
        enabled = canVote,
    )
}

private fun commentActionsSignInOrReact(
    signedIn: Boolean,
    actions: CommentPartActions,
    showReactionPicker: MutableState<Boolean>,
) {
    // Signed-out users are sent to sign-in and the picker stays closed.
    if (signedIn) showReactionPicker.value = true else actions.onSignIn()
}

private fun reactionPickerItemClick(
    onPick: (ReactionId.CommentPickable?) -> Unit,
    choice: media.respawn.shared.participation.PostChoice?,
    showReactionPicker: MutableState<Boolean>,
    reaction: ReactionId.CommentPickable,
) {
    showReactionPicker.value = false
    // The picker closes before the pick. Picking the reaction already chosen sends null, so a
    // second tap on it removes the reaction.
    onPick(if (choice?.reaction == reaction) null else reaction)
}

/**
 * Horizontal emoji picker for comment reactions: one round selectable item
 * per [ReactionId.commentPickable] entry inside a themed pill, acting as a
 * radio group.
 */
@Composable
private fun CommentReactionPicker(
    current: ReactionId?,
    onPick: (ReactionId.CommentPickable) -> Unit,
    modifier: Modifier = Modifier,
) {
    val respawn = RespawnTheme.colors
    // A 50 percent corner radius rounds both ends fully, whatever the row's height.
    val pillShape = RoundedCornerShape(50)
    // Shadow comes before clip so the clip does not cut the shadow off. Clip comes before
    // background so the fill follows the pill shape. selectableGroup groups the radio items for
    // accessibility.
    Row(
        modifier =
            modifier
                .shadow(elevation = 2.dp, shape = pillShape)
                .clip(pillShape)
                .background(respawn.card)
                .border(width = 1.dp, color = respawn.divider, shape = pillShape)
                .padding(6.dp)
                .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (reaction in ReactionId.commentPickable) {
            // This cast throws if any entry in commentPickable is not Known.
            val known = reaction as ReactionId.Known
            val name = stringResource(reactionName(known))
            // A null current leaves every item unselected.
            val selected = reaction == current
            val itemClick =
                remember(onPick, reaction) {
                    {
                        onPick(reaction)
                    }
                }
            Box(
                modifier =
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(
                            if (selected) respawn.toneStrong else Color.Transparent,
                        )
                        // selectable with a radio role, so it reads as a radio
                        // in the a11y tree.
                        .selectable(
                            selected = selected,
                            role = Role.RadioButton,
                            onClick = itemClick,
                        ).semantics { contentDescription = name },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(reactionEmoji(known)),
                    fontSize = 20.sp,
                )
            }
        }
    }
}
