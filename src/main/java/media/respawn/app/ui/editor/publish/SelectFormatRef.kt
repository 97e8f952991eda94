/*
 * Wraps model::selectFormat as a function; invoking it forwards the EditorTag to the model.
 */
package media.respawn.app.ui.editor.publish

import media.respawn.shared.api.models.EditorTag

private class SelectFormatRef(private val model: PublishModel) : (EditorTag) -> Unit by model::selectFormat
