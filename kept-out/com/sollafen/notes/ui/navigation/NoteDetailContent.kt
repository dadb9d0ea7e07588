/*
 * Shows one note's detail destination by looking up the route's note id in two observed note lists
 * and connecting the detail screen's callbacks to the view model and the navigation controller. An
 * audio URI stored in this back stack entry's saved state is passed to the screen as its initial
 * audio URI.
 */
package com.sollafen.notes.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.screens.NoteDetailScreen
import com.sollafen.notes.viewmodel.NotesViewModel

private class NoteDetailContent(
    private val viewModel: NotesViewModel,
    private val notes: State<List<Note>>,
    private val sharedNotes: State<List<Note>>,
    private val navController: NavHostController
) {
    // Content of the note detail destination
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // With no "noteId" string argument, nothing is drawn and the function returns early.
        val noteId = backStackEntry.arguments?.getString("noteId") ?: return
        // This stays null until some value is stored under "audio_uri" in this entry's saved state
        // handle.
        val audioUriResult by backStackEntry.savedStateHandle
            .getStateFlow<String?>("audio_uri", null)
            .collectAsStateWithLifecycle()

        // Look in the user's own notes first, then in the shared ones
        val note = notes.value.find { it.id == noteId } ?: sharedNotes.value.find { it.id == noteId }

        // Reading both lists' values during composition makes the lookup run again when either
        // list changes, so a note that arrives later replaces the spinner.
        if (note == null) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // onSave saves the notes before popping back. The audio and delete callbacks use
            // noteId, which equals note.id here.
            NoteDetailScreen(
                note = note,
                onNavigateBack = { navController.popBackStack() },
                onSave = {
                    viewModel.saveNotes()
                    navController.popBackStack()
                },
                onRecordAudio = { title, content, category, imageUri, audioUri ->
                    viewModel.updateNote(noteId, title, content, category, imageUri, audioUri)
                },
                onDelete = { viewModel.deleteNote(noteId) },
                onNavigateEdit = { route -> navController.navigate(route) },
                onShare = { navController.navigate("share") },
                isPhoneVerified = viewModel.isPhoneVerified(),
                onVerifyPhone = { phoneNumber -> viewModel.verifyPhone(phoneNumber) },
                initialAudioUri = audioUriResult,
            )
        }
    }
}
