@file:JvmName("GameTrailerPlatformIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.GameTrailer

/**
 * [GameTrailerPlatformId] for [GameTrailer].
 */
val GameTrailer.platformId: GameTrailerPlatformId
    get() = GameTrailerPlatformId.fromRaw(platform)
