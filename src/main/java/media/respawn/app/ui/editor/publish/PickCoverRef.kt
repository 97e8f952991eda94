/*
 * Wraps model::pickCover as a function; invoking it forwards the EditorMediaCheck to the model.
 */
package media.respawn.app.ui.editor.publish

import media.respawn.shared.authoring.EditorMediaCheck

private class PickCoverRef(
    private val model: PublishModel,
) : (EditorMediaCheck) -> Unit by model::pickCover
