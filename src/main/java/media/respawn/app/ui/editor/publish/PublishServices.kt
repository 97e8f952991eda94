/*
 * Extends EditorImageUpload with the other dependencies the publish code calls: a time source,
 * fresh option keys, suspending rules and taxonomy lookups, autopost control bound to a post id
 * and scope, and poll form storage keyed by local id, where both reading and storing allow null.
 */
package media.respawn.app.ui.editor.publish

import kotlinx.coroutines.CoroutineScope
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.authoring.AutopostSwitch
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.UgcRulesCheck

internal interface PublishServices : EditorImageUpload {
    val clock: () -> Long
    fun newOptionKey(): String
    suspend fun checkRules(): UgcRulesCheck
    fun autopost(postId: String, scope: CoroutineScope): AutopostSwitch
    suspend fun taxonomy(): ApiResult<EditorTaxonomy>
    fun pollForm(localId: String): PollForm?
    fun keepPollForm(localId: String, form: PollForm?)
}
