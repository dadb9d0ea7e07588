package com.sollafen.notes.api

/**
 * Result of uploadAudioFile: the URL where the server stores the audio.
 */
data class AudioUploadResponse(val url: String)
