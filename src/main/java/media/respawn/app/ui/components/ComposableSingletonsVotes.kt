/*
 * Lays out sample vote and reaction widgets inside a column and wires every callback to a no-op,
 * so nothing it renders can change. A row shows VoteControl in its none, up and down states, and
 * each active side gets the own-vote label while the other side keeps the plain one. A small
 * upvoted control, a row of reaction pills with an add button, and a ReactionPicker with Fire
 * selected follow below.
 */
@file:Suppress("FunctionName", "RedundantVisibilityModifier")

package media.respawn.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.UiComposable
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.ReactionId

/**
 * The lambda extends ColumnScope, so its top-level children stack only when it is invoked inside a
 * Column. The four labels are resolved once here and shared by the controls below, since
 * stringResource can only be called during composition.
 */
internal val votesPreviewContent: @Composable @UiComposable ColumnScope.() -> Unit = {
    
    val upLabel = stringResource(R.string.vote_up)
    val downLabel = stringResource(R.string.vote_down)
    
    val upOnActiveLabel = stringResource(R.string.vote_up_own)
    val downOnActiveLabel = stringResource(R.string.vote_down_own)

    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.Top
    ) {
        // 1. Zero state.
        VoteControl(
            score = 12,
            state = VoteState.None,
            onVoteUp = { },
            onVoteDown = { },
            upContentDescription = upLabel,
            downContentDescription = downLabel
        )
        
        // 2. Upvoted state: the up button uses the "own vote" label.
        VoteControl(
            score = 13,
            state = VoteState.Up,
            onVoteUp = { },
            onVoteDown = { },
            upContentDescription = upOnActiveLabel,
            downContentDescription = downLabel
        )
        
        // 3. Downvoted state: the down button uses the "own vote" label.
        VoteControl(
            score = -11,
            state = VoteState.Down,
            onVoteUp = { },
            onVoteDown = { },
            upContentDescription = upLabel,
            downContentDescription = downOnActiveLabel
        )
    }
    
    VoteControl(
        score = 9,
        state = VoteState.Up,
        onVoteUp = { },
        onVoteDown = { },
        upContentDescription = upOnActiveLabel,
        downContentDescription = downLabel,
        size = VoteSize.Small
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        verticalAlignment = Alignment.Top
    ) {
        // Only this pill is selected, so the row shows both the selected and unselected styling
        // side by side.
        ReactionPill(emoji = "🔥", count = 14, selected = true, onClick = { })
        ReactionPill(emoji = "❤️", count = 6, selected = false, onClick = { })
        // The count is above a thousand, which gives ReactionPill a four-digit value to render.
        ReactionPill(emoji = "😮", count = 1_240, selected = false, onClick = { })
        // Unlike the pills, the add button is given a content description read from a string
        // resource.
        AddReactionButton(contentDescription = stringResource(R.string.action_add_reaction), onClick = { })
    }
    ReactionPicker(selected = ReactionId.Fire, onPick = { })
}
