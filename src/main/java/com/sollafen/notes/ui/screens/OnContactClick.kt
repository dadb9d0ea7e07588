/*
 * Builds the contact-pick click handler, which acts only when isMyOwnCreated is true and the note
 * is not shared.
 */
package com.sollafen.notes.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat
import com.sollafen.notes.data.Note

internal fun OnContactClick(
    isMyOwnCreated: Boolean,
    note: Note,
    context: Context,
    contactLauncher: ManagedActivityResultLauncher<Void?, Uri?>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
): () -> Unit = {
    if (isMyOwnCreated && !note.isShared) {
        // If READ_CONTACTS is already granted, the picker opens at once; otherwise only the
        // permission request runs on this click.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // The launcher's input type is Void?, so null is the only argument.
            contactLauncher.launch(null)
        } else {
            permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }
}
