package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.theme.RespawnColors
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.GameAiAnalysis
import media.respawn.shared.api.models.GameAiSuitable

/**
 * Content of the AI analysis card: the note, the factor, suitability and fact lists,
 * and the button that reveals the full lists.
 */
@Composable
private fun ColumnScope.aiAnalysisCardContent(analysis: GameAiAnalysis, suitable: List<GameAiSuitable>, unsuitable: List<GameAiSuitable>, hasMore: Boolean, expanded: MutableState<Boolean>, colors: RespawnColors) {
    SectionCardTitle(stringResource(R.string.game_ai_title))

    // Note on the AI-generated analysis.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        Icon(GameIcons.info, contentDescription = null, tint = colors.textMuted, modifier = Modifier.padding(top = 1.dp).size(14.dp))
        Text(stringResource(R.string.game_ai_note), color = colors.textMuted, style = MaterialTheme.typography.bodySmall)
    }

    // Factors — first 4 until expanded.
    if (analysis.factors.isNotEmpty()) {
        KeyLabel(stringResource(R.string.game_ai_factors))
        // Collapsed shows the first 4 factors; minOf keeps the range inside the list, so 6 factors
        // give 0 until 4 and 3 factors give 0 until 3 without an index error.
        analysis.factors.slice(0 until (if (expanded.value) analysis.factors.size else minOf(4, analysis.factors.size))).forEach {
            // A null isNegative counts as not negative.
            FactorRow(it.name, it.score, it.isNegative == true)
        }
    }

    // Suitable for (2) / Unsuitable (1).
    if (suitable.isNotEmpty()) {
        KeyLabel(stringResource(R.string.game_ai_suitable))
        // Same clamping with a limit of 2 suitable entries, and 1 for unsuitable below.
        suitable.slice(0 until (if (expanded.value) suitable.size else minOf(2, suitable.size))).forEach { SuitRow(it.type, it.reason, true) }
    }
    if (unsuitable.isNotEmpty()) {
        KeyLabel(stringResource(R.string.game_ai_unsuitable))
        unsuitable.slice(0 until (if (expanded.value) unsuitable.size else minOf(1, unsuitable.size))).forEach { SuitRow(it.type, it.reason, false) }
    }

    // ── AI Facts ────────────────────────────────
    if (analysis.facts.isNotEmpty()) {
        KeyLabel(stringResource(R.string.game_ai_facts))
        // take(2) already copes with fewer than 2 facts, so no clamp is needed here.
        val showFacts = (if (expanded.value) analysis.facts else analysis.facts.take(2))
        showFacts.forEachIndexed { i, f ->
            Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2), verticalAlignment = Alignment.Top) {
                // Numbering is 1-based: the first fact is shown as number 1.
                Text(stringResource(R.string.game_ai_fact_number, i + 1), fontWeight = FontWeight.W700, color = colors.primary, style = MaterialTheme.typography.bodyMedium)
                Text(f, color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }

    // THE MORE BUTTON
    if (hasMore && !expanded.value) {
        // These are the full list sizes, not the counts shown; they are passed to the string as
        // facts first, then factors.
        val total = analysis.facts.size
        val totalFactors = analysis.factors.size
        RespawnButton(
            text = stringResource(R.string.game_ai_whole, total, totalFactors),
            onClick = { expanded.value = true },
            variant = ButtonVariant.Outlined,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
