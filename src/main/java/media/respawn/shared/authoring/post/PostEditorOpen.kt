package media.respawn.shared.authoring.post

import media.respawn.shared.net.ApiResult

/**
 * Resultado de abrir un post para editar.
 */
sealed interface PostEditorOpen {
    /**
     * Editable: lleva la sesión de edición abierta.
     */
    data class Opened(val session: PostEditorSession) : PostEditorOpen
    /**
     * kept is nullable, so a non-editable post may arrive without any KeptPostEdits.
     */
    data class NotEditable(val post: PostMeta, val kept: KeptPostEdits?) : PostEditorOpen
    data class ReadOnly(val content: PostContent, val post: PostMeta) : PostEditorOpen
    data object Locked : PostEditorOpen
    data object Missing : PostEditorOpen
    /**
     * Carries the ApiResult.Failure itself rather than a message.
     */
    data class Failed(val failure: ApiResult.Failure) : PostEditorOpen

    /**
     * El contenido tiene un formato que el editor no admite.
     */
    data class UnsupportedFormat(val format: Int) : PostEditorOpen
}
