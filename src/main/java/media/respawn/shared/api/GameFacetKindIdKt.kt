/*
 * Exposes GameFacet.kind as typed GameFacetKindId, unrecognized kinds becoming Unknown.
 */
@file:JvmName("GameFacetKindIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.GameFacet

val GameFacet.kindId: GameFacetKindId get() = GameFacetKindId.fromRaw(kind)
