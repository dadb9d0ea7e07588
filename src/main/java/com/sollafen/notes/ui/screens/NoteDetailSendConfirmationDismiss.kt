/*
 * A callable object that hides the send confirmation when invoked by setting the shared flag to
 * false.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

// Named lambdas for NoteDetailScreen.kt
internal class NoteDetailSendConfirmationDismiss(
    private val showSendConfirmationState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Writing the MutableState makes Compose recompose whatever reads this flag.
        showSendConfirmationState.value = false
    }
}
