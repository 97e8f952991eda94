@file:JvmName("GameSysReqPlatformIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.GameSysReqPlatform

/**
 * [GameSysReqPlatformId] for [GameSysReqPlatform].
 */
val GameSysReqPlatform.platformId: GameSysReqPlatformId
    get() = GameSysReqPlatformId.fromRaw(platform)
