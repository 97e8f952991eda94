package media.respawn.app.ui.editor.post.blocks

import media.respawn.shared.authoring.post.NodeId

/**
 * Identity of one attachment upload: the owning [blockId] plus a per-block [slot].
 */
data class UploadKey(val blockId: NodeId, val slot: Long = 0)
