package media.respawn.shared.article

/** Why an article cannot be shown: it was not found, or it is gone. */
enum class ArticleUnavailable { NotFound, Gone }
