/*
 * Renders the text shown for an unknown quiz result: a headline title above smaller secondary body
 * copy, both from string resources.
 */
package media.respawn.app.ui.quiz

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.sp

import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnTheme

@Composable
private fun QuizResultUnknown() {
    // Marked as a heading so accessibility services can jump straight to it.
    Text(
        text = stringResource(R.string.quiz_result_unknown_title),
        color = RespawnTheme.colors.textPrimary,
        style = MaterialTheme.typography.headlineSmall,
        modifier = Modifier.semantics { heading() },
    )
    // Fixed 14sp size with 22sp line height instead of a typography style.
    Text(
        text = stringResource(R.string.quiz_result_unknown_body),
        color = RespawnTheme.colors.textSecondary,
        fontSize = 14.sp,
        lineHeight = 22.sp,
    )
}
