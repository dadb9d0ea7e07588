/*
 * Renders one bold, centred "Sent by" line in the accent colour. Because the class implements the
 * composable function type, an instance can be passed wherever a composable slot is expected.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sollafen.notes.ui.theme.PrimaryAccent

/**
 * Footer naming the sender. The name is interpolated exactly as passed in, so any cleanup has to
 * happen before construction.
 */
internal class NoteDetailSentByFooter(
    private val cleanCreatedBy: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The navigation-bar inset is applied before the 16 dp padding, so the text first clears
        // the system navigation bar and then keeps its own margin inside that inset.
        Text(
            text = "Sent by $cleanCreatedBy",
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(16.dp),
            color = PrimaryAccent,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center
        )
    }
}
