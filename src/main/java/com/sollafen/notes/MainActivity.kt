package com.sollafen.notes

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.sollafen.notes.ui.navigation.NotesApp
import com.sollafen.notes.ui.theme.NotesAppTheme

/**
 * The launcher activity; it also receives the detail route's deep links, which the NavHost reads
 * from the intent.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { NotesAppTheme { NotesApp() } }
    }
}
