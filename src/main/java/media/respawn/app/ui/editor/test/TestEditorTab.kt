package media.respawn.app.ui.editor.test

/** Which primary tab the test editor is showing. */
enum class TestEditorTab { About, Questions, Results, Submit }
