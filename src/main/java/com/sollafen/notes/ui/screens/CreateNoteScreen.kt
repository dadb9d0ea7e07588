/*
 * Renders an editor for one note draft whose id, body, song, recipient and shared flag survive
 * activity recreation through rememberSaveable, and hands that state to the caller through onSave:
 * after 1.5 s without changes, on Back, and just before sending. Choosing a recipient asks for
 * READ_CONTACTS if needed, opens the system contact picker, then runs two content-resolver queries
 * that fill contactName and a normalized contactPhone. Each new contactPhone is checked with
 * onCheckRecipientVerified, and that tri-state result becomes the last onSave argument. Confirming
 * Send saves first, then calls onNotifyBackendShare, whose success callback marks the note shared.
 * A CrossfadePlayer tied to audioUri backs Play/Pause.
 */
package com.sollafen.notes.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.sollafen.notes.ui.audio.CrossfadePlayer
import com.sollafen.notes.ui.theme.PaperBackground
import com.sollafen.notes.util.PhoneUtils
import java.util.UUID

/**
 * onSave takes, in order, note id, title, body text, audio URI, contact name, contact phone and
 * the recipient-verified flag. canUploadNewNote, nextUploadDate and cooldownDays only drive the
 * cooldown banner and whether Send is enabled. onNotifyBackendShare gets the note id plus a
 * success callback and a failure callback that takes a message.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateNoteScreen(
    onBack: () -> Unit,
    onCompleteSend: () -> Unit,
    onSave: (String, String, String, String?, String?, String?, Boolean) -> Unit,
    onPickSongClick: (String) -> Unit,
    onVerifyPhoneClick: () -> Unit,
    onNotifyBackendShare: (String, () -> Unit, (String) -> Unit) -> Unit,
    isPhoneVerified: Boolean,
    canUploadNewNote: Boolean = true,
    nextUploadDate: String = "",
    cooldownDays: Int = 14,
    initialAudioUri: String? = null,
    onRefreshShareFrequency: () -> Unit = {},
    onCheckRecipientVerified: suspend (String) -> Boolean? = { null }
) {
    // ── Persisted draft state ────────────────────────────────────────────────
    val noteId = rememberSaveable { UUID.randomUUID().toString() }
    var title by rememberSaveable { mutableStateOf("") }
    // TextFieldValue keeps cursor and selection as well as text, and it needs TextFieldValue.Saver
    // to be stored in saved state.
    var body by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    // initialAudioUri seeds this only on first composition; later values arrive through the
    // LaunchedEffect keyed on initialAudioUri below.
    var audioUri by rememberSaveable { mutableStateOf(initialAudioUri) }
    var contactName by rememberSaveable { mutableStateOf<String?>(null) }
    var contactPhone by rememberSaveable { mutableStateOf<String?>(null) }
    // Saved so that Send stays disabled after a successful share, even after the activity is
    // recreated.
    var isShared by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so an open confirmation dialog is closed again after activity recreation.
    var showSendConfirmation by remember { mutableStateOf(false) }
    // null = unknown, true = verified, false = unverified
    var isRecipientVerified by remember(contactPhone) {
        // Keyed on contactPhone, so picking a new number resets this to null (unknown) at once. A
        // save made before the new check finishes therefore never reuses the previous contact's
        // result.
        mutableStateOf<Boolean?>(null)
    }

    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Refresh the share frequency each time the screen opens.
    LaunchedEffect(Unit) { onRefreshShareFrequency() }

    // Re-check recipient verification state whenever the contact phone changes.
    LaunchedEffect(contactPhone) {
        // The !! is needed because a delegated var cannot be smart-cast. If contactPhone changes
        // while the suspending check runs, this effect is cancelled and restarted, so an older
        // result cannot overwrite a newer one. The default checker always returns null.
        isRecipientVerified = if (contactPhone.isNullOrBlank()) null
        else onCheckRecipientVerified(contactPhone!!)
    }

    // A cancelled pick gives a null uri and leaves the current recipient unchanged. The projection
    // order fixes the column indices read below: 0 is DISPLAY_NAME, 1 is _ID, 2 is
    // HAS_PHONE_NUMBER.
    val contactLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickContact()) { uri ->
        if (uri != null) {
            context.contentResolver.query(
                uri,
                arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER),
                null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(0)
                    cursor.getString(1)
                    // HAS_PHONE_NUMBER is 1 when the contact has at least one number, otherwise 0.
                    val hasPhoneCount = cursor.getInt(2)
                    // A contact without a phone number keeps its name and clears the previous
                    // contact's number, so the Send bar hides.
                    contactPhone = null
                    if (hasPhoneCount > 0) {
                        // Reads the picked contact's data rows, filtered to the phone MIME type.
                        // Only the first row is used, so a contact with several numbers gets
                        // whichever one the provider returns first.
                        context.contentResolver.query(
                            Uri.withAppendedPath(uri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                            ContactsContract.Data.MIMETYPE + " = ?",
                            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
                            null
                        )?.use { phoneCursor ->
                            if (phoneCursor.moveToFirst()) {
                                val raw = phoneCursor.getString(0)
                                // When PhoneUtils cannot normalize the number, everything except
                                // digits and '+' is stripped, e.g. "+1 (555) 010-2000" becomes
                                // "+15550102000".
                                contactPhone = PhoneUtils.normalizePhoneNumber(raw, context) ?: raw.replace(Regex("[^0-9+]"), "")
                            }
                        }
                    }
                }
            }
        }
    }

    // On denial nothing happens and no message is shown; the user can tap the contact button
    // again.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) contactLauncher.launch(null)
    }

    // ── Audio playback ───────────────────────────────────────────────────────
    var isPlaying by rememberSaveable(audioUri) { mutableStateOf(false) }
    // Created once for the life of this composition, not per song.
    val player = remember { CrossfadePlayer(context) }
    // Each change of audioUri disposes the previous effect, which releases the player, and then
    // prepares the same instance with the new URI. A null URI prepares nothing. isPlaying is keyed
    // on audioUri too, so it resets to false with each new song.
    DisposableEffect(audioUri) { audioUri?.let { player.prepare(Uri.parse(it)) }; onDispose { player.release() } }
    // Keep audioUri in sync when a new song is passed in
    LaunchedEffect(initialAudioUri) { if (initialAudioUri != null) audioUri = initialAudioUri }
    // ── Debounced autosave ───────────────────────────────────────────────────
    LaunchedEffect(title, body.text, audioUri, contactName, contactPhone, isRecipientVerified) {
        // A completely empty draft is never autosaved. contactPhone is not checked here because it
        // is only ever set together with contactName.
        if (title.isBlank() && body.text.isBlank() && audioUri == null && contactName == null) return@LaunchedEffect
        // Any change to a key cancels this pending delay and starts a new one, so a burst of
        // typing produces one save 1.5 s after the last keystroke. Keying on body.text rather than
        // body means cursor moves alone do not restart the timer.
        kotlinx.coroutines.delay(1500)
        // The last argument is false only when the recipient is known to be unverified.
        onSave(noteId, title, body.text, audioUri, contactName, contactPhone, isRecipientVerified != false)
    }
    // ── Handle network errors (show snackbar) ────────────────────────────────
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the snackbar is dismissed, so the collector handles the next
        // emission only after that.
        com.sollafen.notes.util.SyncState.networkError.collect {
            snackbarHostState.showSnackbar("Network error — backing off")
        }
    }

    // Pause works whenever playback is on. Play needs a song, so with no audioUri the button does
    // nothing.
    val onTogglePlay: () -> Unit = {
        if (isPlaying) {
            player.pause()
            isPlaying = false
        } else if (audioUri != null) {
            player.play()
            isPlaying = true
        }
    }

    // Back saves immediately without waiting for the debounce, and unlike autosave it saves even a
    // blank draft.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New note") },
                navigationIcon = {
                    TextButton(onClick = {
                        onSave(noteId, title, body.text, audioUri, contactName, contactPhone, isRecipientVerified != false)
                        onBack()
                    }) { Text("Back") }
                },
                actions = {
                    TextButton(onClick = onTogglePlay) { Text(if (isPlaying) "Pause" else "Play") }
                    TextButton(onClick = { onPickSongClick(audioUri ?: "") }) { Text("Song") }
                }
            )
        },
        bottomBar = {
            if (contactName != null && contactPhone != null) {
                // The Send bar is shown only when the recipient has both a name and a phone, so a
                // contact without a number hides it.
                Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 3.dp) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Verify phone refers to the sender's own verification. Send's enabled
                        // state does not depend on it, only on the cooldown and isShared.
                        if (!isPhoneVerified) {
                            TextButton(onClick = onVerifyPhoneClick) { Text("Verify phone") }
                        }
                        Button(
                            onClick = { showSendConfirmation = true },
                            enabled = canUploadNewNote && !isShared
                        ) { Text("Send") }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .consumeWindowInsets(padding)
                .imePadding()
                .fillMaxSize()
                .background(PaperBackground)
        ) {
            if (showSendConfirmation) {
                // onSave is called before onNotifyBackendShare, so edits still waiting on the
                // debounce are passed on before the share request.
                AlertDialog(
                    onDismissRequest = { showSendConfirmation = false },
                    confirmButton = {
                        TextButton(onClick = {
                            showSendConfirmation = false
                            onSave(noteId, title, body.text, audioUri, contactName, contactPhone, isRecipientVerified != false)
                            onNotifyBackendShare(
                                noteId,
                                {
                                    // Set only in the success callback. On failure a long Toast
                                    // shows the message and Send stays enabled for a retry.
                                    isShared = true
                                    onCompleteSend()
                                },
                                { message -> Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
                            )
                        }) { Text("Send") }
                    },
                    dismissButton = {
                        TextButton(onClick = { showSendConfirmation = false }) { Text("Cancel") }
                    },
                    title = { Text("Send note") },
                    text = { Text("Send this note to $contactName?") }
                )
            }

            // Cooldown banner
            if (!canUploadNewNote) {
                // nextUploadDate is shown exactly as given; with the default it is empty and the
                // banner ends at "Next: ".
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.tertiaryContainer
                ) {
                    Text(
                        "You can send one note every $cooldownDays days. Next: $nextUploadDate",
                        modifier = Modifier.padding(10.dp),
                        color = MaterialTheme.colorScheme.onTertiaryContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("To ", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodyLarge)
                // Opens the picker directly when READ_CONTACTS is already granted; otherwise asks
                // for it, and the permission launcher opens the picker once it is granted.
                val onSelectContact: () -> Unit = {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        contactLauncher.launch(null)
                    } else {
                        permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
                    }
                }
                if (contactName != null) {
                    TextButton(onClick = onSelectContact, contentPadding = PaddingValues(0.dp)) {
                        // Brackets are removed only for display. The stored contactName, which
                        // goes to onSave and the dialog text, keeps them.
                        Text(contactName!!.replace("[", "").replace("]", ""))
                    }
                } else {
                    TextButton(onClick = onSelectContact, contentPadding = PaddingValues(0.dp)) { Text("Choose contact") }
                }
            }

            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)

            Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                // Count the words in the body
                val words = body.text.split(Regex("\\s+")).filter { it.isNotBlank() }
                // Splitting on runs of whitespace leaves empty pieces at the ends, which the
                // filter drops: "  hello   world " gives ["", "hello", "world", ""], which becomes
                // 2. The count is worked out again on every recomposition.
                val wordCount = words.size

                // weight(1f) lets the field take all height left above the word counter.
                TextField(
                    value = body,
                    onValueChange = { body = it },
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(lineHeight = 26.sp),
                    placeholder = { Text("Write your note") },
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    // The 500-word mark only switches the color to error at 500 or more; input is
                    // never blocked.
                    Text(
                        text = "$wordCount/500 words",
                        color = if (wordCount >= 500) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}
