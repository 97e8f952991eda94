/*
 * Serializable report request that pairs a target with a required reason, plus an optional comment
 * that defaults to null when absent.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable

data class CreateReportInput(

    @SerialName(value = "target") val target: ReportTargetInput,

    @SerialName(value = "reason") val reason: CreateReportInputReason,

    @SerialName(value = "comment") val comment: kotlin.String? = null

)
