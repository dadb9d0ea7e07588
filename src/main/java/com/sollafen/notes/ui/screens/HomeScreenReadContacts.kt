package com.sollafen.notes.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher

internal class HomeScreenReadContacts(
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The grant result arrives later as a Boolean in the launcher's callback, not here.
        this.permissionLauncher.launch("android.permission.READ_CONTACTS")
    }
}
