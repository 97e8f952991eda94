/*
 * Holds top-level composable lambdas, each drawing one startup screen with fixed sample arguments
 * and empty callbacks, so the screen can be rendered without a running startup flow. Five call
 * UpdateRequiredScreen with different channel, step and progress combinations. Three call
 * StartupErrorScreen with a network, server and protocol failure, and one draws
 * StartupLoadingScreen. The lambdas share no state and can be invoked in any order.
 */
package media.respawn.app.ui.startup

import media.respawn.app.startup.AppVersion
import media.respawn.app.startup.StartupFailure
import media.respawn.app.startup.update.RequiredStep
import media.respawn.app.startup.update.UpdateFailure
import media.respawn.app.startup.update.UpdateProgress
import media.respawn.shared.DistributionChannel
import androidx.compose.runtime.Composable

internal val `lambda$1419719862` = @Composable {
    UpdateRequiredScreen(
        installed = AppVersion(1, 2, 0),
        latest = AppVersion(1, 4, 0),
        channel = DistributionChannel.RUSTORE,
        step = RequiredStep.Update,
        progress = UpdateProgress.Idle,
        onStart = {
        },
        onRecheck = {
        },
    )
}

/**
 * Passing null for latest together with the OpenPage step draws the screen when no newer version
 * number is known.
 */
internal val `lambda$_1690688017` = @Composable {
    UpdateRequiredScreen(
        installed = AppVersion(1, 2, 0),
        latest = null,
        channel = DistributionChannel.SITE,
        step = RequiredStep.OpenPage,
        progress = UpdateProgress.Idle,
        onStart = {
        },
        onRecheck = {
        },
    )
}

/**
 * The Busy step is paired with Downloading progress, and its second figure is the same 22_218_358
 * used as sizeBytes in the update-sheet Offer sample.
 */
internal val `lambda$_1254971153` = @Composable {
    UpdateRequiredScreen(
        installed = AppVersion(1, 2, 0),
        latest = AppVersion(1, 4, 0),
        channel = DistributionChannel.SITE,
        step = RequiredStep.Busy,
        progress = UpdateProgress.Downloading(9_437_184L, 22_218_358L),
        onStart = {
        },
        onRecheck = {
        },
    )
}

/**
 * The OpenSettings step is paired with NeedsInstallPermission progress.
 */
internal val `lambda$_665963296` = @Composable {
    UpdateRequiredScreen(
        installed = AppVersion(1, 2, 0),
        latest = AppVersion(1, 4, 0),
        channel = DistributionChannel.SITE,
        step = RequiredStep.OpenSettings,
        progress = UpdateProgress.NeedsInstallPermission,
        onStart = {
        },
        onRecheck = {
        },
    )
}

internal val `lambda$962398051` = @Composable {
    UpdateRequiredScreen(
        installed = AppVersion(1, 2, 0),
        latest = AppVersion(1, 4, 0),
        channel = DistributionChannel.SITE,
        step = RequiredStep.OpenPage,
        progress = UpdateProgress.Failed(UpdateFailure.SignatureMismatch),
        onStart = {
        },
        onRecheck = {
        },
    )
}

internal val `lambda$1420118232` = @Composable {
    StartupErrorScreen(
        failure = StartupFailure.Network,
        onRetry = {
        },
    )
}

internal val `lambda$_1405881994` = @Composable {
    StartupErrorScreen(
        failure = StartupFailure.Server(status = 503, code = "INTERNAL"),
        onRetry = {
        },
    )
}

/**
 * The Protocol failure is given status 200, unlike the Server sample, which carries status 503
 * plus a code.
 */
internal val `lambda$1678473995` = @Composable {
    StartupErrorScreen(
        failure = StartupFailure.Protocol(status = 200),
        onRetry = {
        },
    )
}

internal val `lambda$_1577362465` = @Composable {
    StartupLoadingScreen()
}
