/*
 * Callback that shows the given error message as a long toast, using the context it holds.
 */
package com.sollafen.notes.ui.screens

import android.content.Context
import android.widget.Toast

private class CreateNoteSendError(
    private val context: Context
) : (String) -> Unit {
    override fun invoke(errorMessage: String) {
        Toast.makeText(
            context,
            errorMessage,
            Toast.LENGTH_LONG
        ).show()
    }
}
