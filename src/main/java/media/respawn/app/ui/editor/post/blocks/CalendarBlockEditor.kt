package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnChoiceChip
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.editor.post.PostBlockContext
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.BodyBounds
import media.respawn.shared.authoring.post.CalendarMonth
import media.respawn.shared.authoring.post.EditorBlock

/** Test tag of one month chip — month is the 1-based month number. */
internal fun calendarMonthTag(block: EditorBlock, month: Int) = "calendar-${block.id}-month-$month"

/** Test tag of the year readout. */
internal fun calendarYearTag(block: EditorBlock) = "calendar-${block.id}-year"

/**
 * Editor of an [EditorBlock.GameCalendar]. The author picks a year, then a month to embed.
 *
 * Only the (year, month) ref is authored. The release count for the chosen month is shown from
 * the shared month cache when it is there.
 */
@Composable
fun CalendarBlockEditor(block: EditorBlock.GameCalendar, context: PostBlockContext) {
    val colors = RespawnTheme.colors
    // In read-only mode, the steppers and every chip are disabled together.
    val editable = !context.readOnly
    // Without a stored year the picker opens on the current one.
    val year = block.year ?: currentYear()
    val monthNames = stringArrayResource(R.array.month_names)

    BlockCard {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        ) {
            // The icon has no content description because the title text beside it already names
            // the block.
            Icon(
                imageVector = RespawnIcons.calendar,
                contentDescription = null,
                tint = colors.primary,
                modifier = Modifier.size(20.dp),
            )
            Column(Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.editor_blocks_calendar_title),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.W600,
                    color = colors.textPrimary,
                )
                Text(
                    text = stringResource(R.string.editor_blocks_calendar_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textMuted,
                )
            }
        }

        // The year: a readout flanked by two steppers
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Each stepper is disabled when its next year would leave BodyBounds.calendarYear, so
            // stepping never stores an out-of-range year. Stepping changes only the year and keeps
            // any chosen month.
            RespawnIconButton(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.editor_blocks_calendar_year_back),
                onClick = { context.body.replaceBlock(block.copy(year = year - 1)) },
                enabled = editable && year - 1 in BodyBounds.calendarYear,
            )
            Text(
                text = "$year",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.W700,
                color = colors.textPrimary,
                modifier = Modifier.testTag(calendarYearTag(block)),
            )
            RespawnIconButton(
                icon = RespawnIcons.arrowRight,
                contentDescription = stringResource(R.string.editor_blocks_calendar_year_forward),
                onClick = { context.body.replaceBlock(block.copy(year = year + 1)) },
                enabled = editable && year + 1 in BodyBounds.calendarYear,
            )
        }

        // The month: one chip per month name.
        val scroll = rememberScrollState()
        // -1 means no selected chip has been placed yet. The effect only scrolls for a positive
        // offset, so a selected first chip at x = 0 never scrolls, and it is already in view.
        var chosenAt by remember { mutableIntStateOf(-1) }
        // Scroll the row to the selected chip once its position is known
        LaunchedEffect(chosenAt) { if (chosenAt > 0) scroll.scrollTo(chosenAt) }
        Row(
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .horizontalScroll(scroll)
                // The chips are an exclusive selection — say so, not just what is selected.
                .selectableGroup(),
        ) {
            monthNames.forEachIndexed { index, label ->
                val month = index + 1
                // Months are 1-based, so index 0 of month_names is month 1. This assumes the array
                // lists all twelve months in calendar order.
                val selected = block.month == month
                // The month click also writes the shown year. If no year is stored yet, picking a
                // month saves the current-year default alongside it.
                RespawnChoiceChip(
                    label = label,
                    selected = selected,
                    onClick = { context.body.replaceBlock(block.copy(year = year, month = month)) },
                    enabled = editable,
                    modifier = Modifier
                        .testTag(calendarMonthTag(block, month))
                        // Records where the selected chip sits in the row, so a chosen month
                        // further along does not start off-screen.
                        .onPlaced { if (selected) chosenAt = it.positionInParent().x.toInt() },
                )
            }
        }

        // Reading block.month into a local lets the else branch use it as a non-null Int.
        val month = block.month
        if (month == null) {
            Text(
                text = stringResource(R.string.editor_blocks_calendar_no_month),
                style = MaterialTheme.typography.bodySmall,
                color = colors.textMuted,
            )
        } else {
            // Shown only when the month is already in the shared cache.
            val releases = context.cache.calendars[CalendarMonth(year, month)]
            // A null entry means the month is not cached, and this editor does not fetch it. An
            // empty list still shows a count of zero.
            if (releases != null) {
                // The size is passed twice: once to choose the plural form and once as the number
                // in the text.
                Text(
                    text = pluralStringResource(
                        R.plurals.editor_blocks_calendar_releases,
                        releases.size,
                        releases.size,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textSecondary,
                )
            }
        }
    }
}

/** The current calendar year, by the device clock. */
private fun currentYear(): Int =
    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year
