/*
 * Maps each upstream auth state to its canUploadVideo flag downstream; a value that is not an
 * AuthState throws ClassCastException.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.shared.auth.AuthState
import media.respawn.shared.authoring.canUploadVideo

class AppContainerEditorVideoCanUploadCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = downstream.emit((value as AuthState).canUploadVideo)
}
