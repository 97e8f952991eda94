package media.respawn.app.ui.editor.publish

/** What stops a poll from being sent yet. */
internal enum class PollProblem { QuestionShort, QuestionLong, TooFewOptions, EmptyOption, OptionLong }
