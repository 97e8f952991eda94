/*
 * Renders an article's inline poll and its rating block in Compose. ArticlePoll merges the
 * reader's PollVotes into the poll embedded in the article and works out whether shares are
 * revealed and whether voting is allowed. It shows up to eight options, each drawn by
 * PollOptionRow as a radio or checkbox row with an optional share bar, followed by the vote count
 * and a status line. Option taps and sign-in requests go out through ArticlePartActions.
 * ArticleRating adapts those same actions into VoteActions for the shared RatingBlock.
 */
package media.respawn.app.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlin.math.roundToInt
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.imageUrlFor
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.RatingBlock
import media.respawn.app.ui.participation.VoteActions
import media.respawn.app.ui.participation.VoteFailureToast
import media.respawn.app.ui.participation.votesShown
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.Poll
import media.respawn.shared.api.models.PollOption
import media.respawn.shared.participation.PollVotes

/**
 * Scales a vote ratio to a whole percentage in shareOf, and divides it back out to get the bar's
 * width fraction.
 */
private const val PERCENT = 100

/** How many poll options to show before a "Show all" affordance. */
private const val VISIBLE_OPTIONS = 8

/**
 * The row's minimum height matches the picture size, so a row with a picture grows only by the
 * picture's vertical padding.
 */
private val OptionMinHeight = 44.dp
private val OptionImageSize = 44.dp

/**
 * Test tags applied to the poll column and to the rating block's modifier.
 */
const val ARTICLE_POLL_TAG = "article-poll"
const val ARTICLE_RATING_TAG = "article-rating"

/**
 * Carries the option pictures of [article] onto this poll when both have the
 * same id; options unknown to [article] keep their own picture.
 */
internal fun Poll.withPicturesOf(article: Poll): Poll {
    // A different poll id returns the receiver untouched, so pictures from one poll never land on
    // another poll's options.
    if (article.id != id) return this
    // A null picture still becomes a key here, so an option the article knows but has no picture
    // for ends up with a null image. With duplicate ids, associate keeps the last entry.
    val pictures = article.options.associate { it.id to it.image }
    // Example: this poll has options a and c, and the article poll has a with picture P. Option a
    // gets P, and c keeps whatever picture it had.
    return copy(options = options.map { option ->
        if (option.id in pictures) option.copy(image = pictures[option.id]) else option
    })
}

/**
 * Inline poll inside the article card. Signed-out readers are sent to sign in
 * on tap; signed-in readers vote, and once voted (or when the poll is closed)
 * the options show percentage-fill bars with this reader's choice marked.
 */
@Composable
fun ArticlePoll(
    poll: Poll,
    votes: PollVotes?,
    signedIn: Boolean,
    actions: ArticlePartActions,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // Prefer the per-user poll once it arrives, keeping the article's option
    // pictures; until then show the article's embedded poll.
    val shown = votes?.poll?.withPicturesOf(poll) ?: poll
    // A null chosen means the reader's choices have not loaded yet, which is what holds canVote
    // false for signed-in readers.
    val chosen = votes?.chosen
    // No votes object counts as not voted.
    val voted = votes?.voted == true
    val reveal = voted || shown.closed
    // Closed polls are read-only; signed-in readers can vote once their
    // choices have loaded.
    val canVote = !shown.closed && (!signedIn || chosen != null)

    // Keyed on the poll id, so a different poll starts collapsed again. rememberSaveable also
    // keeps the expanded state across configuration changes.
    var showAll by rememberSaveable(shown.id) { mutableStateOf(false) }
    // Forwards the current vote failure, if any, together with the callback for when it has been
    // shown.
    VoteFailureToast(votes?.failure, actions.onPollFailureShown)

    val shape = MaterialTheme.shapes.large
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .border(1.dp, colors.divider, shape)
            .padding(14.dp)
            .testTag(ARTICLE_POLL_TAG),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            Icon(
                ArticleIcons.Poll,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = colors.textMuted,
            )
            Text(
                stringResource(R.string.article_poll_label).uppercase(),
                color = colors.textMuted,
                fontSize = 9.sp,
                fontWeight = FontWeight.W700,
                letterSpacing = 1.sp,
            )
        }
        Text(
            shown.question,
            modifier = Modifier
                .padding(bottom = RespawnSpacing.s1)
                .semantics { heading() },
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleMedium,
        )
        // Example: with 11 options and showAll false, 8 are visible, hidden is 3, and the button
        // offers the remaining 3. After a tap, hidden is 0 and the button goes away until the poll
        // id changes.
        val visible = if (showAll) shown.options else shown.options.take(VISIBLE_OPTIONS)
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // canVote is true for signed-out readers on an open poll, so their taps reach onSignIn
            // instead of casting a vote. Shares are computed only when revealed. Because shareOf
            // rounds each option on its own, the shares can add up to 99 or 101, for example 1, 1
            // and 1 out of 3 give 33 each.
            visible.forEach { option ->
                PollOptionRow(
                    option = option,
                    share = if (reveal) shareOf(option.votes, shown.totalVotes) else null,
                    mine = chosen?.contains(option.id) == true,
                    multipleChoice = shown.multipleChoice,
                    enabled = canVote,
                    onClick = {
                        if (signedIn) actions.onTapPollOption(option.id) else actions.onSignIn()
                    },
                )
            }
        }
        val hidden = shown.options.size - visible.size
        if (hidden > 0) {
            RespawnButton(
                text = stringResource(R.string.article_poll_show_all, hidden),
                onClick = { showAll = true },
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        }
        // Votes count + the voting status on one line; wraps on narrow widths.
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Order matters: closed outranks signed-out, which outranks voted. A signed-in reader
            // who has not voted on an open poll gets no status text.
            val status = when {
                shown.closed -> R.string.article_poll_closed
                !signedIn -> R.string.article_poll_sign_in
                voted -> R.string.article_poll_revote
                else -> null
            }
            // totalVotes is passed twice, once to pick the plural form and once as the format
            // argument for the number.
            Text(
                pluralStringResource(
                    R.plurals.article_poll_votes,
                    shown.totalVotes,
                    shown.totalVotes,
                ),
                color = colors.textMuted,
                style = MaterialTheme.typography.labelMedium,
            )
            if (status != null) {
                Text(
                    stringResource(status),
                    color = colors.textMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/** Rounded percentage share of [votes] in [total]; zero when nobody voted. */
private fun shareOf(votes: Int, total: Int): Int =
    if (total == 0) 0 else (votes * PERCENT.toFloat() / total).roundToInt()

/**
 * Draws one option as a single clickable box. When share is non-null, a width-proportional bar
 * sits behind a row holding the check mark, picture, name and percentage. In multiple-choice polls
 * it works as a checkbox, otherwise as a radio button. Either way a click only calls onClick, and
 * the new state arrives later through mine.
 */
@Composable
private fun PollOptionRow(
    option: PollOption,
    share: Int?,
    mine: Boolean,
    multipleChoice: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.small
    // A null share, meaning results are not revealed, leaves no percentage to show in the row or
    // in accessibility.
    val percentText = share?.let { stringResource(R.string.article_poll_percent, it) }
    val mineText = stringResource(R.string.article_poll_mine)
    // Single choice is a radio group, multiple a checkbox list.
    val selectionModifier = if (multipleChoice) {
        // The new toggle value is ignored; the caller decides the result and reports it back
        // through mine.
        Modifier.toggleable(
            value = mine,
            enabled = enabled,
            role = Role.Checkbox,
            onValueChange = { onClick() },
        )
    } else {
        Modifier.selectable(
            selected = mine,
            enabled = enabled,
            role = Role.RadioButton,
            onClick = onClick,
        )
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = OptionMinHeight)
            .clip(shape)
            .background(colors.subtle)
            .then(selectionModifier)
            .semantics {
                // Joins the percentage and the "mine" label with a comma when both apply. If
                // neither applies, no state description is set at all.
                val parts = listOfNotNull(percentText, mineText.takeIf { mine })
                if (parts.isNotEmpty()) stateDescription = parts.joinToString(", ")
            },
    ) {
        // The share bar fills the option behind the label; this reader's
        // own choice fills in tone, other tallies stay neutral.
        if (share != null) {
            // matchParentSize makes the bar layer take the size measured by the label row rather
            // than affecting that size.
            Box(
                modifier = Modifier.matchParentSize(),
            ) {
                // Example: a share of 42 fills 0.42 of the width, and a share of 0 draws a
                // zero-width bar.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(share / PERCENT.toFloat())
                        .background(if (mine) colors.toneStrong else colors.contrast),
                )
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = OptionMinHeight)
                .padding(horizontal = RespawnSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The check mark marks this reader's choice whether or not shares are revealed.
            if (mine) {
                Icon(
                    RespawnIcons.check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = colors.onTone,
                )
            }
            // Per-option picture: small crop ahead of the label.
            option.image?.let { img ->
                val density = LocalDensity.current
                // The picture URL is requested at the image's actual pixel size for the current
                // density, and the remember key changes only when the picture or that size
                // changes.
                val px = with(density) { OptionImageSize.roundToPx() }
                AsyncImage(
                    model = remember(img, px) { imageUrlFor(img, widthPx = px) },
                    contentDescription = img.alt,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .padding(vertical = RespawnSpacing.s1)
                        .size(OptionImageSize)
                        .clip(shape),
                )
            }
            // The weight lets the name take the leftover width, which pushes the percentage to the
            // row's end.
            Text(
                option.name,
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = RespawnSpacing.s2),
                color = colors.textPrimary,
                fontWeight = if (mine) FontWeight.W600 else FontWeight.W400,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Shown only when shares are revealed.
            percentText?.let { text ->
                Text(
                    text,
                    color = colors.textPrimary,
                    fontWeight = FontWeight.W600,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * The article's rating block: the shared [RatingBlock] with the reader's
 * votes, the comment count, and the share and comments actions.
 */
@Composable
fun ArticleRating(
    article: Article,
    part: ArticlePart,
    actions: ArticlePartActions,
    onShare: () -> Unit,
    onOpenComments: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rebuilt only when a different actions instance arrives, so RatingBlock gets the same
    // VoteActions across recompositions otherwise.
    val voteActions = remember(actions) {
        VoteActions(
            onVote = actions.onVote,
            onReact = actions.onReact,
            onSignIn = actions.onSignIn,
            onFailureShown = actions.onFailureShown,
        )
    }
    // The reader's part state and the article's own score, reactions and comment count are
    // combined here. Part-load failures are forwarded along with a retry callback.
    RatingBlock(
        title = stringResource(R.string.article_rate_title),
        shown = votesShown(part.votes, article.stats.score, article.stats.reactions, part.signedIn),
        actions = voteActions,
        comments = article.stats.comments,
        onOpenComments = onOpenComments,
        partFailure = part.partFailure,
        onRetryPart = actions.onRetryPart,
        modifier = modifier.testTag(ARTICLE_RATING_TAG),
        onShare = onShare,
        commentsModifier = Modifier.testTag("article-comments"),
    )
}
