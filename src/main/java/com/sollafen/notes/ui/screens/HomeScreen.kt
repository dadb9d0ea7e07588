/*
 * Draws the app's home screen: a header with search and sync actions, two tabs, status banners, a
 * list of note cards and a create button. All data arrives as parameters and each user action
 * leaves through a callback. The screen itself keeps only the contacts-permission flags and the
 * flags that control its dialogs. Once the user is logged in, it asks for contacts access first
 * and then, on Android 13 and later, for notification access. The "For Me" tab lists shared notes
 * that are not among the user's own notes and loads more when the last card appears. The "My
 * Letters" tab lists the user's notes and marks the ones whose contact matches the user's phone or
 * name.
 */
package com.sollafen.notes.ui.screens

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.theme.PaperBackground
import com.sollafen.notes.ui.theme.PrimaryAccent
import com.sollafen.notes.util.SyncState
import kotlinx.coroutines.flow.first

/**
 * selectedTab 0 is "For Me" and 1 is "My Letters". canUploadNewNote controls what the create
 * button does. cooldownDays and nextUploadDate are only placed into banner and dialog text. When
 * no value is passed, nextUploadDate is empty, so that text ends with an empty date.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    notes: List<Note>,
    sharedNotes: List<Note>,
    isLoggedIn: Boolean,
    isPhoneVerified: Boolean,
    userPhone: String?,
    userName: String?,
    selectedTab: Int,
    hasNewNotes: Boolean = false,
    isSyncing: Boolean = false,
    canLoadMoreShared: Boolean = false,
    canUploadNewNote: Boolean = true,
    nextUploadDate: String = "",
    cooldownDays: Int = 14,
    onTabSelected: (Int) -> Unit,
    onLoadMoreShared: () -> Unit,
    onSearchClick: () -> Unit,
    onCreateClick: () -> Unit,
    onNoteClick: (String) -> Unit,
    onSyncClick: () -> Unit,
    onLoginClick: () -> Unit,
    onVerifyPhoneClick: () -> Unit,
    onUploadContactsClick: () -> Unit = {},
    onRefreshShareFrequency: () -> Unit = {}
) {
    // The context is used for permission checks, for toasts and by the permission launchers.
    val context = LocalContext.current
    // The permission state is read once, when the screen first enters composition. After that it
    // changes only through the launcher result, so a grant made elsewhere is not seen until the
    // screen is composed anew.
    var hasContactsPermission by remember { 
        mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) 
    }
    // This is a latch that the login effect waits on. It is reset to false before each automatic
    // request and set true by the result callback, whether the user grants or denies.
    var contactsRequestAnswered by remember { mutableStateOf(false) }
    
    // Both the login effect and the GRANT button use this launcher. A grant from either path
    // therefore starts the contact upload and releases the latch.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        hasContactsPermission = isGranted
        contactsRequestAnswered = true
        // The upload starts only after a grant. A denial shows a toast and leaves
        // hasContactsPermission false, so the contacts banner stays visible.
        if (isGranted) {
            onUploadContactsClick()
        } else {
            Toast.makeText(context, "Read Contacts permission denied", Toast.LENGTH_SHORT).show()
        }
    }
    
    // The result is used only to warn the user. A denial changes no state on this screen.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            Toast.makeText(context, "Notifications disabled", Toast.LENGTH_SHORT).show()
        }
    }

    // Trigger on login/startup
    LaunchedEffect(isLoggedIn) {
        // The effect restarts each time isLoggedIn changes. Logging out cancels a pending wait,
        // and logging back in repeats the whole sequence.
        if (isLoggedIn) {
            // This runs on every logged-in start of the effect, before any permission prompt.
            onRefreshShareFrequency()
            if (!hasContactsPermission) {
                // The latch is cleared before launching, so a true value left by an earlier
                // answer, such as one from the GRANT button, does not end the wait at once.
                contactsRequestAnswered = false
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
                // Android refuses a second request while one is pending, so the notification
                // request waits for this answer.
                snapshotFlow { contactsRequestAnswered }.first { it }
            }
            // The notification permission is a runtime permission only from API 33 (Tiramisu) on.
            // Older devices skip this step, and it is also skipped when the permission is already
            // granted.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    var showIncompleteLoginPrompt by remember { mutableStateOf(false) }
    // The create button sets one of these three flags, and the matching dialog's buttons or a
    // dismiss clear it.
    var showAuthPrompt by remember { mutableStateOf(false) }
    var showVerifyPrompt by remember { mutableStateOf(false) }
    var showLimitPrompt by remember { mutableStateOf(false) }
    
    // The host state is remembered so that queued snackbars survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // The key is Unit, so the collector runs for as long as the screen is composed. showSnackbar
    // suspends until the current snackbar is dismissed, so each later error message waits its turn
    // instead of replacing the one on screen.
    LaunchedEffect(Unit) {
        SyncState.networkError.collect { message ->
            snackbarHostState.showSnackbar(message)
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            Column(
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Love Letter",
                            style = MaterialTheme.typography.headlineLarge.copy(fontWeight = FontWeight.Bold),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }

                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        IconButton(onClick = onSearchClick) {
                            Icon(
                                imageVector = Icons.Filled.Search,
                                contentDescription = "Search"
                            )
                        }
                        // The sync button is the only sign of unseen notes. While hasNewNotes is
                        // true, the icon takes the accent tint and gets an 8dp dot at its top-end
                        // corner.
                        IconButton(onClick = onSyncClick) {
                            Box(
                                modifier = Modifier.wrapContentSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Sync,
                                    contentDescription = "Sync",
                                    tint = if (hasNewNotes) PrimaryAccent else Color.Unspecified
                                )
                                // The empty Surface is used only to draw a filled accent circle
                                // over the icon.
                                if (hasNewNotes) {
                                    Surface(
                                        modifier = Modifier
                                            .padding(top = 2.dp, end = 2.dp)
                                            .align(Alignment.TopEnd)
                                            .size(8.dp),
                                        shape = CircleShape,
                                        color = PrimaryAccent
                                    ) {}
                                }
                            }
                        }
                    }
                }
                
                // Tagline
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "for the people you keep close",
                        style = MaterialTheme.typography.bodyMedium.copy(fontStyle = FontStyle.Italic),
                        color = MaterialTheme.colorScheme.outline
                    )
                }



                // The thin bar appears only while syncing, and its track is transparent, so only
                // the moving part is drawn.
                if (isSyncing) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth().height(2.dp),
                        color = PrimaryAccent,
                        trackColor = Color.Transparent
                    )
                }

                // When logged out, the indicator is fixed on index 0. selectedTab is used directly
                // as an index into tabPositions, so while logged in it must be 0 or 1.
                TabRow(
                    selectedTabIndex = if (isLoggedIn) selectedTab else 0,
                    containerColor = Color.Transparent,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    indicator = { tabPositions ->
                        TabRowDefaults.SecondaryIndicator(
                            modifier = Modifier.tabIndicatorOffset(tabPositions[if (isLoggedIn) selectedTab else 0]),
                            color = PrimaryAccent
                        )
                    },
                    divider = {}
                ) {
                    // When logged out, "For Me" is disabled and drawn light grey, and its click
                    // does nothing, so only "My Letters" can be chosen.
                    Tab(
                        selected = isLoggedIn && selectedTab == 0,
                        onClick = { if (isLoggedIn) onTabSelected(0) },
                        enabled = isLoggedIn,
                        selectedContentColor = PrimaryAccent,
                        unselectedContentColor = if (isLoggedIn) Color.Gray else Color.LightGray,
                        text = { 
                            Text(
                                "For Me", 
                                fontWeight = FontWeight.Bold,
                                color = if (isLoggedIn) Color.Unspecified else Color.LightGray
                            ) 
                        }
                    )
                    // "My Letters" stays enabled whether or not the user is logged in.
                    Tab(
                        selected = selectedTab == 1,
                        onClick = { onTabSelected(1) },
                        selectedContentColor = PrimaryAccent,
                        unselectedContentColor = Color.Gray,
                        text = { Text("My Letters", fontWeight = FontWeight.Bold) }
                    )
                }
            }
        },
        floatingActionButton = {
            val onFabClick = remember(isLoggedIn, isPhoneVerified, canUploadNewNote, onCreateClick) {
                {
                    // The checks run in order, and the first one that fails shows its dialog. For
                    // example, a user who is logged in but not verified, with uploads allowed,
                    // sees only the verify prompt. onCreateClick is reached only when all three
                    // pass. The lambda is remembered with these values as keys, so it is rebuilt
                    // whenever one of them changes.
                    if (!isLoggedIn) {
                        showAuthPrompt = true
                    } else if (!isPhoneVerified) {
                        showVerifyPrompt = true
                    } else if (!canUploadNewNote) {
                        showLimitPrompt = true
                    } else {
                        onCreateClick()
                    }
                }
            }
            FloatingActionButton(
                onClick = onFabClick,
                shape = CircleShape
            ) {
                Icon(Icons.Filled.Add, contentDescription = "Create Note")
            }
        }
    ) { innerPadding ->
        val displayNotes = if (selectedTab == 0) {
            // The user's own ids go into a set for lookup. For example, own ids {a, b} and shared
            // notes [a, c, d] give [c, d]. This choice depends only on selectedTab, not on whether
            // the user is logged in.
            val myLocalIds = notes.map { it.id }.toSet()
            sharedNotes.filter { it.id !in myLocalIds }
        } else {
            // The "My Letters" tab shows the user's notes unfiltered, in the order given.
            notes
        }

        Column(modifier = Modifier.padding(innerPadding)) {
            // This banner shows on both tabs whenever the user is logged out.
            if (!isLoggedIn) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Row(
                        modifier = Modifier
                            .padding(12.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = "Sign in to sync notes",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontWeight = FontWeight.Medium
                        )
                        TextButton(onClick = onLoginClick) {
                            Text("Sign in")
                        }
                    }
                }
            }

            // This banner shows only on "For Me", only when logged in, and only while the
            // permission flag is false. It goes away once a grant updates that flag.
            if (selectedTab == 0 && isLoggedIn && !hasContactsPermission) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.errorContainer
                ) {
                    Row(
                        modifier = Modifier
                            .padding(12.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Allow contact access",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = "Grant Read Contacts permission to upload your address book and find notes sent to you.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        // This request does not reset the latch, so it has no effect on a wait
                        // already in progress.
                        TextButton(onClick = { permissionLauncher.launch(Manifest.permission.READ_CONTACTS) }) {
                            Text("GRANT")
                        }
                    }
                }
            }

            // This prompt appears on "For Me" only. The create button makes its own separate check
            // on isPhoneVerified.
            if (selectedTab == 0 && isLoggedIn && !isPhoneVerified) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.secondaryContainer
                ) {
                    Row(
                        modifier = Modifier
                            .padding(12.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = "Verify phone to see all notes",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSecondaryContainer
                        )
                        TextButton(onClick = onVerifyPhoneClick) {
                            Text("Verify")
                        }
                    }
                }
            }

            // Unlike the other banners, the upload-limit notice shows on both tabs.
            if (isLoggedIn && !canUploadNewNote) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.tertiaryContainer
                ) {
                    Row(
                        modifier = Modifier
                            .padding(12.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = "You can send 1 new note every $cooldownDays days now. You can send a new note on $nextUploadDate",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            // The message depends on the tab. The list takes the remaining height through weight,
            // so the banners above stay at their natural size.
            if (displayNotes.isEmpty()) {
                EmptyNotesState(
                    modifier = Modifier.weight(1f),
                    message = if (selectedTab == 1) "Write your first love letter" else "No shared love letters yet"
                )
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are keyed by note id, so remembered values and effects follow a note
                    // when the list changes. Ids must be unique within displayNotes, because
                    // LazyColumn rejects duplicate keys.
                    itemsIndexed(items = displayNotes, key = { _, note -> note.id }) { index, note ->
                        if (selectedTab == 0 && index == displayNotes.lastIndex) {
                            // This runs once, when the last "For Me" item enters composition.
                            // After a new page arrives, the new last item has a different key, so
                            // the effect fires again. canLoadMoreShared is read only when the
                            // effect starts. If it turns true later while the same last item stays
                            // composed, no request is made.
                            LaunchedEffect(Unit) {
                                if (canLoadMoreShared) onLoadMoreShared()
                            }
                        }
                        
                        // The match is recomputed only when the tab, the note's phone number or
                        // the user's phone or name changes.
                        val isForMe = remember(selectedTab, note.contactPhoneNumber, userPhone, userName) {
                            val generateVariations = { phone: String? ->
                                if (phone.isNullOrBlank()) emptySet<String>() else {
                                    // All non-digits are stripped. A number with no digits, like a
                                    // blank one, yields an empty set, so only the name fallback
                                    // can then match.
                                    val clean = phone.replace(Regex("[^0-9]"), "")
                                    if (clean.isEmpty()) emptySet<String>() else {
                                        // For example, "0555 010 9999" cleans to "05550109999".
                                        // Its last ten digits are "5550109999", and dropping the
                                        // leading zero also gives "5550109999". Because this is a
                                        // set, the duplicate collapses, leaving {"05550109999",
                                        // "5550109999"}. A short input such as "123" yields just
                                        // {"123"}.
                                        val lastTen = if (clean.length >= 10) clean.takeLast(10) else clean
                                        val variants = mutableSetOf<String>()
                                        variants.add(clean)
                                        variants.add(lastTen)
                                        if (clean.startsWith("0") && clean.length > 1) {
                                            variants.add(clean.substring(1))
                                        }
                                        variants
                                    }
                                }
                            }
                            val variations = generateVariations(userPhone)
                            // Matches in either direction, so a stored number that is a substring
                            // of any variation counts, and so does a variation that is a substring
                            // of the stored number. For example, a stored "5550109999" matches the
                            // variation "15550109999". As a fallback, a contact name that contains
                            // the user's name, ignoring case, also counts; a note with no stored
                            // number matches only that way.
                            (!note.contactPhoneNumber.isNullOrBlank() && variations.any { it.contains(note.contactPhoneNumber) || note.contactPhoneNumber.contains(it) }) ||
                                (!userName.isNullOrBlank() && note.contactName?.contains(userName, ignoreCase = true) == true)
                        }
                        
                        // On "For Me", every card is drawn as addressed to the user. The computed
                        // match affects only the "My Letters" tab.
                        NoteCard(
                            note = note,
                            isForMe = if (selectedTab == 0) true else isForMe,
                            onClick = { onNoteClick(note.id) }
                        )
                    }

                    // The footer spinner appears only while a sync runs on "For Me" and more
                    // shared notes can still load.
                    if (isSyncing && selectedTab == 0 && canLoadMoreShared) {
                        item {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    strokeWidth = 2.dp
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    if (showIncompleteLoginPrompt) {
        // Each button clears this dialog's flag. Login also hands off to onLoginClick.
        AlertDialog(
            onDismissRequest = { showIncompleteLoginPrompt = false },
            confirmButton = {
                val onConfirm = remember(onLoginClick) {
                    {
                        showIncompleteLoginPrompt = false
                        onLoginClick()
                    }
                }
                TextButton(onClick = onConfirm) {
                    Text("Login")
                }
            },
            dismissButton = {
                val onDismiss = remember { { showIncompleteLoginPrompt = false } }
                TextButton(onClick = onDismiss) {
                    Text("Later")
                }
            },
            title = { Text("Incomplete Login") },
            text = { 
                Text("Your recent login session is incomplete. To ensure your love letters reach the right person, please complete your login first.") 
            }
        )
    }

    if (showAuthPrompt) {
        // The flag is cleared before onLoginClick runs, so the dialog is gone when the user
        // returns.
        AlertDialog(
            onDismissRequest = { showAuthPrompt = false },
            confirmButton = {
                val onConfirm = remember(onLoginClick) {
                    {
                        showAuthPrompt = false
                        onLoginClick()
                    }
                }
                TextButton(onClick = onConfirm) {
                    Text("Login / Signup")
                }
            },
            dismissButton = {
                val onDismiss = remember { { showAuthPrompt = false } }
                TextButton(onClick = onDismiss) {
                    Text("Later")
                }
            },
            title = { Text("Login Required") },
            text = { Text("To send a love letter, you need to be logged in. Would you like to login now?") }
        )
    }

    if (showVerifyPrompt) {
        // Confirming clears the prompt and then calls onVerifyPhoneClick. "Later" and an outside
        // dismiss only clear it.
        AlertDialog(
            onDismissRequest = { showVerifyPrompt = false },
            confirmButton = {
                val onConfirm = remember(onVerifyPhoneClick) {
                    {
                        showVerifyPrompt = false
                        onVerifyPhoneClick()
                    }
                }
                TextButton(onClick = onConfirm) {
                    Text("Verify Phone")
                }
            },
            dismissButton = {
                val onDismiss = remember { { showVerifyPrompt = false } }
                TextButton(onClick = onDismiss) {
                    Text("Later")
                }
            },
            title = { Text("Phone Verification Required") },
            text = { 
                Text("To ensure your letters reach the right person and to prevent spam, please verify your phone number before sending a new love letter.") 
            }
        )
    }
    // This dialog only informs the user, so its one button just clears the flag. It shows the same
    // cooldown values as the banner.
    if (showLimitPrompt) {
        AlertDialog(
            onDismissRequest = { showLimitPrompt = false },
            confirmButton = {
                val onConfirm = remember { { showLimitPrompt = false } }
                TextButton(onClick = onConfirm) {
                    Text("OK")
                }
            },
            title = { Text("Upload Limit Reached") },
            text = { 
                Text("Love letters and audio can only be uploaded once every $cooldownDays days.\n\nYou can create and upload a new note on $nextUploadDate.") 
            }
        )
    }
}

/**
 * Draws one note as a rounded row. On the left is an initials avatar, in the middle the recipient
 * and sender lines, and on the right the date, an optional WhatsApp share button and a heart.
 * isForMe controls both the background and the heart style.
 */
@Composable
internal fun NoteCard(
    note: Note,
    isForMe: Boolean,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    // Cards for the user get the paper background, and all other cards get a fixed light grey.
    val bg = if (isForMe) PaperBackground else Color(0xFFFAFAFA)
    
    // Square brackets are removed from both names, so "[Ana Ruiz]" shows as "Ana Ruiz". A null
    // name stays null.
    val cleanedCreatedBy = note.createdBy?.replace("[", "")?.replace("]", "")
    val cleanedContactName = note.contactName?.replace("[", "")?.replace("]", "")

    // The avatar name comes from the contact name if it is not blank, otherwise from the sender,
    // and otherwise from "Local User". A blank sender string is kept as it is and leads to the "N"
    // initial below.
    val rawName = if (!cleanedContactName.isNullOrBlank()) cleanedContactName else (cleanedCreatedBy ?: "Local User")
    // The name is split on whitespace, and each word keeps only letters and digits. For example,
    // "mary ann lee" gives "M" and "L", so the initials are "ML". A single word like "ana" gives
    // "A", and "--" gives "N".
    val initials = if (rawName.isBlank()) "N" else {
        val parts = rawName.trim().split(Regex("\\s+"))
        val first = parts.firstOrNull()?.filter { it.isLetterOrDigit() } ?: ""
        val last = if (parts.size > 1) parts.lastOrNull()?.filter { it.isLetterOrDigit() } ?: "" else ""
        if (first.isNotEmpty() && last.isNotEmpty()) "${first.first().uppercase()}${last.first().uppercase()}"
        else if (first.isNotEmpty()) first.first().uppercase()
        else "N"
    }
    // The color comes from the name's hash modulo the five colors, so the same name always gets
    // the same color. It is recomputed only when rawName changes.
    val avatarColor = remember(rawName) {
        val colors = listOf(PrimaryAccent, Color(0xFF3D5A80), Color(0xFF81B29A), Color(0xFFF2CC8F), Color(0xFF984063))
        colors[kotlin.math.abs(rawName.hashCode()) % colors.size]
    }

    
    // The clip comes before clickable and background, so both the ripple and the fill follow the
    // rounded corners. The padding comes last, so it is inner spacing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .background(bg)
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(avatarColor, shape = CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = initials,
                style = MaterialTheme.typography.titleMedium,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
        
        Spacer(modifier = Modifier.width(12.dp))

        Column(
            modifier = Modifier.weight(1f).padding(end = 8.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // To Contact (Primary)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "To ",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.outline
                )
                // The "To" line uses only the contact name. Without one, it shows "Unsaved
                // Number", even when the avatar shows the sender's initials.
                Text(
                    text = if (!cleanedContactName.isNullOrBlank()) cleanedContactName else "Unsaved Number",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // From (Secondary)
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 2.dp)) {
                Text(
                    text = "From ",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline
                )
                // A sender that is null or blank is shown as "Local User".
                Text(
                    text = (if (cleanedCreatedBy.isNullOrBlank()) "Local User" else cleanedCreatedBy),
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // The right-hand column is capped at 100dp, so a long date is cut off with an ellipsis
        // rather than squeezing the names.
        Column(
            modifier = Modifier.widthIn(max = 100.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = note.formattedDate,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            
            Spacer(modifier = Modifier.height(6.dp))

            Row(
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The share button appears only for notes whose recipient is not verified and that
                // have a phone number.
                if (!note.isRecipientVerified && !note.contactPhoneNumber.isNullOrBlank()) {
                    // Everything but digits is removed: "+1 (555) 010-9999" becomes "15550109999".
                    val cleanPhone = note.contactPhoneNumber.replace(Regex("[^0-9]"), "")
                    // The read link for the note is built from the note id. The download link is
                    // fixed.
                    val noteUrl = "https://letters.example/n/${note.id}"
                    val downloadUrl = "https://download.example/notes-app.html"
                    // trimIndent removes the shared indentation but keeps the blank lines between
                    // the paragraphs.
                    val message = """
                        I wrote you a letter.
                    
                        Read it here:
                        $noteUrl
                    
                        Don't have the app yet? Get it here:
                        $downloadUrl
                    """.trimIndent()
                    
                    // Opens a WhatsApp click-to-chat URL with the digits-only number and the
                    // URL-encoded message. If no activity can handle the intent, startActivity
                    // throws, and a toast is shown instead of crashing.
                    IconButton(
                        onClick = {
                            try {
                                val whatsappIntent = Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse("https://wa.me/$cleanPhone?text=${Uri.encode(message)}")
                                }
                                context.startActivity(whatsappIntent)
                            } catch (e: Exception) {
                                Toast.makeText(context, "WhatsApp is not installed", Toast.LENGTH_SHORT).show()
                            }
                        },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                            contentDescription = "Share via WhatsApp",
                            modifier = Modifier.size(18.dp),
                            tint = Color(0xFF25D366)
                        )
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                }

                // The heart is filled and accent-colored for the user's cards, and outlined and
                // half-transparent otherwise.
                Icon(
                    imageVector = if (isForMe) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "Favorite Status",
                    modifier = Modifier.size(18.dp),
                    tint = if (isForMe) PrimaryAccent else MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                )
            }
        }
    }
}

/**
 * Fills the available space with a centered message. The extra hint appears only when the message
 * is the default text.
 */
@Composable
private fun EmptyNotesState(
    modifier: Modifier = Modifier,
    message: String = "Start your first note"
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = message,
                style = MaterialTheme.typography.titleMedium
            )
            // The check compares the text itself, so any other message, including both that
            // HomeScreen passes, shows without the hint.
            if (message == "Start your first note") {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Tap the + button to create one.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
