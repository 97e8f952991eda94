package media.respawn.shared.reports

import media.respawn.shared.api.models.CreateReportInput
import media.respawn.shared.api.models.ReportReceipt
import media.respawn.shared.net.ApiResult

/**
 * Submits reports.
 */
interface ReportSource {
    /**
     * Creates a report from [input], sent under [idempotencyKey].
     */
    suspend fun create(idempotencyKey: String, input: CreateReportInput): ApiResult<ReportReceipt>
}
