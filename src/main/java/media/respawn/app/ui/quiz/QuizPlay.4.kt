package media.respawn.app.ui.quiz

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import media.respawn.app.ui.quiz.OptionLook.Dim
import media.respawn.app.ui.quiz.OptionLook.Idle
import media.respawn.app.ui.quiz.OptionLook.Pending
import media.respawn.app.ui.quiz.OptionLook.Right
import media.respawn.app.ui.quiz.OptionLook.RightChosen
import media.respawn.app.ui.quiz.OptionLook.Selected
import media.respawn.app.ui.quiz.OptionLook.Wrong
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizTest

/** Looks in which the option's frame is drawn filled. */
private val OptionLook.filledFrame: Boolean
    get() = this == RightChosen || this == Wrong ||
        this == Selected

/** Looks that show the outcome of a check. */
private val OptionLook.checked: Boolean
    get() = this == RightChosen || this == Right ||
        this == Wrong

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
        // Tested before correctOptionIds, so a correct chosen answer shows as RightChosen rather
        // than Right.
        optionId == stage.answer -> if (check.isCorrect) RightChosen else Wrong
        optionId in check.correctOptionIds -> Right
        else -> Dim
    }
}

/**
 * Uses the label character at index and falls back to a 1-based number when labels is too short.
 * For example, labels "AB" with index 2 gives "3".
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

    return when (look) {
        // Idle and Dim get identical colours here.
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

        // Unlike RightChosen, Right keeps the card fill, so the unchosen correct option is
        // outlined in success colours but not filled.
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

    // The correct option that wasn't chosen starts 120 ms after the others, so its highlight
    // follows the chosen option's verdict.
    val delay = if (look == Right) 120 else 0
    // One spec drives all four colours so they change together. Without animation, snap jumps
    // straight to the target.
    val spec = if (animate) {
        tween<Color>(
            durationMillis = 250,
            delayMillis = delay,
        )
    } else {
        snap<Color>()
    }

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
        // The keyframes swing between +4 and -4 and end at the 0 target, so after 250 ms the
        // option rests where it started.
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
        if (animate && look == RightChosen) {
            // Snapping to 0.6 first makes every pop start from the same size. The scale then
            // overshoots to 1.1 at 150 ms and settles at 1 by 250 ms.
            scale.snapTo(
                0.6f,
            )
            scale.animateTo(
                targetValue = 1f,
                animationSpec = keyframes {
                    durationMillis = 250
                    1.1f at 150
                },
            )
        }
    }

    return scale.value
}
