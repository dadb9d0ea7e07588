/*
 * Runs a debounced search through the caller's suspend onSearch and lists the matches as note
 * cards. The query is saved across recreation but the results are not; after recreation the effect
 * runs again with the restored query and refills the list after the delay. Tapping a card passes
 * its note id to onNavigateToDetail.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.theme.PaperBackground
import kotlinx.coroutines.delay

/**
 * Searches notes as the user types. A blank query shows nothing and does not call onSearch.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onNavigateToDetail: (String) -> Unit,
    onSearch: suspend (String) -> List<Note>
) {
    var query by rememberSaveable { mutableStateOf("") }
    // Results live only in memory. The effect recomputes them from the saved query.
    var results by remember { mutableStateOf<List<Note>>(emptyList()) }

    // Each keystroke restarts this effect, so only the query 300 ms after the last edit is searched.
    LaunchedEffect(query) {
        if (query.isBlank()) {
            // Clearing the query empties the list at once, with no delay.
            results = emptyList()
            return@LaunchedEffect
        }
        delay(300)
        // The query is trimmed before the search, so "  cat " searches for "cat". The effect is
        // keyed on the untrimmed text, so adding a trailing space restarts it and searches the
        // same words again.
        results = onSearch(query.trim())
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Search notes") },
                        singleLine = true
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(PaperBackground)
        ) {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // LazyColumn rejects duplicate keys, so onSearch must return notes with distinct
                // ids.
                items(results, key = { it.id }) { note ->
                    NoteCard(
                        note = note,
                        isForMe = true,
                        onClick = { onNavigateToDetail(note.id) }
                    )
                }
            }
        }
    }
}
