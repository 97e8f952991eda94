package media.respawn.app.ui.editor.common

import media.respawn.shared.net.ApiResult

/**
 * Covariant T lets the single Initial value serve as a list of any item type.
 */
data class VersionList<out T>(
    val items: List<T>,
    /**
     * 다음 페이지를 요청할 때 넘기는, 서버가 준 cursor.
     */
    val nextCursor: String?,
    /**
     * 페이지 응답이나 "이력 없음" 응답을 한 번이라도 받았는지.
     */
    val loaded: Boolean,
    val loading: Boolean,
    val failure: ApiResult.Failure?,
) {
    /** 아직 읽지 않았거나 다음 cursor가 남아 있으면 더 불러올 수 있다. */
    val hasMore: Boolean get() = !loaded || nextCursor != null

    companion object {
        /**
         * loaded is false here, so hasMore is true and the first loadMore asks for a page with a
         * null cursor.
         */
        val Initial: VersionList<Nothing> = VersionList(
            items = emptyList(),
            nextCursor = null,
            loaded = false,
            loading = false,
            failure = null,
        )
    }
}
