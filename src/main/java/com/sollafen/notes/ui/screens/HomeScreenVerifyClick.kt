/*
 * Forwards the click to the verification callback when logged in; otherwise sets the shared
 * login-prompt state to true.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

internal class HomeScreenVerifyClick(
    private val isLoggedIn: Boolean,
    private val onVerifyPhoneClick: () -> Unit,
    private val showLoginPrompt: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (isLoggedIn) {
            onVerifyPhoneClick()
        } else {
            showLoginPrompt.value = true
        }
    }
}
