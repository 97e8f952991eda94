package media.respawn.shared.api

/**
 * Client-facing report triage state: the server states this API version
 * knows, plus an [Unknown] catch-all preserving the raw string.
 */
sealed interface ReportStatusId {
    /**
     * Lowercase snake_case matched exactly; "New" or "IN_REVIEW" would become Unknown.
     */
    val raw: String

    data object New : ReportStatusId {
        override val raw = "new"
    }

    data object InReview : ReportStatusId {
        override val raw = "in_review"
    }

    data object Resolved : ReportStatusId {
        override val raw = "resolved"
    }

    data object Rejected : ReportStatusId {
        override val raw = "rejected"
    }

    /** A state this API version doesn't know — payload is the server's raw string. */
    data class Unknown(override val raw: String) : ReportStatusId

    companion object {
        /**
         * fromRaw searches only this list, so a state missing here comes back as Unknown.
         */
        val known: List<ReportStatusId> = listOf(New, InReview, Resolved, Rejected)

        /** Exact match to a known state, else [Unknown] (preserving the raw string). */
        fun fromRaw(raw: String): ReportStatusId = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
