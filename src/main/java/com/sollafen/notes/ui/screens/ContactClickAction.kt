/*
 * Builds a click handler that, for notes that aren't shared, opens the contact picker if
 * READ_CONTACTS is granted and otherwise requests that permission.
 */
package com.sollafen.notes.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat

import com.sollafen.notes.data.Note

internal fun contactClickAction(
    note: Note,
    context: Context,
    contactLauncher: ManagedActivityResultLauncher<Void?, Uri?>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
): () -> Unit {
    return {
        if (!note.isShared) {
            // The permission is checked on each click, not when the handler is built, so a grant
            // made later applies.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                contactLauncher.launch(null)
            } else {
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
            }
        }
    }
}
