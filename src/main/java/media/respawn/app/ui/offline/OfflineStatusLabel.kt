package media.respawn.app.ui.offline

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import media.respawn.app.R
import media.respawn.app.ui.components.rememberReducedMotion
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.offline.MissingPictures
import media.respawn.shared.offline.OfflineFailure
import media.respawn.shared.offline.OfflineStatus

/**
 * Status pill for an article's offline copy: an icon (or spinner) and a label, tinted by state.
 *
 * A [OfflineStatus.Partial] article is rendered as partial, not as fully cached: the cover may be on disk
 * while the pictures are not, and the pill says which.
 */
@Composable
fun OfflineStatusLabel(
    status: OfflineStatus,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // The label, the colour and the icon below come from separate exhaustive whens over the same
    // sealed states, so a new status must be added to both.
    val (label, color) = when (status) {
        OfflineStatus.Ready -> stringResource(R.string.offline_status_ready) to colors.success
        OfflineStatus.Downloading -> stringResource(R.string.offline_status_downloading) to colors.textSecondary
        OfflineStatus.NeedsNetwork -> stringResource(R.string.offline_status_needs_network) to colors.textSecondary
        is OfflineStatus.Failed -> failureText(status.reason) to colors.danger
        is OfflineStatus.Partial -> partialText(status.pictures) to partialColor(status.pictures)
    }

    // Children are spaced 6 dp apart and centred vertically, so the 14 dp icon lines up with the
    // 16 dp text line.
    Row(
        // Merge the icon and the label into one node so screen readers announce one item, not two.
        modifier = modifier.semantics(mergeDescendants = true) { },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // For a partial copy the icon follows the picture state, not the cover, matching the label
        // and colour chosen above.
        when (status) {
            OfflineStatus.Ready -> StatusIcon(RespawnIcons.checkCircle, color)
            OfflineStatus.Downloading -> Spinner(color)
            OfflineStatus.NeedsNetwork -> StatusIcon(RespawnIcons.wifiOff, color)
            is OfflineStatus.Failed -> StatusIcon(RespawnIcons.alert, color)
            is OfflineStatus.Partial -> PartialIcon(status.pictures, color)
        }
        Text(
            text = label,
            color = color,
            fontWeight = FontWeight.W600,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp, lineHeight = 16.sp),
        )
    }
}

@Composable
private fun StatusIcon(icon: ImageVector, color: Color) {
    Icon(
        imageVector = icon,
        // Decorative: the text beside it carries the meaning.
        contentDescription = null,
        modifier = Modifier.size(StatusIconSize),
        tint = color,
    )
}

@Composable
private fun Spinner(color: Color) {
    val spinnerModifier = Modifier.size(StatusIconSize)
    // Reduced-motion fallback: same colour, so the state is not lost, but no spinning. Determinate at a
    // fixed 30 % rather than indeterminate, since an indeterminate indicator keeps animating.
    if (rememberReducedMotion()) {
        CircularProgressIndicator(
            progress = { STILL_SPINNER },
            modifier = spinnerModifier,
            color = color,
            strokeWidth = SpinnerStroke,
        )
    } else {
        CircularProgressIndicator(
            modifier = spinnerModifier,
            color = color,
            strokeWidth = SpinnerStroke,
        )
    }
}

@Composable
private fun PartialIcon(pictures: MissingPictures, color: Color) {
    when (pictures) {
        // Reuses Spinner, so picture downloads also honour reduced motion.
        MissingPictures.Downloading -> Spinner(color)
        // Waiting for an unmetered network and having no network share one icon; only the label
        // tells them apart.
        MissingPictures.WaitingForUnmetered, MissingPictures.NeedsNetwork -> StatusIcon(RespawnIcons.wifiOff, color)
        is MissingPictures.Failed -> StatusIcon(RespawnIcons.alert, color)
    }
}

@Composable
private fun partialText(pictures: MissingPictures): String = stringResource(
    when (pictures) {
        MissingPictures.Downloading -> R.string.offline_partial_downloading
        MissingPictures.WaitingForUnmetered -> R.string.offline_partial_metered
        MissingPictures.NeedsNetwork -> R.string.offline_partial_needs_network
        is MissingPictures.Failed -> R.string.offline_partial_failed
    },
)

@Composable
private fun partialColor(pictures: MissingPictures): Color = when (pictures) {
    is MissingPictures.Failed -> RespawnTheme.colors.danger
    // Every other partial state is a wait, not an error.
    else -> RespawnTheme.colors.textSecondary
}

@Composable
private fun failureText(failure: OfflineFailure): String = stringResource(
    when (failure) {
        OfflineFailure.NoSpace -> R.string.offline_failed_no_space
        OfflineFailure.Unavailable -> R.string.offline_failed_unavailable
        OfflineFailure.Server -> R.string.offline_failed_server
        OfflineFailure.Media -> R.string.offline_failed_media
        OfflineFailure.Storage -> R.string.offline_failed_storage
    },
)

/** Human-readable byte count, using Android's short file size formatter. */
@Composable
fun formatSize(bytes: Long): String =
    Formatter.formatShortFileSize(LocalContext.current, bytes)

/** Date of an offline copy: day, month and time within the current year, day, month and year otherwise. */
@Composable
fun formatCopyDate(instant: Instant): String {
    val months = stringArrayResource(R.array.month_genitive_names)
    val zone = TimeZone.currentSystemDefault()
    val date = instant.toLocalDateTime(zone)
    // The current year is taken in the same zone as the copy's date, so both sides of the
    // comparison agree near New Year.
    val thisYear = Clock.System.now().toLocalDateTime(zone).year
    // Indexed by month ordinal, so the array must list exactly twelve names starting with January;
    // a shorter array throws here.
    val monthName = months[date.month.ordinal]
    return if (date.year == thisYear) {
        stringResource(
            R.string.article_date_this_year,
            date.day,
            monthName,
            String.format("%02d:%02d", date.hour, date.minute),
        )
    } else {
        // Copies from another year show the year instead of the time of day.
        stringResource(R.string.article_date_other_year, date.day, monthName, date.year)
    }
}

/**
 * The icon and the spinner share this size, so the pill keeps its width when the state changes.
 */
private val StatusIconSize = 14.dp
private val SpinnerStroke = 2.dp
/**
 * Progress fraction in 0..1; 0.3 draws about a third of the ring.
 */
private const val STILL_SPINNER = 0.3f
