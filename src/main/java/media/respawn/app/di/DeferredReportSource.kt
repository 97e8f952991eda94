/*
 * Implements ReportSource by forwarding report creation to the ReportsApi that the api factory
 * returns at call time.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.CreateReportInput
import media.respawn.shared.api.models.ReportReceipt
import media.respawn.shared.net.ApiResult
import media.respawn.shared.reports.ReportSource
import media.respawn.shared.reports.ReportsApi

/** Resolves the reports client at call time, on every call. */
internal class DeferredReportSource(private val api: () -> ReportsApi) : ReportSource {
    /**
     * The caller supplies the idempotency key, and it is passed through untouched.
     */
    override suspend fun create(idempotencyKey: String, input: CreateReportInput): ApiResult<ReportReceipt> =
        api().create(idempotencyKey, input)
}
