/*
 * Builds the client's ProfilePin from server post settings: a post counts as pinned whenever
 * profilePinnedAt is non-null, whatever its value, and canPin is copied directly from the post's
 * canPinToProfile capability.
 */
@file:JvmName("ProfilePinsKt")

package media.respawn.shared.authoring

import media.respawn.shared.api.models.PostSettings
import media.respawn.shared.net.ApiResult

/** Derives the client's pin value from a post's settings. */
public fun profilePinOf(settings: PostSettings): ProfilePin = ProfilePin(
    postId = settings.id,
    authorId = settings.author.id,
    pinned = settings.profilePinnedAt != null,
    canPin = settings.capabilities.canPinToProfile,
)

private inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(value))
    is ApiResult.Failure -> this
}
