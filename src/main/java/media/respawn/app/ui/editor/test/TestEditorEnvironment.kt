package media.respawn.app.ui.editor.test

import androidx.compose.runtime.saveable.Saver
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.api.models.TestVersion
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.AutopostSwitch
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.EditorImageUploader
import media.respawn.shared.authoring.EditorTaxonomyCache
import media.respawn.shared.authoring.EditorTestsApi
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.TestEditors
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress
import kotlinx.coroutines.CoroutineScope

/**
 * The dependencies the test editor needs, and the factories its editors and autopost switch are
 * built from.
 */
class TestEditorEnvironment(
    private val api: EditorTestsApi,
    private val drafts: Drafts,
    private val sync: DraftSync,
    private val rules: UgcRules,
    private val uploader: EditorImageUploader,
    private val taxonomy: EditorTaxonomyCache,
    val clock: () -> Long,
    private val siteUrl: String,
) : EditorImageUpload {

    init {
        // Paths are appended with a leading slash, so the base must not end with one.
        require(!siteUrl.endsWith("/")) { "The site's URL goes without a trailing slash: $siteUrl" }
    }

    /**
     * Builds a new TestEditors on every call, tied to the caller's scope.
     */
    fun editors(scope: CoroutineScope): TestEditors =
        TestEditors(api, drafts, sync, rules, clock, scope)

    /**
     * One switch per test id, tied to the caller's scope.
     */
    fun autopost(testId: String, scope: CoroutineScope): AutopostSwitch =
        AutopostSwitch.ofTest(api, testId, scope)

    /**
     * The site's editor URL: `<site>/write` without a server id, `<site>/tests/edit/<serverId>` with one.
     */
    fun siteEditorUrl(serverId: String?): String = if (serverId == null) {
        "$siteUrl/write"
    } else "$siteUrl/tests/edit/$serverId"

    /**
     * Where the site previews the test [serverId]: its editor page there, the only address of an
     * unpublished test the app knows.
     */
    fun previewUrl(serverId: String): String = siteEditorUrl(serverId)

    /**
     * Served through the taxonomy cache, not straight from the API.
     */
    suspend fun categories(): ApiResult<EditorTaxonomy> = taxonomy.get()

    suspend fun version(testId: String, versionId: String): ApiResult<TestVersion> =
        api.version(testId, versionId)

    /**
     * Hands image uploads straight to the shared uploader, progress callback included.
     */
    override suspend fun upload(file: UploadFile<EditorImageType>, onProgress: UploadProgress): RawUpload<UploadedImage> =
        uploader.upload(file, onProgress)
}

/**
 * These tags are written into saved state and read back by restore below; renaming one makes
 * earlier saved lists fail with the unknown-slot error.
 */
private const val SLOT_COVER = "cover"
private const val SLOT_QUESTION = "question"
private const val SLOT_OPTION = "option"
private const val SLOT_RESULT = "result"

/**
 * Saves a [TestImageSlot] as a list of strings: the slot's tag followed by its element keys.
 */
val TestImageSlotSaver = Saver<TestImageSlot?, List<String>>(
    save = { slot ->
        when (slot) {
            // Returning null saves nothing, so restore is never handed an empty list for first()
            // to throw on.
            null -> null
            TestImageSlot.Cover -> listOf(SLOT_COVER)
            is TestImageSlot.Question -> listOf(SLOT_QUESTION, slot.question.value)
            is TestImageSlot.Option -> listOf(SLOT_OPTION, slot.question.value, slot.option.value)
            is TestImageSlot.Result -> listOf(SLOT_RESULT, slot.result.value)
        }
    },
    restore = { saved ->
        when (saved.first()) {
            SLOT_COVER -> TestImageSlot.Cover
            SLOT_QUESTION -> TestImageSlot.Question(ElementKey(saved[1]))
            // Reads keys in the order save wrote them: question at index 1, option at index 2.
            SLOT_OPTION -> TestImageSlot.Option(ElementKey(saved[1]), ElementKey(saved[2]))
            SLOT_RESULT -> TestImageSlot.Result(ElementKey(saved[1]))
            else -> error("Unknown picture slot: $saved")
        }
    },
)
