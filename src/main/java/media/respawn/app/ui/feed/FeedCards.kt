/*
 * Builds the display pieces for feed cards: short localized dates computed in the site time zone,
 * a PostCardUi snapshot of a PostCard, cover painters sized to the card slot, and the full test
 * card composable. postCardUi formats its date through cardDate and its accessibility text through
 * postCountersDescription. cardCover wraps coverPainter. TestSlotCard loads its cover for the same
 * CARD_SLOT_WIDTH in pixels. The date helpers read string resources, so they can only be called
 * during composition.
 */
package media.respawn.app.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil3.compose.rememberAsyncImagePainter

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.article.blocks.imageUrlFor
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.CardCover
import media.respawn.app.ui.components.PostCardUi
import media.respawn.app.ui.components.PostCounters
import media.respawn.app.ui.components.PostMeta
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.VoteState
import media.respawn.app.ui.components.postCountersDescription
import media.respawn.app.ui.participation.TestParticipationRow
import media.respawn.app.ui.participation.TestRow
import media.respawn.app.ui.participation.talliesOf
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.voteId
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.ResolvedMedia

// 16:9
private const val TEST_COVER_RATIO = 16f / 9f

/**
 * Longer descriptions are cut after this many lines and end with an ellipsis.
 */
private const val TEST_DESCRIPTION_LINES = 2

/**
 * Ширина слота карточки, от которой [imageUrlFor] выбирает размер
 * загружаемой обложки.
 */
val CARD_SLOT_WIDTH: Dp = 360.dp

/** Часовой пояс сайта. */
private val SiteZone = TimeZone.of("Europe/Moscow")

/**
 * Короткая дата поста для метаданных карточки: день и месяц в текущем году,
 * с годом — в остальных. Годы сравниваются в часовом поясе сайта.
 */
@Composable
@ReadOnlyComposable
fun cardDate(published: Instant, now: Instant = Clock.System.now()): String {
    // The array is indexed by the month ordinal, so it must hold twelve entries in calendar order
    // starting with January; March, for example, has ordinal 2.
    val months = stringArrayResource(R.array.month_short_names)
    val zone = SiteZone
    val date = published.toLocalDateTime(zone)
    val month = months[date.month.ordinal]
    // Both instants are converted in the same site zone, so the year comparison follows the site's
    // wall clock rather than the device's zone.
    val isThisYear = date.year == now.toLocalDateTime(zone).year
    // Only the other-year format takes the year as a third argument.
    return if (isThisYear) {
        stringResource(R.string.card_date_this_year, date.day, month)
    } else {
        stringResource(R.string.card_date_other_year, date.day, month, date.year)
    }
}

/**
 * Дата со временем в текущем году; для других лет — то же, что [cardDate].
 */
@Composable
fun cardDateTime(instant: Instant, now: Instant = Clock.System.now()): String {
    val zone = SiteZone
    val date = instant.toLocalDateTime(zone)
    // For another year, the function returns the date without the time, exactly as cardDate would.
    if (date.year != now.toLocalDateTime(zone).year) return cardDate(instant, now)
    val months = stringArrayResource(R.array.month_short_names)
    val month = months[date.month.ordinal]
    // Hour and minute are zero-padded to two digits, so 9:05 becomes "09:05".
    val time = "%02d:%02d".format(date.hour, date.minute)
    return stringResource(R.string.card_date_time_this_year, date.day, month, time)
}

/**
 * Снимок поста для карточки ленты. [withSeriesTag] добавляет имя первого
 * тега поста. Имя автора — `author.name`, а если оно пустое — `username`.
 */
@Composable
fun postCardUi(post: PostCard, withSeriesTag: Boolean = false): PostCardUi {
    // A missing viewer and an unrecognized vote id both map to None, so neither shows as a vote.
    val state = when (post.viewer?.voteId) {
        PostVoteId.Up -> VoteState.Up
        PostVoteId.Down -> VoteState.Down
        is PostVoteId.Unknown, null -> VoteState.None
    }
    // Нулевой счёт скрывается, если зритель сам не голосовал.
    val scoreShown = post.stats.score.takeIf { it != 0 || state != VoteState.None }
    // Unlike the score, a zero comment count is always hidden, and so is a negative one.
    val commentsShown = post.stats.comments.takeIf { it > 0 }
    // Views are passed through unchanged and may be null.
    val views = post.stats.views
    val reactionTallies = talliesOf(post.stats.reactions)
    // The counters block is dropped only when all four parts are absent; if any one is present, a
    // PostCounters is built.
    val counters = if (scoreShown == null && commentsShown == null &&
        views == null && reactionTallies.isEmpty()
    ) {
        null
    } else {
        // Описание счётчиков и, если есть, собственный голос зрителя.
        val base = postCountersDescription(
            scoreShown, commentsShown, views, reactionTallies,
        )
        val ownVote = when (state) {
            VoteState.Up -> stringResource(R.string.post_own_vote_up)
            VoteState.Down -> stringResource(R.string.post_own_vote_down)
            VoteState.None -> null
        }
        // listOfNotNull drops a missing part, so the text never has a dangling comma. An Up vote
        // appends the own-vote string after the counters text.
        val description = listOfNotNull(base, ownVote).joinToString(", ")
        PostCounters(scoreShown, commentsShown, views, description, state, reactionTallies)
    }
    // Arguments are positional and must follow PostCardUi's parameter order. The series tag is
    // only the first tag, and it is null when the post has no tags.
    return PostCardUi(
        post.title,
        cardDate(post.publishedAt),
        post.author.name?.takeIf { it.isNotBlank() } ?: post.author.username,
        post.category.name,
        if (withSeriesTag) post.tags.firstOrNull()?.name else null,
        counters,
    )
}

/**
 * Painter обложки, загружаемой под ширину слота [slotWidth]; `null`, если
 * обложки нет.
 */
@Composable
fun coverPainter(cover: ResolvedMedia?, slotWidth: Dp): Painter? {
    if (cover == null) return null
    val density = LocalDensity.current
    // The slot width is rounded to whole pixels, so 360.dp at density 3 gives 1080 px for
    // imageUrlFor.
    val slotPx = with(density) { slotWidth.roundToPx() }
    // URL пересчитывается только при смене обложки или ширины в пикселях.
    val imageUrl = remember(cover, slotPx) { imageUrlFor(cover, slotPx) }
    // The painter loads the image asynchronously for the URL remembered above.
    return rememberAsyncImagePainter(imageUrl)
}

/** Обложка карточки: painter из [coverPainter] и видео медиа. */
@Composable
fun cardCover(cover: ResolvedMedia?, slotWidth: Dp): CardCover? =
    coverPainter(cover, slotWidth)?.let { CardCover(it, cover?.video) }

/**
 * Карточка теста в ленте: обложка 16:9, бейдж «Тест» и число вопросов,
 * заголовок, описание до двух строк, кнопка и строка прохождения.
 * Кликабельна целиком.
 */
@Composable
fun TestSlotCard(
    test: FeedTestCard,
    row: TestRow,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // The same shape is used for clip, background and border, so all three outlines match.
    val shape = MaterialTheme.shapes.medium

    // Одна подпись и для клика по карточке, и для кнопки.
    val buttonLabel = stringResource(R.string.feed_test_start)

    // The clip comes before clickable, so the press indication stays inside the rounded shape. The
    // whole column is a single button with the same label as the visible button.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .clickable(
                role = Role.Button,
                onClickLabel = buttonLabel,
                onClick = onClick,
            ),
    ) {
        // Обложка грузится под ту же ширину слота, что и у карточки поста.
        test.cover?.let { cover ->
            val density = LocalDensity.current
            // The same dp-to-pixel rounding as coverPainter, so a test cover requests the same
            // image size as a post cover.
            val slotPx = with(density) { CARD_SLOT_WIDTH.roundToPx() }
            // The image fills the width, and its height comes from the 16:9 ratio; a 360 dp wide
            // card gets a cover 202.5 dp tall.
            ArticleImage(
                cover,
                null,
                slotPx,
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(TEST_COVER_RATIO),
            )
        }

        // Only the text area is padded, so the cover runs edge to edge. Children are spaced evenly
        // apart.
        Column(
            modifier = Modifier.padding(RespawnSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // The badge and the question count sit on one line, centered vertically.
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RespawnTag(label = stringResource(R.string.feed_test_tag))
                // The question count is passed twice: once to pick the plural form and once as the
                // number substituted into the string.
                PostMeta(
                    parts = listOf(
                        pluralStringResource(
                            R.plurals.feed_test_questions,
                            test.questionCount,
                            test.questionCount,
                        ),
                    ),
                )
            }

            // Heading semantics let screen readers jump straight to the test title.
            Text(
                text = test.title,
                style = MaterialTheme.typography.titleMedium,
                color = colors.textPrimary,
                modifier = Modifier.semantics { heading() },
            )

            // A null or blank description emits no Text at all, so spacedBy adds no gap for it.
            test.description?.takeIf { it.isNotBlank() }?.let { description ->
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textSecondary,
                    maxLines = TEST_DESCRIPTION_LINES,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Кнопка ведёт туда же, что и тап по карточке; её семантика
            // скрыта, чтобы действие не озвучивалось дважды.
            RespawnButton(
                text = buttonLabel,
                onClick = onClick,
                modifier = Modifier
                    .align(Alignment.End)
                    .clearAndSetSemantics {},
                size = ButtonSize.Small,
            )

            // The participation row always comes last and is drawn from the row argument, whether
            // or not the test has a cover or description.
            TestParticipationRow(row)
        }
    }
}
