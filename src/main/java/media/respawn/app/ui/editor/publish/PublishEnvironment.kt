package media.respawn.app.ui.editor.publish

import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.AutopostSwitch
import media.respawn.shared.authoring.EditorGameSearch
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.EditorImageUploader
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.EditorTaxonomyCache
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.ugc.UgcRulesCheck
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * The app's [PublishServices]: delegates to the taxonomy cache, the editor meta API, the image
 * uploader and the UGC rules, and keeps poll forms per draft for the lifetime of this instance.
 *
 * [clock] is exposed to the publish flow as its time source.
 */
internal class PublishEnvironment(
    private val taxonomy: EditorTaxonomyCache,
    private val meta: EditorMetaApi,
    private val uploader: EditorImageUploader,
    private val rules: UgcRules,
    override val clock: () -> Long,
    private val random: kotlin.random.Random = kotlin.random.Random.Default,
) : PublishServices {

    // Poll forms kept by draft local id.
    private val pollForms: MutableMap<String, PollForm> = mutableMapOf()

    override suspend fun taxonomy(): ApiResult<EditorTaxonomy> = taxonomy.get()

    /** The game picker for this editor thread. */
    fun gameSearch(scope: CoroutineScope): EditorGameSearch = EditorGameSearch(meta, scope)

    override suspend fun checkRules(): UgcRulesCheck = rules.check()

    /**
     * Each call builds a new switch tied to this post and the given scope.
     */
    override fun autopost(postId: String, scope: CoroutineScope): AutopostSwitch =
        AutopostSwitch.ofPost(meta, postId, scope)

    override suspend fun upload(
        file: UploadFile<out EditorImageType>,
        onProgress: UploadProgress,
    ): RawUpload<UploadedImage> = uploader.upload(file, onProgress)

    /**
     * Returns null both for a draft that was never kept and for one that was cleared.
     */
    override fun pollForm(localId: String): PollForm? = pollForms[localId]

    override fun keepPollForm(localId: String, form: PollForm?) {
        // Passing null clears the entry instead of storing it, so the map never holds a null form.
        if (form == null) pollForms.remove(localId) else pollForms[localId] = form
    }

    override fun newOptionKey(): String =
        buildString {
            // Each of the 16 characters is drawn independently from the 62-character alphabet, so
            // there are 62^16 possible keys. Keys are never checked against ones already issued.
            repeat(OPTION_KEY_LENGTH) { append(KEY_ALPHABET[random.nextInt(KEY_ALPHABET.length)]) }
        }

    private companion object {
        /**
         * 26 upper-case letters, 26 lower-case letters and 10 digits make 62 characters. The bound
         * passed to nextInt is exclusive, so indices run from 0 to 61 and every character can be
         * drawn.
         */
        const val KEY_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        const val OPTION_KEY_LENGTH = 16
    }
}
