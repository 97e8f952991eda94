package media.respawn.app.ui.editor.common

import media.respawn.shared.net.ApiResult

/**
 * cursor 목록 로더의 한 호출 결과.
 */
sealed interface VersionPageRead<out T> {

    /** 한 페이지의 항목과 다음 페이지 cursor. */
    data class Page<T>(val items: List<T>, val nextCursor: String?) : VersionPageRead<T>

    /** 이력이 없다. 목록을 읽은 것으로 확정하고 cursor를 지운다. */
    data object NoHistory : VersionPageRead<Nothing>

    /** 잠겨서 읽지 못했다. 목록은 그대로 두고 로딩만 끝낸다. */
    data object Locked : VersionPageRead<Nothing>

    /**
     * A CURSOR_EXPIRED error on a later page restarts from the first page. Other failures keep the
     * items.
     */
    data class Failed(val failure: ApiResult.Failure) : VersionPageRead<Nothing>
}
