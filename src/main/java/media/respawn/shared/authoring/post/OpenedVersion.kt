package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.PostVersion

/** The opened version plus its editor state. */
data class OpenedVersion(
    val version: PostVersion,
    val body: OpenedBody?,
)
