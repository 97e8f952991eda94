package media.respawn.shared.resolve

import io.ktor.client.request.parameter
import io.ktor.client.request.url

import media.respawn.shared.api.models.ResolvedPath
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.execute

/**
 * [PathResolver] over the [ApiClient], asking its `resolve` endpoint.
 */
class ResolveApi(private val client: ApiClient) : PathResolver {

	override suspend fun resolve(path: String): ApiResult<ResolvedDestination> {
		// Anything that does not look like a site-relative path is a caller bug, failed
		// loudly here instead of being sent as a request.
		require(path.startsWith("/") && !path.startsWith("//") && path.none { it == '?' || it == '#' }) {
			"Not a path of the site: $path"
		}
		val result = client.execute<ResolvedPath> {
			url("resolve")
			// The path travels as a query parameter, which Ktor percent-encodes, so its slashes
			// never join the request URL's own path.
			parameter("path", path)
		}
		// A failure passes through unchanged; only a successful body is converted to a
		// destination.
		return when (result) {
			is ApiResult.Success -> result.value.toDestination(client.contractViolations)
			is ApiResult.Failure -> result
		}
	}
}
