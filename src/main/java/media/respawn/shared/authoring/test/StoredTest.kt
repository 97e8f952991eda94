package media.respawn.shared.authoring.test

import kotlinx.serialization.Serializable

/**
 * The stored test file: the test [document] together with its [display] data.
 */
@Serializable
internal data class StoredTest(val document: TestDocument, val display: TestDisplay)
