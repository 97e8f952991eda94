package media.respawn.app.ui.offline

import media.respawn.shared.bookmarks.Bookmark
import media.respawn.shared.offline.SavedArticle

/**
 * A bookmark paired with its article saved for offline reading, or null when it has not been saved.
 */
internal data class SavedBookmark(val bookmark: Bookmark, val article: SavedArticle?)
