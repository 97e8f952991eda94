package media.respawn.app.ui.quiz

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.feed.CARD_SLOT_WIDTH
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.TestTypeId
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizTest

/** The question body: an optional image, the prompt, its options, then the explanation after a check. */
@Composable
private fun QuestionBody(
    test: QuizTest,
    playing: QuizStage.Playing,
    current: Boolean,
    animate: Boolean,
    onChoose: (questionId: String, optionId: String) -> Unit,
) {
    val colors = RespawnTheme.colors
    val question = playing.question
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = RespawnSpacing.s4),
        verticalArrangement = Arrangement.Top,
    ) {
        val image = question.image
        if (image != null) {
            val alt = stringResource(R.string.quiz_question_image)
            // Full width, constant 2:1.
            val feedFullWidthPx = LocalDensity.current.run { CARD_SLOT_WIDTH.roundToPx() }
            ArticleImage(
                image = image,
                alt = alt,
                feedFullWidthPx = feedFullWidthPx,
                modifier = Modifier
                    .padding(horizontal = RespawnSpacing.gutter)
                    .padding(top = RespawnSpacing.s1)
                    .fillMaxWidth()
                    .aspectRatio(2f)
                    .clip(MaterialTheme.shapes.large),
            )
        }
        Text(
            text = question.text,
            style = MaterialTheme.typography.titleLarge,
            color = colors.textPrimary,
            lineHeight = 25.sp,
            modifier = Modifier
                .padding(horizontal = RespawnSpacing.gutter)
                .padding(top = if (question.image != null) 16.dp else 20.dp, bottom = 14.dp)
                .semantics { heading() },
        )

        val letters = stringResource(R.string.quiz_option_letters)
        // Letter prefixes are shown only for the Quiz test type; other types get none in rows or
        // the grid.
        val isTest = test.type == TestTypeId.Quiz
        // Keyed by option id for the getValue lookup below. Options with a duplicate id share the
        // last one's look.
        val looks = question.options.associate { it.id to lookOf(it.id, test, playing) }
        // Once an instant check has started or finished, the options are read-only.
        val locked = test.instantCheck && (playing.check != null || playing.checking != null)
        // A question that isn't current never takes input, even when unlocked.
        val canAnswer = current && !locked
        // An answer under check wins over the stored answer, so the option being checked stays
        // marked as selected.
        val answer = playing.checking ?: playing.answer

        // Takes the stacked rows when even one option lacks an image; the grid is used only when
        // every option has one. An empty option list makes any() false, so it goes to the grid.
        val textOnly = question.options.any { it.image == null }
        if (textOnly) {
            // Full-width stacked rows; the screen scrolls if they overflow.
            Column(
                modifier = Modifier
                    .padding(horizontal = RespawnSpacing.gutter)
                    .selectableGroup(),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            ) {
                question.options.forEachIndexed { index, option ->
                    OptionRow(
                        option = option,
                        letter = if (isTest) letterOf(letters, index) else null,
                        look = looks.getValue(option.id),
                        selected = option.id == answer,
                        enabled = canAnswer,
                        animate = animate,
                        onClick = { onChoose(question.id, option.id) },
                    )
                }
            }
        } else {
            // Every option has an image: one tiled grid.
            OptionGrid(
                options = question.options,
                looks = looks,
                checking = answer,
                letters = if (isTest) letters else null,
                enabled = canAnswer,
                animate = animate,
                onChoose = { optionId -> onChoose(question.id, optionId) },
            )
        }

        AnimatedVisibility(
            visible = playing.check != null,
            enter = if (animate) {
                expandVertically(tween(200, easing = RespawnMotion.decelerate)) +
                    fadeIn(tween(200))
            } else {
                EnterTransition.None
            },
            exit = ExitTransition.None,
        ) {
            playing.check?.let { Explanation(correct = it.isCorrect, explanation = it.explanation) }
        }
    }
}
