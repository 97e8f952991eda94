package media.respawn.shared.resolve

import media.respawn.shared.net.ApiResult

/**
 * The boundary through which a site-relative path turns into a [ResolvedDestination].
 * Click handlers hold this interface and call [resolve] on a tap.
 */
interface PathResolver {

	/** Resolves one site-relative path (leading single `/`, no query or fragment) to what it names. */
	suspend fun resolve(path: String): ApiResult<ResolvedDestination>
}
