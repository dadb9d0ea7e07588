/*
 * Returns a bold title text for use inside a Row, styled per note: shared notes use the theme's
 * onSurface color with no decoration, and other notes use the accent color with an underline.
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

internal fun noteTitleText(cleanName: String, note: Note): @Composable RowScope.() -> Unit {
    return {
        // The style is copied from bodyLarge, so size and font family follow the theme.
        Text(
            text = cleanName,
            style = MaterialTheme.typography.bodyLarge.copy(
                color = if (note.isShared) MaterialTheme.colorScheme.onSurface else PrimaryAccent,
                fontWeight = FontWeight.Bold,
                textDecoration = if (note.isShared) TextDecoration.None else TextDecoration.Underline
            )
        )
    }
}
