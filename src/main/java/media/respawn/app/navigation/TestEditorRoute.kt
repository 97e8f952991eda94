/*
 * Editor route carrying an EditedTest, serialized under the "test-editor" name.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("test-editor")
data class TestEditorRoute(val test: EditedTest) : EditorRoute
