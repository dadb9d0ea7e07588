/*
 * Wraps the view model's start of phone verification as a function-typed callback for screens.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

/** Starts phone verification for the given number. */
internal class StartPhoneVerification(private val viewModel: NotesViewModel) :
    (String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(phone: String, onCodeSent: () -> Unit, onError: (String) -> Unit) {
        // The phone and both callbacks pass through unchanged. The view model decides whether
        // onCodeSent or onError runs.
        viewModel.startPhoneVerification(phone, onCodeSent, onError)
    }
}
