// Part of the local stand-in for the RuStore push SDK (not the SDK): the push tokens that the
// stand-in's providers issue, one per provider per install, kept in a SharedPreferences file as a
// push service would keep a device's registration.
package standin.rustore

import android.content.Context
import java.util.UUID

/** This install's token of each provider ("rustore", "firebase"): a random UUID, kept until deleted. */
internal object StandInPushTokens {
    private const val FILE = "standin.rustore.push_tokens"

    /** The current token of [provider], issued now if there is none. */
    @Synchronized
    fun token(context: Context, provider: String): String = current(context, provider) ?: issue(context, provider)

    /** The current token of [provider], or null if none is issued. */
    @Synchronized
    fun current(context: Context, provider: String): String? = prefs(context).getString(provider, null)

    /** Issues a new token of [provider] in place of the current one. */
    @Synchronized
    fun issue(context: Context, provider: String): String {
        val token = "$provider-${UUID.randomUUID()}"
        prefs(context).edit().putString(provider, token).commit()
        return token
    }

    /** Deletes the token of [provider]; true if there was one. */
    @Synchronized
    fun delete(context: Context, provider: String): Boolean {
        val had = current(context, provider) != null
        prefs(context).edit().remove(provider).commit()
        return had
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
}
