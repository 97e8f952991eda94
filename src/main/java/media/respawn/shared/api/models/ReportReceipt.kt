/*
 * Serializable receipt that pairs a report id with its status string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ReportReceipt(val id: String, val status: String)
