package media.respawn.shared.feed

import media.respawn.shared.api.models.EngagementBatch
import media.respawn.shared.net.ApiResult

/** Uploads one [EngagementBatch] and reports the outcome as an [ApiResult]. */
interface EngagementSink {
    /**
     * EngagementApi throws for batches outside 1..50 events instead of returning an ApiResult.
     */
    suspend fun send(batch: EngagementBatch): ApiResult<Unit>
}
