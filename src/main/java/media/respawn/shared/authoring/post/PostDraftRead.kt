package media.respawn.shared.authoring.post

/**
 * Resultado de decodificar un contenido hacia [PostContent].
 */
sealed interface PostDraftRead {
    data class Read(val content: PostContent) : PostDraftRead
    /**
     * Keeps the format number that could not be decoded, so the caller can report it.
     */
    data class UnsupportedFormat(val format: Int) : PostDraftRead
}
