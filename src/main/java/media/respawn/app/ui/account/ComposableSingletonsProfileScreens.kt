/*
 * Holds top-level composable lambdas that render profile-screen states with fixed sample data and
 * empty callbacks. Each guest or signed-in variant differs from its sibling in only one argument:
 * the session-end value for GuestProfile, or the slot lambda handed to SignedInProfile. The row
 * and dialog variants draw on the theme background inside a full-size Column or Box.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.auth.Account
import media.respawn.shared.auth.SessionEnd

/**
 * Non-capturing composable lambdas used by the profile screen previews.
 */
internal val guestProfileSignInBody = @Composable { }

/**
 * With ended set to null, GuestProfile gets no session-end reason, unlike the revoked variant
 * below. Its sign-in body is the empty lambda above.
 */
internal val guestProfilePreviewContent = @Composable {
    GuestProfile(
        ended = null,
        signInMethods = previewMethods,
        legal = LegalLinks({}, {}, {}),
        onSignIn = { }, onSignUp = {}, onContinueAsGuest = {}, onOpenLicenses = {}, onComeBackLater = {},
        signInBody = guestProfileSignInBody,
    )
}

internal val appRowsPreviewContent = @Composable {
    Column(
        Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        AppRows({ /* no-op */ })
    }
}

internal val revokedGuestSignInBody = @Composable { }

/**
 * Takes the same arguments as the guest content above except that ended is SessionEnd.Revoked, so
 * only that value separates the two renders.
 */
internal val revokedGuestProfilePreviewContent = @Composable {
    GuestProfile(
        ended = SessionEnd.Revoked,
        signInMethods = previewMethods,
        legal = LegalLinks({}, {}, {}),
        onSignIn = { }, onSignUp = {}, onContinueAsGuest = {}, onOpenLicenses = {}, onComeBackLater = {},
        signInBody = revokedGuestSignInBody,
    )
}

// Empty slot passed to SignedInProfile in its preview.
internal val signedInProfileSlot = @Composable { }

internal val signedInProfilePreviewContent = @Composable {
    // The eight empty lambdas are passed by position, so their meaning follows SignedInProfile's
    // parameter order. The slot comes ninth, followed by one more empty lambda.
    SignedInProfile(
        account = Account(previewUser, sessionId = "s1"),
        level = null,
        favoriteCount = null,
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        signedInProfileSlot,
        {},
    )
}

internal val profileRowsPreviewContent = @Composable {
    Column(
        Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        // The rows stack in call order: the offline library row with RespawnSpacing.s4 top
        // padding, then the locked drafts row with a count of 3, then the app rows.
        OfflineLibraryRow(
            onClick = { },
            modifier = Modifier.padding(top = RespawnSpacing.s4),
        )
        LockedDraftsRow(lockedCount = 3, onClick = {})
        AppRows({ /* no-op */ })
    }
}

/**
 * Fills the SignedInProfile slot with one locked-drafts row whose count is 1.
 */
internal val lockedDraftsSlot = @Composable { LockedDraftsRow(lockedCount = 1, onClick = {}) }

internal val lockedDraftsSignedInProfilePreviewContent = @Composable {
    SignedInProfile(
        account = Account(previewUser, sessionId = "s1"),
        level = null,
        favoriteCount = null,
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        lockedDraftsSlot,
        {},
    )
}

internal val lockedDraftsDialogPreviewContent = @Composable {
    // The full-size Box paints the theme background behind the dialog, which is shown with a count
    // of 3.
    Box(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        LockedDraftsDialog(lockedCount = 3, onSignIn = { }, onDismiss = { })
    }
}
