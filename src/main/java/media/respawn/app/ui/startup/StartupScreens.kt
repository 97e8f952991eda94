/*
 * Compose UI for the app's startup phase. StartupGate picks one full-screen view for each
 * StartupState and hands the loaded StartupConfig to the caller's content only in Ready. A failure
 * becomes a retry card whose wording depends on the failure kind and the HTTP status. A required
 * update becomes a screen whose status text, progress bar and bottom button are driven by the
 * UpdateProgress and RequiredStep passed in from above. Nothing here holds state or runs work:
 * presses are reported through onRetry, onUpdate and onLeave, and new states arrive only through
 * the parameters on the next composition.
 */
package media.respawn.app.ui.startup

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.startup.AppVersion
import media.respawn.app.startup.StartupConfig
import media.respawn.app.startup.StartupFailure
import media.respawn.app.startup.StartupState
import media.respawn.app.startup.update.RequiredStep
import media.respawn.app.startup.update.UpdateFailure
import media.respawn.app.startup.update.UpdateProgress
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.DistributionChannel

/**
 * Lowest HTTP status treated as a server error. A Protocol failure at or above it gets the server
 * wording, so 503 reads as a server problem and 403 as a protocol one.
 */
private const val HTTP_SERVER_ERROR = 500
/**
 * Multiplier from the 0..1 download share to a whole percent. The product is truncated by toInt,
 * so a share of about 0.0407 shows as 4.
 */
private const val PERCENT = 100

/**
 * Экран запуска по состоянию: чтение кэша, загрузка, ошибка,
 * обязательное обновление или готовое содержимое.
 */
@Composable
fun StartupGate(
    state: StartupState,
    channel: DistributionChannel,
    updateStep: RequiredStep,
    updateProgress: UpdateProgress,
    onRetry: () -> Unit,
    onUpdate: () -> Unit,
    onLeave: () -> Unit,
    content: @Composable (StartupConfig) -> Unit,
) {
    // Each state maps to exactly one screen, and a state change replaces the whole screen. Content
    // is composed only for Ready, which is the only branch that has a config to pass.
    when (state) {
        // Пока читаем кэш конфига — только фон, без лоадера.
        StartupState.ReadingCache -> Box(Modifier.fillMaxSize().background(RespawnTheme.colors.background))
        StartupState.Loading -> StartupLoadingScreen()
        is StartupState.Failed -> StartupErrorScreen(state.failure, onRetry)
        is StartupState.UpdateRequired -> UpdateRequiredScreen(
            installed = state.installed,
            required = state.required,
            channel = channel,
            step = updateStep,
            progress = updateProgress,
            onUpdate = onUpdate,
            onLeave = onLeave,
        )
        is StartupState.Ready -> content(state.config)
    }
}

@Composable
fun StartupLoadingScreen(modifier: Modifier = Modifier) {
    val colors = RespawnTheme.colors
    // The string is read here because stringResource is composable and cannot be called inside the
    // semantics block below.
    val description = stringResource(R.string.startup_loading)
    Box(
        modifier = modifier.fillMaxSize().background(colors.background),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner has no visible label, so its contentDescription is what screen readers
        // announce while loading.
        CircularProgressIndicator(
            modifier = Modifier.semantics { contentDescription = description },
            color = colors.primary,
            trackColor = colors.contrast,
        )
    }
}

@Composable
fun StartupErrorScreen(
    failure: StartupFailure,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // The retry action is built once and passed to whichever card StartupErrorState picks, so
    // every failure kind shows the same primary button.
    val action = StateAction(
        label = stringResource(R.string.action_retry),
        onClick = onRetry,
        variant = ButtonVariant.Primary,
        icon = RespawnIcons.refresh,
    )

    // Короткую ошибку центрирует внешний Box, длинную можно прокрутить.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .safeDrawingPadding(),
        contentAlignment = Alignment.Center,
    ) {
        // verticalScroll lets the card measure at its full height and scroll inside the outer
        // bounds instead of being cut off.
        Box(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopStart,
        ) {
            StartupErrorState(failure, action)
        }
    }
}

@Composable
private fun StartupErrorState(failure: StartupFailure, retry: StateAction) {
    // Одна карточка, но разные слова: нет сети, ошибка сервера или протокола.
    when (failure) {
        // A network failure carries no status here, so this card has no code line and leaves the
        // tone at EmptyState's default rather than Danger.
        StartupFailure.Network -> EmptyState(
            icon = RespawnIcons.wifiOff,
            title = stringResource(R.string.startup_offline_title),
            body = stringResource(R.string.startup_offline_body),
            primaryAction = retry,
        )
        is StartupFailure.Server -> EmptyState(
            icon = RespawnIcons.alert,
            title = stringResource(R.string.startup_error_title),
            body = stringResource(R.string.startup_server_body),
            tone = StateTone.Danger,
            primaryAction = retry,
            code = stringResource(R.string.error_code, failure.status),
        )
        is StartupFailure.Protocol -> {
            // 5xx — сервер, остальные коды — ошибка протокола клиента.
            val body = stringResource(
                if (failure.status >= HTTP_SERVER_ERROR) R.string.startup_server_body
                else R.string.startup_protocol_body,
            )
            // Server and protocol wording share this card and only the body changes. The code line
            // always uses the protocol format with the raw status, for example 403 with the
            // protocol body.
            EmptyState(
                icon = RespawnIcons.alert,
                title = stringResource(R.string.startup_error_title),
                body = body,
                tone = StateTone.Danger,
                primaryAction = retry,
                code = stringResource(R.string.error_code_protocol, failure.status),
            )
        }
    }
}

/**
 * Обязательное обновление.
 *
 * [step] и [progress] приходят сверху.
 */
@Composable
fun UpdateRequiredScreen(
    installed: AppVersion,
    required: AppVersion?,
    channel: DistributionChannel,
    step: RequiredStep,
    progress: UpdateProgress,
    onUpdate: () -> Unit,
    onLeave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Назад на этом экране уводит через onLeave.
    BackHandler(onBack = onLeave)
    // BackHandler above intercepts system back while this screen is composed, so the default back
    // behaviour does not run and the caller decides what leaving means.
    val colors = RespawnTheme.colors
    // The Column measures the button first and gives the rest of the height to the weight(1f)
    // area. The button keeps its full size, and on short screens the content area shrinks and
    // scrolls.
    Column(
        modifier = modifier.fillMaxSize().background(colors.background).safeDrawingPadding(),
    ) {
        // Содержимое центрируется и прокручивается, кнопка прижата к низу.
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = RespawnSpacing.s6),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            ) {
                // A 72dp tinted rounded square holding a 32 by 38dp logo. The null
                // contentDescription keeps the logo out of screen reader output.
                Box(
                    modifier = Modifier
                        .padding(bottom = RespawnSpacing.s1)
                        .size(UpdateMarkSize)
                        .background(colors.tone, MaterialTheme.shapes.large),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = RespawnIcons.logo,
                        contentDescription = null,
                        modifier = Modifier.size(UpdateLogoWidth, UpdateLogoHeight),
                        tint = colors.onTone,
                    )
                }

                // Marked as a heading so screen readers can jump to it.
                Text(
                    text = stringResource(R.string.update_title),
                    modifier = Modifier.semantics { heading() },
                    style = MaterialTheme.typography.headlineSmall,
                    color = colors.textPrimary,
                    textAlign = TextAlign.Center,
                )

                // The site channel gets its own explanation, and every other channel uses the
                // store text.
                Text(
                    text = stringResource(
                        when (channel) {
                            DistributionChannel.SITE -> R.string.update_body_site
                            else -> R.string.update_body_store
                        },
                    ),
                    modifier = Modifier.widthIn(max = UpdateBodyMaxWidth),
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.textSecondary,
                    textAlign = TextAlign.Center,
                )

                // When the required version is null, only the installed one is shown, as in the
                // first preview. Otherwise both versions go into one string.
                val versions = if (required != null) {
                    stringResource(
                        R.string.update_versions,
                        installed.toString(),
                        required.toString(),
                    )
                } else {
                    stringResource(R.string.update_installed_version, installed.toString())
                }
                Text(
                    text = versions,
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.textMuted,
                    textAlign = TextAlign.Center,
                )

                // UpdateStatus emits nothing for Idle and ReadyToInstall, so in those states the
                // column ends at the version line.
                UpdateStatus(
                    progress = progress,
                    modifier = Modifier.widthIn(max = UpdateBodyMaxWidth),
                )
            }
        }

        // Label and icon come from the step, not from the progress. Because Busy maps like Update,
        // the button keeps its text while it shows the loading state.
        RespawnButton(
            text = stringResource(requiredStepLabel(step, channel)),
            onClick = onUpdate,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = RespawnSpacing.gutter,
                    top = RespawnSpacing.s3,
                    end = RespawnSpacing.gutter,
                    bottom = RespawnSpacing.s4,
                ),
            size = ButtonSize.Large,
            leadingIcon = requiredStepIcon(step, channel),
            // пока идет работа, кнопка неактивна и показывает загрузку
            enabled = step != RequiredStep.Busy,
            loading = step == RequiredStep.Busy,
        )
    }
}

/**
 * Busy shares Update's label so the button text does not change while loading. The when is an
 * exhaustive expression, so a new step or channel will not compile until it is mapped here.
 */
private fun requiredStepLabel(step: RequiredStep, channel: DistributionChannel): Int =
    when (step) {
        RequiredStep.Update, RequiredStep.Busy -> when (channel) {
            DistributionChannel.RUSTORE -> R.string.update_in_rustore
            DistributionChannel.PLAY -> R.string.update_in_play
            DistributionChannel.SITE -> R.string.update_download_install
        }
        // OpenPage reuses the public page label, which differs from the Update branch only for the
        // site channel.
        RequiredStep.OpenPage -> updatePageLabel(channel)
        RequiredStep.Install -> R.string.update_install
        RequiredStep.OpenSettings -> R.string.update_open_settings
        RequiredStep.Retry -> R.string.action_retry
    }

/** Подпись кнопки перехода на страницу обновления в своем канале. */
fun updatePageLabel(channel: DistributionChannel): Int = when (channel) {
    DistributionChannel.RUSTORE -> R.string.update_in_rustore
    DistributionChannel.PLAY -> R.string.update_in_play
    // Store channels share their Update wording. The site channel gets a page wording instead of
    // the download-and-install one.
    DistributionChannel.SITE -> R.string.update_from_site
}

/**
 * For the site channel, Update and Busy use the download icon, matching their download-and-install
 * label. Store channels get the external icon, as do OpenPage and OpenSettings.
 */
private fun requiredStepIcon(step: RequiredStep, channel: DistributionChannel): ImageVector =
    when (step) {
        RequiredStep.Update, RequiredStep.Busy -> when (channel) {
            DistributionChannel.SITE -> RespawnIcons.download
            else -> RespawnIcons.external
        }
        RequiredStep.OpenPage, RequiredStep.OpenSettings -> RespawnIcons.external
        RequiredStep.Install -> RespawnIcons.download
        // Retry uses the same refresh icon as the startup error action.
        RequiredStep.Retry -> RespawnIcons.refresh
    }

/** Сам ход работы: скачивание, проверка, запрос на установку, ошибка. */
@Composable
fun UpdateStatus(progress: UpdateProgress, modifier: Modifier = Modifier) {
    val colors = RespawnTheme.colors
    // Each progress value maps either to one message or to null. Failed looks up its text through
    // updateFailureText.
    val text = when (progress) {
        UpdateProgress.Idle, UpdateProgress.ReadyToInstall -> null
        UpdateProgress.Starting -> stringResource(R.string.update_status_starting)
        is UpdateProgress.Downloading -> downloadingText(progress)
        UpdateProgress.Verifying -> stringResource(R.string.update_status_verifying)
        UpdateProgress.Installing -> stringResource(R.string.update_status_installing)
        UpdateProgress.NeedsInstallPermission ->
            stringResource(R.string.update_permission_body)
        is UpdateProgress.Failed -> stringResource(updateFailureText(progress.failure))
    }
    // An early return from a composable emits nothing, so Idle and ReadyToInstall leave no live
    // region or spacing behind.
    text ?: return

    // A polite live region lets screen readers announce status changes, such as Verifying to
    // Installing, without cutting off current speech.
    Column(
        modifier = modifier.semantics { liveRegion = LiveRegionMode.Polite },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Failed is the only progress drawn in the danger colour.
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = if (progress is UpdateProgress.Failed) colors.danger else colors.textSecondary,
            textAlign = TextAlign.Center,
        )
        // The share is computed again here rather than passed from downloadingText. Both calls
        // agree because share reads only the progress fields.
        val fraction = (progress as? UpdateProgress.Downloading)?.share()
        if (fraction != null) {
            // Полоса — только когда известен размер загрузки.
            LinearProgressIndicator(
                progress = { fraction },
                modifier = Modifier.fillMaxWidth(),
                color = colors.primary,
                trackColor = colors.contrast,
            )
        }
    }
}

/** Процент — когда размер известен, иначе просто строка о скачивании. */
@Composable
private fun downloadingText(progress: UpdateProgress.Downloading): String {
    // Example: 2,400,000 of 59,000,000 bytes gives a share of about 0.0407, shown as 4 percent. An
    // unknown size falls back to the plain downloading text.
    val fraction = progress.share()
    return if (fraction == null) stringResource(R.string.update_status_downloading)
    else stringResource(R.string.update_status_downloading_percent, (fraction * PERCENT).toInt())
}

/**
 * Доля скачанного — только когда размер известен, зажатая в 0..1.
 */
private fun UpdateProgress.Downloading.share(): Float? {
    // A null or non-positive total returns null. This avoids dividing by zero and hides both the
    // bar and the percent.
    val total = totalBytes?.takeIf { it > 0 } ?: return null
    // Clamping turns a byte count above the total into 1 and a negative count into 0, so the bar
    // and the percent stay in range.
    return (bytes.toFloat() / total).coerceIn(0f, 1f)
}

/**
 * Maps each UpdateFailure to its message resource. As an exhaustive expression, it will not
 * compile until a new failure kind is mapped here.
 */
fun updateFailureText(failure: UpdateFailure): Int = when (failure) {
    UpdateFailure.Network -> R.string.update_failed_network
    UpdateFailure.Corrupted -> R.string.update_failed_corrupted
    UpdateFailure.SignatureMismatch -> R.string.update_failed_signature
    UpdateFailure.Storage -> R.string.update_failed_storage
    UpdateFailure.Install -> R.string.update_failed_install
    UpdateFailure.Store -> R.string.update_failed_store
    UpdateFailure.Unexpected -> R.string.update_failed_unexpected
}

/**
 * Side of the rounded square behind the logo.
 */
private val UpdateMarkSize = 72.dp

private val UpdateLogoWidth = 32.dp
private val UpdateLogoHeight = 38.dp
/**
 * Caps the width of the body text and of the status block, including its progress bar.
 */
private val UpdateBodyMaxWidth = 300.dp

/**
 * Store channel with no known required version: only the installed version line, and the store
 * button with the external icon.
 */
@ScreenPreviews
@Composable
private fun UpdateRequiredScreenPreview() = RespawnTheme {
    UpdateRequiredScreen(
        installed = AppVersion(major = 0, minor = 1, patch = 0, build = 4),
        required = null,
        channel = DistributionChannel.RUSTORE,
        step = RequiredStep.Update,
        progress = UpdateProgress.Idle,
        onUpdate = {},
        onLeave = {},
    )
}

/**
 * Step Update with Downloading progress: the percent text and the bar show while the button is
 * still enabled.
 */
@ScreenPreviews
@Composable
private fun UpdateRequiredSiteScreenPreview() = RespawnTheme {
    UpdateRequiredScreen(
        installed = AppVersion(major = 0, minor = 1, patch = 0, build = 4),
        required = AppVersion(major = 0, minor = 2, patch = 0, build = 7),
        channel = DistributionChannel.SITE,
        step = RequiredStep.Update,
        progress = UpdateProgress.Downloading(bytes = 2_400_000, totalBytes = 59_000_000),
        onUpdate = {},
        onLeave = {},
    )
}

/**
 * Busy step: the button is disabled and shows loading, while its label stays the site
 * download-and-install text.
 */
@ScreenPreviews
@Composable
private fun UpdateRequiredSiteDownloadingScreenPreview() = RespawnTheme {
    UpdateRequiredScreen(
        installed = AppVersion(major = 0, minor = 1, patch = 0, build = 4),
        required = AppVersion(major = 0, minor = 2, patch = 0, build = 7),
        channel = DistributionChannel.SITE,
        step = RequiredStep.Busy,
        // 64%
        progress = UpdateProgress.Downloading(bytes = 37_760_000, totalBytes = 59_000_000),
        onUpdate = {},
        onLeave = {},
    )
}

/**
 * Missing install permission: the permission text fills the status area and the button offers to
 * open settings.
 */
@ScreenPreviews
@Composable
private fun UpdateRequiredSitePermissionScreenPreview() = RespawnTheme {
    UpdateRequiredScreen(
        installed = AppVersion(major = 0, minor = 1, patch = 0, build = 4),
        required = AppVersion(major = 0, minor = 2, patch = 0, build = 7),
        channel = DistributionChannel.SITE,
        step = RequiredStep.OpenSettings,
        progress = UpdateProgress.NeedsInstallPermission,
        onUpdate = {},
        onLeave = {},
    )
}

/**
 * Failed progress is drawn in the danger colour, paired with the Retry step and its refresh icon.
 */
@ScreenPreviews
@Composable
private fun UpdateRequiredSiteSignatureMismatchScreenPreview() = RespawnTheme {
    UpdateRequiredScreen(
        installed = AppVersion(major = 0, minor = 1, patch = 0, build = 4),
        required = AppVersion(major = 0, minor = 2, patch = 0, build = 7),
        channel = DistributionChannel.SITE,
        step = RequiredStep.Retry,
        progress = UpdateProgress.Failed(UpdateFailure.SignatureMismatch),
        onUpdate = {},
        onLeave = {},
    )
}

@ScreenPreviews
@Composable
private fun StartupOfflineScreenPreview() = RespawnTheme {
    // Network failure: the offline card without a code line.
    StartupErrorScreen(failure = StartupFailure.Network, onRetry = {})
}

@ScreenPreviews
@Composable
private fun StartupServerErrorScreenPreview() = RespawnTheme {
    // Server failure with status 503, which fills the error_code string.
    StartupErrorScreen(failure = StartupFailure.Server(status = 503, code = "INTERNAL"), onRetry = {})
}

@ScreenPreviews
@Composable
private fun StartupProtocolErrorScreenPreview() = RespawnTheme {
    // Status 403 is below HTTP_SERVER_ERROR, so the protocol body is shown with the protocol code
    // format.
    StartupErrorScreen(failure = StartupFailure.Protocol(status = 403), onRetry = {})
}

@ScreenPreviews
@Composable
private fun StartupLoadingScreenPreview() = RespawnTheme {
    // The spinner alone, as StartupGate shows it for Loading.
    StartupLoadingScreen()
}
