package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.participation.PostVotes
import media.respawn.shared.participation.ReactionTally

// How far the reaction picker is lifted above the action row.
private val PickerLift: Dp = 60.dp

@Composable
private fun VideoFailed(onOpen: () -> Unit, modifier: Modifier) {
    val c = RespawnTheme.colors
    Column(
        modifier.padding(RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No content description, since the text below carries the message.
        Icon(RespawnIcons.alert, null, Modifier.size(24.dp), tint = c.textMuted)
        Text(
            stringResource(R.string.video_failed),
            color = c.textSecondary,
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
        RespawnButton(
            stringResource(R.string.comment_attachment_open),
            onOpen,
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
            leadingIcon = RespawnIcons.external,
        )
    }
}

@Composable
private fun CommentActionsRow(
    comment: Comment,
    fetched: List<ReactionTally>,
    live: PostVotes?,
    authed: Boolean,
    actions: CommentPartActions,
) {
    val choice = live?.choice
    // Live counts from this session take precedence over the values fetched with the comment.
    val score = live?.score ?: comment.stats.score
    val reactions = live?.reactions ?: fetched
    // Voting stays possible when signed out, so a tap leads to sign-in. When signed in, it waits
    // until live state carries a choice.
    val canVote = !authed || choice != null
    val pickerOpen = remember { mutableStateOf(false) }

    // A vote call that errored.
    val failure = live?.failure
    // Remembered so the callback passed to the toast keeps its identity across recompositions for
    // the same actions and comment.
    val onFailureShown = remember(actions, comment) { { actions.onFailureShown(comment.id) } }
    VoteFailureToast(failure, onFailureShown)

    val myVote = choice?.vote
    // Keyed on myVote so the toggle below compares against the current vote, not a stale one.
    val onVote = remember(actions, authed, comment, myVote) {
        { v: PostVoteId.Known ->
            if (authed) {
                // Tapping the vote already cast sends null, which clears it instead of repeating
                // it.
                actions.onVote(comment.id, if (myVote == v) null else v)
            } else {
                actions.onSignIn()
            }
        }
    }
    val onReact = remember(actions, authed, comment) {
        { r: ReactionId.CommentPickable ->
            if (authed) actions.onReact(comment.id, r) else actions.onSignIn()
        }
    }
    Box(contentAlignment = Alignment.TopStart) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            CommentVotePill(
                count = score,
                vote = myVote,
                canVote = canVote,
                default = comment.defaultVote,
                authed = authed,
                onVote = onVote,
            )

            reactions.forEach { tally ->
                // A signed-in reader tapping their own reaction takes it back.
                val selected = choice?.reaction == tally.reaction
                // Existing reaction chips are disabled when signed out, unlike the "+" chip, which
                // routes to sign-in.
                ReactionChip(
                    emoji = Reactions.glyph(tally.reaction),
                    count = tally.count,
                    selected = selected,
                    enabled = authed,
                    onClick = {
                        onReact(
                            if (selected) {
                                // Un-reacting sends the paired cleared id. If the reaction has
                                // none, the tap sends nothing.
                                Reactions.ClearedFor[tally.reaction] ?: return@ReactionChip
                            } else if (Reactions.isCommentReaction(tally.reaction)) {
                                tally.reaction as ReactionId.CommentPickable
                            } else {
                                // Reactions outside the comment-pickable set can be shown but not
                                // sent, so the tap is ignored.
                                return@ReactionChip
                            },
                        )
                    },
                )
            }

            // The picker opens only for a signed-in reader; others are sent
            // to sign in.
            ReactionChip(
                emoji = "+",
                selected = false,
                enabled = true,
                onClick = {
                    if (authed) pickerOpen.value = true else actions.onSignIn()
                },
            )
        }

        if (pickerOpen.value) {
            // Lift the picker above the row.
            val lift = with(LocalDensity.current) { -PickerLift.roundToPx() }
            // Focusable, so the popup takes key input and a back press reaches onDismissRequest.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, lift),
                properties = PopupProperties(focusable = true),
                onDismissRequest = { pickerOpen.value = false },
            ) {
                // The picker closes after a reaction is sent. The early return skips both the send
                // and the close.
                CommentReactionPicker(
                    selected = choice?.reaction,
                    modifier = Modifier.testTag("comment-reaction-picker"),
                    onPick = { r ->
                        onReact(
                            // Tapping what's selected takes it back, not re-adds it.
                            if (choice?.reaction == r) Reactions.ClearedFor[r] ?: return@CommentReactionPicker else r,
                        )
                        pickerOpen.value = false
                    },
                )
            }
        }
    }
}
