@file:JvmName("TestPartSourcesKt")

package media.respawn.shared.participation

import media.respawn.shared.api.models.NextPost
import media.respawn.shared.net.ApiResult

/**
 * [loadingTests] for a [NextPost] response, whose test part comes from its test slot.
 */
public suspend fun Participation.loadingNext(
  load: suspend () -> ApiResult<NextPost>,
): ApiResult<NextPost> = loadingTests(load) { next ->
  listOfNotNull(next.testSlot?.test?.part)
}
