/*
 * Compose controls for post voting and emoji reactions. VoteControl puts an up and a down
 * VoteButton on either side of a score that slides when its value changes, and draws a pill behind
 * them at the regular size. ReactionPill, AddReactionButton and ReactionPicker render reaction
 * chips, the add button and a radio-style strip of pickable reactions. Each control shares one
 * MutableInteractionSource between a large outer touch target and a smaller inner shape, so the
 * ripple stays inside the visible shape. reactionEmoji and reactionName map each known reaction to
 * string resources, and the picker uses both.
 */
package media.respawn.app.ui.components

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.ReactionId

/**
 * The vote control: up and down chevrons around the animated score, on a pill for the regular size.
 */
@Composable
fun VoteControl(
    score: Int,
    state: VoteState,
    onVoteUp: () -> Unit,
    onVoteDown: () -> Unit,
    upContentDescription: String,
    downContentDescription: String,
    modifier: Modifier = Modifier,
    size: VoteSize = VoteSize.Regular,
    enabled: Boolean = true,
) {
    val colors = RespawnTheme.colors
    val units = compactCountUnits()
    // The score colour follows the vote state and matches the tint of the active chevron: onTone
    // for Up and danger for Down, which are the same colours passed as onColor to the two buttons.
    val on = when (state) {
        VoteState.Up -> colors.onTone
        VoteState.Down -> colors.danger
        VoteState.None -> colors.textPrimary
    }
    Row(
        modifier = modifier.then(
            // Only the regular size sits on a drawn pill.
            if (size == VoteSize.Regular) Modifier.votePill(colors.subtle, size.height) else Modifier,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onVoteUp runs on every tap, whether or not the up state is already on, so what a second
        // tap means is decided by the caller through the state it passes back.
        VoteButton(RespawnIcons.chevronUp, upContentDescription, state == VoteState.Up, colors.onTone, size, enabled, onVoteUp)
        // The slide direction comes from comparing the new score with the old one. Going from 24
        // to 25 gives direction 1, so the new number enters from below (offset +height) while the
        // old one leaves upward. Going from 25 to 24 gives -1, which reverses both motions.
        AnimatedContent(
            targetState = score,
            transitionSpec = {
                val direction = if (targetState > initialState) 1 else -1
                val tween = tween<IntOffset>(durationMillis = 250, easing = RespawnMotion.standard)
                slideInVertically(tween) { it * direction } togetherWith slideOutVertically(tween) { -it * direction }
            },
            label = "score",
        ) { value ->
            Text(
                text = formatCompactCount(value, units),
                color = on,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.W700,
                fontSize = if (size == VoteSize.Small) 12.5.sp else 14.sp,
                textAlign = TextAlign.Center,
                maxLines = 1,
                modifier = Modifier.widthIn(min = size.scoreMinWidth),
            )
        }
        // The down button mirrors the up button: it is on only for VoteState.Down, it uses danger
        // as its active tint, and it calls onVoteDown on every tap.
        VoteButton(RespawnIcons.chevronDown, downContentDescription, state == VoteState.Down, colors.danger, size, enabled, onVoteDown)
    }
}

/**
 * Draws a fully rounded pill of [height] behind the content, centred vertically and inset
 * horizontally by the same amount.
 */
private fun Modifier.votePill(color: Color, height: Dp): Modifier = drawBehind {
    // The inset is half the difference between the row height and the pill height, used both
    // vertically and horizontally. For example, a 48px row with a 32px pill gives left = 8, a rect
    // at (8,8) whose width is the row width minus 16, height 32 and corner radius 16. If the row
    // is shorter than the pill, left clamps to 0 and the pill is drawn from the top at its full
    // height.
    val pill = height.toPx()
    val left = ((size.height - pill) / 2f).coerceAtLeast(0f)
    drawRoundRect(
        color = color,
        topLeft = Offset(left, left),
        size = Size(size.width - left * 2f, pill),
        cornerRadius = CornerRadius(pill / 2f),
    )
}

@Composable
private fun VoteButton(
    icon: ImageVector,
    contentDescription: String,
    on: Boolean,
    onColor: Color,
    size: VoteSize,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The toggleable on the outer box feeds presses into this source, and the inner circle draws
    // the ripple from it. The whole minimum interactive area reacts to touch, but the ripple is
    // clipped to the circle.
    val interaction = remember { MutableInteractionSource() }
    // The semantics block is keyed on contentDescription, so it is rebuilt only when the label
    // changes. The toggleable modifier already reports the on/off state from value.
    val a11y = remember<SemanticsPropertyReceiver.() -> Unit>(contentDescription) {
        { this.contentDescription = contentDescription }
    }
    // onValueChange ignores the Boolean it receives and just calls onClick, leaving the resulting
    // state to whoever owns VoteState.
    Box(
        modifier = Modifier
            .toggleable(
                value = on,
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = { onClick() },
            )
            .semantics(mergeDescendants = false, properties = a11y)
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        // This circle is size.height across, the same height votePill uses. The chevrons therefore
        // sit inside the drawn pill, and their ripple matches its ends.
        Box(
            modifier = Modifier
                .size(size.height)
                .clip(CircleShape)
                .indication(interaction, ripple()),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no description of its own because the outer box's semantics already
            // carry the label.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(if (size == VoteSize.Small) 16.dp else 20.dp),
                tint = if (on) onColor else RespawnTheme.colors.textMuted,
            )
        }
    }
}

// --- Reactions ---

private val ReactionHeight = 32.dp
/**
 * ReactionHeight is the minimum height of both reaction chips and the add button. PickerItemSize
 * is the diameter of each circle in ReactionPicker.
 */
private val PickerItemSize = 40.dp

/** A rounded emoji + count chip. Tapping toggles; [selected] tones it with the brand color. */
@Composable
fun ReactionPill(
    emoji: String,
    count: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    longClickLabel: String? = null,
    contentDescription: String? = null,
    enabled: Boolean = true,
) {
    val colors = RespawnTheme.colors
    val interaction = remember { MutableInteractionSource() }
    // combinedClickable is applied to the caller's modifier, so caller modifiers wrap the touch
    // target. A long press does something only when onLongClick is non-null, and longClickLabel is
    // the label accessibility services announce for it.
    val clickable = modifier.combinedClickable(
        interactionSource = interaction,
        indication = null,
        enabled = enabled,
        role = Role.Checkbox,
        onLongClickLabel = longClickLabel,
        onLongClick = onLongClick,
        onClick = onClick,
    )
    // Role.Checkbox on its own reports no checked state, so the selected flag is published here as
    // On or Off. The description is set only when one is given; otherwise nothing is written for
    // it.
    val a11y = remember<SemanticsPropertyReceiver.() -> Unit>(selected, contentDescription) {
        {
            this.toggleableState = ToggleableState(selected)
            contentDescription?.let { this.contentDescription = it }
        }
    }
    Box(
        modifier = clickable
            .semantics(mergeDescendants = false, properties = a11y)
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        // A 50 percent corner size gives fully rounded ends at any width.
        val shape = RoundedCornerShape(50)
        // When selected, the chip gets the tone background, onTone count text and a primary border
        // at 40% alpha. When not selected, it uses the subtle background, secondary text and a
        // transparent border.
        Row(
            modifier = Modifier
                .heightIn(min = ReactionHeight)
                .clip(shape)
                .background(if (selected) colors.tone else colors.subtle)
                .border(1.dp, if (selected) colors.primary.copy(alpha = 0.4f) else Color.Transparent, shape)
                .indication(interaction, ripple())
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(emoji, fontSize = 15.sp)
            Text(
                text = formatCompactCount(count, compactCountUnits()),
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.W600,
                color = if (selected) colors.onTone else colors.textSecondary,
                maxLines = 1,
            )
        }
    }
}

/** The "add reaction" button with a smile icon. */
@Composable
fun AddReactionButton(
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = RespawnTheme.colors
    val interaction = remember { MutableInteractionSource() }
    // The button uses the same layered touch target and ripple as ReactionPill, but with
    // Role.Button and no long-press action.
    val clickable = modifier.combinedClickable(
        interactionSource = interaction,
        indication = null,
        enabled = enabled,
        role = Role.Button,
        onClick = onClick,
    )
    val a11y = remember<SemanticsPropertyReceiver.() -> Unit>(contentDescription) {
        { this.contentDescription = contentDescription }
    }
    Box(
        modifier = clickable
            .semantics(mergeDescendants = false, properties = a11y)
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The inner box keeps at least the reaction height and is padded sideways by
        // RespawnSpacing.s2, so it lines up with the reaction chips next to it.
        Box(
            modifier = Modifier
                .heightIn(min = ReactionHeight)
                .clip(RoundedCornerShape(50))
                .background(colors.subtle)
                .indication(interaction, ripple())
                .padding(horizontal = RespawnSpacing.s2),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                RespawnIcons.smile,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.textMuted,
            )
        }
    }
}

/** A strip of the pickable reaction emoji; [selected] is highlighted and tapping one calls [onPick]. */
@Composable
fun ReactionPicker(
    selected: ReactionId?,
    onPick: (ReactionId.Pickable) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    val shape = RoundedCornerShape(50)
    // selectableGroup marks the row as one radio group for accessibility, so each selectable item
    // below is announced as one choice among the set.
    Row(
        modifier = modifier
            .shadow(2.dp, shape)
            .clip(shape)
            .background(colors.card)
            .border(1.dp, colors.divider, shape)
            .padding(6.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The cast requires every entry of ReactionId.pickable to also be a ReactionId.Known; any
        // entry that is not throws ClassCastException while composing.
        ReactionId.pickable.forEach { reaction ->
            val known = reaction as ReactionId.Known
            val label = stringResource(reactionName(known))
            // Only an exact match with selected is highlighted. A null selected, or one that is
            // not in the pickable list, leaves every item unhighlighted.
            val selectedHere = reaction == selected
            // The click lambda is remembered per onPick and reaction, so recomposition reuses it
            // until either of them changes.
            val itemClick = remember(onPick, reaction) { { onPick(reaction) } }
            // A selected item gets the toneStrong circle behind its emoji, and every other item
            // has a transparent background. The reaction name from reactionName becomes the item's
            // spoken label.
            Box(
                modifier = Modifier
                    .size(PickerItemSize)
                    .clip(CircleShape)
                    .background(if (selectedHere) colors.toneStrong else Color.Transparent)
                    .selectable(
                        selected = selectedHere,
                        role = Role.RadioButton,
                        onClick = itemClick,
                    )
                    .semantics(mergeDescendants = false) { this.contentDescription = label },
                contentAlignment = Alignment.Center,
            ) {
                // The emoji itself comes from a string resource, not from the ReactionId value.
                Text(stringResource(reactionEmoji(known)), fontSize = 22.sp)
            }
        }
    }
}

/**
 * The when has no else branch, so it compiles only while these eleven cases cover every
 * ReactionId.Known. Each new known reaction needs an entry here and in reactionName.
 */
@StringRes
fun reactionEmoji(reaction: ReactionId.Known): Int = when (reaction) {
    ReactionId.Love -> R.string.reaction_love_emoji
    ReactionId.Fire -> R.string.reaction_fire_emoji
    ReactionId.Laugh -> R.string.reaction_laugh_emoji
    ReactionId.Wow -> R.string.reaction_wow_emoji
    ReactionId.Thinking -> R.string.reaction_thinking_emoji
    ReactionId.Sad -> R.string.reaction_sad_emoji
    ReactionId.Angry -> R.string.reaction_angry_emoji
    ReactionId.Moai -> R.string.reaction_moai_emoji
    ReactionId.Clown -> R.string.reaction_clown_emoji
    ReactionId.Hundred -> R.string.reaction_hundred_emoji
    ReactionId.Poop -> R.string.reaction_poop_emoji
}

/**
 * These names give the spoken label for each picker item, paired one-to-one with the emoji
 * resources in reactionEmoji.
 */
@StringRes
fun reactionName(reaction: ReactionId.Known): Int = when (reaction) {
    ReactionId.Love -> R.string.reaction_love
    ReactionId.Fire -> R.string.reaction_fire
    ReactionId.Laugh -> R.string.reaction_laugh
    ReactionId.Wow -> R.string.reaction_wow
    ReactionId.Thinking -> R.string.reaction_thinking
    ReactionId.Sad -> R.string.reaction_sad
    ReactionId.Angry -> R.string.reaction_angry
    ReactionId.Moai -> R.string.reaction_moai
    ReactionId.Clown -> R.string.reaction_clown
    ReactionId.Hundred -> R.string.reaction_hundred
    ReactionId.Poop -> R.string.reaction_poop
}

/**
 * The preview shows one upvoted VoteControl, a selected and an unselected ReactionPill and the add
 * button in a row.
 */
@ComponentPreviews
@Composable
private fun VotesPreview() {
    PreviewSurface {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(16.dp)) {
            VoteControl(24, VoteState.Up, {}, {}, "Upvote", "Downvote")
            Spacer(Modifier.width(8.dp))
            ReactionPill("🔥", 3, selected = true, onClick = {})
            Spacer(Modifier.width(4.dp))
            ReactionPill("🔥", 3, selected = false, onClick = {})
            Spacer(Modifier.width(4.dp))
            AddReactionButton("React", onClick = {})
        }
        // The picker is previewed below the row with Moai selected, so one highlighted circle is
        // visible.
        ReactionPicker(selected = ReactionId.Moai, onPick = {}, modifier = Modifier.padding(16.dp))
    }
}
