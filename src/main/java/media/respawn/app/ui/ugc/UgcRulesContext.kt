package media.respawn.app.ui.ugc

import androidx.annotation.StringRes

import media.respawn.app.R

/** The posting surface the rules are shown for, with its first-time and updated rules body. */
enum class UgcRulesContext(@StringRes val firstBody: Int, @StringRes val updatedBody: Int) {
    /**
     * First body shows when no version was accepted; the updated body shows otherwise, chosen from
     * acceptedVersion.
     */
    Comment(R.string.ugc_rules_body_comment, R.string.ugc_rules_body_updated_comment),
    Post(R.string.ugc_rules_body_post, R.string.ugc_rules_body_updated_post),
    Test(R.string.ugc_rules_body_test, R.string.ugc_rules_body_updated_test),
}
