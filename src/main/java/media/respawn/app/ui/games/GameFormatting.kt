package media.respawn.app.ui.games

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import java.text.NumberFormat
import kotlin.math.roundToInt
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import media.respawn.app.R
import media.respawn.app.AppLocale
import media.respawn.shared.api.models.GamePrice
import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.EsrbRating
import media.respawn.shared.games.RussianLocalization

// Currencies that have a dedicated price resource.
private const val RUB = "RUB"
private const val USD = "USD"

/** Sub-units (kopecks, cents) per whole ruble/dollar. */
private const val MINOR_PER_MAJOR = 100

private const val SECONDS_PER_HOUR = 3600

// The user score is stored as an integer ten times its value.
private const val USER_SCORE_SCALE = 10.0

// The zone the catalog's dates are anchored to, rather than the device's.
private val CatalogZone = TimeZone.of("Europe/Moscow")

/** Today's date in the catalog's zone, as an ISO "yyyy-MM-dd" string. */
fun catalogToday(): String = Clock.System.todayIn(CatalogZone).toString()

/** The month an ISO "yyyy-MM-dd" date falls in. */
fun monthOf(today: String): CalendarMonth =
    CalendarMonth(
        year = today.substring(0, "yyyy".length).toInt(),
        month = today.substring("yyyy-".length, "yyyy-MM".length).toInt(),
    )

/** The value with digit grouping of the app locale. */
fun groupedNumber(value: Int): String = NumberFormat.getIntegerInstance(AppLocale).format(value)

/**
 * An amount in sub-units as major units: no fraction for a whole amount, two digits otherwise.
 * Grouped like [groupedNumber].
 */
private fun majorUnits(minor: Int): String {
    val format = NumberFormat.getNumberInstance(AppLocale)
    val isWhole = minor % MINOR_PER_MAJOR == 0
    format.minimumFractionDigits = if (isWhole) 0 else 2
    format.maximumFractionDigits = if (isWhole) 0 else 2
    return format.format(minor / MINOR_PER_MAJOR.toDouble())
}

/**
 * An amount formatted for its currency.
 *
 * [minor] is the amount in the currency's sub-units and [currency] its code. Currencies without
 * a dedicated resource keep their own code next to the amount.
 */
@Composable
fun formatMoney(
    minor: Int,
    currency: String,
): String {
    val amount = majorUnits(minor)
    return when (currency) {
        RUB -> stringResource(R.string.game_price_rub, amount)
        USD -> stringResource(R.string.game_price_usd, amount)
        else -> stringResource(R.string.game_price_other, amount, currency)
    }
}

/** The [GamePrice] rendered for the screen, or null when it lacks an amount or a currency. */
@Composable
fun priceText(price: GamePrice): String? = when {
    price.isFree -> stringResource(R.string.game_free)
    else -> price.amount?.let { amount -> price.currency?.let { formatMoney(amount, it) } }
}

/** A year-month-day date as day, month name and year. */
@Composable
fun longDate(date: String): String {
    val months = stringArrayResource(R.array.month_genitive_names)
    val (year, month, day) = date.split(*charArrayOf('-')).map(String::toInt)
    return stringResource(R.string.game_date_long, day, months[month - 1], year)
}

/** A year-month-day date as day and month name. */
@Composable
fun dayAndMonth(date: String): String {
    val months = stringArrayResource(R.array.month_genitive_names)
    val (_, month, day) = date.split(*charArrayOf('-')).map(String::toInt)
    return stringResource(R.string.game_date_day_month, day, months[month - 1])
}

/** A year-month-day date as day and short month name. */
@Composable
fun shortDate(date: String): String {
    val months = stringArrayResource(R.array.month_short_names)
    val (_, month, day) = date.split(*charArrayOf('-')).map(String::toInt)
    return stringResource(R.string.card_date_this_year, day, months[month - 1])
}

/** The month's name and year. */
@Composable
fun monthTitle(month: CalendarMonth): String {
    val names = stringArrayResource(R.array.month_names)
    return stringResource(R.string.game_calendar_month, names[month.month - 1], month.year)
}

/** A duration in seconds, rounded to whole hours; under one hour has its own text. */
@Composable
fun hoursText(seconds: Int): String {
    val hours = (seconds / SECONDS_PER_HOUR.toDouble()).roundToInt()
    return if (hours < 1) stringResource(R.string.game_hours_under_one) else stringResource(R.string.game_hours, hours)
}

/** The score with one decimal, using the app locale's decimal separator. */
fun userScoreText(scoreTimesTen: Int): String {
    val format = NumberFormat.getNumberInstance(AppLocale)
    format.minimumFractionDigits = 1
    format.maximumFractionDigits = 1
    return format.format(scoreTimesTen / USER_SCORE_SCALE)
}

@Composable
fun russianText(localization: RussianLocalization): String =
    when (localization) {
        RussianLocalization.Voice -> stringResource(R.string.game_russian_voice)
        RussianLocalization.Subtitles -> stringResource(R.string.game_russian_subtitles)
        is RussianLocalization.Unknown -> stringResource(R.string.game_russian_other, localization.raw)
    }

/** The ESRB rating as text; unknown ratings are shown as given. */
@Composable
fun esrbText(rating: EsrbRating): String =
    when (rating) {
        EsrbRating.Everyone -> stringResource(R.string.game_esrb_everyone)
        EsrbRating.Everyone10 -> stringResource(R.string.game_esrb_10)
        EsrbRating.Teen -> stringResource(R.string.game_esrb_13)
        EsrbRating.Mature -> stringResource(R.string.game_esrb_17)
        EsrbRating.AdultsOnly -> stringResource(R.string.game_esrb_18)
        EsrbRating.RatingPending -> stringResource(R.string.game_esrb_pending)
        is EsrbRating.Unknown -> rating.raw
    }

/** The number of games, with the count grouped like [groupedNumber]. */
@Composable
fun gamesCountText(count: Int): String = pluralStringResource(R.plurals.game_count, count, groupedNumber(count))

/** Today, read once and remembered for as long as the screen is composed. */
@Composable
fun rememberCatalogToday(): String =
    remember {
        catalogToday()
    }
