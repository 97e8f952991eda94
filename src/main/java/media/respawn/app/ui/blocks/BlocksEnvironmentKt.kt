@file:JvmName("BlocksEnvironmentKt")

package media.respawn.app.ui.blocks

import media.respawn.app.ui.reports.Reporter
import media.respawn.app.ui.reports.offersReport

/** Whether blocking [userId] is offered: the user must be known and reportable. */
internal fun Reporter.offersBlock(userId: String?): Boolean = userId != null && offersReport(userId)
