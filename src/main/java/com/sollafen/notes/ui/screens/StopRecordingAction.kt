/*
 * Ends the recording started by StartRecordingAction through the same shared state. It clears the
 * flag, stops and always releases the recorder, then removes it from state. Only after that does
 * it publish the file as the selection and prepare it for playback.
 */
package com.sollafen.notes.ui.screens

import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sollafen.notes.ui.audio.CrossfadePlayer
import java.io.File

class StopRecordingAction(
    private val isRecording: MutableState<Boolean>,
    private val mediaRecorder: MutableState<MediaRecorder?>,
    private val currentRecordFile: MutableState<File?>,
    private val crossfadePlayer: CrossfadePlayer,
    private val selectedAudioUri: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        isRecording.value = false
        var stopped = true
        try {
            mediaRecorder.value?.apply {
                stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Marks the recording as failed so the file is neither selected nor prepared below.
            stopped = false
        } finally {
            // Released whether or not stop() succeeded, so the microphone is freed.
            mediaRecorder.value?.release()
        }
        // Cleared so that a later call finds no recorder and skips both stop() and release().
        mediaRecorder.value = null

        // Only a recording that stopped cleanly is selected and prepared for playback.
        if (stopped) currentRecordFile.value?.let { file ->
            selectedAudioUri.value = Uri.fromFile(file).toString()
            crossfadePlayer.prepare(Uri.fromFile(file))
        }
    }
}
