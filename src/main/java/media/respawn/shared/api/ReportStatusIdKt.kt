@file:JvmName("ReportStatusIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.ReportReceipt

/** Converts the receipt's raw status to a [ReportStatusId]. */
val ReportReceipt.statusId: ReportStatusId get() = ReportStatusId.fromRaw(status)
