package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.ReadinessIssue

/** One line of the test's readiness checklist, as the question rows read it. */
typealias ChecklistEntry = ReadinessIssue
