package media.respawn.app.ui.editor.publish

/** Чей тумблер автопоста: поста или теста — от этого зависит подсказка под ним. */
enum class AutopostOf { Post, Test }
