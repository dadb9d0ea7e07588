package com.sollafen.notes.ui.navigation

import com.sollafen.notes.data.Note
import com.sollafen.notes.viewmodel.NotesViewModel
import kotlinx.coroutines.CoroutineScope

// Loads the note by id when it is not already available.
internal class NotesAppFetchNoteIfMissing(
    private val note: Note?,
    private val viewModel: NotesViewModel,
    private val noteId: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not used; the work runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // note is fixed at construction, so a non-null note always skips the fetch.
        if (note == null) {
            viewModel.fetchNoteById(noteId)
        }
    }
}
