/*
 * Persists, in a private SharedPreferences file, whether the account allows push and which
 * providers have issued tokens. Every write goes through commit. A failed commit, like an
 * unrecognised provider name, is passed to report rather than thrown. The init block converts the
 * old boolean flag into the issued set before any other method reads it.
 */
package media.respawn.app.push

import android.content.Context
import android.content.SharedPreferences
import media.respawn.shared.api.models.PushProvider

/**
 * Запись о push SDK в SharedPreferences.
 */
internal class PreferencesPushSdkRecord(
    context: Context,
    private val report: (message: String, failure: Throwable?) -> Unit,
) : PushSdkRecord {
    private val preferences = context.getSharedPreferences(PUSH_SDK_FILE, Context.MODE_PRIVATE)

    init {
        // The legacy key is removed even when its value is false; only a true value marks both
        // RuStore and FCM as issued.
        if (KEY_LEGACY_STARTED in preferences) {
            val migrated = preferences.edit().remove(KEY_LEGACY_STARTED)
            if (preferences.getBoolean(KEY_LEGACY_STARTED, false)) {
                migrated.putStringSet(KEY_ISSUED, setOf(PushProvider.RUSTORE, PushProvider.FCM).map { it.name }.toSet())
            }
            migrated.write("the migration of the record of the push SDK")
        }
    }

    override fun accountAllows(): Boolean = preferences.getBoolean(KEY_ACCOUNT_ALLOWS, false)

    override fun recordAccount(allows: Boolean) {
        // An absent key reads as false, so recording false on a fresh file writes nothing.
        if (accountAllows() == allows) return

        preferences.edit()
            .putBoolean(KEY_ACCOUNT_ALLOWS, allows)
            .write("whether the account allows push")
    }

    override fun issued(): Set<PushProvider> {
        val providers = mutableSetOf<PushProvider>()
        for (name in preferences.getStringSet(KEY_ISSUED, emptySet()) ?: emptySet()) {
            val provider = PushProvider.entries.firstOrNull { it.name == name }
            // Неизвестный провайдер пропускается, но о нём сообщается.
            if (provider == null) report("push: an unknown provider $name in the record of issued tokens", null)
            if (provider != null) providers.add(provider)
        }
        return providers
    }

    override fun recordIssued(provider: PushProvider) {
        // This is a set union, so recording the same provider twice keeps one entry.
        writeIssued(issued() + provider)
    }

    override fun recordDeleted(provider: PushProvider) {
        writeIssued(issued() - provider)
    }

    private fun writeIssued(providers: Set<PushProvider>) {
        // Compares against a fresh read, so an unchanged set causes no commit.
        if (providers == issued()) return
        preferences.edit().putStringSet(KEY_ISSUED, providers.map { it.name }.toSet())
            .write("the issued push tokens")
    }

    private fun SharedPreferences.Editor.write(what: String) {
        if (!commit()) report("push: $what was not written", null)
    }

    private companion object {
        const val PUSH_SDK_FILE = "push_sdk"

        // Старое имя флага: при наличии переносится в KEY_ISSUED и удаляется.
        const val KEY_LEGACY_STARTED = "started"
        const val KEY_ACCOUNT_ALLOWS = "account_allows"
        const val KEY_ISSUED = "issued"
    }
}
