/*
 * Turns a new test, a local draft id or a server test id into a TestEditorOpening. Every path ends
 * in the private opened step. That step checks that the draft is a test, decodes its stored
 * snapshot, and builds the first editor state plus a session that shares this class's
 * collaborators. A draft that already has a server id goes through the server path, so the remote
 * copy is adopted before editing. A locked draft access or an absent drafts session yields Locked.
 */
package media.respawn.shared.authoring.test

import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.api.models.EditorTestCapabilities
import media.respawn.shared.authoring.EditorTestsApi
import media.respawn.shared.authoring.drafts.DraftAccess
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.UgcRules

/**
 * Opens the test editor from a new test, a reopened draft, or a server-owned test.
 */
class TestEditors(
    private val api: EditorTestsApi,
    private val drafts: Drafts,
    private val sync: DraftSync,
    private val rules: UgcRules,
    private val clock: () -> Long,
    private val scope: CoroutineScope,
) {
    /** Starts a test with the data its type needs and opens its editor. */
    suspend fun create(type: TestType): TestEditorOpening =
        opened(drafts.create(DraftKind.Test, TestEditorFormat.snapshot(TestDocument.new(type), TestDisplay.Empty), ""))

    /** Opens an offline draft, taking over its test when one is saved. */
    suspend fun openDraft(localId: String): TestEditorOpening = when (val access = drafts.open(localId)) {
        DraftAccess.Locked -> TestEditorOpening.Locked
        DraftAccess.Missing -> TestEditorOpening.Missing
        is DraftAccess.Open -> {
            val draft = access.draft
            require(draft.kind == DraftKind.Test) { "The draft $localId is not a test" }
            // A draft with a server id is reopened through openTest, not from its local access.
            // Only a draft never saved to the server opens straight from its local snapshot.
            draft.serverId?.let { openTest(it) } ?: opened(access)
        }
    }

    /** Opens a saved test, falling back to its local draft when the server can't be read. */
    suspend fun openTest(testId: String): TestEditorOpening {
        // The session is captured before the network read so it can be compared afterwards and
        // passed to adopt.
        val session = drafts.session() ?: return TestEditorOpening.Locked
        val loaded = api.read(testId)
        // If the drafts session changed or ended while api.read was suspended, the result is
        // dropped as Locked rather than adopted into a different session.
        if (drafts.session() != session) return TestEditorOpening.Locked
        return when (loaded) {
            is ApiResult.Success -> {
                val test = loaded.value
                // On a successful read, adopt stores the server copy and title as the local draft.
                // Only this path passes server capabilities into the editor state.
                opened(
                    drafts.adopt(
                        DraftKind.Test,
                        testId,
                        test.toRemoteDraft(),
                        test.fields.title,
                        session,
                    ),
                    test.capabilities,
                )
            }
            is ApiResult.Failure -> when (val access = drafts.byServerId(DraftKind.Test, testId)) {
                DraftAccess.Locked -> TestEditorOpening.Locked
                // With no readable server copy and no local draft for this id, the read failure
                // itself is returned so the caller sees why.
                DraftAccess.Missing -> TestEditorOpening.Failed(loaded)
                is DraftAccess.Open -> opened(access)
            }
        }
    }

    /**
     * Maps any draft access to an opening. Capabilities stay null unless the call comes from a
     * successful server read.
     */
    private suspend fun opened(
        access: DraftAccess,
        capabilities: EditorTestCapabilities? = null,
    ): TestEditorOpening = when (access) {
        DraftAccess.Locked -> TestEditorOpening.Locked
        DraftAccess.Missing -> TestEditorOpening.Missing
        is DraftAccess.Open -> {
            val draft = access.draft
            require(draft.kind == DraftKind.Test) { "The draft ${draft.localId} is not a test" }
            // A snapshot in a format this reader does not handle yields UnsupportedFormat with
            // that format, and no state is built.
            when (val read = TestEditorFormat.read(draft.local)) {
                is StoredTestRead.UnsupportedFormat ->
                    TestEditorOpening.UnsupportedFormat(read.format)
                is StoredTestRead.Read -> {
                    // Read-only reasons, checklist and unsaved changes are all derived from the
                    // decoded document, so they match what the editor first shows.
                    val state = TestEditorState(
                        localId = draft.localId,
                        serverId = draft.serverId,
                        document = read.document,
                        display = read.display,
                        capabilities = capabilities,
                        readOnly = read.document.readOnlyReasons(),
                        checklist = TestChecklist.check(read.document),
                        draftState = draft.state,
                        failure = draft.failure,
                        null,
                        conflict = draft.conflictOf(),
                        null,
                        null,
                        null,
                        null,
                        unsaved = draft.unsavedIn(read.document),
                    )
                    // The session is read again after decoding, and the editor is not opened once
                    // the drafts session is gone.
                    val session = drafts.session() ?: return TestEditorOpening.Locked
                    // unsentOnOpening records whether the draft had unsent changes at the moment
                    // it was opened.
                    TestEditorOpening.Opened(
                        TestEditorSession(
                            initial = state,
                            unsentOnOpening = draft.hasUnsent,
                            opened = session,
                            api = api,
                            drafts = drafts,
                            sync = sync,
                            rules = rules,
                            clock = clock,
                            scope = scope,
                        ),
                    )
                }
            }
        }
    }
}
