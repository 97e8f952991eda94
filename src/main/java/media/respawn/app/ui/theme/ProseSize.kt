package media.respawn.app.ui.theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Prose text size steps: body size, line-height multiplier and the sizes of
 * second- and third-level headings and quotes.
 *
 * @property step 1..5 index of the size.
 */
enum class ProseSize(val step: Int, internal val size: TextUnit, internal val lineHeight: Float, internal val h2: TextUnit, internal val h3: TextUnit, internal val quote: TextUnit) {
    Small(1, 15.sp, 1.7f, 19.sp, 16.sp, 18.sp),
    Reduced(2, 16.sp, 1.72f, 20.sp, 17.sp, 19.sp),
    /**
     * Line height multiplies the size: 17 sp × 1.72 ≈ 29.2 sp. Larger steps use smaller
     * multipliers.
     */
    Normal(3, 17.sp, 1.72f, 21.sp, 18.sp, 20.sp),
    Large(4, 19.sp, 1.68f, 23.sp, 20.sp, 22.sp),
    ExtraLarge(5, 21.sp, 1.64f, 25.sp, 22.sp, 24.sp),
}
