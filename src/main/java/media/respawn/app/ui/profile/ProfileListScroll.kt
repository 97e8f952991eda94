package media.respawn.app.ui.profile

import androidx.compose.foundation.lazy.LazyListState

// Scrolls the profile list so the tab row sits at the top.
internal suspend fun scrollToTab(listState: LazyListState, tabsIndex: Int) {
    // Offset 0 puts the tab row's top edge at the top of the viewport. It jumps there without
    // animation.
    listState.scrollToItem(tabsIndex, 0)
}
