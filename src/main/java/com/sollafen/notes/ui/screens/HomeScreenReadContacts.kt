/*
 * A callback that asks the given launcher to request READ_CONTACTS; the launcher's own handler
 * receives the Boolean result.
 */
package com.sollafen.notes.ui.screens

import android.Manifest

import androidx.activity.compose.ManagedActivityResultLauncher

internal class HomeScreenReadContacts(
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }
}
