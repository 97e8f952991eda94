/*
 * Moves the store from version 4 to 5 by adding the draft table and an index on its owner column;
 * no existing table is changed and no rows are written.
 */
package media.respawn.shared.offline

import androidx.room3.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class OfflineDatabase_AutoMigration_4_5_Impl : Migration {
    public constructor() : super(4, 5)

    override suspend fun migrate(connection: SQLiteConnection) {
        // Drafts are keyed by local_id alone; server_id and all pending_* columns may be NULL.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `draft` (`local_id` TEXT NOT NULL, `owner` TEXT NOT NULL, `kind` TEXT NOT NULL, `server_id` TEXT, `title` TEXT NOT NULL, `local_format` INTEGER NOT NULL, `local_json` TEXT NOT NULL, `local_seq` INTEGER NOT NULL, `base_revision` TEXT, `synced_seq` INTEGER NOT NULL, `create_key` TEXT, `pending_op` TEXT, `pending_base` TEXT, `pending_format` INTEGER, `pending_json` TEXT, `pending_seq` INTEGER, `pending_overwrite` INTEGER NOT NULL, `site_revision` TEXT, `site_format` INTEGER, `site_json` TEXT, `state` TEXT NOT NULL, `failure` TEXT, `last_sent_at` INTEGER, `retry_at` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`local_id`))"
        )
        // IF NOT EXISTS makes this a no-op on a file that already has the index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_draft_owner` ON `draft` (`owner`)")
    }
}
