package media.respawn.app.ui.profile

// ---------------------------------------------------------------------------
// Square crop region, given by its top-left corner and its side length.
// ---------------------------------------------------------------------------
data class CropSquare(val left: Int, val top: Int, val side: Int)
