package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnChoiceChipRow
import media.respawn.app.ui.components.RespawnSegmentedControl
import media.respawn.app.ui.components.SegmentOption
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameSystemRequirements
import media.respawn.shared.games.SysReqSource
import media.respawn.shared.games.getSourceId

/** "System Requirements" with the source disclosure, a platform picker, the Minimal/Recommended
 *  toggle, the spec table, supported languages and the legacy HTML block.
 */
@Composable
fun SystemRequirementsSection(
    requirements: GameSystemRequirements,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    var platformIndex by rememberSaveable { mutableIntStateOf(0) }
    // true = Recommended, false = Minimal.
    var recommended by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        GameSectionTitle(title = stringResource(R.string.game_requirements))

        // The disclosure note appears only for the LegacyLlm source.
        if (getSourceId(requirements) == SysReqSource.LegacyLlm) {
            Text(
                text = stringResource(R.string.game_requirements_ai_note),
                style = MaterialTheme.typography.bodySmall,
                color = colors.textMuted,
            )
        }

        val platforms = requirements.platforms
        if (platforms.size > 1) {
            // The chip row appears only with two or more platforms, so the indices range here is
            // never empty.
            RespawnChoiceChipRow(
                choices = platforms.map { it.sysReqPlatformName() },
                selectedIndex = platformIndex.coerceIn(platforms.indices),
                onSelect = { platformIndex = it },
            )
        }
        // The saved index can outlive a change to the platform list, so it is clamped to the last
        // platform. With no platforms the range collapses to 0 and getOrNull returns null, so the
        // block below is skipped.
        val platform = platforms.getOrNull(platformIndex.coerceIn(0, (platforms.size - 1).coerceAtLeast(0)))

        if (platform != null) {
            val minimal = platform.minimal
            val rec = platform.recommended
            // The tags line up with `recommended`: false is Minimal, true is Recommended. Minimal
            // comes first, so the fallback below prefers it.
            val usable = listOfNotNull(minimal?.let { false to it }, rec?.let { true to it })
            if (usable.size > 1) {
                RespawnSegmentedControl(
                    options = listOf(
                        SegmentOption(stringResource(R.string.game_requirements_minimal)),
                        SegmentOption(stringResource(R.string.game_requirements_recommended)),
                    ),
                    selectedIndex = if (recommended) 1 else 0,
                    onSelect = { recommended = (it == 1) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // If the chosen tier is missing, the one that exists is shown. For example, with only
            // Minimal present and `recommended` true, Minimal is shown.
            val specsToShow = usable.firstOrNull { it.first == recommended }?.second
                ?: usable.firstOrNull()?.second
            if (specsToShow != null) {
                // With a single tier there is no toggle, so this label names which tier the table
                // shows.
                if (usable.size == 1) {
                    KeyLabel(
                        stringResource(
                            if (usable.single().first) R.string.game_requirements_recommended
                            else R.string.game_requirements_minimal,
                        ),
                    )
                }
                SpecsTable(specsToShow)
            }
        }

        requirements.supportedLanguages?.let { lang ->
            if (lang.voice.isNotEmpty()) LanguagesLine(R.string.game_languages_voice, lang.voice)
            if (lang.subtitles.isNotEmpty()) LanguagesLine(R.string.game_languages_subtitles, lang.subtitles)
        }

        requirements.legacyHtml?.let { LegacyRequirements(it) }
    }
}
