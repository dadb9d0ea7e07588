package com.sollafen.notes.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sollafen.notes.auth.AuthManager
import com.sollafen.notes.data.NotesRepository

/**
 * Creates the app's NotesViewModel; viewModel() calls it only for the first instance.
 */
class NotesViewModelFactory(
    private val repository: NotesRepository,
    private val authManager: AuthManager
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        NotesViewModel(repository, authManager) as T
}
