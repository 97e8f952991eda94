package media.respawn.shared.authoring.test

/**
 * Why the test is no longer there to write into.
 *
 * @property Submitted The test was submitted.
 * @property Deleted The test was deleted.
 * @property Missing The test could not be found.
 */
enum class TestEditorClosed { Submitted, Deleted, Missing }
