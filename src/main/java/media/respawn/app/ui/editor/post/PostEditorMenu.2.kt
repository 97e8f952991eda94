/*
 * Holds two flags for the post editor menu.
 */
package media.respawn.app.ui.editor.post

data class PostEditorMenu(val versions: Boolean, val delete: Boolean) {
    /**
     * False only when both flags are false.
     */
    val any: Boolean
        get() = versions || delete
}
