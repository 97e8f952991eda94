/*
 * Distinguishes the two list styles, bulleted and ordered, as a two-value enum.
 */
package media.respawn.shared.authoring.post

enum class ListKind {
    BULLET,
    ORDERED,
}
