/*
 * Holds ready-made composable lambdas that render notification preview content: a guest
 * notifications screen, subscribe buttons in several states and styles, and two bottom bars. Each
 * lambda is built once by composableLambdaInstance with a fixed integer key and kept in a val of
 * one object, so every caller shares that single instance. Most bodies follow one pattern: ask the
 * composer whether to run, open an optional trace event, remember no-op click handlers, call
 * SubscribeButton, NotificationsGuest or RespawnBottomBar, then close every marker and node in the
 * reverse order they were opened.
 */
package media.respawn.app.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.columnMeasurePolicy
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
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import java.io.IOException
import media.respawn.app.navigation.TopLevelTab
import media.respawn.app.ui.RespawnBottomBar
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.net.ApiResult
import media.respawn.shared.subscriptions.SubscriptionStatus
import media.respawn.shared.subscriptions.SubscriptionTarget

/**
 * The suppression covers the unchecked casts of remembered values and of each
 * composableLambdaInstance result back to its function type. Because these are vals of an object,
 * each lambda is created on first access and then reused.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$NotificationPreviewsKt` {
    internal val `lambda$330301431`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            330301431,
            false
        ) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C251@8617L2,251@8587L33:NotificationPreviews.kt#hk22np")
            // When changed and 0x3 is not 2, the body must run. For example, changed = 0 gives 0
            // != 2, which is true. For changed = 2, the masked value equals 2, so the composer may
            // skip, and the else branch jumps to the end of the group.
            if (composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                // Tracing is opened only while a trace is active, and it is closed under the same
                // check after NotificationsGuest, so start and end stay paired.
                if (isTraceInProgress()) {
                    traceEventStart(
                        330301431,
                        changed,
                        -1,
                        "media.respawn.app.ui.notifications.ComposableSingletons\$NotificationPreviewsKt.lambda\$330301431.<anonymous> (NotificationPreviews.kt:251)"
                    )
                }
                sourceInformationMarkerStart(composer, -407903687, "CC(remember):NotificationPreviews.kt#9igjgp")
                // On first composition rememberedValue returns Composer.Empty, so a no-op handler
                // is stored. On recomposition the stored instance comes back, and
                // NotificationsGuest always receives the same onClick object.
                var value = composer.rememberedValue()
                if (value === Composer.Empty) {
                    value = { }
                    composer.updateRememberedValue(value)
                }
                // The cast is unchecked because the slot is typed Any. It holds only because this
                // slot is written with a () -> Unit lambda just above.
                val onClick = value as () -> Unit
                sourceInformationMarkerEnd(composer)
                NotificationsGuest(onClick, composer, 6)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

    /**
     * This lambda has no shouldExecute check, so its body runs on every invocation. It draws one
     * Row-style subscribe button for the given target.
     */
    internal val `lambda$27692079`: Function3<SubscriptionTarget, Composer, Int, Unit> =
        composableLambdaInstance(
            27692079,
            false
        ) { target: SubscriptionTarget, composer: Composer, changed: Int ->
            sourceInformation(composer, "CN(target)421@13798L2,418@13598L217:NotificationPreviews.kt#hk22np")
            if (isTraceInProgress()) {
                traceEventStart(
                    27692079,
                    changed,
                    -1,
                    "media.respawn.app.ui.notifications.ComposableSingletons\$NotificationPreviewsKt.lambda\$27692079.<anonymous> (NotificationPreviews.kt:417)"
                )
            }
            // The follow flag comes from the target id. A target whose id is "news" gives false
            // and is shown as not followed. Any other id, such as "games", gives true.
            val isFollowed: Boolean = target.id != "news"
            val state: SubscribeButtonState = SubscribeButtonState.Reader(
                SubscriptionStatus.Known(isFollowed, false, null)
            )
            val style = SubscribeButtonStyle.Row
            // The remember marker must be closed by the matching sourceInformationMarkerEnd before
            // SubscribeButton, so the remembered slot belongs to its own group.
            sourceInformationMarkerStart(composer, 842292881, "CC(remember):NotificationPreviews.kt#9igjgp")
            var value = composer.rememberedValue()
            if (value === Composer.Empty) {
                value = { }
                composer.updateRememberedValue(value)
            }
            val onClick = value as () -> Unit
            sourceInformationMarkerEnd(composer)
            // The last two integers are passed through unchanged to SubscribeButton. The null
            // fourth argument is accepted there with those flags.
            SubscribeButton(
                state,
                style,
                onClick,
                null,
                composer,
                SubscribeButtonState.Reader.`$stable` or 0x1b0,
                0x8
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as Function3<SubscriptionTarget, Composer, Int, Unit>

    internal val `lambda$_1896943135`: Function3<ColumnScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1896943135,
            false
        ) { previewSurface: ColumnScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C446@14446L933:NotificationPreviews.kt#hk22np")
            // This uses the same skip rule as the other lambdas, but with mask 0x11 because there
            // is an extra ColumnScope parameter. For changed = 16, 16 and 0x11 is 16, so the body
            // may be skipped. For changed = 0 it runs.
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1896943135,
                        changed,
                        -1,
                        "media.respawn.app.ui.notifications.ComposableSingletons\$NotificationPreviewsKt.lambda\$-1896943135.<anonymous> (NotificationPreviews.kt:446)"
                    )
                }
                // Spacing between children comes from RespawnSpacing.s2 through
                // Arrangement.spacedBy. Children are start-aligned by the measure policy built
                // next.
                val verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)
                sourceInformationMarkerStart(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
                val modifier: Modifier = Modifier
                val columnMeasurePolicy: MeasurePolicy = columnMeasurePolicy(
                    verticalArrangement,
                    Alignment.Start,
                    composer,
                    0
                )
                // The next steps lay out a Column by hand: they gather the key hash, composition
                // locals and materialized modifier, then create or reuse a layout node.
                sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh")
                val elementHash = composer.compositeKeyHashCode.hashCode()
                val map = composer.currentCompositionLocalMap
                val materialized = composer.materializeModifier(modifier)
                val constructor = ComposeUiNode.Constructor
                sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
                // If the composer's applier is not an Applier, invalidApplier fails here before
                // any node is touched.
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                // When inserting, the composer is building new slots, so a fresh ComposeUiNode is
                // created from the constructor. Otherwise the existing node at this position is
                // reused.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                // Updater.set writes a property only when inserting or when its value changed
                // since the last composition. The measure policy, locals and key hash are set
                // first, the deactivated-node assertion runs next, and the modifier is set last.
                val updater = Updater<ComposeUiNode>(composer)
                updater.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                updater.set(map, ComposeUiNode.SetResolvedCompositionLocals)
                updater.set(elementHash, ComposeUiNode.SetCompositeKeyHash)
                updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                updater.set(materialized, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
                sourceInformationMarkerStart(composer, -1306767279, "C458@15071L2,455@14909L179,465@15352L2,460@15101L268:NotificationPreviews.kt#hk22np")
                // The replace group wraps the loop, so the number of buttons it emits can vary
                // with SubscribeButtonStyle.entries without shifting the slots of the calls after
                // it.
                composer.startReplaceGroup(1343319964)
                sourceInformation(composer, "*448@14655L2,448@14594L64,452@14861L2,449@14675L207")
                // For every style, the loop emits two buttons: a Guest button and a Reader button
                // with Known(true, true, null). With three styles that means six buttons, and each
                // iteration remembers two handlers in its own consecutive slots.
                for (style in SubscribeButtonStyle.entries) {
                    sourceInformationMarkerStart(composer, 877907577, "CC(remember):NotificationPreviews.kt#9igjgp")
                    var guestValue = composer.rememberedValue()
                    if (guestValue === Composer.Empty) {
                        guestValue = { }
                        composer.updateRememberedValue(guestValue)
                    }
                    val guestOnClick = guestValue as () -> Unit
                    sourceInformationMarkerEnd(composer)
                    SubscribeButton(
                        SubscribeButtonState.Guest,
                        style,
                        guestOnClick,
                        null,
                        composer,
                        0x186,
                        0x8
                    )
                    sourceInformationMarkerStart(composer, 877914169, "CC(remember):NotificationPreviews.kt#9igjgp")
                    var readerValue = composer.rememberedValue()
                    if (readerValue === Composer.Empty) {
                        readerValue = { }
                        composer.updateRememberedValue(readerValue)
                    }
                    val readerOnClick = readerValue as () -> Unit
                    sourceInformationMarkerEnd(composer)
                    SubscribeButton(
                        SubscribeButtonState.Reader(
                            SubscriptionStatus.Known(true, true, null)
                        ),
                        style,
                        readerOnClick,
                        null,
                        composer,
                        SubscribeButtonState.Reader.`$stable` or 0x180,
                        0x8
                    )
                }
                // After the loop, two more buttons follow, each with a fixed style: Loading with
                // Profile and Failed with Taxonomy.
                composer.endReplaceGroup()
                sourceInformationMarkerStart(composer, 1343336013, "CC(remember):NotificationPreviews.kt#9igjgp")
                var loadingValue = composer.rememberedValue()
                if (loadingValue === Composer.Empty) {
                    loadingValue = { }
                    composer.updateRememberedValue(loadingValue)
                }
                val loadingOnClick = loadingValue as () -> Unit
                sourceInformationMarkerEnd(composer)
                // The Reader state here wraps SubscriptionStatus.Loading instead of a Known value,
                // so this button shows the loading case in the Profile style.
                SubscribeButton(
                    SubscribeButtonState.Reader(SubscriptionStatus.Loading),
                    SubscribeButtonStyle.Profile,
                    loadingOnClick,
                    null,
                    composer,
                    SubscribeButtonState.Reader.`$stable` or 0x1b0,
                    0x8
                )
                sourceInformationMarkerStart(composer, 1343345005, "CC(remember):NotificationPreviews.kt#9igjgp")
                var failedValue = composer.rememberedValue()
                if (failedValue === Composer.Empty) {
                    failedValue = { }
                    composer.updateRememberedValue(failedValue)
                }
                val failedOnClick = failedValue as () -> Unit
                sourceInformationMarkerEnd(composer)
                // The failed status carries an ApiResult.NetworkFailure built from an IOException
                // with the message "offline". That gives the Taxonomy-style button an error state
                // without any network call.
                SubscribeButton(
                    SubscribeButtonState.Reader(
                        SubscriptionStatus.Failed(ApiResult.NetworkFailure(IOException("offline")))
                    ),
                    SubscribeButtonStyle.Taxonomy,
                    failedOnClick,
                    null,
                    composer,
                    SubscribeButtonState.Reader.`$stable` or 0x1b0,
                    0x8
                )
                // These two ends close the preview-content marker and the Column content marker.
                // endNode must come after them and before the ReusableComposeNode, Layout and
                // Column markers are closed.
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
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
        } as Function3<ColumnScope, Composer, Int, Unit>

    /**
     * This lambda stacks two RespawnBottomBar instances in a plain Column with top arrangement and
     * start alignment. It uses the same node creation and updater sequence as the subscribe button
     * column.
     */
    internal val `lambda$1983609432`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1983609432,
            false
        ) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C476@15576L235:NotificationPreviews.kt#hk22np")
            if (composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1983609432,
                        changed,
                        -1,
                        "media.respawn.app.ui.notifications.ComposableSingletons\$NotificationPreviewsKt.lambda\$1983609432.<anonymous> (NotificationPreviews.kt:476)"
                    )
                }
                sourceInformationMarkerStart(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
                val modifier: Modifier = Modifier
                // Arrangement.Top adds no spacing between children. This is unlike the spacedBy
                // arrangement used in the subscribe button column.
                val columnMeasurePolicy: MeasurePolicy = columnMeasurePolicy(
                    Arrangement.Top,
                    Alignment.Start,
                    composer,
                    0
                )
                sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh")
                val elementHash = composer.compositeKeyHashCode.hashCode()
                val map = composer.currentCompositionLocalMap
                val materialized = composer.materializeModifier(modifier)
                val constructor = ComposeUiNode.Constructor
                sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val updater = Updater<ComposeUiNode>(composer)
                updater.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                updater.set(map, ComposeUiNode.SetResolvedCompositionLocals)
                updater.set(elementHash, ComposeUiNode.SetCompositeKeyHash)
                updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                updater.set(materialized, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
                sourceInformationMarkerStart(composer, -502584727, "C477@15668L2,477@15597L99,478@15771L2,478@15709L92:NotificationPreviews.kt#hk22np")
                sourceInformationMarkerStart(composer, 676526320, "CC(remember):NotificationPreviews.kt#9igjgp")
                var notificationsValue = composer.rememberedValue()
                if (notificationsValue === Composer.Empty) {
                    // The selection handler accepts a TopLevelTab and ignores it. It is
                    // remembered, so both bottom bars keep stable callbacks across recompositions.
                    notificationsValue = { _: TopLevelTab -> }
                    composer.updateRememberedValue(notificationsValue)
                }
                val onNotificationsSelect = notificationsValue as (TopLevelTab) -> Unit
                sourceInformationMarkerEnd(composer)
                // This bar has Notifications selected and passes 3 as the third argument. The
                // second bar has Feed selected and passes 128, so the two differ both in selected
                // tab and in that value.
                RespawnBottomBar(
                    TopLevelTab.Notifications,
                    onNotificationsSelect,
                    3,
                    null,
                    composer,
                    0x1b6,
                    0x8
                )
                sourceInformationMarkerStart(composer, 676529616, "CC(remember):NotificationPreviews.kt#9igjgp")
                var feedValue = composer.rememberedValue()
                if (feedValue === Composer.Empty) {
                    feedValue = { _: TopLevelTab -> }
                    composer.updateRememberedValue(feedValue)
                }
                val onFeedSelect = feedValue as (TopLevelTab) -> Unit
                sourceInformationMarkerEnd(composer)
                // Each bar reads its handler from a separate remember slot. Swapping the order of
                // the two bars would swap which slot each one reads.
                RespawnBottomBar(
                    TopLevelTab.Feed,
                    onFeedSelect,
                    128,
                    null,
                    composer,
                    0x1b6,
                    0x8
                )
                // The markers close in reverse order of opening: content, Column content, then the
                // node is ended, then the ReusableComposeNode, Layout and Column markers.
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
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
        } as Function2<Composer, Int, Unit>

    /**
     * Takes a String and draws a single Profile-style subscribe button that is not followed. The
     * skip mask is 0x11, as in the other lambdas with one parameter.
     */
    internal val `lambda$_483833188`: Function3<String, Composer, Int, Unit> =
        composableLambdaInstance(
            -483833188,
            false
        ) { it: String, composer: Composer, changed: Int ->
            sourceInformation(composer, "CN(it)512@17076L2,509@16865L232:NotificationPreviews.kt#hk22np")
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -483833188,
                        changed,
                        -1,
                        "media.respawn.app.ui.notifications.ComposableSingletons\$NotificationPreviewsKt.lambda\$-483833188.<anonymous> (NotificationPreviews.kt:509)"
                    )
                }
                // Known(false, false, null) sets the follow flag to false, unlike the Known(true,
                // true, null) used in the style loop.
                val state: SubscribeButtonState = SubscribeButtonState.Reader(
                    SubscriptionStatus.Known(false, false, null)
                )
                val style = SubscribeButtonStyle.Profile
                // The remember marker key here differs from the other lambdas' keys, so each
                // lambda's handler slot is grouped separately.
                sourceInformationMarkerStart(composer, -1107218370, "CC(remember):NotificationPreviews.kt#9igjgp")
                var value = composer.rememberedValue()
                if (value === Composer.Empty) {
                    value = { }
                    composer.updateRememberedValue(value)
                }
                val onClick = value as () -> Unit
                sourceInformationMarkerEnd(composer)
                SubscribeButton(
                    state,
                    style,
                    onClick,
                    null,
                    composer,
                    SubscribeButtonState.Reader.`$stable` or 0x1b0,
                    0x8
                )
                // traceEventEnd runs only if tracing is active now, matching the traceEventStart
                // guarded by the same check at the start of the body.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When the composer decides to skip, skipToGroupEnd moves past this lambda's slots
                // without calling SubscribeButton, and the previous output stays as it was.
                composer.skipToGroupEnd()
            }
        } as Function3<String, Composer, Int, Unit>
}
