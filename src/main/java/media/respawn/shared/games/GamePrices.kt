package media.respawn.shared.games

import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.GamePriceHistory
import media.respawn.shared.api.models.GamePricePoint
import media.respawn.shared.api.models.GamePriceSeries
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations

private const val OK = 200
private const val YEAR_END = 4
private const val MONTH_START = 5
private const val MONTH_END = 7
private const val DAY_START = 8
// Days from 0000-03-01 to 1970-01-01
private const val DAYS_FROM_0000_03_01_TO_1970 = 719_468
// Days in a 400-year Gregorian cycle
private const val DAYS_IN_ERA = 146_097
// Days in a common year
private const val DAYS_IN_YEAR = 365
// Days in the five months March to July
private const val DAYS_IN_FIVE_MONTHS = 153
private const val ERA_YEARS = 400

/**
 * The series in [GamePriceHistory.primaryCurrency], or `null` when there is no primary
 * currency. Throws when no series matches; [checkedPrices] reports that case as a
 * contract violation.
 */
val GamePriceHistory.chartSeries: GamePriceSeries? get() =
    primaryCurrency?.let { currency -> series.first { it.currency == currency } }

// Reports a contract violation when the primary currency has no series, or that series
// has no points.
internal fun checkedPrices(
    result: ApiResult<GamePriceHistory>,
    violations: ContractViolations,
): ApiResult<GamePriceHistory> {
    val value = (result as? ApiResult.Success)?.value
    // Failures and a missing primary currency pass through unchecked.
    val primary = value?.primaryCurrency ?: return result
    val series = value.series.find { it.currency == primary }
    return when {
        series == null -> violations.violation(
            ContractOperation.GET_GAME_PRICES,
            OK,
            "primaryCurrency $primary has no series",
        )
        series.points.isEmpty() -> violations.violation(
            ContractOperation.GET_GAME_PRICES,
            OK,
            "The series of primaryCurrency $primary has no points",
        )
        else -> result
    }
}

/** A point is on sale when its price is below its regular price. */
internal val GamePricePoint.onSale: Boolean get() = price < regularPrice

/**
 * The price steps of [series] in the window [from]..[to], or `null` when no point lies
 * at or before [to]. Dates are ISO `YYYY-MM-DD`, so string order is date order.
 *
 * The last point at or before [from] leads, re-dated to [from]; without one, the window
 * starts at the first point. Points after [to] are dropped.
 */
@Suppress("ReturnCount", "MagicNumber")
fun priceSteps(series: GamePriceSeries, from: String, to: String): PriceSteps? {
    // Sorting makes lastOrNull and first follow date order; points after to are dropped here.
    val real = series.points
        .sortedBy { it.date }
        .filter { it.date <= to }
    if (real.isEmpty()) return null
    val prior = real
        .lastOrNull { it.date <= from }
    val windowStart = if (prior == null) real.first().date else from
    // The copy keeps the prior point's prices but moves it to the window start.
    val leading = prior?.copy(date = from) ?: real.first()
    return PriceSteps(
        series.currency,
        windowStart,
        to,
        listOf(leading) + real.filter { it.date > windowStart },
    )
}

// The same ISO date one year earlier.
fun yearBefore(date: String): String {
    val prefix = date.substring(0, YEAR_END)
    // Padding keeps four digits, so year 1 becomes 0000 and string order still matches date order.
    val newPrefix = (prefix.toInt() - 1)
        .toString()
        .padStart(YEAR_END, '0')
    val suffix = date.substring(YEAR_END)
    return "$newPrefix$suffix"
}

/**
 * ISO `YYYY-MM-DD` number of days since the epoch of 1970-01-01.
 */
fun epochDay(date: String): Long {
    val y = date
        .substring(0, YEAR_END)
        .toLong()
    val mo = date
        .substring(MONTH_START, MONTH_END)
        .toLong()
    val d = date
        .substring(DAY_START)
        .toLong()
    // Years start in March so the leap day ends the year; January and February count toward the
    // previous year.
    val year = if (mo <= 2) y - 1 else y
    // Division truncates toward zero, so negative years subtract 399 first to floor into the
    // earlier era.
    val era = (if (year >= 0) year else year - (ERA_YEARS - 1)) / ERA_YEARS
    val yoe = year - era * ERA_YEARS
    // The month index is 0 for March and 10 for January; for 1970-01-01, (153 * 10 + 2) / 5 = 306.
    val doy =
        (DAYS_IN_FIVE_MONTHS * (mo +
            (if (mo > 2) -3 else 9)) +
            2) / 5 +
            (d - 1)
    val doe =
        yoe * DAYS_IN_YEAR + yoe / 4 - yoe / 100 + doy
    // For 1970-01-01: era 4, yoe 369, doe 134685 + 92 - 3 + 306 = 135080, and 584388 + 135080 -
    // 719468 = 0.
    return era * DAYS_IN_ERA + doe - DAYS_FROM_0000_03_01_TO_1970
}
