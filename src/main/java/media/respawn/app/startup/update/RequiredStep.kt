/*
 * Declares RequiredStep as an enum with exactly six constants, in the order shown.
 */
package media.respawn.app.startup.update

enum class RequiredStep { Update, OpenPage, Install, OpenSettings, Retry, Busy }
