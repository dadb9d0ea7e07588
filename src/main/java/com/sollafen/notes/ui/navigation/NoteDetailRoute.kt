/*
 * Resolves the note named by the back-stack entry's noteId argument and shows either a progress
 * spinner or the detail screen for it. The note is looked up in the user's own notes first, then
 * in shared notes, and an effect keyed on the id handles a note found in neither. Every callback
 * handed to the screen is a small function object bound to the nav controller or the view model.
 */
package com.sollafen.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.screens.NoteDetailScreen
import com.sollafen.notes.viewmodel.NotesViewModel

@Composable
internal fun AnimatedContentScope.NoteDetailRoute(
    navController: NavHostController,
    viewModel: NotesViewModel,
    notes: List<Note>,
    sharedNotes: List<Note>,
    cooldownDays: Int,
    backStackEntry: NavBackStackEntry
) {
    // With no noteId argument the route returns before emitting anything, so the destination
    // renders empty.
    val noteId = backStackEntry.arguments?.getString("noteId") ?: return
    // A value written under "audio_uri" into this entry's saved state reaches the screen as
    // newAudioUri. It stays null until something is written, and collection pauses while the
    // lifecycle is below started.
    val audioUri by backStackEntry.savedStateHandle
        .getStateFlow<String?>("audio_uri", null)
        .collectAsStateWithLifecycle()
    // When both lists hold the id, the user's own note wins. The lists are parameters, so a
    // fetched note appears here only once the caller passes updated lists.
    val note = notes.find { it.id == noteId } ?: sharedNotes.find { it.id == noteId }

    // Runs once per noteId, not on later recompositions; a note missing from both lists (one
    // opened from a link) is fetched from the backend.
    LaunchedEffect(noteId, block = NotesAppFetchNoteIfMissing(note, viewModel, noteId))
    // A null note covers both a fetch still in flight and one that never yields the note, so
    // either case leaves the spinner showing.
    if (note == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        NoteDetailScreen(
            note = note,
            onBack = NotesAppPopBackStack(navController),
            onCompleteSend = NotesAppSelectTabAndPop(viewModel, navController),
            onUpdate = NotesAppUpdateNote(viewModel, noteId),
            onDelete = NotesAppDeleteNote(viewModel, noteId),
            onPickSongClick = NotesAppPickSong(navController),
            onVerifyPhoneClick = NotesAppVerifyPhone(navController),
            onNotifyBackendShare = NotesAppNotifyBackendNoteReady(viewModel),
            isPhoneVerified = viewModel.isPhoneVerified,
            nextUploadDate = viewModel.nextUploadDate,
            cooldownDays = cooldownDays,
            newAudioUri = audioUri,
            onRefreshShareFrequency = NotesAppFetchShareFrequency(viewModel),
            onCheckRecipientVerified = NotesAppCheckRecipientPhoneVerified(viewModel)
        )
    }
}
