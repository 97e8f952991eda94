package media.respawn.app.authoring

import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftState

/** Whether the draft still has something to send in its current state. */
internal fun Draft.isDue(): Boolean =
    when (state) {
        DraftState.Active -> hasUnsent
        DraftState.Submitting, DraftState.Deleting -> true
        // A state conflict is due only while site is null.
        DraftState.StateConflict -> site == null
        DraftState.Conflict, DraftState.Rejected, DraftState.Gone -> false
    }
