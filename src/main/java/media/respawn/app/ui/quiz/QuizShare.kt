package media.respawn.app.ui.quiz

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import media.respawn.app.R
import media.respawn.shared.api.models.PersonalityTestResult
import media.respawn.shared.api.models.QuizTestResult
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestResult
import media.respawn.shared.api.models.TestResultShare
import media.respawn.shared.api.models.UnknownTestResult

/** What a test's matching result leads with when shared, and the link it carries; null when nothing is shared. */
fun TestResult.shareOf(): Pair<String, TestResultShare>? = when (this) {
    is QuizTestResult -> share?.let { outcome.title to it }
    is PersonalityTestResult -> share?.let { outcome.title to it }
    is UnknownTestResult -> null
}

/**
 * The chooser for sharing [result] of [test]: the outcome title, the test
 * title and the share link. Throws when the result has nothing to share.
 */
fun resultShareIntent(context: Context, test: TestDetail, result: TestResult): Intent {
    // Throws IllegalStateException when shareOf() is null, and shareResult does not catch it, so
    // offer sharing only when shareOf() is non-null.
    val (title, share) = checkNotNull(result.shareOf()) {
        "Result of ${test.slug} has nothing to share"
    }
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, test.title)
        .putExtra(
            Intent.EXTRA_TEXT,
            context.getString(R.string.quiz_share_text, title, test.title, share.url),
        )
    return Intent.createChooser(send, context.getString(R.string.quiz_share_result_long))
}

/** Opens the share sheet, showing a toast instead when no app can take it. */
fun shareResult(context: Context, test: TestDetail, result: TestResult) {
    try {
        // Only ActivityNotFoundException is caught here; a failure from building the intent still
        // propagates.
        context.startActivity(resultShareIntent(context, test, result))
    } catch (error: ActivityNotFoundException) {
        Log.w(LOG_TAG, "No app shares the result of ${test.slug}", error)
        // Reuses the article message about no app being available.
        Toast.makeText(context, R.string.article_link_unavailable, Toast.LENGTH_LONG).show()
    }
}

private const val LOG_TAG: String = "Respawn"
