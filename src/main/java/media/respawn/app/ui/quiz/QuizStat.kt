package media.respawn.app.ui.quiz

/** A statistic the reveal shows: a count and the phrase that goes with it. */
internal data class QuizStat(val count: Int, val phrase: Int)
