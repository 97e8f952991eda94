package media.respawn.app.ui.editor.common

/**
 * Version payload 중 변경 이력 표에 필요한 제목과 개수만.
 */
sealed interface VersionDigest {

    val title: String

    /**
     * Post counts may be null, while a Test always carries both counts.
     */
    data class Post(
        override val title: String,
        val words: Int?,
        val pictures: Int?,
    ) : VersionDigest

    data class Test(
        override val title: String,
        val questions: Int,
        val results: Int,
    ) : VersionDigest
}
