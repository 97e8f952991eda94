/*
 * Exposes a ResolvedPath's kind string as a typed ResolvedPathKindId, parsed on each read.
 */
@file:JvmName("ResolvedPathKindIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.ResolvedPath

val ResolvedPath.kindId: ResolvedPathKindId
    get() = ResolvedPathKindId.fromRaw(kind)
