/*
 * Function value that deletes one note through the view model, using the id fixed at construction.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

internal class NotesAppDeleteNote(
    private val viewModel: NotesViewModel,
    private val noteId: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteNote(id = noteId)
    }
}
