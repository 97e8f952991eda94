/*
 * Lists the account's device sessions and lets the user sign out any but the current one.
 * DeviceLabel turns a session's user agent into its row title: this app's own agent, a known
 * browser on a known system, or unknown. DevicesScreen loads the list through the auth service
 * each time attempt changes, sorts it with CurrentFirstComparator, and renders a spinner, a
 * failure banner with retry, or the rows. Only one revoke runs at a time, and a success or a
 * not-found reply both drop the row locally.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.time.Instant
import kotlin.time.toJavaInstant
import kotlinx.coroutines.launch
import media.respawn.app.AppLocale
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.DeviceSession
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.AuthService
import media.respawn.shared.net.ClientIdentity

/** What a session's user agent says about its device, for its row's title. */
internal sealed interface DeviceLabel {
    /** This app, on the device named in its user agent. */
    data class App(val device: String) : DeviceLabel

    /**
     * A browser and system read from a web user agent; both must be recognized, otherwise the
     * label is Unknown.
     */
    data class Browser(val browser: String, val os: String) : DeviceLabel

    data object Unknown : DeviceLabel

    companion object {
        /**
         * The app's product token, a slash and a version, then three parenthesized parts split by
         * semicolons, the third being the device; e.g. the token followed by "/2.0 (Android 14;
         * 34; Pixel 8)" gives App("Pixel 8").
         */
        private val APP = Regex("""^${ClientIdentity.USER_AGENT_PRODUCT}/\S+ \(([^;)]*);\s*([^;)]*);\s*([^)]*)\)""")

        // Order matters: Edge and Opera also name Chrome, and Chrome also names Safari.
        private val BROWSERS = listOf(
            "Edg/" to "Edge", "OPR/" to "Opera", "YaBrowser/" to "Яндекс Браузер", "Firefox/" to "Firefox",
            "Chrome/" to "Chrome", "Safari/" to "Safari",
        )

        // Android names Linux and iOS names Mac OS X, so they come first.
        private val SYSTEMS = listOf(
            "Android" to "Android", "iPhone" to "iOS", "iPad" to "iPadOS", "Windows" to "Windows",
            "Mac OS X" to "macOS", "Linux" to "Linux",
        )

        /**
         * This app's pattern is tried first; for any other agent the first matching entry of each
         * list wins, e.g. "Mozilla/5.0 (Linux; Android 14) Chrome/120 Mobile Safari/537" gives
         * Browser("Chrome", "Android").
         */
        fun of(userAgent: String?): DeviceLabel {
            if (userAgent.isNullOrBlank()) return Unknown
            APP.find(userAgent)?.let { return App(it.groupValues[3].trim()) }
            val browser = BROWSERS.firstOrNull { userAgent.contains(it.first) }?.second
            val os = SYSTEMS.firstOrNull { userAgent.contains(it.first) }?.second
            return if (browser != null && os != null) Browser(browser, os) else Unknown
        }
    }
}

/**
 * Resolves a label to its localized row title; the device, browser and system names fill the
 * string's placeholders.
 */
@Composable
private fun DeviceLabel.text(): String = when (this) {
    is DeviceLabel.App -> stringResource(R.string.device_respawn_app, device)
    is DeviceLabel.Browser -> stringResource(R.string.device_browser_on_os, browser, os)
    DeviceLabel.Unknown -> stringResource(R.string.device_unknown)
}

/**
 * Day, full month name and year in AppLocale; sessionDate reads each instant in the device's time
 * zone.
 */
private val SESSION_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy", AppLocale)

private fun sessionDate(instant: Instant): String =
    SESSION_DATE.format(instant.toJavaInstant().atZone(ZoneId.systemDefault()))

/**
 * The account's signed-in devices, this one first; any other can be signed out. A session the
 * server no longer knows is gone all the same, so it leaves the list too.
 */
@Composable
fun DevicesScreen(auth: AuthService, onBack: () -> Unit) {
    // load is the screen's state, revoking holds the id of the session being signed out (null when
    // none), and attempt is a counter whose change reruns the loading effect.
    var load by remember { mutableStateOf<SessionsLoad>(SessionsLoad.Loading) }
    var revoking by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val resources = LocalResources.current

    // Keyed on attempt: retry increments it, which cancels a running load and starts a new one;
    // Loading is set first so a retry shows the spinner instead of the old error.
    LaunchedEffect(attempt) {
        load = SessionsLoad.Loading
        load = when (val result = auth.listSessions()) {
            is AuthOutcome.Success -> SessionsLoad.Loaded(result.value.sortedWith(CurrentFirstComparator()))
            is AuthOutcome.Failure -> SessionsLoad.Failed(result.failure)
        }
    }

    fun revoke(session: DeviceSession) {
        // A tap while a revoke runs is ignored, and every revoke button is disabled meanwhile.
        if (revoking != null) return
        revoking = session.id
        scope.launch {
            val result = auth.revokeSession(session.id)
            // Cleared before the outcome is handled, so the buttons come back whether the call
            // succeeded or failed.
            revoking = null
            // SessionNotFound means the server no longer has the session, so it is handled like
            // success: the row is removed and the revoked toast shown.
            if (result is AuthOutcome.Failure && result.failure != AuthFailure.SessionNotFound) {
                toast(context, failureMessage(resources, result.failure))
            } else {
                (load as? SessionsLoad.Loaded)?.let { loaded ->
                    load = SessionsLoad.Loaded(loaded.sessions.filterNot { it.id == session.id })
                }
                // The row is removed above only while the list is Loaded; if a reload is running
                // instead, its fresh list comes from the server.
                toast(context, resources.getString(R.string.sessions_revoked))
            }
        }
    }

    AccountScaffold(title = stringResource(R.string.sessions_title), navigation = backNavigation(onBack)) {
        Lede(stringResource(R.string.sessions_lede))
        when (val current = load) {
            SessionsLoad.Loading -> Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(Modifier.size(20.dp), color = RespawnTheme.colors.primary)
                Text(
                    stringResource(R.string.sessions_loading),
                    color = RespawnTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            is SessionsLoad.Failed -> RespawnBanner(
                text = failureMessage(resources, current.failure),
                icon = RespawnIcons.alert,
                title = stringResource(R.string.sessions_load_failed),
                tone = StateTone.Warning,
                actions = listOf(StateAction(stringResource(R.string.action_retry), { attempt++ }, ButtonVariant.Text)),
            )
            is SessionsLoad.Loaded -> current.sessions.forEachIndexed { index, session ->
                ListRow(
                    title = DeviceLabel.of(session.userAgent).text(),
                    supportingText = stringResource(
                        R.string.sessions_dates,
                        sessionDate(session.createdAt),
                        sessionDate(session.updatedAt),
                    ),
                    leadingIcon = RespawnIcons.smartphone,
                    value = if (session.current) stringResource(R.string.sessions_this_device) else null,
                    dividerAbove = index > 0,
                    trailing = if (session.current) {
                        // The current session gets no revoke button, so this device can't sign
                        // itself out from this list.
                        null
                    } else {
                        {
                            // While any revoke runs every button is disabled, and only the row
                            // being revoked shows the spinner.
                            RespawnButton(
                                text = stringResource(R.string.sessions_revoke),
                                onClick = { revoke(session) },
                                variant = ButtonVariant.Text,
                                size = ButtonSize.Small,
                                enabled = revoking == null,
                                loading = revoking == session.id,
                            )
                        }
                    },
                )
            }
        }
    }
}
