package media.respawn.shared.authoring.post

import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.EditorPostsApi
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.ugc.PublicationGate
import media.respawn.shared.ugc.UgcRules

/**
 * Dependencias de la sesión de edición de un post.
 */
class PostEditorDeps(
    val posts: EditorPostsApi,
    val meta: EditorMetaApi,
    val drafts: Drafts,
    val sync: DraftSync,
    val sessions: DraftSessions,
    val rules: UgcRules,
    val clock: () -> Long,
    val timing: PostEditorTiming,
) {
    // Se construye una sola vez a partir de las reglas.
    val gate: PublicationGate = PublicationGate(rules)
}
