package media.respawn.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import media.respawn.app.R

/**
 * Onest, declared as five static weights (regular through extra bold).
 */
val OnestFontFamily = FontFamily(
    Font(R.font.onest_regular, weight = FontWeight.W400),
    Font(R.font.onest_medium, weight = FontWeight.W500),
    Font(R.font.onest_semibold, weight = FontWeight.W600),
    Font(R.font.onest_bold, weight = FontWeight.W700),
    Font(R.font.onest_extrabold, weight = FontWeight.W800),
)

/**
 * Onest with even leading on every line: [lineHeightMultiplier] sets the line height relative to the
 * font size, and the line-height style centres the text in that line without trimming.
 */
private fun onest(
    size: TextUnit,
    lineHeightMultiplier: Float,
    weight: FontWeight,
    letterSpacing: TextUnit = 0.sp,
): TextStyle = TextStyle(
    fontFamily = OnestFontFamily,
    fontWeight = weight,
    fontSize = size,
    lineHeight = lineHeightMultiplier.em,
    lineHeightStyle = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.None,
    ),
    letterSpacing = letterSpacing,
)

/**
 * The named scale mapped onto Material 3's slots.
 */
val RespawnTypography = Typography(
    displayLarge = onest(38.sp, 1.1f, FontWeight.Bold),
    displayMedium = onest(38.sp, 1.1f, FontWeight.Bold),
    displaySmall = onest(38.sp, 1.1f, FontWeight.Bold),
    headlineLarge = onest(26.sp, 1.15f, FontWeight.Bold),
    headlineMedium = onest(26.sp, 1.15f, FontWeight.Bold),
    headlineSmall = onest(22.sp, 1.2f, FontWeight.Bold),
    titleLarge = onest(18.sp, 1.2f, FontWeight.Bold),
    titleMedium = onest(16.sp, 1.25f, FontWeight.SemiBold),
    titleSmall = onest(15.sp, 1.3f, FontWeight.SemiBold),
    bodyLarge = onest(16.sp, 1.5f, FontWeight.Normal),
    bodyMedium = onest(14.sp, 1.6f, FontWeight.Normal),
    bodySmall = onest(13.sp, 1.45f, FontWeight.Normal),
    labelLarge = onest(14.sp, 1.4f, FontWeight.SemiBold),
    labelMedium = onest(12.sp, 1.35f, FontWeight.Medium),
    labelSmall = onest(11.sp, 1.45f, FontWeight.Medium),
)

/**
 * Builds the overline and prose styles for the given prose size.
 */
internal fun respawnType(proseSize: ProseSize): RespawnType = RespawnType(
    tag = onest(9.sp, 1.0f, FontWeight.Bold, letterSpacing = 0.12.em),
    prose = onest(proseSize.size, proseSize.lineHeight, FontWeight.Normal),
    proseH2 = onest(proseSize.h2, 1.2f, FontWeight.Bold),
    proseH3 = onest(proseSize.h3, 1.3f, FontWeight.Bold),
    proseQuote = onest(proseSize.quote, 1.4f, FontWeight.SemiBold),
)
