/*
 * Maps VideoEmbedBlock.platform to VideoPlatformId on each read; unlisted platforms become
 * Unknown.
 */
@file:JvmName("VideoPlatformIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.VideoEmbedBlock

public val VideoEmbedBlock.platformId: VideoPlatformId
    get() = VideoPlatformId.fromRaw(platform)
