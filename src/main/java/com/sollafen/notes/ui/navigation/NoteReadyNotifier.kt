package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

/** Notifies the backend that a note is ready. */
internal class NoteReadyNotifier(private val viewModel: NotesViewModel) : (String) -> Unit {
    /**
     * Forwards the id unchanged and returns nothing that reports success or failure.
     */
    override fun invoke(id: String) { viewModel.notifyBackendNoteReady(id) }
}
