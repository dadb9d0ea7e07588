/*
 * Draws a Cancel text button whose click runs CancelSend, clearing the shared confirmation flag.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CancelSendButton(private val showSendConfirmation: MutableState<Boolean>) {
   @Composable
   operator fun invoke() {
      TextButton(
         onClick = remember {
            CancelSend(showSendConfirmation)
         }
      ) {
         Text("Cancel")
      }
   }
}
