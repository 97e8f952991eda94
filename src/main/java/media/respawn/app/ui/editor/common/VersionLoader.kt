package media.respawn.app.ui.editor.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

/**
 * 페이지 읽기 결과를 cursor 목록 상태로 옮기는 상태 전이.
 *
 * CURSOR_EXPIRED에서 목록을 버리고 같은 요청 안에서 cursor 없이 다시 읽는 규칙이 여기 모인다.
 */
class VersionLoader<T>(
    private val page: suspend (String?) -> VersionPageRead<T>,
) {
    var list by mutableStateOf<VersionList<T>>(VersionList.Initial)
        private set

    suspend fun loadMore() {
        // Every result below is built from this snapshot, not from list as it stands after page()
        // returns.
        val current = list
        if (current.loading || !current.hasMore) {
            return
        }

        // Marking loading before suspending makes an overlapping call return early. It also clears
        // the previous failure.
        list = current.copy(loading = true, failure = null)
        when (val read = page(current.nextCursor)) {
            is VersionPageRead.Page -> list = current.copy(
                items = current.items + read.items,
                nextCursor = read.nextCursor,
                loaded = true,
                loading = false,
                failure = null,
            )
            is VersionPageRead.Failed -> {
                val failure = read.failure
                // Restart only when a cursor was sent. An expired error on the first page is
                // recorded, so the recursion runs at most once.
                if (
                    failure is ApiResult.Error &&
                    failure.error?.code == ApiErrorCode.CURSOR_EXPIRED &&
                    current.nextCursor != null
                ) {
                    // 만료된 cursor로는 이어 읽을 수 없으므로 목록을 비우고 첫 페이지부터 다시 읽는다.
                    list = VersionList.Initial
                    loadMore()
                } else {
                    // 이미 읽은 항목과 cursor는 그대로 두고 실패만 기록한다.
                    list = current.copy(loading = false, failure = read.failure)
                }
            }
            // Items already read are kept. Only the cursor is cleared, which makes hasMore false.
            VersionPageRead.NoHistory -> list = current.copy(nextCursor = null, loaded = true, loading = false, failure = null)
            // loaded and nextCursor stay unchanged, so hasMore keeps its value and a later call
            // can try again.
            VersionPageRead.Locked -> list = current.copy(loading = false)
        }
    }
}
