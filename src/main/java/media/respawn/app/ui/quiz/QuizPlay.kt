/*
 * Renders one question of a running test and sends the learner's taps back through QuizActions.
 * QuizPlay reads the current QuizStage.Playing and lays out four parts in order: a progress
 * header, an animated question body, a failure banner when there is one, and a footer. For each
 * option, the body works out an OptionLook with lookOf, and the row or tile composables turn that
 * look into colours, a shake, a pop and spoken state. Checking, navigation and submission all
 * happen outside, through QuizActions; apart from animation state, the only local state is a saved
 * per-question flag that gates the haptics and the auto-advance. Tests with instantCheck lock
 * their options once a pick is being checked and then show a verdict, while the others move on by
 * themselves after a short pause unless the question is the last.
 */
package media.respawn.app.ui.quiz

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.components.rememberReducedMotion
import media.respawn.app.ui.feed.CARD_SLOT_WIDTH
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.quiz.OptionLook.Dim
import media.respawn.app.ui.quiz.OptionLook.Idle
import media.respawn.app.ui.quiz.OptionLook.Pending
import media.respawn.app.ui.quiz.OptionLook.Right
import media.respawn.app.ui.quiz.OptionLook.RightChosen
import media.respawn.app.ui.quiz.OptionLook.Selected
import media.respawn.app.ui.quiz.OptionLook.Wrong
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.TestTypeId
import media.respawn.shared.api.models.TestOption
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.quiz.QuizFailure
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizTest

/**
 * Expects a new stage after every action. Apart from animation state, the only local state is the
 * chosen flag; everything else is read from test and stage each time.
 */
@Composable
fun QuizPlay(test: QuizTest, stage: QuizStage.Playing, actions: QuizActions) {
    // Drives the transition choice below and the animate flag passed to the body. With reduced
    // motion on, that flag turns off the colour fades, the shake, the pop and the explanation's
    // expand.
    val reducedMotion = rememberReducedMotion()
    val feedback = LocalHapticFeedback.current
    // Whether the learner has picked an answer for this question; gates the haptics and keys the
    // auto-advance.
    var chosen by rememberSaveable(stage.question.id) { mutableStateOf(false) }

    // Once a check arrives for a pick made here, confirm or reject it with a haptic.
    LaunchedEffect(stage.question.id, stage.check) {
        // chosen is saved under the question id, so it goes back to false whenever the question
        // changes. Returning to a question that already holds a check therefore stays silent. The
        // effect reruns when check goes from null to a verdict, and that is when the haptic fires.
        if (chosen) stage.check?.let {
            feedback.performHapticFeedback(
                if (it.isCorrect) HapticFeedbackType.Confirm else HapticFeedbackType.Reject,
            )
        }
    }

    // With no instant check: once an answer lands, pause briefly, then advance unless this is the
    // last question.
    LaunchedEffect(stage.question.id, stage.answer, chosen) {
        // The answer is a key, so a second pick during the pause restarts the timer. A pick at 0
        // ms schedules onNext for 400 ms; changing the answer at 300 ms cancels that call and
        // schedules a new one for 700 ms. A change of question id cancels the pending call as
        // well.
        if (!test.instantCheck && chosen && stage.answer != null && !stage.isLast) {
            delay(AUTO_ADVANCE_MS)
            actions.onNext()
        }
    }

    // chosen is set before the pick is forwarded, so both effects above count the resulting stage
    // as a pick made on this screen. Non-instant tests tick at once, while instant tests wait for
    // the check effect, so each pick gets one haptic.
    val choose = { questionId: String, optionId: String ->
        chosen = true
        // Instant-check tests get their haptic from the check result instead.
        if (!test.instantCheck) feedback.performHapticFeedback(HapticFeedbackType.SegmentTick)
        actions.onChoose(questionId, optionId)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // stage.total is passed twice: once to choose the plural form and once as its format
        // argument.
        RespawnTopAppBar(
            title = test.detail.title,
            subtitle = stringResource(R.string.quiz_bar_subtitle, pluralStringResource(R.plurals.feed_test_questions, stage.total, stage.total)),
            navigation = TopBarNavigation(RespawnIcons.close, stringResource(R.string.quiz_close), actions.onBack),
        )
        QuestionHeader(test, stage)

        // Keyed on the question, so a fresh prompt slides in along the direction of travel
        // (forward in, back out; reversed on a back tap) rather than swapping in place. Under
        // reduced motion it lands with no movement.
        AnimatedContent(
            targetState = stage,
            contentKey = { it.question.id },
            modifier = Modifier.weight(1f),
            transitionSpec = {
                if (reducedMotion) {
                    EnterTransition.None togetherWith ExitTransition.None
                } else {
                    // The direction comes from question numbers. Going from 2 to 3 gives 1, so
                    // with a 400 px wide body the new question enters from +100 px while the old
                    // one leaves towards -100 px. Going back swaps the sides, and equal numbers
                    // also count as backward.
                    val direction: Int = if (targetState.number > initialState.number) 1 else -1
                    // Slide and fade share one duration and one easing so that position and
                    // opacity settle together. They need separate specs because the slide animates
                    // IntOffset and the fade animates Float.
                    val travel = tween<IntOffset>(durationMillis = 300, easing = RespawnMotion.standard)
                    val settle = tween<Float>(durationMillis = 300, easing = RespawnMotion.standard)
                    (slideInHorizontally(travel) { full: Int -> direction * full / 4 } + fadeIn(settle)) togetherWith
                        (slideOutHorizontally(travel) { full: Int -> -direction * full / 4 } + fadeOut(settle))
                }
            },
            label = "question",
        ) { current ->
            QuestionBody(test, current, current.question.id == stage.question.id, !reducedMotion, choose)
        }

        // Appears only while the stage carries a failure. It sits between the scrolling body and
        // the footer, so it stays in view without scrolling.
        stage.failure?.let { FailureBanner(it, actions) }
        QuestionFooter(test, stage, actions)
    }
}

/**
 * Pause, in milliseconds, between a non-instant pick and the automatic onNext.
 */
private const val AUTO_ADVANCE_MS: Long = 400

/**
 * A correct pick's check icon jumps to 0.6 of its size, overshoots to 1.1, then settles at 1.
 */
private const val POP_FROM = 0.6f
private const val POP_OVER = 1.1f

/**
 * Alpha for Dim options, which are the ones after an instant check that were neither picked nor
 * correct.
 */
private const val DIM_ALPHA = 0.55f

/** HTTP 400 Bad Request. */
private const val HTTP_BAD_REQUEST = 400

/**
 * Start delay in milliseconds for the colours of the correct option the learner did not pick, so
 * their own verdict shows first and the right answer follows.
 */
private const val RIGHT_AFTER_WRONG_MS = 120

/**
 * One segment per question in test order, then a row with the position label on the left and a
 * note for the test's mode on the right.
 */
@Composable
private fun QuestionHeader(test: QuizTest, playing: QuizStage.Playing) {
    val c = RespawnTheme.colors

    // Segment states run from the first question to the last:
    // - [Right]/[Wrong]: the question's answer has been checked
    // - current: the question being seen
    // - [Done]: a stored answer (the current question shows as current instead)
    // - [Ahead]: a question not arrived at yet
    val progress = stringResource(R.string.quiz_question_of, playing.number, playing.total)

    // The order of the branches matters: a checked question shows its verdict even while it is
    // current. After an instant check on question 3 of 5, index 2 is Right or Wrong, not Current.
    // number is 1-based, hence the minus one.
    val segments = test.questions.mapIndexed { i, question ->
        val check = playing.checks[question.id]
        when {
            check != null       -> if (check.isCorrect) Segment.Right else Segment.Wrong
            i == playing.number - 1 -> Segment.Current
            playing.answers.containsKey(question.id) -> Segment.Done
            else                -> Segment.Ahead
        }
    }

    Column(
        modifier = Modifier.padding(start = RespawnSpacing.gutter, end = RespawnSpacing.gutter, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The segments get the same progress text as their description, so the bar is described
        // exactly as the visible label reads.
        QuizProgressSegments(
            segments = segments,
            description = progress,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = RespawnSpacing.s2),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = progress,
                color = c.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = buildAnnotatedString {
                    // Instant-check tests show a running correct count, personality tests the
                    // quiz_no_wrong text, and every other type the quiz_answers_change text.
                    if (test.instantCheck) {
                        val s = stringResource(R.string.quiz_correct_count, playing.correctCount)
                        append(s)
                        // Looks for the count's digits in the formatted string and colours only
                        // those. With a correctCount of 12, the first 12 found gets a
                        // two-character success span. If the translated text does not contain the
                        // number, indexOf returns -1 and the text stays plain.
                        val i = s.indexOf(playing.correctCount.toString())
                        if (i >= 0) {
                            addStyle(
                                SpanStyle(color = c.success, fontWeight = FontWeight.W700),
                                i,
                                i + playing.correctCount.toString().length
                            )
                        }
                    } else if (test.type == TestTypeId.Personality) {
                        append(stringResource(R.string.quiz_no_wrong))
                    } else append(stringResource(R.string.quiz_answers_change))
                },
                color = c.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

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
        // With an image, the picture sits above the prompt and the prompt's top padding drops from
        // 20 dp to 16 dp.
        if (image != null) {
            val alt = stringResource(R.string.quiz_question_image)
            // Full width, constant 2:1.
            val feedFullWidthPx = LocalDensity.current.run { CARD_SLOT_WIDTH.roundToPx() }
            ArticleImage(
                media = image,
                contentDescription = alt,
                slotWidthPx = feedFullWidthPx,
                modifier = Modifier
                    .padding(horizontal = RespawnSpacing.gutter)
                    .padding(top = RespawnSpacing.s1)
                    .fillMaxWidth()
                    .aspectRatio(2f)
                    .clip(MaterialTheme.shapes.large),
            )
        }
        // Marked as a heading so screen-reader users can jump from prompt to prompt.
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
        // Only TestTypeId.Quiz gets letter marks. Other types pass null marks, which changes how
        // OptionRow shows a selection and when a badge appears at all.
        val isTest = test.type == TestTypeId.Quiz
        // Looks are computed once per stage and shared by rows and tiles. The getValue calls below
        // are safe because this map is built from the same options list.
        val looks = question.options.associate { it.id to lookOf(it.id, test, playing) }
        // Once an instant check has started or finished, the options are read-only.
        val locked = test.instantCheck && (playing.check != null || playing.checking != null)
        // For the body that AnimatedContent is animating out, current is false, because its
        // snapshot still holds the previous question id. The leaving options therefore take no
        // taps during the slide.
        val canAnswer = current && !locked
        // A pick still waiting for its check counts as the answer, so the tapped option shows as
        // selected before the answer itself is stored.
        val answer = playing.checking ?: playing.answer

        // One option without an image is enough to use stacked rows. The grid is used only when
        // every option has an image, which is what lets OptionTile call checkNotNull on
        // option.image. An empty options list also takes the grid path and draws nothing.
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
                        mark = if (isTest) letterOf(letters, index) else null,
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
                chosen = answer,
                letters = if (isTest) letters else null,
                enabled = canAnswer,
                animate = animate,
                onChoose = { optionId -> onChoose(question.id, optionId) },
            )
        }

        // AnimatedVisibility shows content that is visible from the start without an enter
        // animation, so revisiting a checked question shows its explanation at once. The expand
        // and fade run only when check turns non-null while this body is on screen. With no exit
        // transition, the explanation disappears at once.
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
            playing.check?.let { Explanation(right = it.isCorrect, explanation = it.explanation) }
        }
    }
}

/** Looks in which the option's frame is drawn filled. */
private val OptionLook.filledFrame: Boolean
    get() = this == RightChosen || this == Wrong ||
        this == Selected

/** Looks that show the outcome of a check. */
private val OptionLook.checked: Boolean
    get() = this == RightChosen || this == Right ||
        this == Wrong

/**
 * Works out one option's look from the stage. Example for an instant check: the learner picked b,
 * the check says wrong, and correctOptionIds holds c. Then b is Wrong, c is Right and every other
 * option is Dim. Before the verdict, only the option being checked is Pending and the rest are
 * Idle.
 */
private fun lookOf(
    optionId: String,
    test: QuizTest,
    stage: QuizStage.Playing,
): OptionLook {
    val check = stage.check
    return when {
        // Without instant check only the chosen answer is highlighted.
        !test.instantCheck -> when (optionId) {
            stage.answer -> Selected
            else -> Idle
        }
        // Instant check: the option being checked waits, then the verdict shows.
        check == null -> if (optionId == stage.checking) Pending else Idle
        // This test comes before the correct-set test, so a correct pick becomes RightChosen
        // rather than Right.
        optionId == stage.answer -> if (check.isCorrect) RightChosen else Wrong
        optionId in check.correctOptionIds -> Right
        else -> Dim
    }
}

/**
 * Takes the character at index from the letters string. If that string has fewer characters than
 * there are options, it falls back to the 1-based number, so index 5 past a four-character string
 * gives 6.
 */
private fun letterOf(
    labels: String,
    index: Int,
): String = labels.getOrNull(
    index,
)?.toString() ?: (index + 1).toString()

/** Colours for an option in the given look. */
@Composable
private fun optionColors(
    look: OptionLook,
): OptionColors {
    val designer = RespawnTheme.colors

    // Each look maps to four colours in the fixed order container, border, mark, onMark. Idle and
    // Dim share the same colours; Dim differs only by the alpha that the row or tile applies.
    return when (look) {
        Idle,
        Dim,
        -> OptionColors(
            designer.card,
            designer.dividerStrong,
            designer.subtle,
            designer.textMuted,
        )

        Pending -> OptionColors(
            designer.stateLayer,
            designer.dividerStrong,
            designer.subtle,
            designer.textMuted,
        )

        Selected -> OptionColors(
            designer.tone,
            designer.primary,
            designer.primary,
            designer.onPrimary,
        )

        RightChosen -> OptionColors(
            designer.successContainer,
            designer.success,
            designer.success,
            designer.onSuccess,
        )

        // Right keeps the plain card container but takes the success border and mark, so a missed
        // correct answer is outlined rather than filled, unlike RightChosen.
        Right -> OptionColors(
            designer.card,
            designer.success,
            designer.success,
            designer.onSuccess,
        )

        Wrong -> OptionColors(
            designer.dangerContainer,
            designer.danger,
            designer.danger,
            designer.onDanger,
        )
    }
}

/**
 * Animates the option colours over 250 ms; the correct option that wasn't
 * chosen starts 120 ms later. Without animation the colours snap.
 */
@Composable
private fun animatedOptionColors(
    look: OptionLook,
    animate: Boolean,
): OptionColors {
    val target = optionColors(
        look,
    )

    // Only the correct option the learner did not pick waits. With animate off, snap is used
    // instead of the tween, so its delay is never applied and every colour changes in the same
    // frame.
    val delay = if (look == Right) RIGHT_AFTER_WRONG_MS else 0
    val spec = if (animate) {
        tween<Color>(
            durationMillis = 250,
            delayMillis = delay,
        )
    } else {
        snap<Color>()
    }

    // Each colour animates on its own towards its target. All four share one spec, so they start
    // and finish together.
    val container by animateColorAsState(
        target.container,
        spec,
        label = "container",
    )

    val border by animateColorAsState(
        target.border,
        spec,
        label = "border",
    )

    val mark by animateColorAsState(
        target.mark,
        spec,
        label = "mark",
    )

    val onMark by animateColorAsState(
        target.onMark,
        spec,
        label = "onMark",
    )

    return OptionColors(
        container,
        border,
        mark,
        onMark,
    )
}

/** Short left-right shake when the option turns wrong. */
@Composable
private fun shakeOffset(
    look: OptionLook,
    animate: Boolean,
): Animatable<Float, *> {
    // Remembered without a key, so one Animatable serves every look this option passes through.
    // Its resting value of 0 means no offset.
    val shake = remember {
        Animatable(
            0f,
        )
    }

    // Keyed on both look and animate so the effect restarts when either changes.
    LaunchedEffect(
        look,
        animate,
    ) {
        // Only the Wrong look shakes. The keyframes go 0 to 4 dp at 40 ms, then -4, 4, -4 and 4 at
        // 85, 130, 175 and 215 ms, and back to the target of 0 at 250 ms.
        if (animate && look == Wrong) {
            shake.animateTo(
                targetValue = 0f,
                animationSpec = keyframes {
                    durationMillis = 250
                    4f at 40
                    -4f at 85
                    4f at 130
                    -4f at 175
                    4f at 215
                },
            )
        }
    }

    // The caller gets the Animatable rather than its value and reads shake.value inside an offset
    // lambda at placement. The shake therefore moves the option without recomposing it on every
    // frame.
    return shake
}

/** Soft pop when the chosen option turns out correct. */
@Composable
private fun popScale(
    look: OptionLook,
    animate: Boolean,
): Float {
    val scale = remember {
        Animatable(
            1f,
        )
    }

    LaunchedEffect(
        look,
        animate,
    ) {
        // snapTo starts each pop from 0.6 every time the look turns RightChosen. The keyframes
        // then reach 1.1 at 150 ms and settle at 1 at 250 ms.
        if (animate && look == RightChosen) {
            scale.snapTo(
                POP_FROM,
            )
            scale.animateTo(
                targetValue = 1f,
                animationSpec = keyframes {
                    durationMillis = 250
                    POP_OVER at 150
                },
            )
        }
    }

    // The value is read during composition, so OptionMark recomposes on each frame of the pop. For
    // any other look the effect does nothing and the scale stays where it is.
    return scale.value
}

/** One answer option: a selectable radio-style row with an optional mark, title, status label and check. */
@Composable
private fun OptionRow(
    option: TestOption,
    mark: String?,
    look: OptionLook,
    selected: Boolean,
    enabled: Boolean,
    animate: Boolean,
    onClick: () -> Unit,
) {
    val c = RespawnTheme.colors
    val colors = animatedOptionColors(look, animate)
    val shake = shakeOffset(look, animate)
    val shape = MaterialTheme.shapes.medium
    // RightChosen and Wrong show the same visible quiz_your_answer label, but each has its own
    // spoken string from spokenState.
    val status = statusOf(look)
    val spoken = spokenState(look)
    // Modifier order matters. The offset comes first so the whole frame shakes. clip comes before
    // background and selectable so both the fill and the ripple stay inside the rounded shape.
    // Padding comes last so the tap area covers the full row.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                // Horizontal shake only; the value is in dp.
                .offset { IntOffset(shake.value.dp.roundToPx(), 0) }
                .alpha(if (look == OptionLook.Dim) DIM_ALPHA else 1f)
                .heightIn(min = 52.dp)
                .clip(shape)
                .background(colors.container, shape)
                .border(if (look.filledFrame) 2.dp else 1.dp, colors.border, shape)
                .selectable(
                    selected = selected,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = onClick,
                )
                .semantics { if (spoken != null) stateDescription = spoken }
                .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A badge appears for lettered quiz options. Options without a letter get one only once
        // their look shows a verdict.
        if (mark != null || look.checked) {
            OptionMark(mark, look, colors, animate)
        }
        Text(
            text = option.title,
            modifier = Modifier.weight(1f),
            color = c.textPrimary,
            fontSize = 15.sp,
            fontWeight = if (look.checked) FontWeight.W600 else FontWeight.W500,
            lineHeight = 20.sp,
        )
        if (status != null) {
            Text(
                text = stringResource(status),
                color = c.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Types without letters have no badge to show a selection, so a trailing check icon marks
        // the selected option instead.
        if (look == OptionLook.Selected && mark == null) {
            Icon(
                imageVector = RespawnIcons.check,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = c.onTone,
            )
        }
    }
}

/** The small badge at the start of an option: a check, a cross, or the option's mark text. */
@Composable
private fun OptionMark(
    mark: String?,
    look: OptionLook,
    colors: OptionColors,
    animate: Boolean,
) {
    // Called for every look, but it animates only for RightChosen with animation on. Right shares
    // the same check icon but never pops.
    val checkScale = popScale(look, animate)
    Box(
        modifier =
            Modifier
                .size(24.dp)
                .clip(MaterialTheme.shapes.small)
                .background(colors.mark),
        contentAlignment = Alignment.Center,
    ) {
        // Verdict looks replace the letter: both correct looks show a check, Wrong shows a cross,
        // and any other look shows the letter when there is one.
        when (look) {
            OptionLook.RightChosen,
            OptionLook.Right,
            ->
                Icon(
                    imageVector = RespawnIcons.check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp).scale(checkScale),
                    tint = colors.onMark,
                )

            OptionLook.Wrong ->
                Icon(
                    imageVector = RespawnIcons.close,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = colors.onMark,
                )

            else ->
                if (mark != null) {
                    // Hidden from screen readers; the option is announced through its title and
                    // its state description instead.
                    Text(
                        text = mark,
                        modifier = Modifier.clearAndSetSemantics {},
                        color = colors.onMark,
                        // Sized in dp so the mark keeps fitting its badge at any font scale.
                        fontSize = with(LocalDensity.current) { 12.dp.toSp() },
                        fontWeight = FontWeight.W700,
                    )
                }
        }
    }
}

/* Status line for an option's look, or null when the option shows none. */
private fun statusOf(look: OptionLook): Int? = when (look) {
    OptionLook.Right -> R.string.quiz_right_option
    // These two looks share one label, which marks the learner's own pick whatever its verdict.
    OptionLook.RightChosen,
    OptionLook.Wrong -> R.string.quiz_your_answer
    else -> null
}

/**
 * Spoken description of an option's answered state, or null when it has none.
 */
@Composable
private fun spokenState(look: OptionLook): String? = when (look) {
    OptionLook.RightChosen -> stringResource(R.string.quiz_option_yours_right)
    OptionLook.Right -> stringResource(R.string.quiz_option_right)
    OptionLook.Wrong -> stringResource(R.string.quiz_option_yours_wrong)
    else -> null
}

/**
 * Image options in a two-column grid. Like the stacked rows, the whole grid is a single
 * selectableGroup.
 */
@Composable
private fun OptionGrid(
    options: List<TestOption>,
    looks: Map<String, OptionLook>,
    chosen: String?,
    letters: String?,
    enabled: Boolean,
    animate: Boolean,
    onChoose: (String) -> Unit,
) {
    /* Options are laid out two per row; a lone last option is paired with an
       empty spacer so it keeps half the width. */
    Column(
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Marks follow each option's position in the full list, so row 1, column 1 is index 3 and
        // gets the fourth letter.
        options.chunked(2).forEachIndexed { row, pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
                pair.forEachIndexed { col, option ->
                    OptionTile(
                        option = option,
                        mark = letters?.let { letterOf(it, row * 2 + col) },
                        look = looks.getValue(option.id),
                        selected = option.id == chosen,
                        enabled = enabled,
                        animate = animate,
                        onClick = { onChoose(option.id) },
                        modifier = Modifier.weight(1f),
                    )
                }
                // With five options the chunks hold 2, 2 and 1, so only the last row gets the
                // spacer.
                if (pair.size == 1) Box(Modifier.weight(1f))
            }
        }
    }
}

/**
 * One shaped card per option, with the picture on top and the title strip below. It uses the same
 * look-driven colours, shake and dimming as OptionRow.
 */
@Composable
private fun OptionTile(
    option: TestOption,
    mark: String?,
    look: OptionLook,
    selected: Boolean,
    enabled: Boolean,
    animate: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = RespawnTheme.colors
    val base = animatedOptionColors(look, animate)
    val offsetX = shakeOffset(look, animate)
    val tileShape = MaterialTheme.shapes.medium
    // The spoken verdict: the colours say it at a glance, the words say it on
    // a screen reader, so a verdict is never a colour alone.
    val status = spokenState(look)
    Column(
        modifier = modifier
            .offset { IntOffset(offsetX.value.dp.roundToPx(), 0) }
            // Dimmed options still show in full, but quieted.
            .alpha(if (look == OptionLook.Dim) DIM_ALPHA else 1f)
            // One clipped rounded card holding both the image and the title strip.
            .clip(tileShape)
            .background(colors.card, tileShape)
            .border(
                width = if (look.filledFrame) 2.dp else 1.dp,
                color = base.border,
                shape = tileShape
            )
            .selectable(
                selected = selected,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick
            )
            .semantics(mergeDescendants = false) {
                if (status != null) stateDescription = status
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image owns a 4:3 slot. The mark is pinned to the top-start of the
        // same photo area rather than the tile, so it lands on the image and not
        // on the title text.
        Box(contentAlignment = Alignment.TopStart) {
            // checkNotNull holds only because QuestionBody uses the grid when every option has an
            // image; a null image would throw IllegalStateException here.
            ArticleImage(
                media = checkNotNull(option.image),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3),
                // Decode the photo to the slot it lands in, at device density.
                slotWidthPx = with(LocalDensity.current) {
                    (CARD_SLOT_WIDTH / 2).roundToPx()
                }
            )
            // The mark only shows when there is a mark to show or the option is
            // checked.
            if (mark != null || look.checked) {
                // Insets the badge 6 dp from the top-start corner of the picture.
                Box(modifier = Modifier.padding(6.dp), contentAlignment = Alignment.TopStart) {
                    // Unchecked badges over a photo take the plate colours from onPicture instead
                    // of the option's own, so even a Selected tile's letter sits on the plate.
                    OptionMark(
                        mark = mark,
                        look = look,
                        colors = base.onPicture(look),
                        animate = animate
                    )
                }
            }
        }
        // Flush against the picture, in the same tile, on the option's
        // container colour.
        Text(
            text = option.title,
            modifier = Modifier
                .fillMaxWidth()
                .background(base.container)
                .heightIn(min = 44.dp)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            // textPrimary, not the option's own text colour: the marks are what say
            // right and wrong.
            color = colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 18.sp
        )
    }
}

/**
 * Colours for a mark drawn over the picture: a checked option keeps its own,
 * any other gets the picture plate with white content.
 */
private fun OptionColors.onPicture(look: OptionLook): OptionColors =
    if (look.checked) this
    else copy(container = PicturePlate, onMark = Color.White)

/** The translucent plate behind a mark drawn over a picture. */
private val PicturePlate = Color(0xB80E0D12)

/**
 * Verdict card under the options: a check or a cross and a verdict line in the success or danger
 * accent, followed by the explanation when there is one.
 */
@Composable
private fun Explanation(right: Boolean, explanation: String?) {
    val colors = RespawnTheme.colors
    val accent = if (right) colors.success else colors.danger
    // A live region, so the verdict is announced when it appears.
    Column(
        modifier = Modifier
            .padding(start = RespawnSpacing.gutter, top = 12.dp, end = RespawnSpacing.gutter)
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(if (right) colors.successContainer else colors.dangerContainer)
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Icon(
                imageVector = if (right) RespawnIcons.check else RespawnIcons.close,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = accent,
            )
            Text(
                text = stringResource(if (right) R.string.quiz_verdict_right else R.string.quiz_verdict_wrong),
                color = accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Null and whitespace-only explanations are both skipped, which leaves just the verdict
        // line.
        if (!explanation.isNullOrBlank()) {
            Text(
                text = explanation,
                color = colors.textPrimary,
                fontSize = 14.sp,
                lineHeight = 21.sp,
            )
        }
    }
}


@Composable
private fun FailureBanner(failure: QuizFailure, actions: QuizActions) {
    val result = failure.failure
    // A 400 means the test changed, so retrying cannot help: offer to start over instead.
    val staleTest = result is ApiResult.Error && result.error.status == HTTP_BAD_REQUEST
    // The title depends only on which step failed: a Check failure gets the check title, and any
    // other QuizFailure gets the submit title.
    val title = stringResource(
        if (failure is QuizFailure.Check) R.string.quiz_check_failed else R.string.quiz_submit_failed,
    )
    // The order of the branches matters. A 400 Error is treated as a changed test before any error
    // code is looked at, so a rate-limit code on a 400 still reads as a changed test. Other Error
    // statuses and codes, and any other result kind, fall through to the generic server text.
    val body = when {
        staleTest -> stringResource(R.string.quiz_test_changed)
        result is ApiResult.NetworkFailure -> stringResource(R.string.error_check_connection)
        result is ApiResult.Error && result.error.code == ApiErrorCode.RATE_LIMITED ->
            stringResource(R.string.error_rate_limited_body)
        else -> stringResource(R.string.error_server_body)
    }
    // The banner always carries exactly one action: start over through onReload for a stale test,
    // otherwise retry through onRetry.
    val action = if (staleTest) {
        StateAction(stringResource(R.string.quiz_start_over), actions.onReload)
    } else {
        StateAction(stringResource(R.string.action_retry), actions.onRetry)
    }
    RespawnBanner(
        text = body,
        icon = RespawnIcons.alert,
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        title = title,
        tone = StateTone.Danger,
        actions = listOf(action),
    )
}


@Composable
private fun QuestionFooter(
    test: QuizTest,
    playing: QuizStage.Playing,
    actions: QuizActions,
) {
    BottomAction {
        // The footer content waits for an instant check's verdict, offers Back, and enables
        // Finish only once every question is answered. Next stays offered beside the auto-advance.
        QuestionFooterContent(test, playing, actions, autoAdvance = false)
    }
}

/**
 * autoAdvance matters only for non-instant tests. There, true would show the auto hint in place of
 * the Next button for an answered, non-last question.
 */
@Composable
private fun ColumnScope.QuestionFooterContent(
    test: QuizTest,
    playing: QuizStage.Playing,
    actions: QuizActions,
    autoAdvance: Boolean,
) {
    when {
        // Instant-check footer: a hint until the verdict arrives, with the checking text while a
        // pick is pending. After that, Finish on the last question or a full-width Next on the
        // others.
        test.instantCheck -> when {
            playing.check == null -> Hint(
                stringResource(
                    if (playing.checking != null) R.string.quiz_checking else R.string.quiz_hint_instant,
                ),
            )
            playing.isLast -> FinishButton(playing, actions)
            else -> RespawnButton(
                text = stringResource(R.string.quiz_next),
                onClick = actions.onNext,
                modifier = Modifier.fillMaxWidth(),
                size = ButtonSize.Large,
            )
        }
        else -> Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back appears from question 2 onward and is disabled while a submission is in
            // progress.
            if (playing.number > 1) {
                RespawnButton(
                    text = stringResource(R.string.action_back),
                    onClick = actions.onPrevious,
                    variant = ButtonVariant.Text,
                    leadingIcon = RespawnIcons.arrowLeft,
                    enabled = !playing.submitting,
                )
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                // On the last question, Finish appears only once this question is answered, and it
                // is enabled only when every question is answered. Until then the last-question
                // hint is shown instead.
                if (playing.isLast && playing.answer != null) {
                    FinishButton(playing, actions)
                } else if (playing.isLast) {
                    Hint(stringResource(R.string.quiz_hint_last))
                } else if (playing.answer != null && !autoAdvance) {
                    RespawnButton(
                        text = stringResource(R.string.quiz_next),
                        onClick = actions.onNext,
                        variant = ButtonVariant.Tonal,
                    )
                } else {
                    // Reached when this non-last question has no answer yet, or when autoAdvance
                    // is true.
                    Hint(stringResource(R.string.quiz_hint_auto))
                }
            }
        }
    }
}

@Composable
private fun FinishButton(playing: QuizStage.Playing, actions: QuizActions) {
    // Tapping is enabled only when allAnswered holds, and the button shows its loading state while
    // submitting is true.
    RespawnButton(
        text = stringResource(R.string.quiz_finish),
        onClick = actions.onSubmit,
        modifier = Modifier.fillMaxWidth(),
        size = ButtonSize.Large,
        enabled = playing.allAnswered,
        loading = playing.submitting,
    )
}

/** 中央寄せの淡い色で出す一行の説明。 */
@Composable
private fun Hint(text: String) {
    // Fills the width it is given, so the centred text is centred in whatever slot holds it, such
    // as the weighted box beside Back.
    Text(
        text = text,
        fontSize = 12.sp,
        lineHeight = 17.sp,
        color = RespawnTheme.colors.textMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = RespawnSpacing.s2),
    )
}
