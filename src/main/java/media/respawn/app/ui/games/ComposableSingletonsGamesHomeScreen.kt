/*
 * Defines four shared composable lambdas that build loading placeholders for two lists. Each
 * LazyItemScope lambda draws a SkeletonContainer with a localized loading label and gutter
 * padding. Its content is a ColumnScope lambda taken from this same object. The calendar content
 * draws a full-width 76dp block above a row of two wide tiles, and the catalog content draws five
 * GameRowSkeleton rows. Each body runs only when the composer reports a change or a forced run,
 * and otherwise skips its group.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.theme.RespawnSpacing

@java.lang.SuppressWarnings("ktlint")
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$GamesHomeScreenKt` {
  val `lambda$-449542554`: Function3<ColumnScope, Composer, Int, Unit> =
    composableLambdaInstance(
      -449542554,
      false,
      { containerScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C275@11729L6,275@11662L80,276@11763L405:GamesHomeScreen.kt#axskbo")
        // A skip happens only when changed masked with 0x11 equals exactly 16: changed = 16 skips,
        // while changed = 17 gives 17 and also sets the force bit, so the body runs.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-449542554, changed, -1, "media.respawn.app.ui.games.ComposableSingletons\$GamesHomeScreenKt.lambda\$-449542554.<anonymous> (GamesHomeScreen.kt:275)")
          }
          // The top placeholder spans the container's width at a fixed 76dp height and uses the
          // theme's large shape.
          SkeletonBlock(
            Modifier.fillMaxWidth().height(76.dp),
            MaterialTheme.getShapes(composer, 6).large,
            composer,
            6,
            0,
          )
          // Row layout holding two tile placeholders
          val horizontal = Arrangement.spacedBy(RespawnSpacing.s3)
          // From here down to endNode the code lays out a Row by hand. Each
          // sourceInformationMarkerStart opened below is closed by a sourceInformationMarkerEnd in
          // reverse order, and a mismatch would leave the composer's groups unbalanced.
          sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
          val modifier: Modifier = Modifier
          // The children sit RespawnSpacing.s3 apart and line up along the row's top edge.
          val policy = rowMeasurePolicy(horizontal, Alignment.Top, composer, 0)
          sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh")
          // The key hash for this position in the composition is stored on the node below, which
          // ties the node to its place across recompositions.
          val hashCode = composer.compositeKeyHashCode.hashCode()
          val currentCompositionLocalMap = composer.currentCompositionLocalMap
          val materialized = composer.materializeModifier(modifier)
          val constructor = ComposeUiNode.Constructor
          sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
          // Nodes are emitted only through an applier of the expected type; for any other applier,
          // invalidApplier reports the error and no node is created.
          if (composer.applier !is Applier<*>) {
            invalidApplier()
          }
          composer.startReusableNode()
          // On the first composition a new layout node is built from the constructor. On a
          // recomposition the existing node is reused and only updated.
          if (composer.inserting) {
            composer.createNode(constructor)
          } else {
            composer.useNode()
          }
          // Each set call writes to the node only while inserting or when its value differs from
          // the last one, so on recomposition only the changed properties are pushed.
          val updater = Updater<ComposeUiNode>(composer)
          updater.set(policy, ComposeUiNode.SetMeasurePolicy)
          updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
          updater.set(hashCode, ComposeUiNode.SetCompositeKeyHash)
          updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
          updater.set(materialized, ComposeUiNode.SetModifier)
          sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
          sourceInformationMarkerStart(composer, 1621755617, "C:GamesHomeScreen.kt#axskbo")
          // The replace group wraps the tile loop, and endReplaceGroup must close it before the
          // marker ends that follow.
          composer.startReplaceGroup(883598690)
          sourceInformation(composer, "*280@12076L6,278@11898L222")
          repeat(2) {
            // Each tile sits s4 below the top, is tileWidth wide and is 1.7777778 times wider than
            // tall, so a 160dp tile is 90dp high.
            SkeletonBlock(
              Modifier.padding(top = RespawnSpacing.s4).width(tileWidth).aspectRatio(1.7777778f),
              MaterialTheme.getShapes(composer, 6).medium,
              composer,
              0,
              0,
            )
          }
          composer.endReplaceGroup()
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          // endNode closes the node opened by startReusableNode, and the three marker ends after
          // it close the ReusableComposeNode, Layout and Row markers in that order.
          composer.endNode()
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      },
    ) as Function3<ColumnScope, Composer, Int, Unit>

  /**
   * This is the item lambda for the calendar placeholder. It reads the lambda declared above as
   * its content, which works because object properties are initialized top to bottom. If the two
   * were swapped, an uninitialized value would be read.
   */
  val `lambda$1728979055`: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(
      1728979055,
      false,
      { itemScope: LazyItemScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C272@11513L46,271@11474L712:GamesHomeScreen.kt#axskbo")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(1728979055, changed, -1, "media.respawn.app.ui.games.ComposableSingletons\$GamesHomeScreenKt.lambda\$1728979055.<anonymous> (GamesHomeScreen.kt:271)")
          }
          // stringResource looks up the label in the current locale, and the gutter padding
          // surrounds the whole container.
          SkeletonContainer(
            stringResource(
              R.string.game_calendar_loading,
              composer,
              0,
            ),
            Modifier.padding(RespawnSpacing.gutter),
            `ComposableSingletons$GamesHomeScreenKt`.`lambda$-449542554`,
            composer,
            384,
            0,
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      },
    ) as Function3<LazyItemScope, Composer, Int, Unit>

  val `lambda$1416742937`: Function3<ColumnScope, Composer, Int, Unit> =
    composableLambdaInstance(
      1416742937,
      false,
      { containerScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C*423@17317L17:GamesHomeScreen.kt#axskbo")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(1416742937, changed, -1, "media.respawn.app.ui.games.ComposableSingletons\$GamesHomeScreenKt.lambda\$1416742937.<anonymous> (GamesHomeScreen.kt:423)")
          }
          // Five identical rows fill the catalog placeholder, and the trailing 1 gives each one
          // GameRowSkeleton's default modifier.
          repeat(5) {
            GameRowSkeleton(
              null,
              composer,
              0,
              1,
            )
          }
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      },
    ) as Function3<ColumnScope, Composer, Int, Unit>

  /**
   * This is the catalog item lambda, the counterpart of the calendar one, and it depends on the
   * same rule that the content lambda above it is declared first.
   */
  val `lambda$-699702750`: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(
      -699702750,
      false,
      { itemScope: LazyItemScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C420@17145L45,419@17106L248:GamesHomeScreen.kt#axskbo")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-699702750, changed, -1, "media.respawn.app.ui.games.ComposableSingletons\$GamesHomeScreenKt.lambda\$-699702750.<anonymous> (GamesHomeScreen.kt:419)")
          }
          SkeletonContainer(
            stringResource(
              R.string.game_catalog_loading,
              composer,
              0,
            ),
            Modifier.padding(RespawnSpacing.gutter),
            `ComposableSingletons$GamesHomeScreenKt`.`lambda$1416742937`,
            composer,
            384,
            0,
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      },
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
