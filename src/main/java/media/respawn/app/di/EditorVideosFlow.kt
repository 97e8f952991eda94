package media.respawn.app.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each upstream value to a Boolean through [AppContainerEditorVideoCanUploadCollector]. */
class EditorVideosFlow(
    private val upstream: Flow<*>,
) : Flow<Boolean> {
    /**
     * Each collect starts a fresh upstream collection, wrapping the given collector in a new
     * EditorVideosCollector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AppContainerEditorVideoCanUploadCollector(collector))
    }
}
