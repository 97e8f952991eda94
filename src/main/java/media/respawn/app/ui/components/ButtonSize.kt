package media.respawn.app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Three sizes, each with its minimum height, horizontal padding and font size.
 */
enum class ButtonSize(
    internal val minHeight: Dp,
    internal val horizontalPadding: Dp,
    internal val fontSize: TextUnit,
) {
    /**
     * Each step up adds 8.dp of height, 4.dp of padding and 1.sp of font size.
     */
    Small(minHeight = 36.dp, horizontalPadding = 14.dp, fontSize = 13.sp),
    Medium(minHeight = 44.dp, horizontalPadding = 18.dp, fontSize = 14.sp),
    Large(minHeight = 52.dp, horizontalPadding = 22.dp, fontSize = 15.sp),
}
