package com.sollafen.notes.ui.screens

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/**
 * Creates, prepares and starts a recorder writing AAC in an MPEG-4 container to file.
 * VOICE_RECOGNITION is the source tuned for speech, with the device's noise reduction applied.
 * Throws if the recorder cannot be prepared or started; the caller stops and releases it.
 */
internal fun createNoiseReducedRecorder(context: Context, file: File): MediaRecorder {
    val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        MediaRecorder(context)
    } else {
        @Suppress("DEPRECATION")
        MediaRecorder()
    }
    try {
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(file.absolutePath)
        recorder.prepare()
        recorder.start()
    } catch (e: Exception) {
        // A recorder that failed to start is released here, since the caller never receives it.
        recorder.release()
        throw e
    }
    return recorder
}
