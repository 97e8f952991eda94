/*
 * Declares a two-value enum, Mine and Site, with no other members.
 */
package media.respawn.app.ui.editor.common

enum class VersionSide { Mine, Site }
