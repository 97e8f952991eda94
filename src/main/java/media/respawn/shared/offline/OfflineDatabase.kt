package media.respawn.shared.offline

import androidx.room3.AutoMigration
import androidx.room3.ConstructedBy
import androidx.room3.Database
import androidx.room3.RoomDatabase
import androidx.room3.migration.AutoMigrationSpec
import androidx.room3.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import media.respawn.shared.authoring.drafts.DraftDao
import media.respawn.shared.authoring.drafts.DraftEntity
import media.respawn.shared.bookmarks.BookmarkDao
import media.respawn.shared.bookmarks.BookmarkEntity
import media.respawn.shared.bookmarks.BookmarkSyncEntity

/** SQL expression for the bytes an offline article occupies: its stored JSON plus its saved media. */
private const val ARTICLE_SIZE = """
    IFNULL(LENGTH(CAST(a.article_json AS BLOB)), 0) + IFNULL(LENGTH(CAST(a.pending_json AS BLOB)), 0)
        + IFNULL((SELECT SUM(s.size_bytes) FROM saved_media AS s WHERE s.owner = a.owner AND s.article_id = a.article_id), 0)
    """

/** The Room database holding saved articles, bookmarks with their sync state, and drafts, all in one
 *  file. Sizes and counts shown to the user are computed by queries against it. */
@Database(
    entities = [SavedArticleEntity::class, SavedMediaEntity::class, BookmarkEntity::class, BookmarkSyncEntity::class, DraftEntity::class],
    version = 5,
    autoMigrations = [
        AutoMigration(from = 1, to = 2, spec = OfflineDatabase.SizeCountedByQueries::class),
        AutoMigration(from = 2, to = 3, spec = OfflineDatabase.Bookmarks::class),
        AutoMigration(from = 4, to = 5),
    ],
)
@ConstructedBy(OfflineDatabaseConstructor::class)
internal abstract class OfflineDatabase : RoomDatabase() {
    abstract fun dao(): OfflineDao
    abstract fun bookmarks(): BookmarkDao
    abstract fun drafts(): DraftDao

    companion object {
        /** The one file the whole store lives in (each platform's data dir). */
        const val FILE_NAME = "offline.db"

        /** Version 3 → 4 rebuilt the bookmark sync table with a non-null epoch. Auto-migration cannot
         *  invent that value, so this hand-written step recreates the table empty instead. */
        val BOOKMARK_EPOCH = object : Migration(3, 4) {
            // Only a file at exactly version 3 runs this. The drop comes first, so every bookmark
            // sync row held at version 3 is discarded.
            override suspend fun migrate(connection: SQLiteConnection) {
                // Destructive by intent: a sync row without an epoch cannot be carried over.
                connection.execSQL("DROP TABLE `bookmark_sync`")
                // After the unconditional drop this always creates the table. Its columns must
                // match the version-4 schema Room checks against, or opening the database fails.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `bookmark_sync` " +
                        "(`id` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `epoch` TEXT NOT NULL, " +
                        "PRIMARY KEY(`id`))",
                )
            }
        }

        /**
         * 3 → 4 has no entry in autoMigrations, so a version-3 file can only be upgraded through
         * this array.
         */
        val MIGRATIONS = arrayOf<Migration>(BOOKMARK_EPOCH)
    }

    /** Spec for the 1 → 2 auto-migration; it needs no post-migration work. */
    class SizeCountedByQueries : AutoMigrationSpec

    /** Spec for the 2 → 3 auto-migration, which added the bookmark tables and rebuilt `saved_article`
     *  with `pictures_on_metered` defaulting to 0. Afterwards it turns that flag on for the account's
     *  explicit saves. */
    class Bookmarks : AutoMigrationSpec {
        /**
         * This runs after the rebuild, when every row has pictures_on_metered = 0. The two updates
         * touch disjoint rows (account vs guest), so their order does not change the result.
         */
        override suspend fun onPostMigrate(connection: SQLiteConnection) {
            connection.execSQL(
                "UPDATE saved_article SET pictures_on_metered = 1 " +
                    "WHERE owner = 'account' AND source = 'explicit'",
            )
            // Explicit saves in the guest store are demoted to recent ones rather than deleted.
            connection.execSQL(
                "UPDATE saved_article SET source = 'recent' " +
                    "WHERE owner = 'guest' AND source = 'explicit'",
            )
        }
    }
}
