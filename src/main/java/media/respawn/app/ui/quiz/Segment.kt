package media.respawn.app.ui.quiz

/** State of one segment of the strip. */
enum class Segment { Ahead, Current, Done, Right, Wrong }
