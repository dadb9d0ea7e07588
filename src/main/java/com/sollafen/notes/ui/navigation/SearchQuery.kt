/*
 * Suspending search callback that returns the list the view model's search yields for the query
 * text, so callers must invoke it from a coroutine.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.data.Note
import com.sollafen.notes.viewmodel.NotesViewModel

internal class SearchQuery(
    private val viewModel: NotesViewModel
) : suspend (String) -> List<Note> {
    override suspend fun invoke(query: String): List<Note> {
        return viewModel.search(query)
    }
}
