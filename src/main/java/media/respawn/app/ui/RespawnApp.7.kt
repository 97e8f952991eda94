package media.respawn.app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.theme.RespawnMotion

// Horizontal slide plus fade; forward content enters from the right and leaves to the left.
@Composable
fun <S> sharedAxisX(forward: Boolean): AnimatedContentTransitionScope<S>.() -> ContentTransform {
    // The slide distance is in pixels, so at density 2.0 it is 60px.
    val offset = with(LocalDensity.current) { 30.dp.roundToPx() }
    val sign = if (forward) 1 else -1
    // Keyed on sign and offset so the transition is rebuilt when the direction or screen density
    // changes.
    return remember(sign, offset) {
        {
            val spec = tween<Float>(300, easing = RespawnMotion.standard)
            // Slides need an IntOffset spec; fades need a Float one.
            val slide = tween<IntOffset>(300, easing = RespawnMotion.standard)
            // Forward content enters at +offset and leaves at -offset.
            slideInHorizontally(slide) { sign * offset } + fadeIn(spec) togetherWith
                slideOutHorizontally(slide) { -sign * offset } + fadeOut(spec)
        }
    }
}
