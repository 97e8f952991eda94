package media.respawn.app.push

import media.respawn.shared.api.models.PushEnvironment

/** This distribution's RuStore project id and its push environment. */
data class PushProject(
    val rustoreProjectId: String,
    val environment: PushEnvironment,
)
