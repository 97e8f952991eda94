/*
 * Composables for the quiz screens: test cards, their loading skeletons, a stats strip, a progress
 * strip and the rating block. TestCover and QuizCardSkeleton share COVER_RATIO, so a loaded card
 * and its placeholder keep the same cover height. QuizCatalogCard stacks TestCover, a tag row
 * built with TestTypeTag, the title, the meta line and TestParticipationRow. QuizStats and
 * QuizProgressSegments give each list item an equal-width cell. TestRating passes QuizRating and
 * QuizActions on to RatingBlock.
 */
package media.respawn.app.ui.quiz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.components.TagStyle
import media.respawn.app.ui.feed.CARD_SLOT_WIDTH
import media.respawn.app.ui.feed.cardDate
import media.respawn.app.ui.participation.RatingBlock
import media.respawn.app.ui.participation.TestParticipationRow
import media.respawn.app.ui.participation.TestRow
import media.respawn.app.ui.profile.groupedCount
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.TestTypeId
import media.respawn.shared.api.typeId
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.TestDetail

/**
 * Width over height for aspectRatio: 16f / 9f ≈ 1.778, so a 360.dp-wide band is 202.5.dp tall.
 */
internal const val COVER_RATIO = 16f / 9f

// Outlined tag naming the test's type; an unknown type shows no tag.
@Composable
internal fun TestTypeTag(type: TestTypeId) {
    // The when is exhaustive over TestTypeId. Quiz and Personality are matched by equality, and
    // Unknown is matched by type, so any Unknown value draws nothing.
    when (type) {
        TestTypeId.Quiz ->
            RespawnTag(stringResource(R.string.quiz_type_quiz), style = TagStyle.Outlined)
        TestTypeId.Personality ->
            RespawnTag(stringResource(R.string.quiz_type_personality), style = TagStyle.Outlined)
        is TestTypeId.Unknown -> Unit
    }
}

/**
 * The 16:9 cover band of a test. With no cover the band keeps its proportion over
 * the theme's `contrast` grey.
 */
@Composable
internal fun TestCover(
    cover: ResolvedMedia?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // Always laid out: a missing cover must keep the band's 16:9 proportion (the theme's
    // grey block) rather than collapse to zero height.
    val bandModifier = modifier.fillMaxWidth().aspectRatio(COVER_RATIO)
    // A null cover returns early after drawing a plain box with the same width and ratio, so the
    // content below it sits at the same offset either way.
    if (cover == null) {
        Box(bandModifier.background(RespawnTheme.colors.contrast))
        return
    }
    // The slot width is CARD_SLOT_WIDTH converted to whole pixels with the current screen density.
    ArticleImage(
        media = cover,
        slotWidthPx = with(LocalDensity.current) { CARD_SLOT_WIDTH.roundToPx() },
        modifier = bandModifier,
        contentDescription = contentDescription,
    )
}

/**
 * Quiz card: cover band (16:9), two tags, title (heading), muted `meta` line,
 * participation row.
 */
@Composable
internal fun QuizCatalogCard(
    test: TestCard,
    row: TestRow,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.large

    // Modifier order matters here: clip comes before background and clickable, so the press
    // indication stays inside the rounded shape. The border is drawn after the fill.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape)
            .clickable(role = Role.Button, onClick = onClick),
    ) {
        // No content description is passed here, so the cover receives the default null.
        TestCover(test.cover)
        Column(
            modifier = Modifier.padding(
                start = 12.dp,
                top = 10.dp,
                end = 12.dp,
                bottom = 12.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The category tag always shows, and the type tag is added only for a known type.
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.Top,
            ) {
                RespawnTag(test.category.name)
                TestTypeTag(test.typeId)
            }
            Text(
                text = test.title,
                style = MaterialTheme.typography.titleSmall,
                color = colors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.semantics { heading() },
            )
            // quiz_card_meta gets two arguments. The first is the question phrase: questionCount
            // picks the plural form and is also its format argument, so 1 and 5 can use different
            // wordings. The second is the formatted publish date.
            Text(
                text = stringResource(
                    R.string.quiz_card_meta,
                    pluralStringResource(
                        R.plurals.feed_test_questions,
                        test.questionCount,
                        test.questionCount,
                    ),
                    cardDate(test.publishedAt),
                ),
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted,
            )
            // The participation row takes the caller's TestRow as is; it is not derived from the
            // TestCard.
            TestParticipationRow(row)
        }
    }
}

/**
 * Loading placeholder: the same geometry as a catalog card — cover band plus
 * tag, title, meta and participation lines.
 */
@Composable
internal fun QuizCardSkeleton(modifier: Modifier = Modifier) {
    // The skeleton keeps the card's clip and border but draws no card background, so only the
    // placeholders fill its inside.
    val shape = MaterialTheme.shapes.large
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.dp, RespawnTheme.colors.divider, shape),
    ) {
        // This block uses the same width and COVER_RATIO as TestCover, so it has the cover band's
        // height.
        SkeletonBlock(
            modifier = Modifier.fillMaxWidth().aspectRatio(COVER_RATIO),
            shape = MaterialTheme.shapes.extraSmall,
        )
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // Fixed 120.dp and 100.dp widths alternate with a full-width line and a line at 60% of
            // the available width.
            SkeletonLine(Modifier.width(120.dp))
            SkeletonLine(Modifier.fillMaxWidth(), true)
            SkeletonLine(Modifier.fillMaxWidth(0.6f), true)
            SkeletonLine(Modifier.width(100.dp))
        }
    }
}

/** Stats as a segmented strip — one row, cells split by hairlines. */
@Composable
internal fun QuizStats(stats: List<QuizStat>, modifier: Modifier = Modifier) {
    // An empty stats list still draws the bordered, clipped row, with no cells in it.
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Min intrinsic height lets the dividers span the tallest cell.
            .height(IntrinsicSize.Min)
            .clip(shape)
            .background(colors.card, shape)
            .border(1.dp, colors.divider, shape),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The divider is drawn only before cells after the first, so n stats get n − 1 hairlines.
        // For three stats the layout is cell | cell | cell.
        stats.forEachIndexed { index, stat ->
            if (index > 0) VerticalDivider(Modifier.fillMaxHeight(), thickness = 1.dp, color = colors.divider)

            // The count is found inside the localized sentence and emphasized there.
            val count = groupedCount(stat.count)
            // stat.count picks the plural form, and the grouped string is the value put into the
            // sentence, so the number appears in it in that form.
            val label = pluralStringResource(stat.phrase, stat.count, count)
            // indexOf returns the first match, or −1 when the localized sentence writes the number
            // in a form that differs from the grouped string.
            val at = label.indexOf(count)

            Text(
                text = buildAnnotatedString {
                    append(label)
                    // With no match the label is shown unstyled, in the muted 12.sp text.
                    if (at >= 0) {
                        // Example: for a label "42 questions" with count "42", at is 0 and
                        // characters 0 until 2 get the 18.sp bold primary style.
                        addStyle(
                            SpanStyle(
                                color = colors.textPrimary,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.W700,
                            ),
                            start = at,
                            end = at + count.length,
                        )
                    }
                },
                // Cells share the strip equally.
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                fontSize = 12.sp,
                color = colors.textMuted,
            )
        }
    }
}

/** The passing progress strip; [description] is read out for the whole strip. */
@Composable
internal fun QuizProgressSegments(
    segments: List<Segment>,
    description: String,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // The description is set on the whole row, so assistive technology reads one summary instead
    // of one item per segment.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .semantics { contentDescription = description },
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        verticalAlignment = Alignment.Top,
    ) {
        // Each segment gets weight 1f with s1 gaps, so ten segments share the width in tenths
        // after the gaps are taken out. An empty list draws nothing visible.
        segments.forEach { segment ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(4.dp)
                    .clip(MaterialTheme.shapes.extraSmall)
                    .background(
                        when (segment) {
                            // Each of the five Segment states maps to its own theme colour. Adding
                            // a state makes this when fail to compile until it is given a colour.
                            Segment.Done -> colors.textMuted
                            Segment.Current -> colors.primary
                            Segment.Right -> colors.success
                            Segment.Wrong -> colors.danger
                            Segment.Ahead -> colors.contrast
                        },
                    ),
            )
        }
    }
}

// --- Rating ---

/** Test tag of the rating block. */
internal const val TEST_RATING_TAG = "test-rating"

/** The test's rating block, with the test's comment count. */
@Composable
internal fun TestRating(
    detail: TestDetail,
    rating: QuizRating,
    actions: QuizActions,
    modifier: Modifier = Modifier,
) {
    // The comment count comes from the test detail and not from QuizRating. The open-comments
    // callback captures this detail, and the test tag is added after the caller's modifier.
    RatingBlock(
        title = stringResource(R.string.test_rate_title),
        shown = rating.shown,
        actions = rating.actions,
        comments = detail.stats.comments,
        onOpenComments = { actions.onOpenComments(detail) },
        partFailure = rating.partFailure,
        onRetryPart = rating.onRetryPart,
        modifier = modifier.testTag(TEST_RATING_TAG),
    )
}
