/*
 * Shows the editor for the user's own profile and wires it to a ProfileEditor taken from an
 * OwnProfile, whose state flow drives all that is drawn. Typed text goes into the editor through
 * text-field states, and a picked photo goes through a crop dialog before the editor uploads it. A
 * finished save closes the screen through the same close path as the buttons. The content
 * composables take plain state and callbacks, so the previews feed them fixed states with no
 * editor. Failure types become user wording through functions that take Resources and need no
 * composition.
 */
package media.respawn.app.ui.profile

import android.content.res.Resources
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.account.formatCountdown
import media.respawn.app.ui.account.toast
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.AvatarTone
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.IconButtonStyle
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.feed.coverPainter
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.SignInMethods
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.profile.AvatarFailure
import media.respawn.shared.profile.AvatarType
import media.respawn.shared.profile.AvatarWork
import media.respawn.shared.profile.BIO_MAX_LENGTH
import media.respawn.shared.profile.NAME_MAX_LENGTH
import media.respawn.shared.profile.ProfileDraft
import media.respawn.shared.profile.ProfileEditLoad
import media.respawn.shared.profile.ProfileEditState
import media.respawn.shared.profile.ProfileEditor
import media.respawn.shared.profile.ProfileField
import media.respawn.shared.profile.ProfileNotice
import media.respawn.shared.profile.ProfileSave
import media.respawn.shared.profile.ProfileSaveFailure
import media.respawn.shared.profile.UsernameProblem
import media.respawn.shared.profile.UsernameStatus
import media.respawn.shared.upload.UploadCheck

/** Minimum number of lines the bio field shows. */
private const val BIO_MIN_LINES = 6

/** The size of a mebibyte, for wording file limits. */
private const val MIB = 1024L * 1024L

/** Scale for the upload percentage. */
private const val PERCENT = 100

/**
 * Edit your own profile.
 *
 * The editor comes from [own]; closing the screen also closes it there.
 */
@Composable
fun ProfileEditScreen(own: OwnProfile, onClose: () -> Unit) {
    // Keyed on own, so recomposition reuses the same editor and asks for a new one only when a
    // different OwnProfile instance is passed in.
    val editor = remember(own) { own.editor() }
    val state by editor.state.collectAsState()
    val context = LocalContext.current
    val resources = LocalResources.current
    // One remembered close path is shared by the save effect, system back, the close button and
    // the discard dialog. It closes the editor in own before the caller's onClose runs.
    val close =
        remember(own, onClose) {
            {
                own.closeEditor()
                onClose()
            }
        }

    // When true, the discard confirmation is shown. It is held with rememberSaveable, so an open
    // dialog survives configuration changes, as the photo sheet flag and the picked URI below do.
    var discard by rememberSaveable { mutableStateOf(false) }
    // The sheet offering to pick or remove a photo.
    var photoSheet by rememberSaveable { mutableStateOf(false) }
    // The picked image waiting for the crop; kept as the URI's string so it can be saved.
    var pickedUri by rememberSaveable { mutableStateOf<String?>(null) }
    // This uses the system visual-media picker contract. Only a non-null result is stored, and
    // that result is what opens the crop dialog further down.
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            // A cancelled pick comes back as null and changes nothing.
            if (uri != null) pickedUri = uri.toString()
        }

    // Leave the screen once the save has landed.
    LaunchedEffect(state.save) {
        // The effect is keyed on state.save, so it runs only when the save value changes.
        // Recomposing while the value stays Saved does not close the screen a second time.
        if (state.save == ProfileSave.Saved) close()
    }
    // The effect restarts whenever state.notice changes and returns early on null. The two notices
    // map to two toast strings, one per case, and the editor is told to dismiss the notice only
    // after the toast is shown.
    LaunchedEffect(state.notice) {
        val notice = state.notice ?: return@LaunchedEffect
        toast(
            context,
            resources.getString(
                when (notice) {
                    ProfileNotice.AvatarUploaded -> R.string.profile_photo_uploaded
                    ProfileNotice.AvatarRemoved -> R.string.profile_photo_removed
                },
            ),
        )
        editor.dismissNotice()
    }

    // System back follows the same rule as the close button: with unsaved changes it asks
    // first, otherwise it closes the editor.
    BackHandler {
        if (state.changes != null) discard = true else close()
    }

    // The close button uses the same unsaved-changes rule as system back. The fields slot gets the
    // loaded profile and builds inputs bound to this editor, which keeps ProfileEditContent itself
    // free of editor calls.
    ProfileEditContent(
        state = state,
        onClose = { if (state.changes != null) discard = true else close() },
        onSave = editor::save,
        onRetry = editor::retry,
        onPhoto = { photoSheet = true },
        onCancelUpload = editor::cancelUpload,
        onDismissAvatarFailure = editor::dismissAvatarFailure,
        onDismissSaveFailure = editor::dismissSaveFailure,
    ) { profile -> ProfileFields(editor, state, profile) }

    // The remove option depends on the loaded profile having an avatar. Each choice hides the
    // sheet before it launches the picker or asks the editor to remove the photo.
    if (photoSheet) {
        PhotoSheet(
            hasPhoto = state.profile?.avatar != null,
            onPick = {
                photoSheet = false
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            onRemove = {
                photoSheet = false
                editor.removeAvatar()
            },
            onDismiss = { photoSheet = false },
        )
    }

    // A local copy is taken because the delegated pickedUri property cannot be smart-cast to
    // non-null.
    val picked = pickedUri
    if (picked != null) {
        // Clearing pickedUri is what takes the crop dialog out of composition, on cancel and on a
        // result alike. On a result it is cleared before the checked picture is handed to the
        // editor to upload.
        AvatarCropDialog(
            uri = Uri.parse(picked),
            onCancel = { pickedUri = null },
        ) { check ->
            pickedUri = null
            editor.uploadAvatar(check)
        }
    }

    // Confirming clears the flag and then closes the editor, which drops the unsaved changes.
    // Dismissing only clears the flag, so editing goes on.
    if (discard) {
        RespawnConfirmDialog(
            confirmLabel = stringResource(R.string.profile_edit_discard_action),
            onConfirm = {
                discard = false
                close()
            },
            onDismiss = { discard = false },
            title = stringResource(R.string.profile_edit_discard_title),
            body = stringResource(R.string.profile_edit_discard_body),
            destructive = true,
            icon = RespawnIcons.alert,
            dismissLabel = stringResource(R.string.profile_edit_keep_editing),
        )
    }
}

/**
 * The editor screen as the state describes it: header, photo, and fields.
 */
@Composable
internal fun ProfileEditContent(
    state: ProfileEditState,
    onClose: () -> Unit,
    onSave: () -> Unit,
    onRetry: () -> Unit,
    onPhoto: () -> Unit,
    onCancelUpload: () -> Unit,
    onDismissAvatarFailure: () -> Unit,
    onDismissSaveFailure: () -> Unit,
    fields: @Composable (MyProfile) -> Unit,
) {
    // These Resources feed the non-composable wording functions below, which need Resources rather
    // than stringResource.
    val resources = LocalResources.current
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(RespawnTheme.colors.background)
                // Keep the content above the keyboard.
                .imePadding(),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.profile_edit_title),
            navigation =
                TopBarNavigation(
                    icon = RespawnIcons.close,
                    contentDescription = stringResource(R.string.action_close),
                    onClick = onClose,
                ),
            lined = true,
            actions = {
                // Save shows once the profile has loaded.
                if (state.load is ProfileEditLoad.Ready) {
                    // Save is enabled by the editor's canSave and shows its loading look only
                    // while the save is in the Saving state. A tap goes straight to onSave.
                    RespawnButton(
                        text = stringResource(R.string.profile_edit_save),
                        onClick = onSave,
                        variant = ButtonVariant.Text,
                        enabled = state.canSave,
                        loading = state.save == ProfileSave.Saving,
                    )
                }
            },
        )

        // Each load state has its own body. Only Ready shows editable content, and that column
        // takes the remaining height under the bar with weight(1f) and scrolls on its own.
        when (val load = state.load) {
            ProfileEditLoad.Loading ->
                Box(
                    modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.s8),
                    contentAlignment = Alignment.Center,
                ) {
                    // The indeterminate spinner has no text of its own, so its loading string is
                    // attached as a semantics content description for screen readers.
                    val description = stringResource(R.string.profile_edit_loading)
                    CircularProgressIndicator(
                        modifier = Modifier.semantics { contentDescription = description },
                        color = RespawnTheme.colors.primary,
                    )
                }

            is ProfileEditLoad.Failed ->
                RespawnBanner(
                    title = stringResource(R.string.profile_edit_load_failed),
                    text = failureText(resources, load.failure),
                    tone = StateTone.Warning,
                    icon = RespawnIcons.alert,
                    actions =
                        listOf(StateAction(stringResource(R.string.action_retry), onRetry, ButtonVariant.Text)),
                    modifier = Modifier.padding(RespawnSpacing.gutter),
                )

            is ProfileEditLoad.Ready ->
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
                ) {
                    // The order is the photo, then an avatar failure banner if there is one, then
                    // a save failure banner only while the save is Failed, then the fields. Each
                    // banner's close action calls its own dismiss callback.
                    PhotoEdit(load.profile, state.avatar, onPhoto, onCancelUpload)
                    state.avatarFailure?.let { failure ->
                        RespawnBanner(
                            text = avatarFailureText(resources, failure),
                            tone = StateTone.Warning,
                            icon = RespawnIcons.alert,
                            actions =
                                listOf(
                                    StateAction(
                                        stringResource(R.string.action_close),
                                        onDismissAvatarFailure,
                                        ButtonVariant.Text,
                                    ),
                                ),
                            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                        )
                    }
                    (state.save as? ProfileSave.Failed)?.let { failed ->
                        RespawnBanner(
                            text = saveFailureText(resources, failed.failure),
                            tone = StateTone.Danger,
                            icon = RespawnIcons.alert,
                            actions =
                                listOf(
                                    StateAction(
                                        stringResource(R.string.action_close),
                                        onDismissSaveFailure,
                                        ButtonVariant.Text,
                                    ),
                                ),
                            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                        )
                    }
                    fields(load.profile)
                }
        }
    }
}

/** The avatar with its upload progress, removal state, or change button. */
@Composable
private fun PhotoEdit(
    profile: MyProfile,
    work: AvatarWork,
    onPhoto: () -> Unit,
    onCancelUpload: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // TopStart alignment stacks the progress ring at the avatar's exact size over the avatar
        // itself. The camera button is pushed to the bottom-end corner and nudged 6 dp outward.
        Box(contentAlignment = Alignment.TopStart) {
            // The avatar label falls back to the username when the profile has no display name. A
            // photo painter is built only when an avatar exists.
            RespawnAvatar(
                name = profile.name ?: profile.username,
                size = AvatarSize.ExtraLarge,
                tone = AvatarTone.Own,
                photo = profile.avatar?.let { coverPainter(it, AvatarSize.ExtraLarge.size) },
                contentDescription = stringResource(R.string.profile_photo),
            )
            // Exactly one overlay is drawn per AvatarWork state. Uploading gets a determinate
            // ring, Removing gets an indeterminate ring, and only Idle offers the camera button
            // that opens the photo sheet.
            when (work) {
                is AvatarWork.Uploading -> {
                    // Progress stays at zero until the total size is known.
                    val progress =
                        remember(work) {
                            {
                                // The progress comes from a lambda that is remembered per work
                                // value. For example, 40 of 100 bytes gives 0.4. A total of zero
                                // or less gives 0f, so no division by zero happens.
                                if (work.totalBytes > 0L) work.sentBytes.toFloat() / work.totalBytes else 0f
                            }
                        }
                    CircularProgressIndicator(
                        progress = progress,
                        modifier = Modifier.size(AvatarSize.ExtraLarge.size),
                        color = RespawnTheme.colors.primary,
                    )
                }

                AvatarWork.Removing ->
                    CircularProgressIndicator(
                        modifier = Modifier.size(AvatarSize.ExtraLarge.size),
                        color = RespawnTheme.colors.primary,
                    )

                AvatarWork.Idle ->
                    RespawnIconButton(
                        icon = ProfileIcons.camera,
                        contentDescription = stringResource(R.string.profile_photo_change),
                        onClick = onPhoto,
                        modifier = Modifier.align(Alignment.BottomEnd).offset(x = 6.dp, y = 6.dp),
                        style = IconButtonStyle.Filled,
                    )
            }
        }

        when (work) {
            is AvatarWork.Uploading -> {
                // The sent bytes are multiplied by 100 in Long before an integer division, so the
                // result truncates. For example, 40 of 100 gives 40, and 999 of 1000 gives 99. A
                // total of zero or less shows 0.
                val percent =
                    if (work.totalBytes > 0L) {
                        (work.sentBytes * PERCENT / work.totalBytes).toInt()
                    } else {
                        0
                    }
                Text(
                    text = stringResource(R.string.profile_photo_uploading, percent),
                    color = RespawnTheme.colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Cancelling goes to the editor's cancelUpload and is offered only while an upload
                // is in flight.
                RespawnButton(
                    text = stringResource(R.string.profile_photo_cancel_upload),
                    onClick = onCancelUpload,
                    variant = ButtonVariant.Text,
                )
            }

            AvatarWork.Removing ->
                Text(
                    text = stringResource(R.string.profile_photo_removing),
                    color = RespawnTheme.colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )

            // An idle photo has no caption under it.
            AvatarWork.Idle -> Unit
        }
    }
}

/**
 * The fields, kept as text states and mirrored into the editor as the user types.
 */
@Composable
private fun ProfileFields(
    editor: ProfileEditor,
    state: ProfileEditState,
    profile: MyProfile,
) {
    // Seeded from what the draft already holds.
    val name = rememberTextFieldState(state.draft.name)
    // rememberTextFieldState uses the draft value only when it is first created. Later changes to
    // state.draft do not reseed the fields, so from then on the text states are the source of what
    // is typed.
    val username = rememberTextFieldState(state.draft.username)
    val bio = rememberTextFieldState(state.draft.bio)

    // snapshotFlow reads the current text right away and then emits again only when the string
    // changes. The editor therefore gets the seeded value at once, and then every edit, for as
    // long as this text state lives.
    LaunchedEffect(name) {
        snapshotFlow { name.text.toString() }.collect(editor::setName)
    }
    LaunchedEffect(username) {
        snapshotFlow { username.text.toString() }.collect(editor::setUsername)
    }
    LaunchedEffect(bio) {
        snapshotFlow { bio.text.toString() }.collect(editor::setBio)
    }

    // The stateless layout is split out so that the previews can pass their own text states.
    ProfileFieldsContent(state, profile, name, username, bio)
}

/**
 * Draws the three inputs from the given text states and shows the editor's errors beside them.
 * Name and bio pass their input through maxLength, so edits past NAME_MAX_LENGTH or BIO_MAX_LENGTH
 * are rejected, and their counters show the current length against that limit.
 */
@Composable
internal fun ProfileFieldsContent(
    state: ProfileEditState,
    profile: MyProfile,
    name: TextFieldState,
    username: TextFieldState,
    bio: TextFieldState,
) {
    Column(
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter).padding(bottom = RespawnSpacing.s6),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        RespawnTextField(
            state = name,
            label = stringResource(R.string.profile_field_name),
            modifier = Modifier.fillMaxWidth(),
            counterText = stringResource(R.string.field_counter, name.text.length, NAME_MAX_LENGTH),
            errorText = state.fieldErrors[ProfileField.NAME],
            inputTransformation = InputTransformation.maxLength(NAME_MAX_LENGTH),
        )

        // The username field gets its helper line and its error from usernameTexts. At most one of
        // the two is non-null in any branch there.
        val (supporting, error) = usernameTexts(state, profile)
        RespawnTextField(
            state = username,
            label = stringResource(R.string.profile_field_username),
            modifier = Modifier.fillMaxWidth(),
            helperText = supporting,
            errorText = error,
            // A spinner only while the name is being checked.
            trailingIcon =
                if (state.username == UsernameStatus.Checking) {
                    { CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp) }
                } else {
                    // A null trailing icon leaves the field with no icon slot at all.
                    null
                },
        )

        // The 176 dp minimum height and the line minimum both hold the field open when it is empty.
        RespawnTextField(
            state = bio,
            label = stringResource(R.string.profile_field_bio),
            modifier = Modifier.fillMaxWidth().heightIn(min = 176.dp),
            counterText = stringResource(R.string.field_counter, bio.text.length, BIO_MAX_LENGTH),
            errorText = state.fieldErrors[ProfileField.BIO],
            lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = BIO_MIN_LINES),
            inputTransformation = InputTransformation.maxLength(BIO_MAX_LENGTH),
        )
    }
}

/**
 * The supporting line and the error for the username field.
 *
 * A field error wins over the username status.
 */
@Composable
private fun usernameTexts(
    state: ProfileEditState,
    profile: MyProfile,
): Pair<String?, String?> {
    // A field error for the username returns early, with no helper line, before the status is even
    // read.
    state.fieldErrors[ProfileField.USERNAME]?.let { return null to it }
    return when (val username = state.username) {
        UsernameStatus.Current -> null to null
        UsernameStatus.Empty -> null to stringResource(R.string.profile_username_empty)
        UsernameStatus.Checking -> stringResource(R.string.profile_username_checking) to null
        // The address the typed username gets: the saved one with its last segment replaced.
        UsernameStatus.Available -> stringResource(
            R.string.profile_username_available,
            profile.url.substringAfter("://").substringBeforeLast('/') + "/" + state.draft.username,
        ) to null

        is UsernameStatus.CheckFailed -> stringResource(R.string.profile_username_check_failed) to null
        is UsernameStatus.Unavailable ->
            null to
                when (username.problem) {
                    // An invalid name shows the server's hint when one came back, and otherwise
                    // the generic invalid wording.
                    UsernameProblem.Invalid -> username.hint ?: stringResource(R.string.profile_username_invalid)
                    UsernameProblem.Reserved -> stringResource(R.string.profile_username_reserved)
                    // The taken message quotes the username as typed in the draft.
                    UsernameProblem.Taken ->
                        stringResource(R.string.profile_username_taken, state.draft.username)
                    UsernameProblem.Other -> stringResource(R.string.profile_username_unavailable)
                }
    }
}

/**
 * Pick a new photo, or remove the current one when there is one.
 */
@Composable
private fun PhotoSheet(
    hasPhoto: Boolean,
    onPick: () -> Unit,
    onRemove: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing the sheet from outside only hides it and takes no action.
    RespawnModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            text = stringResource(R.string.profile_photo),
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
            color = RespawnTheme.colors.textPrimary,
            style = MaterialTheme.typography.titleMedium,
        )
        ListRow(
            title = stringResource(R.string.profile_photo_pick),
            leadingIcon = RespawnIcons.image,
            onClick = onPick,
        )
        // The remove row, styled as dangerous, appears only when the profile already has a photo.
        if (hasPhoto) {
            ListRow(
                title = stringResource(R.string.profile_photo_remove),
                supportingText = stringResource(R.string.profile_photo_remove_hint),
                leadingIcon = RespawnIcons.trash,
                danger = true,
                onClick = onRemove,
            )
        }
        // An empty padded box adds space at the bottom of the sheet.
        Box(Modifier.padding(bottom = RespawnSpacing.s4))
    }
}

/**
 * A network failure reads as offline, and every other API failure gets the generic failed wording.
 */
private fun failureText(resources: Resources, failure: ApiResult.Failure): String =
    when (failure) {
        is ApiResult.NetworkFailure -> resources.getString(R.string.profile_edit_offline)
        else -> resources.getString(R.string.profile_edit_failed)
    }

/** Rate-limit wording, with the wait when the server gave one. */
private fun rateLimitedText(
    resources: Resources,
    retryAfterSeconds: Long?,
): String =
    if (retryAfterSeconds != null && retryAfterSeconds > 0) {
        // The countdown form is used only for a wait greater than zero, for example 42 seconds. A
        // null, zero or negative wait falls back to the try-later wording.
        resources.getString(R.string.profile_rate_limited, formatCountdown(retryAfterSeconds))
    } else {
        // The same function serves both save and avatar rate limits.
        resources.getString(R.string.profile_rate_limited_later)
    }

/** What a save failure means to the user. */
internal fun saveFailureText(
    resources: Resources,
    failure: ProfileSaveFailure,
): String =
    when (failure) {
        is ProfileSaveFailure.Invalid ->
            // The server's own messages, one per line.
            failure.messages.joinToString("\n")

        is ProfileSaveFailure.RateLimited ->
            rateLimitedText(resources, failure.retryAfterSeconds)

        is ProfileSaveFailure.Failed -> failureText(resources, failure.failure)
    }

/**
 * What a refused or failed photo means, naming the size limit where it applies.
 */
internal fun avatarFailureText(
    resources: Resources,
    failure: AvatarFailure,
): String =
    when (failure) {
        is AvatarFailure.Refused ->
            when (val check = failure.check) {
                is UploadCheck.TooLarge ->
                    resources.getString(
                        R.string.profile_photo_too_large,
                        (check.type.maxBytes / MIB).toInt(),
                    )

                is UploadCheck.UnsupportedType,
                UploadCheck.Empty,
                UploadCheck.UnknownSize,
                ->
                    resources.getString(R.string.profile_photo_type_refused)

                is UploadCheck.Accepted -> error("An accepted picture is uploaded, not refused")
            }

        // A picture that could not be read has its own message, with no size or type detail.
        AvatarFailure.Unreadable -> resources.getString(R.string.profile_photo_unreadable)

        is AvatarFailure.RateLimited ->
            rateLimitedText(resources, failure.retryAfterSeconds)

        is AvatarFailure.Failed ->
            when {
                // A network failure is checked first, then the server error codes.
                // PAYLOAD_TOO_LARGE quotes the JPEG type's limit in whole MiB, truncated, so a
                // limit of 1.5 MiB would read as 1. VALIDATION_FAILED says the file is not an
                // image, and anything else gets the generic photo failure.
                failure.failure is ApiResult.NetworkFailure ->
                    resources.getString(R.string.profile_photo_offline)
                (failure.failure as? ApiResult.Error)?.error?.code == ApiErrorCode.PAYLOAD_TOO_LARGE ->
                    resources.getString(
                        R.string.profile_photo_too_large,
                        (AvatarType.JPEG.maxBytes / MIB).toInt(),
                    )
                (failure.failure as? ApiResult.Error)?.error?.code == ApiErrorCode.VALIDATION_FAILED ->
                    resources.getString(R.string.profile_photo_not_image)
                else -> resources.getString(R.string.profile_photo_failed)
            }
    }

/**
 * The editor content for a given state, with no-op actions, for previews.
 */
@Composable
private fun PreviewEdit(state: ProfileEditState) {
    // Wraps the stateless content in the theme with callbacks that do nothing. The fields get
    // fresh text states seeded from the draft, with no editor behind them.
    RespawnTheme {
        ProfileEditContent(
            state = state,
            onClose = {},
            onSave = {},
            onRetry = {},
            onPhoto = {},
            onCancelUpload = {},
            onDismissAvatarFailure = {},
            onDismissSaveFailure = {},
        ) { profile ->
            ProfileFieldsContent(
                state = state,
                profile = profile,
                name = rememberTextFieldState(state.draft.name),
                username = rememberTextFieldState(state.draft.username),
                bio = rememberTextFieldState(state.draft.bio),
            )
        }
    }
}

/**
 * The first preview shows a loaded profile with an available username. The second shows a taken
 * username, a rate-limited save of 42 seconds, and an upload at 40 of 100 bytes, which reads as 40
 * percent.
 */
@ScreenPreviews
@Composable
private fun ProfileEditPreview() =
    PreviewEdit(
        ProfileEditState(
            load = ProfileEditLoad.Ready(previewProfile),
            draft =
                ProfileDraft(
                    name = previewProfile.name.orEmpty(),
                    username = "sokolov",
                    bio = PREVIEW_BIO,
                ),
            username = UsernameStatus.Available,
        ),
    )

/** Refusals and an upload in flight. */
@ScreenPreviews
@Composable
private fun ProfileEditProblemsPreview() =
    PreviewEdit(
        ProfileEditState(
            load = ProfileEditLoad.Ready(previewProfile),
            draft = ProfileDraft(name = previewProfile.name.orEmpty(), username = "kira", bio = ""),
            username = UsernameStatus.Unavailable(UsernameProblem.Taken, hint = null),
            save = ProfileSave.Failed(ProfileSaveFailure.RateLimited(retryAfterSeconds = 42L)),
            avatar = AvatarWork.Uploading(sentBytes = 40L, totalBytes = 100L),
        ),
    )

/** Sample profile for the previews. */
private val previewProfile =
    MyProfile(
        id = "u1",
        username = "andrey-sokolov",
        name = "Андрей Соколов",
        avatar = null,
        bio = null,
        email = "reader@mail.example",
        emailVerified = true,
        signIn = SignInMethods(hasPassword = true, oauthProviders = emptyList()),
        path = "/profile/andrey-sokolov",
        url = "https://respawn.example/profile/andrey-sokolov",
        registeredAt = Instant.parse("2026-01-10T10:00:00Z"),
        deletionConfirmation = "password",
    )

/** Sample bio for the previews. */
private const val PREVIEW_BIO =
    "Люблю создавать игры и изучать всё, что связано с ними. " +
        "Участник ЛЦТ 2023 и 2025. В свободное время много готовлю, " +
        "играю в настольные, карточные и видеоигры."
