package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

/** Adds a new note; the view model takes title and body before the id. */
internal class AddNote(private val viewModel: NotesViewModel) :
    (String, String, String, String?, String?, String?, Boolean) -> Unit {
    override fun invoke(id: String, title: String, body: String, extra1: String?, extra2: String?, extra3: String?, isRecipientVerified: Boolean) {
        // Reorders the arguments: id comes first here but third in addNote; the three extras and
        // isRecipientVerified keep their order.
        viewModel.addNote(title, body, id, extra1, extra2, extra3, isRecipientVerified)
    }
}
