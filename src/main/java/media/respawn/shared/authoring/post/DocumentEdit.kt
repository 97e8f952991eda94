package media.respawn.shared.authoring.post

/**
 * The result of an edit: the new document plus where the caret should land.
 */
public data class DocumentEdit(val document: EditorDocument, val caret: Caret)
