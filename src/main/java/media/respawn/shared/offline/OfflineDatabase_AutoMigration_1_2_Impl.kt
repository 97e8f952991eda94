/*
 * Moves a version 1 offline store to version 2 by adding media_status to saved_article, then
 * rebuilding that table under its final schema and copying every row across. The
 * SizeCountedByQueries spec is handed the connection last, once the rebuilt table holds the old
 * name.
 */
package media.respawn.shared.offline

import androidx.room3.migration.AutoMigrationSpec
import androidx.room3.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class OfflineDatabase_AutoMigration_1_2_Impl : Migration {
    /**
     * Holds the post-migration hook, set once in the constructor.
     */
    private val callback: AutoMigrationSpec

    public constructor() : super(1, 2) {
        callback = OfflineDatabase.SizeCountedByQueries()
    }

    override suspend fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            "ALTER TABLE `saved_article` ADD COLUMN `media_status` TEXT DEFAULT NULL"
        )
        // media_status is left out of the copy's column list, so every carried-over row starts
        // with it NULL in the new table.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `_new_saved_article` (`owner` TEXT NOT NULL, `article_id` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `cover_key` TEXT, `dto_version` INTEGER NOT NULL, `article_json` TEXT NOT NULL, `pending_json` TEXT, `source` TEXT NOT NULL, `status` TEXT NOT NULL, `media_status` TEXT, `failure` TEXT, `revision` INTEGER NOT NULL, `saved_at` INTEGER NOT NULL, `last_read_at` INTEGER NOT NULL, `fetched_at` INTEGER NOT NULL, PRIMARY KEY(`owner`, `article_id`))"
        )
        connection.execSQL(
            "INSERT INTO `_new_saved_article` (`owner`,`article_id`,`title`,`category`,`cover_key`,`dto_version`,`article_json`,`pending_json`,`source`,`status`,`failure`,`revision`,`saved_at`,`last_read_at`,`fetched_at`) SELECT `owner`,`article_id`,`title`,`category`,`cover_key`,`dto_version`,`article_json`,`pending_json`,`source`,`status`,`failure`,`revision`,`saved_at`,`last_read_at`,`fetched_at` FROM `saved_article`"
        )
        // The old table is dropped only after the copy has run, and the rename needs its name
        // free.
        connection.execSQL("DROP TABLE `saved_article`")
        connection.execSQL("ALTER TABLE `_new_saved_article` RENAME TO `saved_article`")
        callback.onPostMigrate(connection)
    }
}
