@file:JvmName("OAuthHandoffKt")

package media.respawn.shared.auth

import io.ktor.http.Parameters
import io.ktor.http.URLDecodeException
import io.ktor.http.URLParserException
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.parseQueryString

private const val HTTP_OK = 200

/**
 * Whether [url] is an absolute HTTPS URL with a non-empty host. Input the ktor
 * parser rejects and any non-HTTPS scheme both answer `false`.
 */
internal fun isHttps(url: String): Boolean = try {
    val parsed = Url(url)
    // Also requires a non-empty host, beyond the scheme.
    parsed.protocol == URLProtocol.HTTPS && parsed.host.isNotEmpty()
} catch (e: URLParserException) {
    // Malformed input is not HTTPS, not an error.
    false
}

/**
 * Fold the `code` / `error` / `state` fragment of the hand-off callback into a
 * [Callback], parsed with ktor's query-string decoder.
 *
 * Answers `null` for an empty or undecodable fragment, any repeated parameter, a
 * missing or empty `state`, and a fragment carrying both or neither of `code`
 * and `error`.
 */
internal fun parseCallbackFragment(fragment: String?): Callback? {
    if (fragment.isNullOrEmpty()) return null
    val parameters = try {
        parseQueryString(fragment)
    } catch (e: URLDecodeException) {
        return null
    }
    // A repeated name of any kind, not only state, code or error, rejects the whole fragment, so
    // no value is ever picked from duplicates.
    if (parameters.names().any { (parameters.getAll(it)?.size ?: 0) > 1 }) return null
    val state = parameters.singleValue("state") ?: return null
    val code = parameters.singleValue("code")
    val error = parameters.singleValue("error")
    return when {
        code != null && error == null -> Callback.Code(code = code, state = state)
        error != null && code == null ->
            Callback.Error(error = OAuthCallbackError.fromRaw(error), state = state)
        else -> null
    }
}

private fun Parameters.singleValue(name: String): String? {
    val values = getAll(name) ?: return null
    // Several values or an empty value count as absent, so "state=" fails and "code=&error=x"
    // becomes an Error.
    return values.singleOrNull().takeUnless { it.isNullOrEmpty() }
}
