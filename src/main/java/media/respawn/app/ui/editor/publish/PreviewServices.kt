/*
 * Lets previews run publish code without network or storage. Reads succeed with canned data:
 * previewTaxonomy for taxonomy and Accepted for rules. Uploads, new option keys and autopost
 * writes throw IllegalStateException through error. Kept poll forms are dropped.
 */
package media.respawn.app.ui.editor.publish

import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.Autopost
import media.respawn.shared.authoring.AutopostSwitch
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.UgcRulesCheck
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * Services for previews: fixed answers, a clock stuck at zero, and no
 * uploads, autopost changes or new options.
 */
internal object PreviewServices : PublishServices {
    /**
     * Any time read from this clock is 0, so timestamps and elapsed times in a preview stay fixed.
     */
    override val clock: () -> Long = { 0L }

    override suspend fun taxonomy(): ApiResult<EditorTaxonomy> = ApiResult.Success(previewTaxonomy)
    override suspend fun checkRules(): UgcRulesCheck = UgcRulesCheck.Accepted
    /**
     * Reading the switch succeeds with a fixed Autopost, but any write throws.
     */
    override fun autopost(postId: String, scope: CoroutineScope) =
        AutopostSwitch(read = { ApiResult.Success(Autopost(true, false)) }, write = { error("A preview changes nothing") }, scope = scope)
    override suspend fun upload(file: UploadFile<out EditorImageType>, onProgress: UploadProgress): RawUpload<UploadedImage> = error("A preview uploads nothing")
    override fun newOptionKey(): String = error("A preview adds no option")
    /**
     * Returns null and keepPollForm discards its input, so no poll form is kept between dialog
     * openings.
     */
    override fun pollForm(localId: String): PollForm? = null
    override fun keepPollForm(localId: String, form: PollForm?) = Unit
}
