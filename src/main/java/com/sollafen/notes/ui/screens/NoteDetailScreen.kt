/*
 * Shows one note for reading, editing and sending: a top bar with close, playback and delete or
 * replace actions, a recipient row backed by the system contact picker, a body text field, and a
 * bottom bar that either names who sent a received note or offers phone verification and sending.
 * The note's fields are copied into local state keyed by note.id and edited there. They are
 * written back through onUpdate after a 1.5 second editing pause (own, unsent notes only), on
 * close, and before sending. Sending goes through a confirmation dialog that passes the note id
 * plus success and failure callbacks to onNotifyBackendShare. One CrossfadePlayer is prepared for
 * the current audio URI and released when that URI changes or the screen leaves composition.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.theme.PaperBackground
import kotlinx.coroutines.delay

/**
 * onUpdate receives title, body text, audio URI, contact name, contact phone and a verified flag,
 * in that order. onNotifyBackendShare receives the note id, a success callback and a failure
 * callback that takes an error message. onCheckRecipientVerified may return null to mean "no
 * answer", and its default always does.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteDetailScreen(
    note: Note,
    onBack: () -> Unit,
    onCompleteSend: () -> Unit,
    onUpdate: (String, String, String?, String?, String?, Boolean) -> Unit,
    onDelete: () -> Unit,
    onPickSongClick: (String) -> Unit,
    onVerifyPhoneClick: () -> Unit,
    onNotifyBackendShare: (String, () -> Unit, (String) -> Unit) -> Unit,
    isPhoneVerified: Boolean,
    nextUploadDate: String = "",
    cooldownDays: Int = 14,
    newAudioUri: String? = null,
    onRefreshShareFrequency: () -> Unit = {},
    onCheckRecipientVerified: suspend (String) -> Boolean? = { null }
) {
    // The editable copies are keyed by note.id, so they reset only when a different note is shown.
    // A new note object with the same id leaves the local edits in place. rememberSaveable also
    // keeps them across configuration changes.
    var title by rememberSaveable(note.id) { mutableStateOf(note.title) }
    // The saver stores the whole TextFieldValue, so cursor position and selection survive
    // recreation, not just the text.
    var body by rememberSaveable(note.id, stateSaver = TextFieldValue.Saver) { 
        mutableStateOf(TextFieldValue(note.body)) 
    }
    var audioUri by rememberSaveable(note.id) { mutableStateOf(note.audioUri) }
    var contactName by rememberSaveable(note.id) { mutableStateOf(note.contactName) }
    var contactPhone by rememberSaveable(note.id) { mutableStateOf(note.contactPhoneNumber) }
    var isShared by rememberSaveable(note.id) { mutableStateOf(note.isShared) }
    // Both dialog flags use plain remember, so an open dialog is closed again after an activity
    // recreation.
    var showSendConfirmation by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Keyed by contactPhone: picking a different number resets the status to the stored value
    // until the check at the next effect answers.
    var isRecipientVerified by remember(contactPhone) { mutableStateOf(note.isRecipientVerified) }
    // Keyed by audioUri, so a new or replaced recording always starts in the not-playing state.
    var isPlaying by rememberSaveable(audioUri) { mutableStateOf(false) }
    
    // Shared by the network error collector below and the Scaffold's snackbar host.
    val snackbarHostState = remember { SnackbarHostState() }
    // A note counts as the user's own when it has no creator, or the creator is the literal "Local
    // User". Everything else is treated as received and becomes read-only.
    val isMyOwnCreated = note.createdBy.isNullOrBlank() || note.createdBy == "Local User"

    // Runs once, when the screen first enters composition.
    LaunchedEffect(Unit) {
        onRefreshShareFrequency()
    }

    // Restarts whenever the phone changes, cancelling any check still running for the previous
    // number. A null answer keeps the current status instead of overwriting it.
    LaunchedEffect(contactPhone) {
        if (contactPhone.isNullOrBlank()) return@LaunchedEffect
        // The non-null assertion is needed because contactPhone is a delegated property that
        // cannot be smart-cast. The blank check above has already returned for null.
        val dynamicStatus = onCheckRecipientVerified(contactPhone!!)
        if (dynamicStatus != null) {
            isRecipientVerified = dynamicStatus
        }
    }

    val context = androidx.compose.ui.platform.LocalContext.current
    // Reads the picked contact's name and its first phone number
    val contactLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.PickContact()
    ) { uri: android.net.Uri? ->
        if (uri != null) {
            // The projection order fixes the column indexes used below: 0 is the display name, 1
            // the contact id, 2 the has-phone-number flag.
            context.contentResolver.query(uri, arrayOf(android.provider.ContactsContract.Contacts.DISPLAY_NAME, android.provider.ContactsContract.Contacts._ID, android.provider.ContactsContract.Contacts.HAS_PHONE_NUMBER), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // The picked name replaces the previous one even when the new contact turns
                    // out to have no phone.
                    contactName = cursor.getString(0)
                    cursor.getString(1)
                    // Phone rows are only queried when the contact reports at least one number;
                    // without one, the previous contact's number is cleared.
                    contactPhone = null
                    if (cursor.getInt(2) > 0) {
                        // Reads the contact's "data" sub-rows filtered to phone entries. Only the
                        // first row is used when the contact has several numbers.
                        context.contentResolver.query(android.net.Uri.withAppendedPath(uri, "data"), arrayOf(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER), android.provider.ContactsContract.Data.MIMETYPE + " = ?", arrayOf(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE), null)?.use { pCursor ->
                            if (pCursor.moveToFirst()) {
                                // The first phone entry is taken as it is stored, before any
                                // normalization.
                                val rawNumber = pCursor.getString(0)
                                // When normalization yields null, every character except digits
                                // and plus is stripped. For example, "+1 (202) 555-0100" becomes
                                // "+12025550100".
                                contactPhone = com.sollafen.notes.util.PhoneUtils.normalizePhoneNumber(rawNumber, context) ?: rawNumber.replace("[^0-9+]".toRegex(), "")
                            }
                        }
                    }
                }
            }
        }
    }

    // Requests READ_CONTACTS and opens the picker only when it is granted. A denial leaves the
    // screen unchanged.
    val permissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) contactLauncher.launch(null)
    }

    // Created once per screen instance and not keyed, so the same player object is prepared again
    // for each new audio URI.
    val player = remember { com.sollafen.notes.ui.audio.CrossfadePlayer(context) }
    
    // When audioUri changes, the previous effect's onDispose releases the player before this body
    // prepares the new URI. Leaving composition also releases it. A null URI prepares nothing, but
    // release still runs on dispose.
    DisposableEffect(audioUri) {
        if (audioUri != null) {
            player.prepare(android.net.Uri.parse(audioUri))
        }
        onDispose {
            player.release()
        }
    }

    // isPlaying is tracked here, not read from the player. With no audio, pressing play does
    // nothing and the flag stays false.
    val togglePlayback = {
        if (isPlaying) {
            player.pause()
            isPlaying = false
        } else if (audioUri != null) {
            player.play()
            isPlaying = true
        }
    }

    // Applies a recording handed in from outside. Null is ignored, and the same value arriving
    // twice does not restart the effect.
    LaunchedEffect(newAudioUri) {
        if (newAudioUri != null) {
            audioUri = newAudioUri
        }
    }

    // Autosave own, unsent notes after a short pause in editing
    LaunchedEffect(title, body.text, audioUri, contactName, contactPhone, isRecipientVerified) {
        // Any change to a key cancels the pending delay, which makes this a debounce. Typing a
        // character every half second therefore saves nothing until a 1.5 second pause.
        // isRecipientVerified is a key but is not compared below, so a status change alone never
        // triggers a save.
        if (isMyOwnCreated && !note.isShared) {
            if (title != note.title || body.text != note.body || audioUri != note.audioUri || contactName != note.contactName || contactPhone != note.contactPhoneNumber) {
                delay(1500)
                // The last argument is false only when the status is exactly false.
                onUpdate(title, body.text, audioUri, contactName, contactPhone, isRecipientVerified != false)
            }
        }
    }

    // Collects for as long as the screen stays composed. showSnackbar suspends until the snackbar
    // is dismissed, so later errors wait their turn. A message containing both "429" and
    // "too_short" maps to the rate-limit text, because that check comes first.
    LaunchedEffect(Unit) {
        com.sollafen.notes.util.SyncState.networkError.collect { message ->
            val messageText = if (message.contains("429") || message.contains("TOO_MANY_REQUESTS")) {
                "Oops, please wait ..."
            } else if (message.contains("too_short") || message.contains("Too Short")) {
                "5 seconds minimum"
            } else if (message.contains("duration_cheat") || message.contains("Duration Mismatch")) {
                "image duration doesn't match"
            } else {
                "failed to save changes, check your internet connection"
            }
            snackbarHostState.showSnackbar(messageText)
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { 
                    if (note.updatedAt > 0) {
                        // The formatter is rebuilt on each recomposition of the title. updatedAt
                        // is read as epoch milliseconds and shown as month-day and 24-hour time,
                        // with a literal "at" between them.
                        val formatter = java.text.SimpleDateFormat("MM-dd 'at' HH:mm", java.util.Locale.getDefault())
                        Text(formatter.format(java.util.Date(note.updatedAt)), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
                    } else {
                        // Zero or negative timestamps are treated as a note that has never been
                        // saved.
                        Text("New Note", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = {
                        onUpdate(title, body.text, audioUri, contactName, contactPhone, isRecipientVerified != false)
                        onBack()
                    }) {
                        // Closing always saves the current fields before leaving, even for
                        // received or sent notes, unlike the autosave, which is limited to own
                        // unsent notes.
                        Text("X", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    }
                },
                actions = {
                    if (isMyOwnCreated) {
                        // Playback and the delete/replace action are offered only on the user's
                        // own notes.
                        if (audioUri != null) {
                            IconButton(onClick = togglePlayback) {
                                Icon(if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow, contentDescription = "Play Preview", tint = MaterialTheme.colorScheme.primary)
                            }
                        }
                        // The same button opens the media picker for a sent note and the delete
                        // confirmation for an unsent one.
                        IconButton(onClick = {
                            if (note.isShared) onPickSongClick(note.id) else showDeleteDialog = true
                        }) {
                            Icon(if (note.isShared) Icons.Default.Autorenew else Icons.Default.Delete, contentDescription = if (note.isShared) "Replace Media" else "Delete")
                        }
                    }
                }
            )
        },
        bottomBar = {
            if (!note.createdBy.isNullOrBlank() && note.createdBy != "Local User") {
                // Square brackets are stripped from the creator, so "[x]" is shown as "x".
                val sharerName = note.createdBy.replace("[", "").replace("]", "")
                Surface(modifier = Modifier.fillMaxWidth(), color = PaperBackground, tonalElevation = 3.dp) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "Sent from $sharerName", color = MaterialTheme.colorScheme.outline, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                    }
                }
            } else if (contactName != null && contactPhone != null) {
                // Reached only for the user's own notes that have both a contact name and a phone
                // number. A verified sender sees the Send button only while the local isShared
                // copy is false; otherwise the bar shows an empty row.
                val cleanName = contactName?.replace("[", "")?.replace("]", "") ?: ""
                Surface(modifier = Modifier.fillMaxWidth(), color = PaperBackground, tonalElevation = 3.dp) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (!isPhoneVerified) {
                            Text("Verify phone to save", color = MaterialTheme.colorScheme.outline, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.fillMaxWidth().clickable { onVerifyPhoneClick() }, textAlign = TextAlign.Center)
                        } else if (!isShared) {
                            // Saves first so the shared content matches the screen, then asks for
                            // confirmation. The save is not awaited.
                            Button(onClick = { 
                                onUpdate(title, body.text, audioUri, contactName, contactPhone, isRecipientVerified != false)
                                showSendConfirmation = true 
                            }, enabled = true, modifier = Modifier.fillMaxWidth()) {
                                Text("Send to $cleanName")
                            }
                        }
                    }
                }
            }
        },
        content = { scaffoldPadding ->
            Column(modifier = Modifier.padding(scaffoldPadding).consumeWindowInsets(scaffoldPadding).imePadding().fillMaxSize().background(PaperBackground)) {
                // The banner follows the note parameter, not the local isShared copy.
                if (note.isShared) {
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.secondaryContainer
                    ) {
                            Text(
                                text = "Sent", 
                                color = MaterialTheme.colorScheme.outline, 
                                fontSize = 20.sp, 
                                fontWeight = FontWeight.SemiBold, 
                                textAlign = TextAlign.Center, 
                                modifier = Modifier.fillMaxWidth().padding(8.dp)
                            )
                        }
                    }


                // Declared inside the content Column, but the dialog still opens as its own
                // window.
                if (showSendConfirmation) {
                AlertDialog(
                    onDismissRequest = { showSendConfirmation = false },
                    title = { 
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                Text("Are you sure?")
                            }
                        },
                        text = { Text("Sealed and on its way.") },
                    confirmButton = {
                        TextButton(onClick = { 
                            onNotifyBackendShare(note.id, {
                                // Success callback: the caller finishes the send flow, then a
                                // short toast confirms it.
                                onCompleteSend()
                                android.widget.Toast.makeText(context, "Sent with hugs", android.widget.Toast.LENGTH_SHORT).show()
                            }, { errorMsg ->
                                val uiError = if (errorMsg.contains("NETWORK_ERROR_SYNC")) {
                                    "failed to sent, check your internet connection"
                                } else if (errorMsg.contains("too_short") || errorMsg.contains("Too Short")) {
                                    "5 seconds minimum"
                                } else if (errorMsg.contains("duration_cheat") || errorMsg.contains("Duration Mismatch")) {
                                    "image duration doesn't match"
                                } else if (errorMsg.contains("429") || errorMsg.contains("TOO_MANY_REQUESTS")) {
                                    "Oops, please wait ..."
                                } else {
                                    "failed to save changes, check your internet connection"
                                }
                                // The same kinds of errors are checked as in the snackbar
                                // collector, but in a different order: the network marker comes
                                // first and rate limiting last.
                                android.widget.Toast.makeText(context, uiError, android.widget.Toast.LENGTH_SHORT).show()
                            })
                            showSendConfirmation = false 
                        }) { Text("Send") }
                    },
                    dismissButton = { TextButton(onClick = { showSendConfirmation = false }) { Text("Cancel") } }
                )
            }

            // The recipient can be changed only on own, unsent notes. On other notes an existing
            // name is shown as a disabled button, and a missing one leaves just "To ".
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("To ", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodyLarge)
                if (contactName != null) {
                    // The assertion holds because the check above already returned for null, and
                    // delegated properties cannot be smart-cast.
                    val cleanName = contactName!!.replace("[", "").replace("]", "")
                    // The click guard repeats the enabled condition. When permission is already
                    // held the picker opens directly; otherwise the permission launcher opens it
                    // after a grant.
                    TextButton(onClick = {
                        if (isMyOwnCreated && !note.isShared) {
                            if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                contactLauncher.launch(null)
                            } else {
                                permissionLauncher.launch(android.Manifest.permission.READ_CONTACTS)
                            }
                        }
                    }, enabled = isMyOwnCreated && !note.isShared, contentPadding = PaddingValues(0.dp)) {
                        Text(cleanName)
                    }
                } else {
                    if (isMyOwnCreated && !note.isShared) {
                        // Offered only when no contact is set yet.
                        TextButton(onClick = {
                            if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                contactLauncher.launch(null)
                            } else {
                                permissionLauncher.launch(android.Manifest.permission.READ_CONTACTS)
                            }
                        }, contentPadding = PaddingValues(0.dp)) {
                            Text("Choose contact")
                        }
                    }
                }
            }
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                val wordCount = body.text.split(Regex("\\s+")).filter { it.isNotBlank() }.size
                // readOnly is true for received notes and for notes that have already been sent.
                TextField(
                    value = body,
                    onValueChange = { if (isMyOwnCreated || !note.isShared) body = it },
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    readOnly = !isMyOwnCreated || note.isShared,
                    textStyle = MaterialTheme.typography.bodyLarge.copy(lineHeight = 26.sp),
                    placeholder = { Text("Start writing…", style = MaterialTheme.typography.bodyLarge.copy(fontSize = 26.sp), color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)) },
                    colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent)
                )
            }
        }
    })
    // Declared outside the Scaffold. Confirming deletes the note before navigating back, then
    // clears the flag.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(onClick = { onDelete(); onBack(); showDeleteDialog = false }) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("Cancel") }
            },
            title = { Text("Delete note?") },
            text = { Text("This note will be removed.") }
        )
    }
}
