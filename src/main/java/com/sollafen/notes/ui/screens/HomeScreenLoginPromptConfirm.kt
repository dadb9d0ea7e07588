package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

class HomeScreenLoginPromptConfirm(private val onLoginClick: () -> Unit, private val showLoginPrompt: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // If onLoginClick throws, the login prompt is never hidden.
        onLoginClick()
        showLoginPrompt.value = false
    }
}
