/*
 * Groups the environments for post editing, test editing, publishing and works with the account
 * drafts into one read-only holder that has no logic of its own.
 */
package media.respawn.app.navigation

import media.respawn.app.authoring.AccountDrafts
import media.respawn.app.ui.editor.post.PostEditorEnvironment
import media.respawn.app.ui.editor.publish.PublishEnvironment
import media.respawn.app.ui.editor.test.TestEditorEnvironment
import media.respawn.app.ui.works.WorksEnvironment

internal class AuthoringEnvironment(
    val posts: PostEditorEnvironment,
    val tests: TestEditorEnvironment,
    val publish: PublishEnvironment,
    val works: WorksEnvironment,
    val drafts: AccountDrafts,
)
