package media.respawn.app.ui.quiz

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.participation.PostChoice

@Preview
@Composable
private fun QuizPreviewRatings() {
    // Rating without a choice, then with an upvote and a reaction.
    TestRating(quiz.detail, previewRating(quiz), actions = actions)
    // A choice with both a vote and a reaction shows both selected states in one rendering next to
    // the plain one.
    TestRating(
        quiz.detail,
        previewRating(
            quiz,
            PostChoice(vote = PostVoteId.Up, reaction = ReactionId.Fire),
        ),
        actions = actions,
    )
}
