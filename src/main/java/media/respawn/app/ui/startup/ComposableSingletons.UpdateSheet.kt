/*
 * Holds three composable lambdas with a ColumnScope receiver, so they can only be invoked inside
 * such a scope. Each fills UpdateSheetContent with one fixed SoftUpdateSheet state, a distribution
 * channel and the shared previewActions.
 */
package media.respawn.app.ui.startup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import media.respawn.app.startup.update.SoftUpdateSheet
import media.respawn.app.startup.update.UpdateFailure
import media.respawn.shared.DistributionChannel

/**
 * The latest string and sizeBytes match the 1.4.0 version and the 22_218_358 download figure used
 * in the startup-screen samples.
 */
internal val `lambda$_1382528904`: @Composable ColumnScope.() -> Unit = {
    UpdateSheetContent(
        sheet = SoftUpdateSheet.Offer(latest = "1.4.0", sizeBytes = 22_218_358L),
        channel = DistributionChannel.SITE,
        actions = previewActions,
    )
}

internal val `lambda$_847275521`: @Composable ColumnScope.() -> Unit = {
    UpdateSheetContent(
        sheet = SoftUpdateSheet.Ready,
        channel = DistributionChannel.RUSTORE,
        actions = previewActions,
    )
}

internal val `lambda$_860659539`: @Composable ColumnScope.() -> Unit = {
    UpdateSheetContent(
        sheet = SoftUpdateSheet.Failed(UpdateFailure.Corrupted),
        channel = DistributionChannel.SITE,
        actions = previewActions,
    )
}
