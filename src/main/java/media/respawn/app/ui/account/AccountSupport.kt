/*
 * Helpers shared by the account screens: they turn an AuthFailure into a banner or a plain string,
 * count down a rate-limit deadline, frame each screen, draw the OAuth buttons, and launch mail and
 * link intents. A screen feeds a deadline to rememberSecondsLeft and passes the result, with the
 * failure, to AuthFailureBanner. That banner handles five failures itself and sends every other
 * one to failureTexts. failureMessage gives matching text where no composition exists.
 * rememberLegalLinks builds the three legal-document openers once per context and LegalInfo and
 * hands them to the OAuthButtons footnote, where each opener calls openLink.
 */
package media.respawn.app.ui.account

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import media.respawn.app.R
import media.respawn.app.startup.SignInMethod
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SignInButton
import media.respawn.app.ui.components.SignInProvider
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TextLink
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.components.linkText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.LegalInfo
import media.respawn.shared.auth.AuthFailure

/** Tag for the warning logs below. */
private const val LOG_TAG = "Respawn"

/** Period of the countdown ticker. */
private const val TICK_MILLIS = 1_000L

/**
 * Maps a field error to display text: null stays null, a Server error's message is used verbatim,
 * and a Local error holds a string resource resolved through stringResource, which is why this
 * must run inside composition.
 */
@Composable
internal fun FieldError?.text(): String? =
    when (this) {
        null -> null
        is FieldError.Server -> message
        is FieldError.Local -> stringResource(message)
    }

/** A [TextFieldState] remembered for the screen's whole composition. */
@Composable
internal fun rememberPasswordState(): TextFieldState = remember { TextFieldState() }

/** Seconds until [atMillis], an absolute deadline, rounded up. Ticks at 1 Hz
 * only while the deadline lies ahead; null yields 0. */
@Composable
internal fun rememberSecondsLeft(atMillis: Long?): Long {
    // Remembered once for the composition, so the clock survives a change of deadline; only the
    // effect below writes it.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on the deadline: a new atMillis cancels the running loop and starts a fresh one, and
    // the first write refreshes a timestamp that may be stale.
    LaunchedEffect(atMillis) {
        now.longValue = System.currentTimeMillis()
        // Each write recomposes the caller. The loop ends as soon as the clock reaches the
        // deadline, so nothing ticks after the countdown or while atMillis is null.
        while (atMillis != null && now.longValue < atMillis) {
            delay(TICK_MILLIS)
            now.longValue = System.currentTimeMillis()
        }
    }
    // Ceiling division in whole seconds. With 2 500 ms left it gives (2500 + 999) / 1000 = 3, and
    // with 1 ms left it gives 1. Past the deadline, for example −2 000 ms, (−2000 + 999) / 1000 =
    // −1, which the coercion turns into 0.
    return if (atMillis == null) {
        0L
    } else {
        ((atMillis - now.longValue + TICK_MILLIS - 1) / TICK_MILLIS).coerceAtLeast(0L)
    }
}

/** `M:SS` countdown text. */
internal fun formatCountdown(seconds: Long): String =
    "%d:%02d".format(seconds / 60, seconds % 60)

/**
 * One banner per [AuthFailure], each with the action that moves that recovery
 * on, where there is one.
 */
@Composable
internal fun AuthFailureBanner(
    failure: AuthFailure,
    secondsLeft: Long,
    modifier: Modifier = Modifier,
    onResetPassword: (() -> Unit)? = null,
    onResendVerification: (() -> Unit)? = null,
) {
    // Five failures get a dedicated banner with their own icon and tone; every other one falls
    // through to the generic danger banner built from failureTexts.
    when (failure) {
        // The reset action appears only when onResetPassword is supplied; listOfNotNull then drops
        // the null and leaves an empty action list.
        AuthFailure.InvalidCredentials -> {
            val body = stringResource(R.string.sign_in_invalid_body)
            RespawnBanner(
                text = body,
                icon = RespawnIcons.alert,
                modifier = modifier,
                title = stringResource(R.string.sign_in_invalid_title),
                tone = StateTone.Danger,
                actions =
                    listOfNotNull(
                        onResetPassword?.let { reset ->
                            StateAction(
                                label = stringResource(R.string.sign_in_reset_action),
                                onClick = reset,
                                variant = ButtonVariant.Text,
                            )
                        },
                    ),
            )
        }

        // Same pattern as above: the resend action appears only when onResendVerification is
        // non-null.
        AuthFailure.EmailNotVerified -> {
            val body = stringResource(R.string.sign_in_unverified_body)
            RespawnBanner(
                text = body,
                icon = RespawnIcons.mail,
                modifier = modifier,
                title = stringResource(R.string.sign_in_unverified_title),
                tone = StateTone.Warning,
                actions =
                    listOfNotNull(
                        onResendVerification?.let { resend ->
                            StateAction(
                                label = stringResource(R.string.sign_in_unverified_action),
                                onClick = resend,
                                variant = ButtonVariant.Text,
                            )
                        },
                    ),
            )
        }

        // No action offered for a ban.
        AuthFailure.Banned ->
            RespawnBanner(
                text = stringResource(R.string.auth_banned_body),
                icon = RespawnIcons.alert,
                modifier = modifier,
                title = stringResource(R.string.auth_banned_title),
                tone = StateTone.Danger,
            )

        is AuthFailure.RateLimited ->
            RespawnBanner(
                text =
                    if (failure.retryAfterSeconds == null || secondsLeft <= 0) {
                        // Used when the server sent no retry-after value or the caller's countdown
                        // has reached zero, so the banner never shows "0:00".
                        stringResource(R.string.auth_rate_limited_body_later)
                    } else {
                        // The remaining seconds are put into the string as M:SS; for example,
                        // secondsLeft = 75 gives 75 / 60 = 1 and 75 % 60 = 15, so "1:15".
                        stringResource(R.string.auth_rate_limited_body, formatCountdown(secondsLeft))
                    },
                icon = RespawnIcons.alert,
                modifier = modifier,
                title = stringResource(R.string.auth_rate_limited_title),
                tone = StateTone.Warning,
            )

        // The offline banner passes no title, only a body.
        AuthFailure.Network ->
            RespawnBanner(
                text = stringResource(R.string.auth_offline_body),
                icon = RespawnIcons.wifiOff,
                modifier = modifier,
                tone = StateTone.Warning,
            )

        else -> {
            // failureTexts can return an empty body, as it does for the session-gone cases, and
            // that empty body is passed on as is.
            val (title, body) = failureTexts(failure)
            RespawnBanner(
                text = body,
                icon = RespawnIcons.alert,
                modifier = modifier,
                title = title,
                tone = StateTone.Danger,
            )
        }
    }
}

/** Title + body for the failures without a dedicated banner. */
@Composable
private fun failureTexts(failure: AuthFailure): Pair<String, String> =
    when (failure) {
        // Our own words plus the status code.
        is AuthFailure.Server ->
            stringResource(R.string.auth_server_title) to
                "${stringResource(R.string.error_server_body)} ${stringResource(R.string.error_code, failure.status)}"
        is AuthFailure.Protocol ->
            stringResource(R.string.auth_protocol_title) to
                "${stringResource(R.string.startup_protocol_body)} " +
                stringResource(R.string.error_code_protocol, failure.status)
        is AuthFailure.Validation -> {
            // `other` first, then the first field message.
            val message = failure.other.firstOrNull()?.message ?: failure.fields.entries.firstOrNull()?.value.orEmpty()
            // The body falls back in order: the first `other` message, then the first field entry
            // in the map's iteration order, then an empty string when both are empty.
            stringResource(R.string.auth_check_fields_title) to message
        }
        // An invalid token is shown with the expired-link wording for verification.
        AuthFailure.TokenInvalid ->
            stringResource(R.string.link_expired_title) to
                stringResource(R.string.link_expired_verify_body)
        // Both session failures share one title and have no body text.
        AuthFailure.Unauthorized, AuthFailure.SessionNotFound ->
            stringResource(R.string.auth_session_gone) to ""
        else ->
            stringResource(R.string.auth_server_title) to
                stringResource(R.string.error_server_body)
    }

/**
 * Plain-text failure summary for places that need a String outside
 * composition.
 */
internal fun failureMessage(
    resources: Resources,
    failure: AuthFailure,
): String =
    when (failure) {
        // Unlike the banner, this maps most failures to their title alone. Network uses the body
        // text because its banner has no title.
        AuthFailure.Network -> resources.getString(R.string.auth_offline_body)
        is AuthFailure.RateLimited -> resources.getString(R.string.auth_rate_limited_title)
        AuthFailure.Banned -> resources.getString(R.string.auth_banned_title)
        // Server and Protocol join the title and a code line around " · ", where the code text
        // comes from the status through a format resource.
        AuthFailure.Unauthorized, AuthFailure.SessionNotFound -> resources.getString(R.string.auth_session_gone)
        is AuthFailure.Server ->
            resources.getString(R.string.auth_server_title) +
                " · " +
                resources.getString(R.string.error_code, failure.status)
        is AuthFailure.Protocol ->
            resources.getString(R.string.auth_protocol_title) +
                " · " +
                resources.getString(R.string.error_code_protocol, failure.status)
        else -> resources.getString(R.string.auth_server_title)
    }

/**
 * The account screens' frame: a [RespawnTopAppBar] over a scrollable,
 * IME-padded column that holds [content] at the gutter.
 */
@Composable
internal fun AccountScaffold(
    title: String,
    navigation: TopBarNavigation,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The outer column fills the screen and paints the theme background behind both the bar and
    // the content.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(RespawnTheme.colors.background),
    ) {
        // The top bar sits outside the scrolling column, so it stays fixed while the content
        // scrolls.
        RespawnTopAppBar(title = title, navigation = navigation)
        // weight(1f) gives this column the height left below the bar, so verticalScroll has a
        // bounded viewport. imePadding comes before the scroll, so the keyboard shrinks the
        // viewport instead of covering it. The padding comes after the scroll, so it belongs to
        // the scrolled content.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = RespawnSpacing.gutter,
                        top = RespawnSpacing.s1,
                        end = RespawnSpacing.gutter,
                        bottom = RespawnSpacing.s6,
                    ),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
            content = content,
        )
    }
}

/** Back-arrow navigation. */
@Composable
internal fun backNavigation(onBack: () -> Unit): TopBarNavigation =
    TopBarNavigation(
        icon = RespawnIcons.arrowLeft,
        contentDescription = stringResource(R.string.action_back),
        onClick = onBack,
    )

/** Close navigation. */
@Composable
internal fun closeNavigation(onClose: () -> Unit): TopBarNavigation =
    TopBarNavigation(
        icon = RespawnIcons.close,
        contentDescription = stringResource(R.string.action_close),
        onClick = onClose,
    )

/** Secondary-colored lede paragraph. */
@Composable
internal fun Lede(text: String) {
    // The text style comes from the theme's bodyMedium, and the color comes from RespawnTheme's
    // secondary text color.
    Text(text = text, color = RespawnTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
}

/**
 * A hairline divider row: a strong-divider line, the caption in muted 12 sp,
 * and a second line.
 */
@Composable
internal fun OrDivider(text: String) {
    // The theme colors are read once and used for both lines and the caption.
    val colors = RespawnTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two boxes have equal weight, so they split the width left over after the caption
        // evenly and keep the caption centered.
        Box(modifier = Modifier.weight(1f).height(1.dp).background(colors.dividerStrong))
        Text(
            text = text,
            color = colors.textMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.W500,
        )
        Box(modifier = Modifier.weight(1f).height(1.dp).background(colors.dividerStrong))
    }
}

/** A centered cross-link, ending in a text button
 * ("Have an account? Sign in"). */
@Composable
internal fun FootLink(
    question: String,
    action: String,
    onClick: () -> Unit,
) {
    // Horizontal centering keeps the question and the button together as one group in the middle
    // of the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = question,
            color = RespawnTheme.colors.textSecondary,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A small text-variant button, so the action reads as a link continuing the question.
        RespawnButton(
            text = action,
            onClick = onClick,
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
        )
    }
}

/** Openers for the three legal documents, cached per (legal, context). */
@Composable
internal fun rememberLegalLinks(legal: LegalInfo): LegalLinks {
    // The context is captured by the opener lambdas, which start activities from it.
    val context = LocalContext.current
    // Keyed on both the context and the LegalInfo, so the three lambdas are rebuilt only when
    // either one changes, not on every recomposition.
    return remember(context, legal) {
        LegalLinks(
            onOpenRules = { openLink(context, legal.rules.url) },
            onOpenTerms = { openLink(context, legal.terms.url) },
            onOpenPrivacy = { openLink(context, legal.privacy.url) },
        )
    }
}

/**
 * One sign-in button per OAuth method in [methods], plus the agreement
 * footnote. [compact] lays the buttons side by side with short labels;
 * otherwise each is full width with the long label. Draws nothing when no
 * OAuth method is offered.
 */
@Composable
internal fun OAuthButtons(
    methods: List<SignInMethod>,
    onOAuth: (OAuthProviderId) -> Unit,
    compact: Boolean,
    legal: LegalLinks,
) {
    // Only OAuth entries count; any other sign-in method in the list is ignored here.
    val oauth = methods.filterIsInstance<SignInMethod.OAuth>()
    // Returning early also skips the agreement footnote, so with no OAuth method nothing is drawn
    // at all.
    if (oauth.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // In compact mode every button gets weight(1f), so the buttons share the row width equally
        // and use the short label at Medium size.
        if (compact) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button's click passes its own provider id to onOAuth.
                oauth.forEach { method ->
                    SignInButton(
                        provider = method.provider.button(),
                        text = stringResource(method.provider.shortLabel()),
                        onClick = { onOAuth(method.provider) },
                        modifier = Modifier.weight(1f),
                        size = ButtonSize.Medium,
                    )
                }
            }
        } else {
            // In full mode each button takes the whole width, uses the long label and keeps
            // SignInButton's default size.
            oauth.forEach { method ->
                SignInButton(
                    provider = method.provider.button(),
                    text = stringResource(method.provider.longLabel()),
                    onClick = { onOAuth(method.provider) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // Agreement footnote linking the rules, terms and privacy documents.
        Text(
            text =
                linkText(stringResource(R.string.sign_in_oauth_agreement), arrayOf(
                        TextLink(stringResource(R.string.sign_up_agreement_rules), legal.onOpenRules),
                        TextLink(stringResource(R.string.sign_up_agreement_terms), legal.onOpenTerms),
                        TextLink(stringResource(R.string.sign_up_agreement_privacy), legal.onOpenPrivacy),
                    )),
            modifier = Modifier.fillMaxWidth(),
            color = RespawnTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Maps a provider id to its button style. An Unknown id throws IllegalStateException through
 * error(), so a method list holding one crashes OAuthButtons during composition.
 */
internal fun OAuthProviderId.button(): SignInProvider =
    when (this) {
        OAuthProviderId.Yandex -> SignInProvider.YandexId
        is OAuthProviderId.Unknown -> error("Unknown provider $raw is never offered")
    }

/**
 * Short label for compact mode; an Unknown id throws in the same way.
 */
@StringRes
internal fun OAuthProviderId.shortLabel(): Int =
    when (this) {
        OAuthProviderId.Yandex -> R.string.sign_in_yandex_short
        is OAuthProviderId.Unknown -> error("Unknown provider $raw is never offered")
    }

/**
 * Long label for full-width mode; an Unknown id throws in the same way.
 */
@StringRes
private fun OAuthProviderId.longLabel(): Int =
    when (this) {
        OAuthProviderId.Yandex -> R.string.sign_in_yandex
        is OAuthProviderId.Unknown -> error("Unknown provider $raw is never offered")
    }

/** Opens the user's mail app through a chooser. */
internal fun openMailApp(context: Context) {
    // ACTION_MAIN with CATEGORY_APP_EMAIL opens a mail app's main screen, not a compose screen.
    // FLAG_ACTIVITY_NEW_TASK lets the call work even when the context is not an Activity.
    val intent = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_APP_EMAIL)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        // The chooser is the intent actually started, so it needs FLAG_ACTIVITY_NEW_TASK too; the
        // null title leaves the chooser's title to the system.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        // Nothing could handle it: tell the user instead of failing silently.
        Log.w(LOG_TAG, "No mail app", e)
        Toast.makeText(context, R.string.mail_app_missing, Toast.LENGTH_LONG).show()
    }
}

/** Opens [url] in a viewer app; shows a toast instead of crashing when none
 * is installed. */
internal fun openLink(
    context: Context,
    url: String,
) {
    try {
        // Uri.parse does not check the URL. A scheme that no installed app handles surfaces as
        // ActivityNotFoundException, which is caught below.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        // The URL is logged so the failure can be traced to the document that could not be opened.
        Log.w(LOG_TAG, "No app opens $url", e)
        // The toast uses a resource message and long duration, matching the mail-app case.
        Toast.makeText(context, R.string.link_app_missing, Toast.LENGTH_LONG).show()
    }
}

/**
 * Shows an already-resolved message, for text such as failureMessage output, rather than a
 * resource id.
 */
internal fun toast(
    context: Context,
    message: String,
) {
    // Uses Toast.LENGTH_LONG, like the two launcher fallbacks above.
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
