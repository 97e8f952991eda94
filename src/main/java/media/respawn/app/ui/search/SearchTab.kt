package media.respawn.app.ui.search

import media.respawn.shared.search.SearchSection

/** Search result tabs; [All] is not tied to a single section. */
enum class SearchTab(val section: SearchSection?) {
    /**
     * Only All has a null section, so readers of section must handle null.
     */
    All(null), Posts(SearchSection.Posts), Games(SearchSection.Games),
    Tests(SearchSection.Tests), Authors(SearchSection.Authors),
}
