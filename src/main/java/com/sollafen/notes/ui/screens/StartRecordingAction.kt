/*
 * Starts a new audio recording when invoked, once the microphone permission is held. Without the
 * permission it only launches the request and returns, so the action has to run again after the
 * permission is granted. With the permission it pauses playback, makes a timestamped .m4a file in
 * the cache directory, and builds a recorder for it. The file, the recorder and the recording flag
 * go into shared state, which StopRecordingAction later reads and clears.
 */
package com.sollafen.notes.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.sollafen.notes.ui.audio.CrossfadePlayer
import java.io.File

class StartRecordingAction(
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val crossfadePlayer: CrossfadePlayer,
    private val isPlaying: MutableState<Boolean>,
    private val currentRecordFile: MutableState<File?>,
    private val mediaRecorder: MutableState<MediaRecorder?>,
    private val isRecording: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val permission = Manifest.permission.RECORD_AUDIO
        if (ContextCompat.checkSelfPermission(
                context,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(permission)
            return
        }

        try {
            crossfadePlayer.pause()
            isPlaying.value = false

            val tempFile = File(
                context.cacheDir,
                "recorded_note_${System.currentTimeMillis()}.m4a"
            )
            // The file is stored before the recorder is built. If createNoiseReducedRecorder
            // throws, currentRecordFile still points at this file while isRecording stays false.
            currentRecordFile.value = tempFile

            mediaRecorder.value = createNoiseReducedRecorder(context, tempFile)

            isRecording.value = true
        } catch (e: Exception) {
            // Any exception from pausing, naming the file or creating the recorder ends here with
            // a short toast.
            e.printStackTrace()
            Toast.makeText(
                context,
                "Failed to start recording",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
