/*
 * Draws a note's name in bold body text inside a row, styled by whether the note is shared.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.theme.PrimaryAccent

@Composable
internal fun RowScope.TitleTextContent(cleanName: String, note: Note, isMyOwnCreated: Boolean) {
    // An unshared note uses the accent colour and a shared note uses onSurface; the underline
    // shows only when isMyOwnCreated is also true, the same case in which OnContactClick responds.
    Text(
        text = cleanName,
        style = MaterialTheme.typography.bodyLarge.copy(
            color = if (!note.isShared) PrimaryAccent else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            textDecoration = if (isMyOwnCreated && !note.isShared) TextDecoration.Underline else TextDecoration.None
        )
    )
}
