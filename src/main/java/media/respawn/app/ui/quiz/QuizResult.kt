/*
 * Renders the finished screen of a quiz or personality test in Compose. QuizResult takes the
 * result from the Finished stage and computes shareability once. It passes that flag to both the
 * top-bar icon and ResultActions, so the two share controls always agree. The scrollable body
 * shows, in order, an outcome card chosen by result subtype, the actions, the rating, and a review
 * that is fed only the wrong answers. OutcomeCard is the common surface for all three outcome
 * variants. QuizOutcome adds the animated score from countUp and the AnswerMap grid, and Review
 * with ReviewLine lists each mistake with its chosen and correct answers coloured.
 */
package media.respawn.app.ui.quiz

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.components.rememberReducedMotion
import media.respawn.app.ui.feed.CARD_SLOT_WIDTH
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.PersonalityTestResult
import media.respawn.shared.api.models.QuizTestResult
import media.respawn.shared.api.models.TestOutcome
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.api.models.UnknownTestResult
import media.respawn.shared.quiz.QuestionReview
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizTest

/**
 * Duration in milliseconds of the score count-up tween; countUp uses it only when reduced motion
 * is off.
 */
private const val SCORE_COUNT_MS = 600

/**
 * Fixed height of the outcome image; combined with ContentScale.Crop, the image fills the card
 * width and is cropped to this height.
 */
private val OutcomeImageHeight = 160.dp

/**
 * The finished state. A quiz shows its score, the outcome and a review of the mistakes;
 * a personality test shows the matched outcome and its percentage. The share action
 * appears when the result can be shared.
 */
@Composable
fun QuizResult(
    test: QuizTest,
    stage: QuizStage.Finished,
    rating: QuizRating,
    actions: QuizActions,
) {
    val result = stage.result
    // A non-null shareOf() is the only test for sharing; the flag gates both the top-bar icon and
    // the button in ResultActions.
    val shareable = result.shareOf() != null

    Column {
        RespawnTopAppBar(
            title =
                stringResource(
                    if (result is QuizTestResult) R.string.quiz_result else R.string.quiz_result_personality,
                ),
            subtitle = test.detail.title,
            navigation = TopBarNavigation(RespawnIcons.close, stringResource(R.string.action_close), actions.onBack),
            actions = {
                if (shareable) {
                    // remember keyed on actions, test and result keeps the same click lambda
                    // across recompositions until one of those changes.
                    RespawnIconButton(
                        icon = RespawnIcons.share,
                        contentDescription = stringResource(R.string.quiz_share_result_long),
                        onClick = remember(actions, test, result) { { actions.onShareResult(test.detail, result) } },
                    )
                }
            },
        )

        // weight(1f) gives the body the height left under the top bar, which bounds the scroll
        // viewport; the bottom padding comes after verticalScroll, so it sits inside the scrolled
        // content.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(bottom = RespawnSpacing.s6),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        ) {
            // Each result subtype gets its own card; an unknown result still gets a card, with a
            // no-result heading and no image.
            when (result) {
                is QuizTestResult -> QuizOutcome(result, stage.review)
                is PersonalityTestResult -> PersonalityOutcome(result)
                is UnknownTestResult -> UnknownOutcome()
            }
            ResultActions(test = test, result = result, shareable = shareable, actions = actions)
            TestRating(
                detail = test.detail,
                rating = rating,
                actions = actions,
                modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
            )
            // Only wrong answers reach Review, so the section is left out when every answer is
            // right or the review list is empty.
            val mistakes = stage.review.filter { !it.isCorrect }
            if (mistakes.isNotEmpty()) Review(mistakes)
        }
    }
}

/**
 * The surface a finished result's outcome sits on: the card colour with a hairline
 * edge, an optional outcome image on top, the content below.
 */
@Composable
private fun OutcomeCard(
    outcome: TestOutcome?,
    content: @Composable () -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.large
    // Outer padding acts as the gutter margin; clipping before the background and border keeps the
    // image corners inside the large shape, and the 1dp border is drawn over the content edge.
    Column(
        modifier =
            Modifier.padding(horizontal = RespawnSpacing.gutter)
                .padding(top = RespawnSpacing.s2)
                .fillMaxWidth()
                .clip(shape)
                .background(colors.card, shape)
                .border(1.dp, colors.divider, shape),
    ) {
        // The image appears only when an outcome is given and it has an image; UnknownOutcome
        // passes null, so its card is text only.
        outcome?.image?.let { image ->
            val description = stringResource(R.string.quiz_result_image)
            // CARD_SLOT_WIDTH is converted from dp to pixels with the current density and handed
            // to ArticleImage as its slot width.
            val targetWidth = with(LocalDensity.current) { CARD_SLOT_WIDTH.roundToPx() }
            ArticleImage(
                media = image,
                contentDescription = description,
                slotWidthPx = targetWidth,
                modifier = Modifier.fillMaxWidth().height(OutcomeImageHeight),
                contentScale = ContentScale.Crop,
            )
        }
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            content()
        }
    }
}

/**
 * The matched outcome: heading and description. An absent or blank description drops
 * out.
 */
@Composable
private fun OutcomeTitle(outcome: TestOutcome) {
    Text(
        text = outcome.title,
        style = MaterialTheme.typography.headlineSmall,
        color = RespawnTheme.colors.textPrimary,
        modifier = Modifier.semantics { heading() },
    )
    // takeIf drops empty and whitespace-only descriptions as well as null ones, so no empty Text
    // is laid out.
    outcome.description?.takeIf { it.isNotBlank() }?.let { description ->
        Text(
            text = description,
            fontSize = 14.sp,
            lineHeight = 22.sp,
            color = RespawnTheme.colors.textSecondary,
        )
    }
}

/**
 * Quiz card: the counted-up score beside its caption, then the outcome title and description, then
 * the answer map when the review has entries.
 */
@Composable
private fun QuizOutcome(
    result: QuizTestResult,
    review: List<QuestionReview>,
) {
    val colors = RespawnTheme.colors
    OutcomeCard(outcome = result.outcome) {
        // The shown score counts up; the semantics always announce the exact score.
        val shown = countUp(result.correctCount)
        // The exact score string is built from correctCount and totalQuestions, while the visible
        // Text below uses the animated value; with 7 of 10, the screen runs 0 up to 7 and only the
        // final value is ever announced.
        val score = stringResource(R.string.quiz_score, result.correctCount, result.totalQuestions)
        val caption = stringResource(R.string.quiz_score_caption)
        // clearAndSetSemantics replaces both child Texts with one node, so a screen reader reads
        // score and caption together and never the in-between animated numbers.
        Row(
            modifier = Modifier.clearAndSetSemantics { contentDescription = "$score $caption" },
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = stringResource(R.string.quiz_score, shown, result.totalQuestions),
                fontSize = 38.sp,
                lineHeight = 42.sp,
                fontWeight = FontWeight.W700,
                color = colors.primary,
            )
            Text(
                text = caption,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                color = colors.textMuted,
                modifier = Modifier.padding(bottom = 6.dp),
            )
        }
        OutcomeTitle(outcome = result.outcome)
        // An empty review list means no grid is drawn inside the card.
        if (review.isNotEmpty()) AnswerMap(review)
    }
}

/**
 * The score animation: the screen always settles on the exact target, only the path
 * there animates — and it snaps outright under reduced motion.
 */
@Composable
private fun countUp(target: Int): Int {
    val reducedMotion = rememberReducedMotion()
    // A new Animatable is made whenever the target changes. It starts at the target under reduced
    // motion, so even the first frame is exact; otherwise it starts at 0.
    val progress = remember(target) { Animatable(if (reducedMotion) target.toFloat() else 0f) }
    // Keyed on reducedMotion as well, so turning reduced motion on during the count restarts the
    // effect and snaps straight to the target.
    LaunchedEffect(target, reducedMotion) {
        if (reducedMotion) {
            progress.snapTo(target.toFloat())
        } else {
            progress.animateTo(target.toFloat(), tween(SCORE_COUNT_MS))
        }
    }
    // toInt truncates, so a frame at 6.9 shows 6; the tween ends exactly on the target, so the
    // last shown number equals it. With a target of 7, the display steps 0 through 7 over 600 ms.
    return progress.value.toInt()
}

/**
 * The per-question verdicts as coloured squares. The grid carries one description, and
 * each square replaces its own semantics with its number and verdict.
 */
@Composable
private fun AnswerMap(review: List<QuestionReview>) {
    val colors = RespawnTheme.colors
    val mapDescription = stringResource(R.string.quiz_answers_map)
    // FlowRow wraps the squares onto new lines as needed, with 5dp gaps horizontally and
    // vertically.
    FlowRow(
        modifier = Modifier.semantics { contentDescription = mapDescription },
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Each square's spoken verdict comes from a right or wrong string formatted with the
        // question number.
        review.forEach { question ->
            val verdict =
                stringResource(
                    if (question.isCorrect) R.string.quiz_answer_square_right else R.string.quiz_answer_square_wrong,
                    question.number,
                )
            Box(
                modifier =
                    Modifier.size(24.dp)
                        .clip(MaterialTheme.shapes.small)
                        .background(if (question.isCorrect) colors.success else colors.danger)
                        .clearAndSetSemantics { contentDescription = verdict },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = question.number.toString(),
                    fontSize = squareNumberSize(),
                    fontWeight = FontWeight.W700,
                    color = if (question.isCorrect) colors.onSuccess else colors.onDanger,
                )
            }
        }
    }
}

/**
 * Personality card: a muted "you are" label, the outcome title and description, then the match
 * percentage formatted into a string resource.
 */
@Composable
private fun PersonalityOutcome(result: PersonalityTestResult) {
    val colors = RespawnTheme.colors
    OutcomeCard(outcome = result.outcome) {
        Text(
            text = stringResource(R.string.quiz_you_are),
            style = MaterialTheme.typography.labelLarge,
            color = colors.textMuted,
        )
        OutcomeTitle(outcome = result.outcome)
        Text(
            text = stringResource(R.string.quiz_personality_percentage, result.percentage),
            style = MaterialTheme.typography.labelSmall,
            color = colors.textMuted,
        )
    }
}

@Composable
private fun UnknownOutcome() {
    // Passing null suppresses the image, leaving only the no-result heading.
    OutcomeCard(outcome = null) {
        Text(
            text = stringResource(R.string.quiz_no_result),
            style = MaterialTheme.typography.headlineSmall,
            color = RespawnTheme.colors.textPrimary,
            modifier = Modifier.semantics { heading() },
        )
    }
}

/** Replay / share / more tests — every result state keeps its next action. */
@Composable
private fun ResultActions(
    test: QuizTest,
    result: TestResult,
    shareable: Boolean,
    actions: QuizActions,
) {
    Column(
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // The share and retake buttons each take weight(1f), so they split the row evenly when
        // both show; when one is shown alone, it takes the whole row.
        Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            if (shareable) {
                RespawnButton(
                    text = stringResource(R.string.quiz_share_result),
                    onClick = remember(actions, test, result) { { actions.onShareResult(test.detail, result) } },
                    leadingIcon = RespawnIcons.share,
                    modifier = Modifier.weight(1f),
                )
            }
            // Retake shows only for a playable test. When share is present, retake turns Outlined
            // with no icon so share stays the primary button; otherwise retake is Primary with the
            // refresh icon.
            if (test.playable) {
                RespawnButton(
                    text = stringResource(R.string.quiz_retake),
                    onClick = actions.onBegin,
                    leadingIcon = if (shareable) null else RespawnIcons.refresh,
                    variant = if (shareable) ButtonVariant.Outlined else ButtonVariant.Primary,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // More tests is unconditional, so every result, even an unknown or unplayable one, has a
        // way onward.
        RespawnButton(
            text = stringResource(R.string.quiz_more_tests),
            onClick = actions.onMoreTests,
            leadingIcon = RespawnIcons.quiz,
            variant = ButtonVariant.Tonal,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** The wrong answers: what was asked and what was right. */
@Composable
private fun Review(review: List<QuestionReview>) {
    val colors = RespawnTheme.colors
    Column(modifier = Modifier.padding(horizontal = RespawnSpacing.gutter)) {
        Text(
            text = stringResource(R.string.quiz_review),
            style = MaterialTheme.typography.titleLarge,
            color = colors.textPrimary,
            modifier = Modifier.padding(top = RespawnSpacing.s3, bottom = RespawnSpacing.s1).semantics {
                heading()
            },
        )
        // Each mistake starts with a 1dp divider line, then the red number square and the question
        // with its verdict line.
        review.forEach { question ->
            Column(modifier = Modifier.fillMaxWidth()) {
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(colors.divider))
                Row(
                    modifier = Modifier.padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The square is always danger-coloured, because QuizResult passes only
                    // incorrect answers here.
                    Box(
                        modifier =
                            Modifier.size(24.dp).clip(MaterialTheme.shapes.small).background(colors.danger),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = question.number.toString(),
                            fontSize = squareNumberSize(),
                            fontWeight = FontWeight.W700,
                            color = colors.onDanger,
                        )
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = question.question.text,
                            fontSize = 14.sp,
                            lineHeight = 19.sp,
                            fontWeight = FontWeight.W600,
                            color = colors.textPrimary,
                        )
                        ReviewLine(question)
                    }
                }
            }
        }
    }
}

/**
 * The verdict line: what was chosen, what would have been right, with colour on the two
 * answers only. Every accepted answer is listed, joined.
 */
@Composable
private fun ReviewLine(question: QuestionReview) {
    val colors = RespawnTheme.colors
    val chosen = question.chosen.title
    // Several accepted answers are joined with a comma and space; for example, Red and Blue become
    // "Red, Blue". An empty list gives an empty string.
    val correct = question.correct.joinToString(", ") { it.title }
    val text = stringResource(R.string.quiz_review_line, chosen, correct)
    val line =
        buildAnnotatedString {
            append(text)
            // indexOf styles the first place the chosen title occurs in the formatted line; if it
            // is not found, the line stays unstyled there.
            val chosenAt = text.indexOf(chosen)
            if (chosenAt >= 0) {
                addStyle(
                    SpanStyle(color = colors.danger, fontWeight = FontWeight.W600),
                    start = chosenAt,
                    end = chosenAt + chosen.length,
                )
            }
            // lastIndexOf searches from the end, so the correct span is taken at its last
            // occurrence. The emptiness check skips styling when there were no correct answers to
            // join.
            val correctAt = text.lastIndexOf(correct)
            if (correctAt >= 0 && correct.isNotEmpty()) {
                addStyle(
                    SpanStyle(color = colors.success, fontWeight = FontWeight.W600),
                    start = correctAt,
                    end = correctAt + correct.length,
                )
            }
        }
    // The base colour is textSecondary; only the two spans added above are coloured and bold.
    Text(text = line, fontSize = 13.sp, lineHeight = 19.sp, color = colors.textSecondary)
}

/**
 * The squares' digit size: 11.dp converted to sp, so the digit keeps its size inside the
 * dp-sized square whatever the user's font scale.
 */
@Composable
private fun squareNumberSize(): TextUnit = with(LocalDensity.current) { 11.dp.toSp() }
