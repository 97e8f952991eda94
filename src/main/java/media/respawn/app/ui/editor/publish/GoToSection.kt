package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Scrolls the section the place points at into view.
 */
private suspend fun goToSection(
    requesters: Map<PublishSection, BringIntoViewRequester>,
    place: IssuePlace,
) {
    // Only IssuePlace.Here works; other places, or unmapped sections, throw.
    requesters.getValue((place as IssuePlace.Here).section).bringIntoView()
}
