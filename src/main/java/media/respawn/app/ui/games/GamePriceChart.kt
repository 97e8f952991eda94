/*
 * Shows a game's price history card, choosing a skeleton, a failure section with retry, or the
 * loaded card from the load state. On load, the history's chart series becomes PriceSteps for the
 * year up to today, and those steps feed the fact chips, the readout line and a Canvas step chart.
 * The chart keeps the touched date in saveable state keyed by the steps. Taps and horizontal drags
 * write that date through dateAt, while the readout and the cursor both read it and fall back to
 * the window end when it is null. The remaining helpers compute the axis top and the month labels,
 * and map days and minor-unit amounts to pixels through xAt and yAt.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt
import media.respawn.app.R
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GamePriceHistory
import media.respawn.shared.api.models.GamePricePoint
import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.PriceSteps
import media.respawn.shared.games.chartSeries
import media.respawn.shared.games.dateOf
import media.respawn.shared.games.epochDay
import media.respawn.shared.games.priceSteps
import media.respawn.shared.games.yearBefore
import media.respawn.shared.taxonomy.CatalogLoad

/** Minor units per major unit of a price. */
private const val MINOR = 100

/** Gap between the axis labels and the plot, in dp. */
private const val AXIS_GAP = 6

/** The most month labels the axis carries. */
private const val MAX_TICKS = 4

/** The least width of a fact chip, in sp so it grows with the font. */
private const val MIN_FACT_WIDTH = 88

/**
 * Fixed height of the whole canvas; the month labels take tickHeight at the bottom and the plot
 * gets the rest.
 */
private val ChartHeight = 150.dp

@Composable
fun PriceHistoryCard(
    prices: CatalogLoad<GamePriceHistory>,
    game: GameDetail,
    today: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    when (prices) {
        is CatalogLoad.Loaded -> {
            // The chart spans the year up to today.
            val series = prices.value.chartSeries ?: return
            // If the history has no chart series or priceSteps returns null, the composable
            // returns early and draws no card at all, not even the title; the steps are recomputed
            // only when the series or today changes.
            val steps = remember(series, today) { priceSteps(series, yearBefore(today), today) } ?: return
            SectionCard(modifier) {
                SectionCardTitle(stringResource(R.string.game_prices_title))
                PriceFacts(prices.value, steps, game)
                PriceChart(steps)
                // The note is chosen by currency, and the currency code is also passed as the
                // format argument.
                Text(
                    text = stringResource(seriesNote(steps.currency), steps.currency),
                    color = RespawnTheme.colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        is CatalogLoad.Failed ->
            SectionCard(modifier) {
                SectionCardTitle(stringResource(R.string.game_prices_title))
                SectionFailed(stringResource(R.string.game_prices_failed), prices.failure, onRetry)
            }
        // Both the not-yet-started and the in-flight states show the same skeleton.
        CatalogLoad.NotLoaded, CatalogLoad.Loading ->
            SkeletonContainer(stringResource(R.string.game_prices_loading), modifier) { loadingSkeletonContent() }
    }
}

/**
 * Maps a currency code to its note string; any code other than the two listed gets the generic
 * note.
 */
private fun seriesNote(currency: String): Int = when (currency) {
    "RUB" -> R.string.game_prices_note_rub
    "USD" -> R.string.game_prices_note_usd
    else -> R.string.game_prices_note_other
}

@Composable
private fun PriceFacts(
    history: GamePriceHistory,
    steps: PriceSteps,
    detail: GameDetail,
) {
    // The history's current price, else the one stored on the game.
    val now =
        (history.current ?: detail.price)?.let { priceText(it) }

    // The chip width follows the font scale.
    val chipWidth = with(LocalDensity.current) { MIN_FACT_WIDTH.sp.toDp() }
    // At most three chips sit in a row and weight shares the row width equally among them, while
    // widthIn stops any chip going below chipWidth, so at large font scales chips move to a new
    // row instead of squeezing.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        maxItemsInEachRow = 3,
    ) {
        val chip =
            Modifier
                .widthIn(min = chipWidth)
                .weight(1f)

        // Shows the unknown text when neither the history nor the game has a current price.
        PriceFact(
            value = now ?: stringResource(R.string.game_value_unknown),
            label = stringResource(R.string.game_prices_now),
            modifier = chip,
        )
        // Lowest comes from the steps, so it covers the charted window in the steps' currency; the
        // sales count is shown as a plain integer.
        PriceFact(formatMoney(steps.lowest, steps.currency), stringResource(R.string.game_prices_lowest), chip)
        PriceFact(steps.sales.toString(), stringResource(R.string.game_prices_sales), chip)
    }
}

/**
 * One chip: the bold value above its muted label, both left-aligned.
 */
@Composable
private fun PriceFact(value: String, label: String, modifier: Modifier) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        Text(
            text = value,
            color = RespawnTheme.colors.textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.W700,
        )
        Text(
            text = label,
            color = RespawnTheme.colors.textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.W500,
        )
    }
}

/**
 * Both series are drawn as steps: the regular price dashed, the actual price solid.
 */
@Composable
private fun PriceChart(steps: PriceSteps) {
    val colors = RespawnTheme.colors

    // The touched date; null shows the latest point.
    val picked = rememberSaveable(steps) { mutableStateOf<String?>(null) }

    // The point for the readout and the cursor dot, from the picked date or, when nothing is
    // picked, from the window end.
    val point = steps.at(picked.value ?: steps.end)

    val start = epochDay(steps.start)

    // Keeps the span at least one day so x never divides by zero.
    val end = epochDay(steps.end).coerceAtLeast(start + 1)
    val measurer = rememberTextMeasurer()
    val axisStyle = TextStyle(color = colors.textMuted, fontSize = 10.sp)

    // Labels resolve here, where stringResource can be called; the canvas has no composition.
    val monthsArray = stringArrayResource(R.array.month_short_names)

    // Axis ticks are zero, half the top and the top, in minor units; top / 2 is integer division.
    val top = remember(steps) { scaleTop(steps.highest) }
    val ticks = listOf(0, top / 2, top)
    val labels = ticks.map { formatMoney(it, steps.currency) }
    val density = LocalDensity.current

    // The plot starts after the widest amount label.
    val widestAmount = remember(labels, axisStyle, density) {
        // The plot's left edge is the width of the widest amount label plus the gap, so every
        // amount label fits in the column to its left.
        labels.maxOf { measurer.measure(it, axisStyle).size.width } +
            with(density) { AXIS_GAP.dp.toPx() }
    }
    val tickHeight = remember(axisStyle, density) {
        // Space reserved under the plot for month labels: one label's height plus 6dp, measured on
        // the first month name.
        measurer.measure(monthsArray.first(), axisStyle).size.height +
            with(density) { 6.dp.toPx() }
    }
    val month = remember(steps) { monthTicks(steps.start, steps.end) }
    // Screen readers hear the lowest price, the highest actual price among the points and the last
    // point's price; the axis itself scales on steps.highest.
    val announce =
        stringResource(
            R.string.game_prices_chart,
            formatMoney(steps.lowest, steps.currency),
            formatMoney(steps.points.maxOf { it.price }, steps.currency),
            formatMoney(steps.points.last().price, steps.currency),
        )
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The picked flag switches the readout text between the picked-date wording and the hint.
        Readout(point, steps.currency, picked = picked.value != null)
        Canvas(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(ChartHeight)
                    .semantics {
                        contentDescription = announce
                    }
                    .pointerInput(steps, widestAmount) {
                        // A tap stores the date under the finger. Nothing here sets picked back to
                        // null, and a new steps value resets it through rememberSaveable's key.
                        detectTapGestures { at ->
                            picked.value = dateAt(at.x, widestAmount, size.width.toFloat(), start, end, steps)
                        }
                    }
                    .pointerInput(steps, widestAmount) {
                        // Uses the absolute pointer position on every move and ignores the drag
                        // amount, so the cursor follows the finger.
                        detectHorizontalDragGestures { change, _ ->
                            picked.value =
                                dateAt(change.position.x, widestAmount, size.width.toFloat(), start, end, steps)
                        }
                    },
        ) {
            // floor is the y of the zero amount, and plot is the width left of the amount column.
            val floor = size.height - tickHeight
            val plot = size.width - widestAmount
            // Each gridline runs from the amount column to the right edge, with its label
            // vertically centred on the line.
            ticks.forEachIndexed { index, tick ->
                val y = floor.yAt(top, tick)
                drawLine(
                    color = colors.dividerStrong,
                    start = Offset(widestAmount, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1.dp.toPx(),
                    // The zero line is solid.
                    pathEffect = if (index == 0) null else PathEffect.dashPathEffect(floatArrayOf(4f, 6f)),
                )
                val label = measurer.measure(labels[index], axisStyle)
                drawText(label, topLeft = Offset(0f, y - label.size.height / 2f))
            }
            // Each month label is centred on the x of its month's first day and drawn just below
            // the floor.
            for ((calendarMonth, firstDay) in month) {
                val label = measurer.measure(monthsArray[calendarMonth.month - 1], axisStyle)
                val x = widestAmount.xAt(plot, start, end, firstDay) - label.size.width / 2f

                // Labels that would overlap the amount column or run past the edge are skipped.
                if (x >= widestAmount - label.size.width / 2f && x + label.size.width <= size.width) {
                    drawText(label, topLeft = Offset(x, floor + 4.dp.toPx()))
                }
            }
            // The dashed regular price is drawn first, so the solid actual price lies on top where
            // they coincide.
            drawSteps(steps, start, end, { widestAmount.xAt(plot, start, end, it) }, { floor.yAt(top, it) }, regular = true, colors.textMuted)
            drawSteps(steps, start, end, { widestAmount.xAt(plot, start, end, it) }, { floor.yAt(top, it) }, regular = false, colors.primary)
            // The picked day is clamped into the window, so a date outside it pins the cursor to
            // an edge.
            val cursorX = widestAmount.xAt(plot, start, end, epochDay(picked.value ?: steps.end).coerceIn(start, end))

            // The cursor line stops above the month labels.
            drawLine(
                color = colors.textMuted,
                start = Offset(cursorX, 0f),
                end = Offset(cursorX, floor),
                strokeWidth = 1.dp.toPx(),
            )
            // A 6dp card-coloured circle under the 4dp primary dot leaves a 2dp ring that
            // separates the dot from the lines.
            drawCircle(colors.card, radius = 6.dp.toPx(), center = Offset(cursorX, floor.yAt(top, point.price)))
            drawCircle(colors.primary, radius = 4.dp.toPx(), center = Offset(cursorX, floor.yAt(top, point.price)))
        }
    }
}

@Composable
private fun Readout(
    point: GamePricePoint,
    currency: String,
    picked: Boolean,
) {
    val colors = RespawnTheme.colors
    // Percent off, rounded: a regular price of 2000 and a price of 1500 give 25. With no markdown
    // there is no badge.
    val discount = if (point.price < point.regularPrice) {
        ((point.regularPrice - point.price) * 100.0 / point.regularPrice).roundToInt()
    } else {
        null
    }

    // The polite live region has accessibility services announce the readout as the pick moves.
    FlowRow(
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        LiveDot()
        Text(
            formatMoney(point.price, currency),
            color = colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.W700,
        )
        if (discount != null) {
            Text(
                stringResource(R.string.game_discount, discount),
                color = colors.success,
                fontSize = 12.sp,
                fontWeight = FontWeight.W700,
            )
        }
        // Both wordings take the point's date formatted by longDate.
        Text(
            stringResource(
                if (picked) R.string.game_prices_since else R.string.game_prices_since_hint,
                longDate(point.date),
            ),
            color = colors.textMuted,
            fontSize = 12.sp,
        )
    }
}

/**
 * The top of the amount axis, in minor units: twice the smallest 1-2-2.5-5-10 step times a power
 * of ten that holds half the peak.
 */
internal fun scaleTop(highest: Int): Int {
    // Works in major units and treats any peak under one major unit as one. For a peak of 3499,
    // half is 17.495 and the power of ten is 10, so the first step reaching it is 2; the top is 2
    // × 10 × 2 × 100 = 4000, with ticks at 0, 2000 and 4000.
    val half = (highest.toDouble() / MINOR).coerceAtLeast(1.0) / 2.0
    val ladder = 10.0.pow(floor(log10(half)))
    return listOf(1.0, 2.0, 2.5, 5.0, 10.0)
        .first { it * ladder >= half }
        .let { (it * ladder * 2 * MINOR).toInt() }
}

/**
 * One tick per month, on the first day of it, from the month after [start] through the month of
 * [end]. Thinned to about [MAX_TICKS] at most.
 */
internal fun monthTicks(
    start: String,
    end: String,
): List<Pair<CalendarMonth, Long>> {
    // Year and month are read from the first seven characters as YYYY-MM. Each month from the one
    // after start through end's month is paired with the epoch day of its first day, so a window
    // of a full year gives 12 months.
    val path =
        generateSequence(CalendarMonth(start.substring(0, 4).toInt(), start.substring(5, 7).toInt()).next()) { it.next() }
            .takeWhile { it <= CalendarMonth(end.substring(0, 4).toInt(), end.substring(5, 7).toInt()) }
            .map { it to epochDay(dateOf(it, 1)) }
            .toList()
    // Ceiling of size over MAX_TICKS. For 12 months the stride is 3, which keeps indices 0, 3, 6
    // and 9, giving four labels. An empty path gives a stride of 0 and an empty result.
    val stride = (path.size + MAX_TICKS - 1) / MAX_TICKS

    return path.filterIndexed { index, _ -> stride <= 1 || index % stride == 0 }
}

/** The date of the last point at or before the day under [x]. */
internal fun dateAt(
    x: Float,
    left: Float,
    width: Float,
    start: Long,
    end: Long,
    steps: PriceSteps,
): String {
    // The fraction is clamped, so touches over the amount column map to the start and touches past
    // the right edge map to the end. With left 40, width 340 and x 190, the fraction is 0.5.
    val fraction = ((x - left) / (width - left)).coerceIn(0f, 1f)
    // The day is truncated toward start; half of a 366-day span lands 183 days in.
    val at = start + ((end - start) * fraction).toLong()

    // Before the first point, fall back to the window start.
    return steps.points.findLast { epochDay(it.date) <= at }?.date ?: steps.start
}

/**
 * The receiver is the plot's left edge, and days map linearly from start to end across width; end
 * is kept above start by the caller.
 */
private fun Float.xAt(
    width: Float,
    start: Long,
    end: Long,
    day: Long,
) = this + width * (day - start) / (end - start)

/**
 * The receiver is the floor y: a value of 0 sits on the floor and range sits at the top. For a
 * floor of 120 and a range of 4000, a value of 2000 gives 60.
 */
private fun Float.yAt(
    range: Int,
    value: Int,
) = this - value * this / range

/**
 * Traces one series as steps: each point draws a horizontal run at its value from its own day to
 * the next point's day, and lineTo adds the vertical riser between runs.
 */
private fun DrawScope.drawSteps(
    steps: PriceSteps,
    start: Long,
    end: Long,
    x: (Long) -> Float,
    y: (Int) -> Float,
    regular: Boolean,
    color: Color,
) {
    val path = Path()
    steps.points.forEachIndexed { i, p ->
        val from = epochDay(p.date).coerceIn(start, end)
        // The last point's run extends to the window end.
        val to = steps.points.getOrNull(i + 1)?.date?.let(::epochDay) ?: end
        val value = if (regular) p.regularPrice else p.price
        if (i == 0) {
            path.moveTo(x(from), y(value))
        } else {
            path.lineTo(x(from), y(value))
        }
        path.lineTo(x(to.coerceIn(start, end)), y(value))
    }
    // The regular series is drawn 1dp and dashed, the actual series 2dp and solid; butt caps keep
    // the runs from overshooting their days.
    drawPath(
        path,
        color,
        style =
            Stroke(
                width = (if (regular) 1 else 2).dp.toPx(),
                cap = StrokeCap.Butt,
                join = StrokeJoin.Round,
                pathEffect = if (regular) PathEffect.dashPathEffect(floatArrayOf(6f, 6f)) else null,
            ),
    )
}
