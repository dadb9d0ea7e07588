/*
 * Shows a name in bold, underlined, accent-colored body text.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.sollafen.notes.ui.theme.PrimaryAccent

internal class CleanNameText(private val cleanName: String) {
   @Composable
   operator fun invoke() {
      // The copied bodyLarge style carries the color, so theme typography changes still apply
      // while the accent and decoration stay fixed.
      Text(
         text = cleanName,
         style = MaterialTheme.typography.bodyLarge.copy(
            color = PrimaryAccent,
            fontWeight = FontWeight.Bold,
            textDecoration = TextDecoration.Underline
         )
      )
   }
}
