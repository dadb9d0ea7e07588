/*
 * Adapts the view model's verification-code confirmation to a plain function type, so a screen can
 * take it as a callback.
 */
package com.sollafen.notes.ui.navigation

import com.sollafen.notes.viewmodel.NotesViewModel

/** Confirms the verification code to verify the phone. */
internal class ConfirmPhoneVerification(private val viewModel: NotesViewModel) :
    (String, String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(phone: String, code: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // All four arguments pass through in order; when onSuccess or onError runs is left to the
        // view model.
        viewModel.confirmPhoneVerification(phone, code, onSuccess, onError)
    }
}
