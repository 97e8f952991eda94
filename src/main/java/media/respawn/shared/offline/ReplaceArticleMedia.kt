package media.respawn.shared.offline

// Deletes the old media rows whose key is not among the fresh keys, upserts
// the fresh rows, then rewrites the article row from the fetched copy.
private suspend fun OfflineLibrary.replaceArticleMedia(
    old: List<SavedMediaEntity>,
    fresh: List<SavedMediaEntity>,
    current: SavedArticleEntity,
    copy: OfflineLibrary.Copy,
    missing: MissingPictures?,
    freshKeys: Set<String>,
) {
    // Old rows whose key is still fresh are kept here and overwritten by the upsert below; with an
    // empty key set, every old row is deleted.
    old.filter { it.mediaKey !in freshKeys }.forEach { stale ->
        dao.deleteMedia(stale.owner, stale.articleId, stale.mediaKey)
    }
    fresh.forEach { dao.upsertMedia(it) }
    // Status is "ready" only when nothing is missing, a reason key is stored only for a Failed
    // result, and the pin time is always cleared.
    dao.upsertArticle(
        current.copy(
            title = copy.article.title,
            categoryKey = copy.article.category.name,
            coverUrl = copy.article.cover?.url,
            dtoVersion = copy.dtoVersion,
            articleJson = copy.json,
            readinessStatus = if (missing == null) "ready" else "partial",
            mediaStatus = missing?.let(OfflineLibrary.Companion::mediaStatusOf),
            missingReasonKey = (missing as? MissingPictures.Failed)?.reason?.key,
            pinnedAt = null,
            fetchedAt = copy.fetchedAt,
        ),
    )
}
