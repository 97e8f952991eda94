package media.respawn.app.ui.article

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.shimmerStaggered
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.article.ArticleUnavailable
import media.respawn.shared.article.articleUnavailable
import media.respawn.shared.net.ApiResult

// Publication dates are always shown in the site's time zone.
private val SiteZone = TimeZone.of("Europe/Moscow")

@Composable
private fun publicationDate(instant: Instant): String {
    val months = stringArrayResource(R.array.month_genitive_names)
    val localDateTime = instant.toLocalDateTime(SiteZone)
    // The current year is taken in the site zone too, so an article from 23:30 on 31 December in
    // that zone is still judged by the site's year.
    val currentYear = Clock.System.now().toLocalDateTime(SiteZone).year
    // Indexes by Month ordinal, so the array must list twelve names in calendar order, starting
    // with January at index 0.
    val month = months[localDateTime.month.ordinal]
    // Dates from this year show the time of day, and older ones show the year instead.
    return if (localDateTime.year == currentYear) {
        // Zero-pads both fields, e.g. 9:05 becomes "09:05".
        val time = "%02d:%02d".format(localDateTime.hour, localDateTime.minute)
        stringResource(R.string.article_date_this_year, localDateTime.day, month, time)
    } else {
        stringResource(R.string.article_date_other_year, localDateTime.day, month, localDateTime.year)
    }
}

@Composable
private fun ArticleSkeleton() {
    SkeletonContainer(
        label = stringResource(R.string.article_loading),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s1),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            repeat(9) { row ->
                val width = if (row == 0) 0.72f else 0.96f - (row % 3) * 0.08f
                Box(
                    Modifier
                        .fillMaxWidth(width)
                        .height(RespawnSpacing.s3)
                        .shimmerStaggered(animated = true, index = row)
                        .clip(RoundedCornerShape(RespawnRadius.input)),
                )
            }
        }
    }
}

@Composable
private fun ArticleError(failure: ApiResult.Failure, onRetry: () -> Unit, onOpenFeed: () -> Unit) {
    // The same retry action is used by the network, server and protocol branches.
    val retry = StateAction(stringResource(R.string.action_retry), onRetry, icon = RespawnIcons.refresh)
    val scrollState = rememberScrollState()
    // Scrolling lets a tall empty state stay reachable on short screens. The bottom inset keeps
    // its action clear of the system navigation area.
    Box(
        Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        contentAlignment = Alignment.TopStart,
    ) {
        // NotFound and Gone are checked before the failure type, so they take precedence over the
        // network, server and protocol branches for any failure.
        when {
            articleUnavailable(failure) == ArticleUnavailable.NotFound -> EmptyState(
                icon = RespawnIcons.news,
                title = stringResource(R.string.article_not_found_title),
                body = stringResource(R.string.article_not_found_body),
                action = StateAction(stringResource(R.string.action_open_feed), onOpenFeed),
                errorCode = stringResource(R.string.error_code, 404),
                centered = true,
            )
            articleUnavailable(failure) == ArticleUnavailable.Gone -> EmptyState(
                icon = RespawnIcons.news,
                title = stringResource(R.string.article_gone_title),
                body = stringResource(R.string.article_gone_body),
                action = StateAction(stringResource(R.string.action_open_feed), onOpenFeed),
                errorCode = stringResource(R.string.error_code, 410),
                centered = true,
            )
            failure is ApiResult.NetworkFailure -> EmptyState(
                icon = RespawnIcons.wifiOff,
                title = stringResource(R.string.article_load_failed),
                body = stringResource(R.string.error_check_connection),
                tone = StateTone.Muted,
                action = retry,
                centered = true,
            )
            // Shows the HTTP status from the server error as the error code.
            failure is ApiResult.Error -> EmptyState(
                icon = RespawnIcons.alert,
                title = stringResource(R.string.article_load_failed),
                body = stringResource(R.string.error_server_body),
                tone = StateTone.Danger,
                action = retry,
                errorCode = stringResource(R.string.error_code, failure.error.status),
                centered = true,
            )
            // Uses a separate protocol code string, with the status of the response that broke the
            // protocol.
            failure is ApiResult.ProtocolViolation -> EmptyState(
                icon = RespawnIcons.alert,
                title = stringResource(R.string.article_load_failed),
                body = stringResource(R.string.error_server_body),
                tone = StateTone.Danger,
                action = retry,
                errorCode = stringResource(R.string.error_code_protocol, failure.status),
                centered = true,
            )
        }
    }
}
