package media.respawn.app.ui.reports

import media.respawn.app.ui.blocks.BlockSubject
import media.respawn.shared.reports.ReportTarget

/**
 * What a report is about, with optional author and excerpt to show, and the account that may be
 * blocked along with the report ([blockable]).
 */
data class ReportSubject(
    val target: ReportTarget,
    val author: String? = null,
    val excerpt: String? = null,
    val blockable: BlockSubject? = null,
)
