/*
 * Renders a full-screen choice between the local copy and the site's copy of an edited item: the
 * user marks one side, then confirms it. VersionChoiceScreen lays out a top bar, a scrolling body
 * with two VersionCard radio cards, and a ChoiceBottom bar pinned below. Each card shows its copy
 * through DigestView, which gets its counts line from factsOf and its differing-parts line from
 * partName. No selection state is held here: the caller passes the selected side in and receives
 * onSelect, onOpen and onConfirm, so a tap changes nothing until the caller supplies a new side.
 * The single value choice.confirmable(side) drives both the card highlights and the bottom bar,
 * which keeps them in step.
 */
package media.respawn.app.ui.editor.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Choice between the local version and the site's when the two have diverged.
 *
 * Each card shows a [VersionDigest] and names the differing
 * [VersionChoice.differences]; selecting a card only marks it, and confirming
 * is a separate action in the bottom bar.
 *
 * Everything it renders arrives in [choice]; it reads no view model.
 */
@Composable
fun VersionChoiceScreen(
    choice: VersionChoice,
    side: VersionSide?,
    onSelect: (VersionSide) -> Unit,
    onOpen: (VersionSide) -> Unit,
    onConfirm: (VersionSide) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
) {
    val colors = RespawnTheme.colors
    Column(modifier = modifier.fillMaxSize().background(colors.background)) {
        RespawnTopAppBar(
            title = stringResource(R.string.editor_versions_bar),
            navigation = TopBarNavigation(
                icon = RespawnIcons.close,
                contentDescription = stringResource(R.string.action_close),
                onClick = onClose,
            ),
            lined = true,
        )

        // weight(1f) gives this scrolling body all the height left over after the top bar and
        // ChoiceBottom. That keeps the confirm bar fixed at the bottom while the cards scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            Text(
                text = stringResource(
                    // Without a local copy there is nothing to "keep", so a
                    // different title is shown.
                    if (choice.canKeepMine) R.string.editor_versions_title
                    else R.string.editor_versions_state_title,
                ),
                color = colors.textPrimary,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.semantics { heading() },
            )
            Text(
                text = stringResource(
                    if (choice.canKeepMine) R.string.editor_versions_body
                    else R.string.editor_versions_state_body,
                ),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )

            // A radio group, labelled as a whole.
            val groupLabel = stringResource(R.string.editor_versions_group)
            // selectableGroup, together with the contentDescription, presents the two cards to
            // accessibility services as one labelled radio group rather than two unrelated
            // toggles.
            Column(
                modifier = Modifier
                    .padding(top = RespawnSpacing.s2)
                    .selectableGroup()
                    .semantics { contentDescription = groupLabel },
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            ) {
                // The highlight compares choice.confirmable(side), not the raw side parameter, so
                // a card is shown selected only for the same value the bottom bar will confirm.
                // Setting busy disables both cards, so the selection cannot change while it is
                // true.
                VersionCard(
                    side = VersionSide.Mine,
                    digest = choice.mine,
                    differences = choice.differences,
                    selected = choice.confirmable(side) == VersionSide.Mine,
                    enabled = choice.canKeepMine && !busy,
                    onSelect = onSelect,
                    onOpen = onOpen,
                )
                // Example: canKeepMine true with choice.site still null leaves the Mine card
                // selectable. This card is then disabled and shows the loading text. When
                // canKeepMine is false, both cards are disabled.
                VersionCard(
                    side = VersionSide.Site,
                    digest = choice.site,
                    differences = choice.differences,
                    selected = choice.confirmable(side) == VersionSide.Site,
                    // Selectable only once the site's copy has been read, and
                    // only when there is a local copy to weigh it against.
                    enabled = choice.canKeepMine && choice.site != null && !busy,
                    onSelect = onSelect,
                    onOpen = onOpen,
                )
            }
        }

        // Passing the filtered value rather than side means the button label, its enabled state
        // and the note below all follow the card highlighted above.
        ChoiceBottom(side = choice.confirmable(side), busy = busy, onConfirm = onConfirm)
    }
}

/**
 * While side is null the button shows the pick prompt and is disabled. side?.let is needed because
 * onConfirm takes a non-null side; since enabled is tied to side != null, it only fires once a
 * side is set.
 */
@Composable
private fun ChoiceBottom(side: VersionSide?, busy: Boolean, onConfirm: (VersionSide) -> Unit) {
    val colors = RespawnTheme.colors
    RespawnDivider()
    // navigationBarsPadding lifts the button clear of the system navigation bar, since this column
    // sits at the very bottom of the screen.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        RespawnButton(
            // The button names the outcome; the note beneath carries its
            // consequence.
            text = stringResource(
                when (side) {
                    null -> R.string.editor_versions_pick
                    VersionSide.Mine -> R.string.editor_versions_keep_mine
                    VersionSide.Site -> R.string.editor_versions_take_site
                },
            ),
            onClick = { side?.let(onConfirm) },
            modifier = Modifier.fillMaxWidth(),
            size = ButtonSize.Large,
            enabled = side != null,
            loading = busy,
        )

        // The consequence note appears only once a side is set, so the bar grows by one line after
        // the first pick.
        side?.let {
            Text(
                text = stringResource(
                    when (it) {
                        VersionSide.Mine -> R.string.editor_versions_keep_mine_note
                        VersionSide.Site -> R.string.editor_versions_take_site_note
                    },
                ),
                color = colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * One side of the choice: a radio head (label + the version's digest), and an
 * Open-view button beneath it once the digest is known.
 */
@Composable
private fun VersionCard(
    side: VersionSide,
    digest: VersionDigest?,
    differences: List<VersionPart>,
    selected: Boolean,
    enabled: Boolean,
    onSelect: (VersionSide) -> Unit,
    onOpen: (VersionSide) -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // A selected card switches to the weak tone with a 2dp primary border; an unselected card
    // keeps the card colour with a 1dp strong divider border. selectable comes before padding, so
    // the whole card, padding included, is the touch target and reports itself as one radio
    // button. A tap calls onSelect(side) only while enabled is true.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) colors.toneWeak else colors.card, shape)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) colors.primary else colors.dividerStrong,
                shape = shape,
            )
            .selectable(
                selected = selected,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = { onSelect(side) },
            )
            .padding(start = RespawnSpacing.s1, end = 14.dp, top = RespawnSpacing.s1, bottom = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            RadioButton(
                selected = selected,
                // Null, not a no-op: the card's selectable owns the gesture
                // and the semantics.
                onClick = null,
                enabled = enabled,
                modifier = Modifier.padding(RespawnSpacing.s3),
                colors = RadioButtonDefaults.colors(
                    selectedColor = colors.primary,
                    unselectedColor = colors.outline,
                ),
            )
            // weight(1f) gives the label column whatever width remains after the radio, so long
            // titles wrap instead of pushing the card wider.
            Column(
                modifier = Modifier.weight(1f).padding(top = 10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = stringResource(
                        when (side) {
                            VersionSide.Mine -> R.string.editor_versions_mine
                            VersionSide.Site -> R.string.editor_versions_site
                        },
                    ),
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.W600,
                )
                Text(
                    text = stringResource(
                        when (side) {
                            VersionSide.Mine -> R.string.editor_versions_mine_source
                            VersionSide.Site -> R.string.editor_versions_site_source
                        },
                    ),
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )

                // A null digest means this side's copy is not yet available. The loading text then
                // takes the place of DigestView, and the Open button below is left out.
                if (digest == null) {
                    Text(
                        text = stringResource(R.string.editor_versions_site_loading),
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = RespawnSpacing.s2),
                    )
                } else {
                    DigestView(digest = digest, differences = differences)
                }
            }
        }

        // Open view, for either side. Indented to the label column so the
        // button reads as belonging to the version above it. Needs a digest
        // first, and is not gated on selection.
        if (digest != null) {
            // The button is gated only on digest, not on enabled or busy, so a disabled card can
            // still be opened for viewing.
            RespawnButton(
                text = stringResource(R.string.editor_versions_open),
                onClick = { onOpen(side) },
                modifier = Modifier.padding(start = 44.dp),
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.eye,
            )
        }
    }
}

/**
 * What the version is, so the user can tell the two copies apart at a glance:
 * its title, its counts, and the differing [differences], led by a label in
 * the primary ink.
 */
@Composable
private fun DigestView(digest: VersionDigest, differences: List<VersionPart>) {
    val colors = RespawnTheme.colors
    Column(
        modifier = Modifier
            .padding(top = RespawnSpacing.s2)
            .fillMaxWidth()
            .background(colors.subtle, MaterialTheme.shapes.small)
            .padding(horizontal = RespawnSpacing.s3, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // ifBlank also catches whitespace-only titles, so a title of spaces shows the untitled
        // string rather than an empty line.
        Text(
            text = digest.title.ifBlank { stringResource(R.string.editor_versions_untitled) },
            color = colors.textPrimary,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.W600,
        )
        Text(
            text = factsOf(digest),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )

        // Both cards receive the same differences list, so both name the same parts. With an empty
        // list the line is omitted entirely.
        if (differences.isNotEmpty()) {
            val lead = stringResource(R.string.editor_versions_differ)
            // Example: differences [Title, Body] yields partName(Title), the separator string,
            // then partName(Body), in list order. Duplicates in the list would appear twice.
            val names = differences.map { partName(it) }.joinToString(
                stringResource(R.string.editor_versions_part_separator),
            )
            Text(
                text = buildAnnotatedString {
                    // Only the lead span overrides colour and weight. The names after the space
                    // inherit the Text's textSecondary colour and regular weight.
                    withStyle(SpanStyle(color = colors.textPrimary, fontWeight = FontWeight.W600)) {
                        append(lead)
                    }
                    append(' ')
                    append(names)
                },
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun factsOf(digest: VersionDigest): String {
    val separator = stringResource(R.string.editor_versions_facts_separator)
    // The when has no else branch, so every VersionDigest subtype must be matched here; adding one
    // stops compilation until it gets a branch.
    return when (digest) {
        is VersionDigest.Post -> {
            // Copying the counts into locals lets the null check below smart-cast them to Int for
            // the plural calls.
            val words = digest.words
            val pictures = digest.pictures
            // If either count is unknown, neither count is shown; a single unknown line replaces
            // both.
            if (words == null || pictures == null) {
                // Counts unknown: say so rather than guess.
                stringResource(R.string.editor_versions_body_unknown)
            } else {
                // pluralStringResource uses the count to choose the plural form and the third
                // argument to fill the number in. Example: words 250 with pictures 0 yields only
                // the words entry; with pictures 3 it yields the words entry, the separator, then
                // the pictures entry.
                listOfNotNull(
                    pluralStringResource(R.plurals.editor_versions_words, words, words),
                    if (pictures > 0) {
                        pluralStringResource(R.plurals.editor_versions_pictures, pictures, pictures)
                    } else {
                        null
                    },
                ).joinToString(separator)
            }
        }

        is VersionDigest.Test -> listOf(
            pluralStringResource(
                R.plurals.editor_versions_questions,
                digest.questions,
                digest.questions,
            ),
            pluralStringResource(R.plurals.editor_versions_results, digest.results, digest.results),
        ).joinToString(separator)
    }
}

/**
 * Every VersionPart is mapped to its own string resource. The exhaustive when means a new part
 * will not compile until it gets a name here.
 */
@Composable
private fun partName(part: VersionPart): String = stringResource(
    when (part) {
        VersionPart.Title -> R.string.editor_versions_part_title
        VersionPart.Cover -> R.string.editor_versions_part_cover
        VersionPart.Details -> R.string.editor_versions_part_details
        VersionPart.Body -> R.string.editor_versions_part_body
        VersionPart.Questions -> R.string.editor_versions_part_questions
        VersionPart.Results -> R.string.editor_versions_part_results
    },
)
