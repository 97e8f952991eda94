/*
 * Maps each ReportTarget variant to its wire ReportTargetInput; a Profile becomes the USER kind
 * carrying its userId.
 */
@file:JvmName("ReportsKt")

package media.respawn.shared.reports

import media.respawn.shared.api.models.ReportTargetInput
import media.respawn.shared.api.models.ReportTargetInputKind

internal fun ReportTarget.input(): ReportTargetInput = when (this) {
    is ReportTarget.Post -> ReportTargetInput(ReportTargetInputKind.POST, ref)
    is ReportTarget.Comment -> ReportTargetInput(ReportTargetInputKind.COMMENT, id)
    is ReportTarget.Profile -> ReportTargetInput(ReportTargetInputKind.USER, userId)
}
