package media.respawn.shared.authoring.post

/** Which way a merge goes. */
enum class MergeDirection {
    /**
     * Only two directions exist; a merge never goes left or up.
     */
    RIGHT,
    DOWN,
}
