/*
 * Turns the post flow's or the test flow's settings into one Autopost, copying the autopost flag
 * and the flow's own permission to edit it, so editors can hold either flow's toggle the same way.
 */
@file:JvmName("AutopostKt")

package media.respawn.shared.authoring

import media.respawn.shared.api.models.PostSettings
import media.respawn.shared.api.models.TestSettings
import media.respawn.shared.net.ApiResult

/** The toggle and the right to change it, out of the flow's settings. */
fun autopostOf(settings: PostSettings): Autopost =
    Autopost(on = settings.autopost, canChange = settings.capabilities.canEditAutopost)

/**
 * Test settings call the permission canChangeAutopost, not canEditAutopost.
 */
fun autopostOf(settings: TestSettings): Autopost =
    Autopost(on = settings.autopost, canChange = settings.capabilities.canChangeAutopost)

private fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(value))
    is ApiResult.Failure -> this
}
