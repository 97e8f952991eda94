/*
 * Keeps one pending-comment string in a Preferences DataStore under a single key, meeting the
 * PendingCommentStore contract. Reads take one snapshot of the stored data, and writes set or
 * clear the key inside one edit transaction.
 */
package media.respawn.app.ui.comments

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import media.respawn.shared.comments.PendingCommentStore

/** DataStore-backed draft persistence backing the `:shared` [PendingCommentStore] contract. */
internal class DataStorePendingCommentStore(private val dataStore: DataStore<Preferences>) :
  PendingCommentStore {
  /**
   * first() takes only the current snapshot, and a missing key yields null.
   */
  override suspend fun read(): String? = dataStore.data.first()[PENDING]

  override suspend fun write(text: String?) {
    dataStore.edit {
      // A null text removes the key, so the next read returns null instead of a stored empty
      // value.
      if (text == null) it.remove(PENDING) else it[PENDING] = text
    }
  }

  private companion object {
    val PENDING = stringPreferencesKey("pending_comments")
  }
}
