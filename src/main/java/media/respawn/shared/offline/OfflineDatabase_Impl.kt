package media.respawn.shared.offline

import androidx.room3.InvalidationTracker
import androidx.room3.RoomOpenDelegateMarker
import androidx.room3.migration.AutoMigrationSpec
import androidx.room3.migration.Migration
import androidx.room3.util.performClear
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import media.respawn.shared.authoring.drafts.DraftDao
import media.respawn.shared.authoring.drafts.DraftDao_Impl
import media.respawn.shared.bookmarks.BookmarkDao
import media.respawn.shared.bookmarks.BookmarkDao_Impl

/**
 * The implementation Room builds for [OfflineDatabase]. Each DAO is created once, on first use.
 * The schema, its checks and the open hooks live in [OfflineDatabaseOpenDelegate].
 */
@Suppress("RemoveRedundantQualifierName", "ClassName")
internal class OfflineDatabase_Impl : OfflineDatabase() {
    private val _offlineDao: Lazy<OfflineDao> = lazy {
        OfflineDao_Impl(this)
    }

    private val _bookmarkDao: Lazy<BookmarkDao> = lazy {
        BookmarkDao_Impl(this)
    }

    private val _draftDao: Lazy<DraftDao> = lazy {
        DraftDao_Impl(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegateMarker = OfflineDatabaseOpenDelegate(this)

    /**
     * The five tables the observing queries name. There are no FTS shadow tables and no views.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "saved_article", "saved_media", "bookmark", "bookmark_sync", "draft")
    }

    /**
     * saved_media references saved_article, so the clear runs with foreign keys deferred.
     */
    public override suspend fun clearAllTables() {
        performClear(this, true, "saved_article", "saved_media", "bookmark", "bookmark_sync", "draft")
    }

    protected override fun getRequiredColumnTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(OfflineDao::class, OfflineDao_Impl.getRequiredColumnConverters())
        _typeConvertersMap.put(BookmarkDao::class, BookmarkDao_Impl.getRequiredColumnConverters())
        _typeConvertersMap.put(DraftDao::class, DraftDao_Impl.getRequiredColumnConverters())
        return _typeConvertersMap
    }

    protected override fun getRequiredDaoReturnTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _returnTypeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _returnTypeConvertersMap.put(OfflineDao::class, OfflineDao_Impl.getRequiredDaoReturnTypeConverters())
        _returnTypeConvertersMap.put(BookmarkDao::class, BookmarkDao_Impl.getRequiredDaoReturnTypeConverters())
        _returnTypeConvertersMap.put(DraftDao::class, DraftDao_Impl.getRequiredDaoReturnTypeConverters())
        return _returnTypeConvertersMap
    }

    /**
     * Both specs have a no-argument constructor, and each auto-migration creates its own, so none
     * is provided from outside.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * 3 → 4 is not here: it is the hand-written [OfflineDatabase.BOOKMARK_EPOCH].
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        _autoMigrations.add(OfflineDatabase_AutoMigration_1_2_Impl())
        _autoMigrations.add(OfflineDatabase_AutoMigration_2_3_Impl())
        _autoMigrations.add(OfflineDatabase_AutoMigration_4_5_Impl())
        return _autoMigrations
    }

    public override fun dao(): OfflineDao = _offlineDao.value

    public override fun bookmarks(): BookmarkDao = _bookmarkDao.value

    public override fun drafts(): DraftDao = _draftDao.value

    /** Lets [OfflineDatabaseOpenDelegate], which is not a subclass, start the tracker on open. */
    internal suspend fun initInvalidationTracker(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
    }
}

/** What the open delegate calls: the protected start of the invalidation tracker, from outside. */
internal suspend fun OfflineDatabase_Impl.internalInitInvalidationTracker(connection: SQLiteConnection) {
    initInvalidationTracker(connection)
}
