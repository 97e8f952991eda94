/*
 * Maps TestCard and TestDetail type strings to TestTypeId on each read; unmatched values become
 * Unknown.
 */
@file:JvmName("TestTypeIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.TestDetail

public val TestCard.typeId: TestTypeId
    get() = TestTypeId.fromRaw(type)

public val TestDetail.typeId: TestTypeId
    get() = TestTypeId.fromRaw(type)
