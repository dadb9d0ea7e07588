package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

class HomeScreenCooldownDialogDismiss(private val showUploadCooldownDialog: MutableState<Boolean>) : () -> Unit {
    /**
     * Closing the upload cooldown dialog is the only effect here.
     */
    override fun invoke() {
        showUploadCooldownDialog.value = false
    }
}
