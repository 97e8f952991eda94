package media.respawn.app.ui.editor.common

// 버전 비교에서 구분하는 편집 항목.
enum class VersionPart {
    Title,
    Cover,
    Details,
    Body,
    Questions,
    Results,
}
