package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.net.ApiError

/** Why the server would not publish. */
internal fun TestEditorSession.publicationRefusal(outcome: SyncOutcome): ApiError? = refusalOf(outcome)
