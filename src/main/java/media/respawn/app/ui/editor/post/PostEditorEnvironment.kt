package media.respawn.app.ui.editor.post

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.app.ui.editor.post.blocks.BlockUploads
import media.respawn.app.ui.editor.post.blocks.withUploaded
import media.respawn.app.ui.editor.publish.CoverUploads
import media.respawn.app.ui.editor.publish.withCover
import media.respawn.shared.authoring.drafts.LocalDrop
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.KeptPostEdits
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PostEditorOpen
import media.respawn.shared.authoring.post.PostEditorSession
import media.respawn.shared.authoring.post.PostEditors

/**
 * Opens post editors and keeps each one open by its local id until it is left, together with
 * the block and cover uploads of that editor.
 *
 * An editor opens once and is shared by every open of the same material, so opening a post that
 * is already open hands back the session that holds it.
 *
 * @param blocks the platform's upload services
 * @param siteUrl the site's origin, without a trailing slash
 * @param scope the scope every editor's own scope is a child of
 */
internal class PostEditorEnvironment(
    private val editors: PostEditors,
    val blocks: PostBlockServices,
    private val scope: CoroutineScope,
    private val siteUrl: String,
) {
    private val siteWrite: String

    init {
        require(!siteUrl.endsWith("/")) {
            "The site's URL goes without a trailing slash: $siteUrl"
        }
        // With a server id of 42, siteEditorUrl gives this plus "/42".
        siteWrite = "$siteUrl/write"
    }

    // The open editors by local id.
    private val open = mutableMapOf<String, OpenEditor>()

    /**
     * The upload services of the editor open as [localId].
     *
     * @error [IllegalStateException] when nothing is open as [localId]
     */
    fun uploads(localId: String): BlockUploads = editor(localId).uploads

    /**
     * The cover upload services of the editor open as [localId].
     *
     * @error [IllegalStateException] as [uploads]
     */
    fun cover(localId: String): CoverUploads = editor(localId).cover

    private fun editor(localId: String): OpenEditor =
        open[localId] ?: error("No open editor of $localId")

    /**
     * The site's editor for the post [serverId], or for a new post when it is null.
     */
    fun siteEditorUrl(serverId: String?): String =
        if (serverId == null) siteWrite else "$siteWrite/$serverId"

    /**
     * The site's URL of [path].
     *
     * @param path starting with a slash
     * @error [IllegalArgumentException] when it does not
     */
    fun sitePageUrl(path: String): String {
        require(path.startsWith("/")) { "A path of the site starts with a slash: $path" }
        // The site's URL and a path of "/about" give the site's URL followed by "/about".
        return "$siteUrl$path"
    }

    /**
     * The editor for [target], or the session already open for the same post.
     */
    suspend fun open(target: PostEditorTarget): PostEditorOpen {
        val shared = openSession(target)
        if (shared != null) return PostEditorOpen.Opened(shared)
        // A supervisor child of the environment's job: cancelling the environment's scope ends
        // every editor, while a failing job inside one editor neither cancels that editor's scope
        // nor reaches the environment's.
        val editorScope = CoroutineScope(this.scope.coroutineContext + SupervisorJob(this.scope.coroutineContext[Job]))
        val opened = try {
            when (target) {
                PostEditorTarget.New -> editors.create(editorScope)
                is PostEditorTarget.Draft -> editors.resume(target.localId, editorScope)
                is PostEditorTarget.Server -> editors.open(target.serverId, editorScope)
            }
        } catch (failure: CancellationException) {
            // Cancelled while opening, the fresh scope would otherwise stay a live child of the
            // environment's scope with no entry in the open editors to ever cancel it.
            editorScope.cancel()
            throw failure
        }
        if (opened is PostEditorOpen.Opened) {
            // Keyed by the opened session's local id: when an editor of that draft is already
            // open, the new session is closed and the open one is shared.
            val localId = opened.session.state.value.localId
            val held = open[localId]
            if (held != null) {
                close(opened.session, editorScope)
                return PostEditorOpen.Opened(held.session)
            }
            open[localId] = OpenEditor(opened.session, editorScope)
        } else {
            // Any other result holds no session to keep, so its scope is not needed.
            editorScope.cancel()
        }
        return opened
    }

    /** Forget the kept edits a post was open with. */
    suspend fun dropKept(kept: KeptPostEdits): LocalDrop = editors.dropKept(kept)

    /** Closes and forgets the editor open as [localId], if any. */
    fun leave(localId: String) {
        // Removed before closing, so a second leave of the same id does nothing and cannot close
        // the session twice.
        val held = open.remove(localId) ?: return
        close(held.session, held.scope)
    }

    /**
     * The block uploads of one session: a finished upload is placed into the current document,
     * and uploads whose blocks left the document are dropped.
     */
    private fun blockUploadsOf(
        session: PostEditorSession,
        sessionScope: CoroutineScope,
        wires: UploadWires,
    ): BlockUploads {
        val uploads = BlockUploads(
            blocks = blocks,
            scope = sessionScope,
            clock = System::currentTimeMillis,
            wires = wires,
        ) { uploaded, place ->
            val document = (session.state.value.content.body as? OpenedBody.Editable)?.document
                ?: return@BlockUploads
            val (changed, cache) = withUploaded(document, uploaded, place) ?: return@BlockUploads
            session.editDocument(changed, EditChange.Other, cache)
        }
        // Runs until the session's scope is cancelled. A document equal to the last one is
        // skipped, and a body that is not editable drops nothing.
        sessionScope.launch {
            session.state.map { (it.content.body as? OpenedBody.Editable)?.document }
                .distinctUntilChanged().collect { body ->
                    if (body != null) uploads.dropGone(body)
                }
        }
        return uploads
    }

    /** The cover uploads of one session: a finished upload becomes the post's cover. */
    private fun coverUploadsOf(
        session: PostEditorSession,
        sessionScope: CoroutineScope,
        wires: UploadWires,
    ): CoverUploads = CoverUploads(
        uploadImage = blocks.uploadImage,
        uploadVideo = blocks.video.upload,
        scope = sessionScope,
        clock = System::currentTimeMillis,
        wires = wires,
        videoAllowed = blocks.video.allowed,
    ) { uploaded ->
        // Reads the fields as they are when the upload lands, so edits made meanwhile are kept.
        val current = session.state.value.content
        val (fields, display) = withCover(current.fields, current.display, uploaded)
        session.editFields(fields, display)
    }

    /** The session already open for [target], if any; a new post never has one. */
    private fun openSession(target: PostEditorTarget): PostEditorSession? = when (target) {
        // Every new post gets an editor of its own.
        PostEditorTarget.New -> null

        is PostEditorTarget.Draft ->
            open[target.localId]?.session

        is PostEditorTarget.Server ->
            open.values.firstOrNull { it.session.state.value.serverId == target.serverId }?.session
    }

    private fun close(session: PostEditorSession, sessionScope: CoroutineScope) {
        // Launched in the environment's scope, not the session's, since cancelling the session's
        // scope would stop its own close. The session closes before its scope is cancelled.
        scope.launch {
            session.close()
            sessionScope.cancel()
        }
    }

    /**
     * One open editor: its session, its scope, and the block and cover uploads, which share one
     * [UploadWires].
     */
    private inner class OpenEditor(val session: PostEditorSession, val scope: CoroutineScope) {
        /**
         * One instance per editor, handed to both its block and cover uploads.
         */
        private val wires = UploadWires()
        val uploads: BlockUploads = blockUploadsOf(session, scope, wires)
        val cover: CoverUploads = coverUploadsOf(session, scope, wires)
    }
}
