/*
 * Wraps model::setTag as a function; invoking it forwards the tag and Boolean to the model.
 */
package media.respawn.app.ui.editor.publish

import media.respawn.shared.api.models.EditorTag

private class SetTagRef(private val model: PublishModel) : (EditorTag, Boolean) -> Unit by model::setTag
