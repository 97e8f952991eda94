/*
 * Immutable value pairing a server id with a RemoteDraft and a CreationReplay.
 */
package media.respawn.shared.authoring.drafts

import media.respawn.shared.authoring.CreationReplay

data class CreatedDraft(val serverId: String, val current: RemoteDraft, val replay: CreationReplay)
