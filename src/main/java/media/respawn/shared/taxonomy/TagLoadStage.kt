/*
 * Tells whether a load fetches the first page or appends another.
 */
package media.respawn.shared.taxonomy

enum class TagLoadStage { First, More }
