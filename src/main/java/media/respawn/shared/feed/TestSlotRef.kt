/*
 * Plain value holder pairing a test id with a surface and a position.
 */
package media.respawn.shared.feed

data class TestSlotRef(
    val testId: String,
    val surface: String,
    val position: Int,
)
