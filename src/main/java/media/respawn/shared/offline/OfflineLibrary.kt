/*
 * Keeps offline copies of articles for the current reader, as a database row per copy plus picture
 * files under root/{owner}/{articleId}. Opening an article fetches it and, when that succeeds,
 * writes a recent copy under the mutex and then downloads its pictures in another coroutine. When
 * the fetch fails, the saved copy is read instead, or a 404/410 answer is handled as a deleted
 * post. keep, release and drop manage the account's explicit copies, which are exempt from the
 * quota sweep. start must be called for the startup sweep, for resuming waiting downloads when the
 * network returns, and for deleting account content when the reader becomes a guest. The string
 * constants in the companion are what rows store, and statusOf turns them back into OfflineStatus.
 */
package media.respawn.shared.offline

import java.security.MessageDigest
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import media.respawn.shared.api.models.Article
import media.respawn.shared.article.FetchedArticle
import media.respawn.shared.auth.AuthState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.apiJson

/**
 * The offline library. Library maintenance runs in coroutines launched from
 * [start]; the sweep is serialized through [lock].
 *
 * Every opened article keeps a recent copy for its reader (the guest or the account); explicit
 * copies are the account's bookmarks. Each copy is a row of saved_article with its pictures in
 * saved_media and as files under `root/{owner}/{articleId}/`.
 */
class OfflineLibrary internal constructor(
    private val transactions: OfflineTransactions,
    internal val dao: OfflineDao,
    internal val root: Path,
    private val authState: StateFlow<AuthState>,
    private val connection: StateFlow<NetworkConnection>,
    private val fetch: suspend (String) -> ApiResult<FetchedArticle>,
    private val downloader: MediaDownloader,
    private val maxPicturePx: Int,
    private val scope: CoroutineScope,
    internal val report: (String, Throwable?) -> Unit,
    override val quota: OfflineQuota = OfflineQuota(),
    private val clock: Clock = Clock.System,
) : OfflineArticles, ExplicitCopies {
    /**
     * [start] launches several collectors that run concurrently, so library
     * operations serialize through one mutex.
     */
    private val lock = Mutex()

    /**
     * Maps each auth state to its offline owner; a null owner means nothing is stored or shown.
     * Each collector derives it afresh from authState.
     */
    private val owners = authState.map { offlineOwnerOf(it) }

    /**
     * Begin the coroutine lifecycles that keep the library consistent:
     *  - sweep the library under [lock];
     *  - resume whenever the network connection changes;
     *  - recheck the library and run pending work;
     *  - delete the account's offline content once the owner is no longer
     *    the account.
     */
    fun start() {
        // The connection collector and the pending run are launched only after the sweep returns,
        // so orphaned files and over-quota recent copies are gone before any download starts.
        scope.launch {
            storing("Offline library: sweep failed") {
                lock.withLock { sweep() }
            }
            // connection is a StateFlow, so collect gets the current value at once and then each
            // change. A reachable connection at start therefore runs pending work right away.
            launch {
                connection.collect {
                    storing("Offline library: resuming on $it failed") {
                        onConnection(it)
                    }
                }
            }
            // recheck runs first so that rows an earlier process left as downloading are already
            // needs_network when runPending looks for them.
            launch {
                storing("Offline library: recheck failed") { recheck() }
                storing("Offline library: running pending items failed") { runPending() }
            }
        }
        scope.launch {
            // Fires on every Guest emission, including the first and any repeats, so deletion can
            // run more than once. An unknown owner deletes nothing.
            owners.filter { it == OfflineOwner.Guest }.collect {
                storing("Offline library: deleting account content failed") {
                    deleteOwner(OfflineOwner.Account)
                }
            }
        }
    }

    /**
     * With no replay, an id emitted while nothing collects is not delivered later. The buffer of
     * 64 lets emit inside the lock return without waiting on slow collectors until that many ids
     * are queued.
     */
    private val goneIds = MutableSharedFlow<String>(extraBufferCapacity = GONE_BUFFER)

    override val gone: Flow<String> = goneIds

    /**
     * flatMapLatest drops the previous owner's query whenever the reader changes, so a sign-out
     * switches the list to empty at once.
     */
    override val entries: Flow<List<SavedArticle>> = owners.flatMapLatest { owner ->
        if (owner == null) flowOf(emptyList()) else dao.observeSummaries(owner.key).map { rows -> rows.map(::toSaved) }
    }

    override fun entry(id: String): Flow<SavedArticle?> = owners.flatMapLatest { owner ->
        if (owner == null) flowOf(null) else dao.observeSummary(owner.key, articleIdOf(id)).map { row -> row?.let(::toSaved) }
    }

    /**
     * The owner, null included, is handed straight to emitPictures; a change of reader restarts
     * it.
     */
    override fun pictures(id: String): Flow<Map<String, String>> = owners.flatMapLatest { owner ->
        flow { emitPictures(owner, this@OfflineLibrary, articleIdOf(id)) }
    }

    /**
     * Opens an article: fetched online, it also becomes the reader's recent copy; when the fetch
     * fails, the saved copy is read instead, if there is one. A post the server no longer has is
     * reported on [gone] and its copy is not shown.
     */
    suspend fun open(id: String): ApiResult<ReadableArticle> {
        // The owner is read once, before the fetch, so a sign-in change during the fetch still
        // stores the copy under the earlier owner.
        val owner = offlineOwnerOf(authState.value)
        val articleId = articleIdOf(id)
        // The server is asked with the id as given, while every stored key uses articleIdOf(id).
        val answer = fetch(id)
        if (answer is ApiResult.Success) {
            if (owner != null) {
                storing("Offline library: keeping a recent copy of $articleId failed") {
                    // opened = true moves lastReadAt to now; pictures run in their own coroutine,
                    // so open does not wait for them.
                    lock.withLock { keepCopy(owner, answer.value, OfflineSource.Recent, opened = true) }
                }
                scope.launch { storing("Offline library: pictures of $articleId failed") { downloadPictures(owner, articleId) } }
            }
            return ApiResult.Success(ReadableArticle.Online(answer.value))
        }
        // With no owner there is no stored copy to fall back on.
        val failure = answer as ApiResult.Failure
        if (owner == null) return failure
        // A 404 or 410 deletes a recent copy or reports an explicit one on gone; either way the
        // failure is returned and no copy is read.
        if (failure.isGone) {
            storing("Offline library: marking $articleId gone failed") { lock.withLock { foundGone(owner, articleId) } }
            return failure
        }
        // Any other failure, such as a network one, falls back to the copy; reading it also
        // updates lastReadAt, and without a copy the original failure is returned.
        val copy = storing("Offline library: reading the copy of $articleId failed") { readCopy(owner, articleId) }
        return copy?.let { ApiResult.Success(it) } ?: failure
    }

    override suspend fun remove(id: String) {
        // Removes the current reader's copy whether it is recent or explicit.
        val owner = offlineOwnerOf(authState.value) ?: return
        lock.withLock { deleteArticle(owner, articleIdOf(id)) }
    }

    override suspend fun removeRecent() {
        val owner = offlineOwnerOf(authState.value) ?: return
        lock.withLock {
            // Only recent rows of the current owner go; explicit copies stay.
            dao.states()
                .filter { it.owner == owner.key && it.source == OfflineSource.Recent.key }
                .forEach { deleteArticle(owner, it.articleId) }
        }
    }

    /**
     * The row is read without the lock. A row that already has its article only needs pictures;
     * otherwise the whole download runs again, and it checks reachability itself.
     */
    override suspend fun retry(id: String) {
        val owner = offlineOwnerOf(authState.value) ?: return
        val articleId = articleIdOf(id)
        val row = dao.article(owner.key, articleId) ?: return
        if (row.hasCopy()) downloadPictures(owner, articleId) else download(owner, articleId)
    }

    /** The explicit copies are the account's; signed out there are none. */
    override suspend fun explicitIds(): Set<String> {
        if (offlineOwnerOf(authState.value) != OfflineOwner.Account) return emptySet()
        // LinkedHashSet keeps the order in which the dao returns the rows.
        return dao.states()
            .filter { it.owner == OfflineOwner.Account.key && it.source == OfflineSource.Explicit.key }
            .mapTo(LinkedHashSet()) { it.articleId }
    }

    override suspend fun keep(id: String, title: String, category: String) {
        if (offlineOwnerOf(authState.value) != OfflineOwner.Account) return
        val articleId = articleIdOf(id)
        // Decides under the lock whether a fetch is needed. An existing row is promoted to
        // explicit and allowed pictures on metered networks, and it needs a fetch only if it has
        // no article yet.
        val fetchNow = lock.withLock {
            val row = dao.article(OfflineOwner.Account.key, articleId)
            if (row != null) {
                dao.upsertArticle(row.copy(source = OfflineSource.Explicit.key, picturesOnMetered = true))
                return@withLock !row.hasCopy()
            }
            // No copy yet: a row stands for it until the download brings the article.
            val now = clock.now().toEpochMilliseconds()
            // The placeholder has no article JSON, so hasCopy-based checks treat it as not yet
            // downloaded. Its revision is one past the highest, for example 7 gives 8, and an
            // empty table gives 1.
            dao.upsertArticle(
                SavedArticleEntity(
                    owner = OfflineOwner.Account.key,
                    articleId = articleId,
                    title = title,
                    category = category,
                    coverKey = null,
                    dtoVersion = SAVED_ARTICLE_DTO_VERSION,
                    articleJson = null,
                    pendingJson = null,
                    source = OfflineSource.Explicit.key,
                    status = STATUS_DOWNLOADING,
                    mediaStatus = null,
                    failure = null,
                    revision = (dao.maxRevision() ?: 0) + 1,
                    savedAt = now,
                    lastReadAt = now,
                    fetchedAt = now,
                    picturesOnMetered = true,
                ),
            )
            true
        }
        // The download or picture download runs outside the lock in scope, so keep returns before
        // any network work is done.
        if (fetchNow) {
            scope.launch { storing("Offline library: saving $articleId failed") { download(OfflineOwner.Account, articleId) } }
        } else {
            scope.launch { storing("Offline library: pictures of $articleId failed") { downloadPictures(OfflineOwner.Account, articleId) } }
        }
    }

    override suspend fun keep(article: ReadableArticle) {
        if (offlineOwnerOf(authState.value) != OfflineOwner.Account) return
        // An online article is stored as fetched, with no second request. An offline one goes
        // through the id path, which for an existing row only promotes it and fetches its
        // pictures.
        when (article) {
            is ReadableArticle.Online -> {
                // opened = false keeps an existing row's lastReadAt, since keeping is not reading.
                lock.withLock { keepCopy(OfflineOwner.Account, article.fetched, OfflineSource.Explicit, opened = false) }
                scope.launch {
                    storing("Offline library: pictures of ${article.article.id} failed") {
                        downloadPictures(OfflineOwner.Account, article.article.id)
                    }
                }
            }
            is ReadableArticle.Offline -> keep(article.article.id, article.article.title, article.article.category.name)
        }
    }

    override suspend fun drop(id: String) {
        // Always deletes the account's row and files, whoever the current reader is.
        lock.withLock { deleteArticle(OfflineOwner.Account, articleIdOf(id)) }
    }

    /** An explicit copy let go stays as a recent one, within the quota. */
    override suspend fun release(id: String) {
        // Only explicit rows are released. One with no article yet has nothing to keep, so it is
        // deleted. Otherwise it becomes recent and loses metered pictures, and the sweep right
        // after may delete it at once, for example when maxRecent newer recent copies already
        // exist.
        lock.withLock {
            val row = dao.article(OfflineOwner.Account.key, articleIdOf(id)) ?: return@withLock
            if (row.source != OfflineSource.Explicit.key) return@withLock
            if (!row.hasCopy()) {
                deleteArticle(OfflineOwner.Account, row.articleId)
                return@withLock
            }
            dao.upsertArticle(row.copy(source = OfflineSource.Recent.key, picturesOnMetered = false))
            sweep()
        }
    }

    /**
     * Each call launches one more collector of gone in scope, and it runs as long as that scope
     * does.
     */
    override fun preserverFor(onGone: suspend (String) -> Unit): CopyPreserver = CopyPreserver {
        scope.launch {
            gone.collect { id -> storing("Offline library: handing over gone $id failed") { onGone(id) } }
        }
    }

    /** Forgets the account's copies, as when another account may sign in. */
    suspend fun clear() {
        lock.withLock { deleteAccountArticles() }
    }

    /**
     * Takes no lock of its own; clear holds it around this call.
     */
    internal suspend fun deleteAccountArticles() {
        deleteOwner(OfflineOwner.Account)
    }

    /**
     * The cover path is rebuilt from root, owner and article id, and the stored status strings are
     * decoded by statusOf.
     */
    internal fun toSaved(row: SavedArticleSummaryRow): SavedArticle = SavedArticle(
        id = row.articleId,
        title = row.title,
        category = row.category,
        coverPath = row.coverFile?.let { Path(root, row.owner, row.articleId, it).toString() },
        source = OfflineSource.of(row.source),
        status = statusOf(row.status, row.mediaStatus, row.failure),
        sizeBytes = row.sizeBytes,
        savedAt = Instant.fromEpochMilliseconds(row.savedAt),
        lastReadAt = Instant.fromEpochMilliseconds(row.lastReadAt),
        copiedAt = Instant.fromEpochMilliseconds(row.fetchedAt),
    )

    /**
     * Removes files nothing refers to (interrupted downloads, rows already deleted), then holds
     * the recent copies of each reader to the [quota].
     */
    private suspend fun sweep() {
        // The rows are read once for both passes. Files: each article directory under an owner
        // whose name is not an article id of that owner's rows is deleted with everything inside.
        val rows = dao.states()
        for (owner in OfflineOwner.entries) {
            val dir = Path(root, owner.key)
            if (!SystemFileSystem.exists(dir)) continue
            val kept = rows.filter { it.owner == owner.key }.mapTo(HashSet()) { it.articleId }
            for (article in SystemFileSystem.list(dir)) {
                if (article.name !in kept) deleteTree(article)
            }
        }
        // Quota pass over recent rows, newest first. bytes keeps counting deleted rows too, so
        // once the total passes maxBytes, every later row goes as well. With maxRecent 2, maxBytes
        // 100 and sizes 40, 50, 30, the third row is deleted by both rules. With sizes 60, 50, the
        // second row is deleted because the total reaches 110.
        for (owner in OfflineOwner.entries) {
            // The newest read first; of two read together, the newer saved.
            val recent = rows
                .filter { it.owner == owner.key && it.source == OfflineSource.Recent.key }
                .sortedWith(SavedAtDescendingTieBreaker(LastReadAtDescendingComparator()))
            var bytes = 0L
            recent.forEachIndexed { index, row ->
                bytes += row.sizeBytes
                if (index >= quota.maxRecent || bytes > quota.maxBytes) deleteArticle(owner, row.articleId)
            }
        }
    }

    /**
     * Brings copies written at an older DTO version up to date, the oldest versions first, and
     * turns downloads cut off by the end of the process back into pending ones.
     */
    private suspend fun recheck() = lock.withLock {
        // recheck holds the lock for the whole pass and runs only from start. The full row is
        // reread because the state rows lack the JSON.
        for (row in dao.states().sortedWith(DtoVersionFourComparator())) {
            val owner = OfflineOwner.of(row.owner)
            val article = dao.article(row.owner, row.articleId) ?: continue
            var updated = article
            val json = article.articleJson
            // Only rows with JSON at an older version are upgraded; the upgraded JSON and current
            // version are written back together.
            if (json != null && article.dtoVersion < SAVED_ARTICLE_DTO_VERSION) {
                updated = updated.copy(articleJson = upgradeSavedArticle(json, article.dtoVersion), dtoVersion = SAVED_ARTICLE_DTO_VERSION)
            }
            // Nothing can still be downloading at startup, so both statuses become needs_network,
            // which runPending and the connection collector act on.
            if (article.status == STATUS_DOWNLOADING) updated = updated.copy(status = STATUS_NEEDS_NETWORK)
            if (article.mediaStatus == MEDIA_DOWNLOADING) updated = updated.copy(mediaStatus = MEDIA_NEEDS_NETWORK)
            if (updated != article) dao.upsertArticle(updated)
            // An explicit row without an article whose download failed goes back to needs_network,
            // so it is tried again when the network is there.
            if (owner == OfflineOwner.Account && row.source == OfflineSource.Explicit.key && !article.hasCopy()) {
                // An explicit copy never downloaded is still wanted.
                if (updated.status == STATUS_FAILED) dao.upsertArticle(updated.copy(status = STATUS_NEEDS_NETWORK))
            }
        }
    }

    /** Downloads what waits for the network, for the current reader. */
    private suspend fun runPending() {
        // Works through the current owner's rows one at a time. A partial copy whose pictures
        // failed is not retried here, only through retry.
        val owner = offlineOwnerOf(authState.value) ?: return
        if (!connection.value.reachable) return
        for (row in dao.states().filter { it.owner == owner.key }) {
            when {
                row.status == STATUS_NEEDS_NETWORK -> download(owner, row.articleId)
                row.status == STATUS_PARTIAL && row.mediaStatus != MEDIA_FAILED -> downloadPictures(owner, row.articleId)
            }
        }
    }

    private suspend fun onConnection(current: NetworkConnection) {
        if (current.reachable) runPending()
    }

    private suspend fun deleteOwner(owner: OfflineOwner) {
        // The rows are deleted before the files; the same order holds in deleteArticle.
        dao.deleteOwner(owner.key)
        deleteTree(Path(root, owner.key))
    }

    private suspend fun deleteArticle(owner: OfflineOwner, articleId: String) {
        dao.deleteArticle(owner.key, articleId)
        deleteTree(Path(root, owner.key, articleId))
    }

    /** Writes the fetched article as [owner]'s copy, keeping an explicit copy explicit. */
    private suspend fun keepCopy(owner: OfflineOwner, fetched: FetchedArticle, source: OfflineSource, opened: Boolean) {
        // The row read before the write decides the source, the status, savedAt and lastReadAt of
        // the new one.
        val copy = Copy.of(fetched.withoutViewer(), clock.now().toEpochMilliseconds())
        val current = dao.article(owner.key, copy.article.id)
        // Explicit is sticky: a recent write over an explicit row keeps it explicit and keeps
        // pictures allowed on metered networks.
        val explicit = current?.source == OfflineSource.Explicit.key || source == OfflineSource.Explicit
        transactions.write {
            dao.upsertArticle(
                SavedArticleEntity(
                    owner = owner.key,
                    articleId = copy.article.id,
                    title = copy.article.title,
                    category = copy.article.category.name,
                    coverKey = copy.article.cover?.url,
                    dtoVersion = copy.dtoVersion,
                    articleJson = copy.json,
                    pendingJson = null,
                    source = if (explicit) OfflineSource.Explicit.key else OfflineSource.Recent.key,
                    status = if (current?.status == STATUS_READY || current?.status == STATUS_PARTIAL) current.status else STATUS_PARTIAL,
                    mediaStatus = current?.mediaStatus,
                    failure = null,
                    revision = (dao.maxRevision() ?: 0) + 1,
                    savedAt = current?.savedAt ?: copy.fetchedAt,
                    lastReadAt = if (opened || current == null) copy.fetchedAt else current.lastReadAt,
                    fetchedAt = copy.fetchedAt,
                    picturesOnMetered = explicit,
                ),
            )
        }
        // Only recent writes sweep, and the sweep can delete the copy just written when the quota
        // is already full.
        if (!explicit) sweep()
    }

    /** Fetches the article of a row that has no copy yet. */
    private suspend fun download(owner: OfflineOwner, articleId: String) {
        // A row deleted meanwhile is not downloaded; an offline network only marks the row.
        if (dao.article(owner.key, articleId) == null) return
        if (!connection.value.reachable) {
            setStatus(owner, articleId, STATUS_NEEDS_NETWORK, null)
            return
        }
        setStatus(owner, articleId, STATUS_DOWNLOADING, null)
        when (val answer = fetch(articleId)) {
            is ApiResult.Success -> {
                // The row is read again under the lock because it may have been removed during the
                // fetch. Its current source is kept, and pictures follow only if the copy was
                // written.
                val kept = lock.withLock {
                    val row = dao.article(owner.key, articleId) ?: return@withLock false
                    keepCopy(owner, answer.value, OfflineSource.of(row.source), opened = false)
                    true
                }
                if (kept) downloadPictures(owner, articleId)
            }
            is ApiResult.Failure -> when {
                // 404/410 is handled as a deleted post, a network failure waits for the network,
                // and any other error is a server failure.
                answer.isGone -> lock.withLock { foundGone(owner, articleId) }
                answer is ApiResult.NetworkFailure -> setStatus(owner, articleId, STATUS_NEEDS_NETWORK, null)
                else -> setStatus(owner, articleId, STATUS_FAILED, OfflineFailure.Server)
            }
        }
    }

    /**
     * Only rows without an article take download statuses; once a copy exists, its status belongs
     * to keepCopy and finishPictures.
     */
    private suspend fun setStatus(owner: OfflineOwner, articleId: String, status: String, failure: OfflineFailure?) = lock.withLock {
        val row = dao.article(owner.key, articleId) ?: return@withLock
        if (!row.hasCopy()) dao.upsertArticle(row.copy(status = status, failure = failure?.key))
    }

    /**
     * Saves the pictures of a copy that are not saved yet. A recent copy waits for an unmetered
     * network; an explicit one takes any.
     */
    private suspend fun downloadPictures(owner: OfflineOwner, articleId: String) {
        // Without a row or its JSON there is nothing whose pictures could be saved.
        val row = dao.article(owner.key, articleId) ?: return
        val json = row.articleJson ?: return
        val network = connection.value
        // No network waits for one. A metered network waits for an unmetered one unless the row
        // allows metered pictures. Null means download now.
        val missing: MissingPictures? = when {
            network == NetworkConnection.None -> MissingPictures.NeedsNetwork
            network == NetworkConnection.Metered && !row.picturesOnMetered -> MissingPictures.WaitingForUnmetered
            else -> null
        }
        if (missing != null) {
            finishPictures(owner, articleId, missing)
            return
        }
        finishPictures(owner, articleId, MissingPictures.Downloading)
        // The JSON is upgraded in memory for decoding only; the stored JSON is left as it is.
        val article = apiJson.decodeFromString(Article.serializer(), upgradeSavedArticle(json, row.dtoVersion))
        // Pictures already saved as ready are skipped, so a retry resumes where the last run
        // stopped.
        val saved = dao.media(owner.key, articleId).filter { it.status == MEDIA_READY }.mapTo(HashSet()) { it.mediaKey }
        val dir = Path(root, owner.key, articleId)
        var failure: OfflineFailure? = null
        for (media in article.mediaToSave()) {
            if (media.url in saved) continue
            val url = variantUrlFor(media, maxPicturePx)
            // The file name comes from the original URL, not the size variant, so each picture
            // keeps one file whatever maxPicturePx is.
            val fileName = fileNameOf(media.url)
            SystemFileSystem.createDirectories(dir)
            // quota.maxBytes is passed to the downloader as its limit for a picture.
            when (val outcome = downloader.download(url, Path(dir, fileName), quota.maxBytes)) {
                is MediaDownload.Saved -> lock.withLock {
                    // The copy may have been removed meanwhile; then its files go too.
                    if (dao.article(owner.key, articleId) == null) return@withLock
                    dao.upsertMedia(SavedMediaEntity(owner.key, articleId, media.url, url, fileName, outcome.sizeBytes, MEDIA_READY))
                }
                // An oversize picture sets NoSpace, replacing any earlier failure, and the loop
                // goes on. An HTTP error keeps the first failure. A network failure stops with
                // needs-network, and a storage failure ends the loop.
                MediaDownload.TooLarge -> failure = OfflineFailure.NoSpace
                is MediaDownload.HttpError -> failure = failure ?: OfflineFailure.Media
                is MediaDownload.NetworkFailure -> {
                    finishPictures(owner, articleId, MissingPictures.NeedsNetwork)
                    return
                }
                is MediaDownload.StorageFailure -> {
                    failure = OfflineFailure.Storage
                    break
                }
            }
        }
        // With no failure, the copy becomes ready; otherwise it stays partial with the failure's
        // reason.
        finishPictures(owner, articleId, failure?.let { MissingPictures.Failed(it) })
        lock.withLock {
            // If the copy was removed during the download, its directory and the files just
            // written are deleted.
            if (dao.article(owner.key, articleId) == null) deleteTree(dir)
        }
    }

    /** Records where the pictures stand: all saved ([missing] null) or what is missing. */
    private suspend fun finishPictures(owner: OfflineOwner, articleId: String, missing: MissingPictures?) = lock.withLock {
        // Rows without an article are left alone; their status is set by download.
        val row = dao.article(owner.key, articleId) ?: return@withLock
        if (!row.hasCopy()) return@withLock
        dao.upsertArticle(
            row.copy(
                status = if (missing == null) STATUS_READY else STATUS_PARTIAL,
                mediaStatus = missing?.let(::mediaStatusOf),
                failure = (missing as? MissingPictures.Failed)?.reason?.key,
            ),
        )
    }

    /** The server no longer has the post: its recent copy goes, an explicit one is reported. */
    private suspend fun foundGone(owner: OfflineOwner, articleId: String) {
        val row = dao.article(owner.key, articleId) ?: return
        // An explicit copy is only reported and stays stored; a recent one is deleted at once.
        if (row.source == OfflineSource.Explicit.key) {
            goneIds.emit(articleId)
        } else {
            deleteArticle(owner, articleId)
        }
    }

    /**
     * Reading also sets lastReadAt to now, which moves the copy to the front of the quota order.
     */
    private suspend fun readCopy(owner: OfflineOwner, articleId: String): ReadableArticle? = lock.withLock {
        val row = dao.article(owner.key, articleId) ?: return@withLock null
        if (!row.hasCopy()) return@withLock null
        val json = row.articleJson ?: return@withLock null
        val article = apiJson.decodeFromString(Article.serializer(), upgradeSavedArticle(json, row.dtoVersion))
        val files = dao.media(owner.key, articleId)
            .filter { it.status == MEDIA_READY }
            .associate { it.mediaKey to Path(root, it.owner, it.articleId, it.fileName).toString() }
        // Only pictures saved as ready are mapped to their file paths; the others keep their URLs
        // for withSavedPictures.
        dao.upsertArticle(row.copy(lastReadAt = clock.now().toEpochMilliseconds()))
        ReadableArticle.Offline(article.withSavedPictures(files), Instant.fromEpochMilliseconds(row.fetchedAt))
    }

    /**
     * Deletes depth first, the children before their directory; a missing path is ignored.
     */
    private fun deleteTree(path: Path) {
        if (!SystemFileSystem.exists(path)) return
        if (SystemFileSystem.metadataOrNull(path)?.isDirectory == true) {
            SystemFileSystem.list(path).forEach(::deleteTree)
        }
        SystemFileSystem.delete(path, mustExist = false)
    }

    /**
     * Only an ApiResult.Error with status 404 or 410 counts as a deleted post; network failures
     * never do.
     */
    private val ApiResult.Failure.isGone: Boolean
        get() = this is ApiResult.Error && (error.status == HTTP_NOT_FOUND || error.status == HTTP_GONE)

    /** A fetched article in the form it is stored in. */
    internal class Copy(val article: Article, val dtoVersion: Int, val json: String, val fetchedAt: Long) {
        companion object {
            fun of(fetched: FetchedArticle, fetchedAt: Long) =
                Copy(fetched.article, SAVED_ARTICLE_DTO_VERSION, fetched.json, fetchedAt)
        }
    }

    companion object {
        /**
         * These strings are stored in rows, so changing one changes how existing rows are read;
         * statusOf reads an unknown status as needs-network.
         */
        private const val STATUS_DOWNLOADING = "downloading"
        private const val STATUS_NEEDS_NETWORK = "needs_network"
        private const val STATUS_READY = "ready"
        private const val STATUS_PARTIAL = "partial"
        private const val STATUS_FAILED = "failed"
        private const val MEDIA_READY = "ready"
        private const val MEDIA_WAITING = "waiting_for_unmetered"
        private const val MEDIA_DOWNLOADING = "downloading"
        private const val MEDIA_NEEDS_NETWORK = "needs_network"
        private const val MEDIA_FAILED = "failed"
        private const val HTTP_NOT_FOUND = 404
        private const val HTTP_GONE = 410
        private const val GONE_BUFFER = 64

        /** The stored form of what is missing of a copy's pictures. */
        internal fun mediaStatusOf(missing: MissingPictures): String = when (missing) {
            MissingPictures.WaitingForUnmetered -> MEDIA_WAITING
            MissingPictures.Downloading -> MEDIA_DOWNLOADING
            MissingPictures.NeedsNetwork -> MEDIA_NEEDS_NETWORK
            is MissingPictures.Failed -> MEDIA_FAILED
        }

        /**
         * For example, status partial with media failed and failure null gives
         * Partial(Failed(Media)), and failed with a null failure gives Failed(Server).
         */
        internal fun statusOf(status: String, mediaStatus: String?, failure: String?): OfflineStatus = when (status) {
            STATUS_READY -> OfflineStatus.Ready
            STATUS_PARTIAL -> OfflineStatus.Partial(
                when (mediaStatus) {
                    MEDIA_WAITING -> MissingPictures.WaitingForUnmetered
                    MEDIA_DOWNLOADING -> MissingPictures.Downloading
                    MEDIA_FAILED -> MissingPictures.Failed(failure?.let(OfflineFailure::of) ?: OfflineFailure.Media)
                    else -> MissingPictures.NeedsNetwork
                },
            )
            STATUS_DOWNLOADING -> OfflineStatus.Downloading
            STATUS_FAILED -> OfflineStatus.Failed(failure?.let(OfflineFailure::of) ?: OfflineFailure.Server)
            else -> OfflineStatus.NeedsNetwork
        }

        /** One file per picture URL, named by its digest. */
        private fun fileNameOf(url: String): String =
            MessageDigest.getInstance("SHA-256").digest(url.encodeToByteArray())
                .joinToString("") { byte -> (byte.toInt() and 0xff).toString(16).padStart(2, '0') }
                .take(FILE_NAME_LENGTH)

        private const val FILE_NAME_LENGTH = 32
    }
}
