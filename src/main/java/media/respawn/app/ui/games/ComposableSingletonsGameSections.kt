/*
 * Holds two composable lambdas that are built once and shared, and each one draws a single child:
 * the first draws LiveDot with its default modifier, the second draws AiMark. Each body first asks
 * the composer whether it has to run. If it does, it makes the call, wrapped in trace events while
 * tracing is active. If it does not, it skips to the end of its group and the earlier output stays
 * in place.
 */
package media.respawn.app.ui.games

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@java.lang.SuppressWarnings("ktlint")
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$GameSectionsKt` {
  val `lambda$1199876854`: (Composer, Int) -> Unit =
    composableLambdaInstance(
      1199876854,
      false,
      { composer: Composer, changed: Int ->
        sourceInformation(composer, "C245@9869L9:GameSections.kt#axskbo")
        // Masking changed with 3 leaves two bits, and only the value 2 allows a skip: changed = 2
        // gives false and a zero force bit, so the body is skipped, while changed = 3 gives 3 and
        // the body runs.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(1199876854, changed, -1, "media.respawn.app.ui.games.ComposableSingletons\$GameSectionsKt.lambda\$1199876854.<anonymous> (GameSections.kt:245)")
          }
          // The trailing 1 marks the first argument as defaulted, so the null passed there is
          // replaced by LiveDot's own default modifier.
          LiveDot(
            null,
            composer,
            0,
            1,
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      },
    ) as (Composer, Int) -> Unit

  val `lambda$2010088175`: (Composer, Int) -> Unit =
    composableLambdaInstance(
      2010088175,
      false,
      { composer: Composer, changed: Int ->
        sourceInformation(composer, "C498@19439L8:GameSections.kt#axskbo")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(2010088175, changed, -1, "media.respawn.app.ui.games.ComposableSingletons\$GameSectionsKt.lambda\$2010088175.<anonymous> (GameSections.kt:498)")
          }
          AiMark(
            composer,
            0,
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      },
    ) as (Composer, Int) -> Unit
}
