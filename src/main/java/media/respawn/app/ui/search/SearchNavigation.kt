package media.respawn.app.ui.search

import media.respawn.shared.api.models.PostCard

/** Callbacks the search screen uses to navigate. */
class SearchNavigation(
    val onBack: () -> Unit,
    val onOpenPost: (PostCard) -> Unit,
    val onOpenGame: (String) -> Unit,
    val onOpenTest: (String) -> Unit,
    val onOpenAuthor: (String) -> Unit,
    val onOpenTag: (String) -> Unit,
    val onOpenCategory: (String) -> Unit,
    val onOpenAllTags: () -> Unit,
)
