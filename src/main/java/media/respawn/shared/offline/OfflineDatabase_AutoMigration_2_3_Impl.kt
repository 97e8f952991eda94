/*
 * Moves the store from version 2 to 3: it creates the two bookmark tables, rebuilds saved_article
 * with a nullable article_json and a new pictures_on_metered column, then passes the connection to
 * the Bookmarks spec. The bookmark_sync made here has no epoch column; the 3 to 4 step in
 * OfflineDatabase drops and recreates it.
 */
package media.respawn.shared.offline

import androidx.room3.migration.AutoMigrationSpec
import androidx.room3.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class OfflineDatabase_AutoMigration_2_3_Impl : Migration {
    private val callback: AutoMigrationSpec

    public constructor() : super(2, 3) {
        callback = OfflineDatabase.Bookmarks()
    }

    override suspend fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `bookmark` (`post_id` TEXT NOT NULL, `bookmarked` INTEGER NOT NULL, `wanted` INTEGER, `gone` INTEGER NOT NULL, `bookmarked_at` INTEGER NOT NULL, `title` TEXT, `category` TEXT, PRIMARY KEY(`post_id`))"
        )
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `bookmark_sync` (`id` INTEGER NOT NULL, `revision` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )
        // Every copied row gets pictures_on_metered = 0 from the column default, since the copy's
        // column list omits it.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `_new_saved_article` (`owner` TEXT NOT NULL, `article_id` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `cover_key` TEXT, `dto_version` INTEGER NOT NULL, `article_json` TEXT, `pending_json` TEXT, `source` TEXT NOT NULL, `status` TEXT NOT NULL, `media_status` TEXT, `failure` TEXT, `revision` INTEGER NOT NULL, `saved_at` INTEGER NOT NULL, `last_read_at` INTEGER NOT NULL, `fetched_at` INTEGER NOT NULL, `pictures_on_metered` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`owner`, `article_id`))"
        )
        connection.execSQL(
            "INSERT INTO `_new_saved_article` (`owner`,`article_id`,`title`,`category`,`cover_key`,`dto_version`,`article_json`,`pending_json`,`source`,`status`,`media_status`,`failure`,`revision`,`saved_at`,`last_read_at`,`fetched_at`) SELECT `owner`,`article_id`,`title`,`category`,`cover_key`,`dto_version`,`article_json`,`pending_json`,`source`,`status`,`media_status`,`failure`,`revision`,`saved_at`,`last_read_at`,`fetched_at` FROM `saved_article`"
        )
        // Dropping before the rename frees the saved_article name; by then the copy must already
        // be done.
        connection.execSQL("DROP TABLE `saved_article`")
        connection.execSQL("ALTER TABLE `_new_saved_article` RENAME TO `saved_article`")
        // Runs last because its UPDATEs read and write pictures_on_metered, which exists only in
        // the renamed table.
        callback.onPostMigrate(connection)
    }
}
