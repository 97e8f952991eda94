package media.respawn.shared.comments

import media.respawn.shared.net.ApiResult

/** A failed write operation together with its failure. */
public data class WriteFailure(
    public val operation: WriteOperation,
    public val failure: ApiResult.Failure,
)
