package media.respawn.app.ui.editor.post

/**
 * Passes the linked-place display flag through unchanged.
 */
internal class ShowPlaceFlag {

    /**
     * Returns the linked-place display [value] as given.
     *
     * @param value The flag value.
     * @return The same [value].
     */
    suspend operator fun invoke(value: Boolean): Boolean {
        // The flag comes back exactly as passed, true or false.
        return value
    }
}
