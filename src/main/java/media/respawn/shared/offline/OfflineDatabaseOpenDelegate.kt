/*
 * Builds, opens, migrates and checks the on-device SQLite schema for saved articles, their media
 * rows, bookmarks, a bookmark_sync table and drafts. Room passes a SQLiteConnection to each
 * override. It calls createAllTables for a new database, dropAllTables when tables must be
 * cleared, onPreMigrate before migrations and onValidateSchema after them to compare the expected
 * layout with what SQLite reports. It calls onOpen every time the database opens. The CREATE
 * statements and the TableInfo descriptions in onValidateSchema must describe the same columns,
 * keys, defaults and indices, or validation fails.
 */
package media.respawn.shared.offline

import androidx.room3.RoomOpenDelegate
import androidx.room3.util.dropFtsSyncTriggers
import androidx.room3.util.TableInfo
import androidx.room3.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * The delegate is built with schema version 5 and two hash strings. The first hash is the same
 * string that createAllTables writes into room_master_table, and Room compares the stored value
 * with the expected one when it opens an existing file. The database field is used only in onOpen.
 */
@Suppress("ktlint")
internal class OfflineDatabaseOpenDelegate(
    private val database: OfflineDatabase_Impl,
) : RoomOpenDelegate(5, "493d31b81754565b22fd98f3b12ed48d", "a390b7fd2fbe9b6bfee5e712ce1e64e5") {
    /**
     * Creates the five app tables, the owner index on draft and Room's bookkeeping table on one
     * connection. IF NOT EXISTS means a table that is already present is left alone and raises no
     * error.
     */
    public override suspend fun createAllTables(connection: SQLiteConnection) {
        // Rows are keyed by the pair (owner, article_id), so the same article_id can be stored
        // once for each owner. pictures_on_metered is NOT NULL with DEFAULT 0, so inserts that
        // leave it out get 0. Validation expects that default as the string "0".
        connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_article` (`owner` TEXT NOT NULL, `article_id` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `cover_key` TEXT, `dto_version` INTEGER NOT NULL, `article_json` TEXT, `pending_json` TEXT, `source` TEXT NOT NULL, `status` TEXT NOT NULL, `media_status` TEXT, `failure` TEXT, `revision` INTEGER NOT NULL, `saved_at` INTEGER NOT NULL, `last_read_at` INTEGER NOT NULL, `fetched_at` INTEGER NOT NULL, `pictures_on_metered` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`owner`, `article_id`))")
        // Each media row belongs to one saved_article row through (owner, article_id). ON DELETE
        // CASCADE removes the media rows when their article row is deleted, but only while foreign
        // keys are enabled, which onOpen does.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_media` (`owner` TEXT NOT NULL, `article_id` TEXT NOT NULL, `media_key` TEXT NOT NULL, `url` TEXT NOT NULL, `file_name` TEXT NOT NULL, `size_bytes` INTEGER NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`owner`, `article_id`, `media_key`), FOREIGN KEY(`owner`, `article_id`) REFERENCES `saved_article`(`owner`, `article_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The key is post_id alone, with no owner column. wanted is the only nullable INTEGER
        // column here, and title and category may also be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`post_id` TEXT NOT NULL, `bookmarked` INTEGER NOT NULL, `wanted` INTEGER, `gone` INTEGER NOT NULL, `bookmarked_at` INTEGER NOT NULL, `title` TEXT, `category` TEXT, PRIMARY KEY(`post_id`))")
        // A single INTEGER primary key column, id, so each id value maps to at most one
        // revision/epoch pair.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_sync` (`id` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `epoch` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Nullable columns such as server_id, the pending_* group and the site_* group may be left
        // empty. The NOT NULL columns must be given on every insert, because none of them has a
        // default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `draft` (`local_id` TEXT NOT NULL, `owner` TEXT NOT NULL, `kind` TEXT NOT NULL, `server_id` TEXT, `title` TEXT NOT NULL, `local_format` INTEGER NOT NULL, `local_json` TEXT NOT NULL, `local_seq` INTEGER NOT NULL, `base_revision` TEXT, `synced_seq` INTEGER NOT NULL, `create_key` TEXT, `pending_op` TEXT, `pending_base` TEXT, `pending_format` INTEGER, `pending_json` TEXT, `pending_seq` INTEGER, `pending_overwrite` INTEGER NOT NULL, `site_revision` TEXT, `site_format` INTEGER, `site_json` TEXT, `state` TEXT NOT NULL, `failure` TEXT, `last_sent_at` INTEGER, `retry_at` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`local_id`))")
        // The owner index is not unique, so many drafts can share an owner. Validation expects
        // exactly this name, this column and ascending order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_draft_owner` ON `draft` (`owner`)")
        // Room's own table holds the schema hash that it reads back when the file is opened later.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE with the fixed primary key 42 keeps a single row, so running creation
        // again overwrites the stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '493d31b81754565b22fd98f3b12ed48d')")
    }

    /**
     * Drops the five app tables but neither room_master_table nor index_draft_owner by name. The
     * index goes away with its draft table.
     */
    public override suspend fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `saved_article`")
        connection.execSQL("DROP TABLE IF EXISTS `saved_media`")
        connection.execSQL("DROP TABLE IF EXISTS `bookmark`")
        connection.execSQL("DROP TABLE IF EXISTS `bookmark_sync`")
        connection.execSQL("DROP TABLE IF EXISTS `draft`")
    }

    /**
     * Nothing extra runs after tables are created.
     */
    public override suspend fun onCreate(connection: SQLiteConnection) {
    }

    /**
     * Runs on every open, so settings made here hold on each connection Room sets up through this
     * path.
     */
    public override suspend fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        database.internalInitInvalidationTracker(connection)
    }

    /**
     * Room's helper removes its full-text-search sync triggers before migrations run, so that
     * migration steps do not trip over them.
     */
    public override suspend fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
    }

    /**
     * No cleanup follows migrations.
     */
    public override suspend fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * Checks the tables one at a time in a fixed order and returns on the first mismatch, so later
     * tables go unchecked once one fails. Returns a valid result only when all five match.
     */
    public override suspend fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column maps are keyed by column name. In each TableInfo.Column the fourth argument is
        // the column's place in the primary key (0 means it is not part of the key), and the fifth
        // is its default value text.
        val _columnsSavedArticle: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // owner is given key position 1 and article_id position 2, matching PRIMARY KEY(`owner`,
        // `article_id`). Swapping the order in the CREATE statement would make the comparison
        // fail.
        _columnsSavedArticle.put("owner", TableInfo.Column("owner", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("article_id", TableInfo.Column("article_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("cover_key", TableInfo.Column("cover_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("dto_version", TableInfo.Column("dto_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("article_json", TableInfo.Column("article_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("pending_json", TableInfo.Column("pending_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("media_status", TableInfo.Column("media_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("failure", TableInfo.Column("failure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("revision", TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("saved_at", TableInfo.Column("saved_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("last_read_at", TableInfo.Column("last_read_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedArticle.put("fetched_at", TableInfo.Column("fetched_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default "0" must match DEFAULT 0 in the CREATE statement. Without that default
        // clause, SQLite would report no default and the comparison would fail.
        _columnsSavedArticle.put("pictures_on_metered", TableInfo.Column("pictures_on_metered", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // saved_article has no foreign keys and no indices, so both sets stay empty. read() must
        // also find none for the tables to compare equal.
        val _foreignKeysSavedArticle: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSavedArticle: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSavedArticle: TableInfo = TableInfo("saved_article", _columnsSavedArticle, _foreignKeysSavedArticle, _indicesSavedArticle)
        // Reads the table's actual columns, foreign keys and indices from SQLite through the open
        // connection.
        val _existingSavedArticle: TableInfo = read(connection, "saved_article")
        // TableInfo equality covers the name, columns, foreign keys and indices together. A single
        // extra, missing or differently typed column makes this comparison false.
        if (!_infoSavedArticle.equals(_existingSavedArticle)) {
            // The message names the table and its entity class, then the expected and found
            // descriptions on separate lines. trimMargin strips everything up to and including
            // each leading "|".
            return RoomOpenDelegate.ValidationResult(false, """
            |saved_article(media.respawn.shared.offline.SavedArticleEntity).
            | Expected:
            |""".trimMargin() + _infoSavedArticle + """

            | Found:
            |""".trimMargin() + _existingSavedArticle)
        }
        val _columnsSavedMedia: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSavedMedia.put("owner", TableInfo.Column("owner", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedia.put("article_id", TableInfo.Column("article_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        // media_key is the third key column, after owner and article_id.
        _columnsSavedMedia.put("media_key", TableInfo.Column("media_key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedia.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedia.put("file_name", TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedia.put("size_bytes", TableInfo.Column("size_bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedia.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSavedMedia: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are the parent table, the delete action CASCADE, the update action NO ACTION,
        // the child columns and the parent columns, in order. They must mirror the FOREIGN KEY
        // clause in createAllTables.
        _foreignKeysSavedMedia.add(TableInfo.ForeignKey("saved_article", "CASCADE", "NO ACTION", listOf("owner", "article_id"), listOf("owner", "article_id")))
        val _indicesSavedMedia: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSavedMedia: TableInfo = TableInfo("saved_media", _columnsSavedMedia, _foreignKeysSavedMedia, _indicesSavedMedia)
        val _existingSavedMedia: TableInfo = read(connection, "saved_media")
        if (!_infoSavedMedia.equals(_existingSavedMedia)) {
            return RoomOpenDelegate.ValidationResult(false, """
            |saved_media(media.respawn.shared.offline.SavedMediaEntity).
            | Expected:
            |""".trimMargin() + _infoSavedMedia + """

            | Found:
            |""".trimMargin() + _existingSavedMedia)
        }
        val _columnsBookmark: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // post_id is the only key column, so it has key position 1.
        _columnsBookmark.put("post_id", TableInfo.Column("post_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("bookmarked", TableInfo.Column("bookmarked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // wanted is the only column in this table marked not NOT NULL among the INTEGER columns,
        // matching the nullable column in the CREATE statement.
        _columnsBookmark.put("wanted", TableInfo.Column("wanted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("gone", TableInfo.Column("gone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("bookmarked_at", TableInfo.Column("bookmarked_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBookmark: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBookmark: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBookmark: TableInfo = TableInfo("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark)
        val _existingBookmark: TableInfo = read(connection, "bookmark")
        if (!_infoBookmark.equals(_existingBookmark)) {
            return RoomOpenDelegate.ValidationResult(false, """
            |bookmark(media.respawn.shared.bookmarks.BookmarkEntity).
            | Expected:
            |""".trimMargin() + _infoBookmark + """

            | Found:
            |""".trimMargin() + _existingBookmark)
        }
        val _columnsBookmarkSync: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // id is the sole key column of bookmark_sync.
        _columnsBookmarkSync.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarkSync.put("revision", TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarkSync.put("epoch", TableInfo.Column("epoch", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBookmarkSync: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBookmarkSync: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBookmarkSync: TableInfo = TableInfo("bookmark_sync", _columnsBookmarkSync, _foreignKeysBookmarkSync, _indicesBookmarkSync)
        val _existingBookmarkSync: TableInfo = read(connection, "bookmark_sync")
        if (!_infoBookmarkSync.equals(_existingBookmarkSync)) {
            return RoomOpenDelegate.ValidationResult(false, """
            |bookmark_sync(media.respawn.shared.bookmarks.BookmarkSyncEntity).
            | Expected:
            |""".trimMargin() + _infoBookmarkSync + """

            | Found:
            |""".trimMargin() + _existingBookmarkSync)
        }
        val _columnsDraft: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // local_id alone is the key. owner is not part of the key and has position 0.
        _columnsDraft.put("local_id", TableInfo.Column("local_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("owner", TableInfo.Column("owner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("server_id", TableInfo.Column("server_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("local_format", TableInfo.Column("local_format", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("local_json", TableInfo.Column("local_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("local_seq", TableInfo.Column("local_seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("base_revision", TableInfo.Column("base_revision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("synced_seq", TableInfo.Column("synced_seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("create_key", TableInfo.Column("create_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("pending_op", TableInfo.Column("pending_op", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("pending_base", TableInfo.Column("pending_base", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("pending_format", TableInfo.Column("pending_format", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("pending_json", TableInfo.Column("pending_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("pending_seq", TableInfo.Column("pending_seq", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // pending_overwrite is NOT NULL, unlike the other pending_* columns.
        _columnsDraft.put("pending_overwrite", TableInfo.Column("pending_overwrite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("site_revision", TableInfo.Column("site_revision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("site_format", TableInfo.Column("site_format", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("site_json", TableInfo.Column("site_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("failure", TableInfo.Column("failure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("last_sent_at", TableInfo.Column("last_sent_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("retry_at", TableInfo.Column("retry_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraft.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDraft: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDraft: MutableSet<TableInfo.Index> = mutableSetOf()
        // Not unique, over owner in ascending order. The name must equal the one used in the
        // CREATE INDEX statement.
        _indicesDraft.add(TableInfo.Index("index_draft_owner", false, listOf("owner"), listOf("ASC")))
        val _infoDraft: TableInfo = TableInfo("draft", _columnsDraft, _foreignKeysDraft, _indicesDraft)
        val _existingDraft: TableInfo = read(connection, "draft")
        if (!_infoDraft.equals(_existingDraft)) {
            return RoomOpenDelegate.ValidationResult(false, """
            |draft(media.respawn.shared.authoring.drafts.DraftEntity).
            | Expected:
            |""".trimMargin() + _infoDraft + """

            | Found:
            |""".trimMargin() + _existingDraft)
        }
        // Reached only when all five tables compared equal. The message is null because there is
        // nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
