package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

class HomeScreenLoginPromptCancel(private val showLoginPrompt: MutableState<Boolean>) : () -> Unit {
    /**
     * Only hides the login prompt. No login action is started.
     */
    override fun invoke() {
        showLoginPrompt.value = false
    }
}
