/*
 * Lets the user choose the note's audio from a file picker or a recording and preview it through a
 * CrossfadePlayer. The choice is kept as a URI string in one MutableState. The same state holders
 * are passed to the recording action objects and the button-content objects, so all of them read
 * and write the same selection, recorder and play state. The player is created once per
 * composition, prepared with each new choice, and released when the screen leaves composition. A
 * still-running recorder is released at that point as well.
 */
package com.sollafen.notes.ui.screens

import android.media.MediaRecorder
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.sollafen.notes.ui.audio.CrossfadePlayer
import com.sollafen.notes.ui.navigation.PickSongBack
import com.sollafen.notes.ui.theme.PaperBackground
import com.sollafen.notes.ui.theme.PrimaryAccent
import java.io.File

/**
 * Picks the note's audio: a file from the device or a new recording. "Use this audio" hands the
 * URI back to the previous entry under "audio_uri" and pops.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PickSongScreen(navController: NavHostController) {
    val context = LocalContext.current
    // The route's initialUri is the starting choice only when it is a URI with a scheme, so a
    // blank or malformed value starts with nothing selected.
    val selectedAudioUri: MutableState<String?> = remember {
        // This is read only once, on the first composition. For example, a bare "song.mp3" parses
        // with no scheme and is dropped, while a value with a scheme such as "content:" is kept as
        // written.
        val initialUri = navController.currentBackStackEntry?.arguments?.getString("initialUri")
        mutableStateOf(
            initialUri?.takeIf { it.isNotBlank() }
                ?.let { Uri.parse(it) }
                ?.takeIf { !it.scheme.isNullOrBlank() }
                ?.toString()
        )
    }
    // The toggle, the file picker and the recording action write this flag, and it drives the
    // play/pause icon.
    val isPlaying = remember { mutableStateOf(false) }
    val isRecording = remember { mutableStateOf(false) }
    // The recorder and its output file are held as state because starting and stopping recording
    // are separate objects that must work on the same instance.
    val mediaRecorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val currentRecordFile = remember { mutableStateOf<File?>(null) }
    // There is no key, so one player exists for the life of this composition. It must not be used
    // after the disposable effect above releases it.
    val crossfadePlayer = remember { CrossfadePlayer(context) }

    // Released once when the screen leaves composition.
    DisposableEffect(crossfadePlayer) { CrossfadePlayerDisposable(crossfadePlayer) }
    // A recording still running when the screen leaves is abandoned, so the microphone is freed.
    DisposableEffect(Unit) {
        onDispose {
            try {
                // The recorder is released without being stopped. An exception from release is
                // printed, and the reference is cleared either way.
                mediaRecorder.value?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mediaRecorder.value = null
        }
    }
    // Prepares the starting choice once; later choices are prepared where they are made.
    LaunchedEffect(Unit) {
        // A value only arrives here from the route argument, because the effect is keyed on Unit
        // and runs before any user choice.
        selectedAudioUri.value?.let { crossfadePlayer.prepare(Uri.parse(it)) }
    }

    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        // A cancelled picker returns null and keeps the current choice.
        if (uri != null) {
            // Playback of the old choice is paused and the flag cleared before the new URI is
            // prepared. The new audio starts only when the user taps play.
            crossfadePlayer.pause()
            isPlaying.value = false
            selectedAudioUri.value = uri.toString()
            crossfadePlayer.prepare(uri)
        }
    }
    // On a grant the user taps record again; StartRecordingAction only asks when it is missing.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) {
            Toast.makeText(context, "Microphone permission denied", Toast.LENGTH_SHORT).show()
        }
    }

    // These action objects are rebuilt on every recomposition. They hold only references to the
    // remembered state, so nothing is lost when that happens.
    val startRecording = StartRecordingAction(
        context = context,
        permissionLauncher = permissionLauncher,
        crossfadePlayer = crossfadePlayer,
        isPlaying = isPlaying,
        currentRecordFile = currentRecordFile,
        mediaRecorder = mediaRecorder,
        isRecording = isRecording
    )
    val stopRecording = StopRecordingAction(
        isRecording = isRecording,
        mediaRecorder = mediaRecorder,
        currentRecordFile = currentRecordFile,
        crossfadePlayer = crossfadePlayer,
        selectedAudioUri = selectedAudioUri
    )
    val recordButtonContent = RecordButtonContent(selectedAudioUri)
    val playPauseIcon = PlayPauseIcon(isPlaying)

    // Pausing always works. Playing needs a selection, so with nothing chosen a tap does nothing.
    val onTogglePlay: () -> Unit = {
        if (isPlaying.value) {
            crossfadePlayer.pause()
            isPlaying.value = false
        } else if (selectedAudioUri.value != null) {
            crossfadePlayer.play()
            isPlaying.value = true
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Song") },
                navigationIcon = {
                    IconButton(onClick = PickSongBack(navController)) {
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
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The button is disabled while recording, so a picked file cannot replace the
            // selection until the recording stops.
            OutlinedButton(
                onClick = { fileLauncher.launch("audio/*") },
                enabled = !isRecording.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Choose audio file") }

            if (isRecording.value) {
                Button(
                    onClick = stopRecording,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) { Text("Stop Recording") }
            } else {
                OutlinedButton(onClick = startRecording, modifier = Modifier.fillMaxWidth()) {
                    with(recordButtonContent) { invoke() }
                }
            }

            // Preview of the current choice.
            selectedAudioUri.value?.let { uri ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Preview is disabled during recording, which keeps playback and the
                    // microphone apart.
                    IconButton(onClick = onTogglePlay, enabled = !isRecording.value) { playPauseIcon() }
                    Text(
                        text = Uri.parse(uri).lastPathSegment ?: uri,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // The player is paused but not released here; release happens through the disposable
            // effect when the screen leaves composition.
            Button(
                onClick = {
                    selectedAudioUri.value?.let { uri ->
                        crossfadePlayer.pause()
                        // When there is no previous entry the value is dropped, but the pop below
                        // still runs.
                        navController.previousBackStackEntry?.savedStateHandle?.set("audio_uri", uri)
                        navController.popBackStack()
                    }
                },
                enabled = selectedAudioUri.value != null && !isRecording.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryAccent)
            ) { Text("Use this audio") }
        }
    }
}
