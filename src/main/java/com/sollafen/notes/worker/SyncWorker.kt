/*
 * Pushes notes that the local database still holds as unsynced to the server as a background job.
 * For each pending note, any local audio is uploaded first, and the returned URL is saved back to
 * the database before the note is posted. A successful post marks the note synced. Any failure
 * leaves that note pending and makes the job ask to be retried, while the remaining notes still
 * proceed.
 */
package com.sollafen.notes.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.sollafen.notes.api.RetrofitClient
import com.sollafen.notes.data.NotesDatabase
import com.sollafen.notes.data.NotesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val dao = NotesDatabase.getInstance(applicationContext).noteDao()
        val apiService = RetrofitClient.instance
        val repository = NotesRepository(dao, applicationContext)

        val unsyncedNotes = dao.getUnsyncedNotes()
        // With nothing pending, the job succeeds without touching the network.
        if (unsyncedNotes.isEmpty()) return@withContext Result.success()

        var allSucceeded = true

        for (note in unsyncedNotes) {
            try {
                var noteToSend = note

                // Upload audio file if present
                val audioUri = note.audioUri
                // Audio already given as an http or https URL is sent unchanged without uploading.
                if (!audioUri.isNullOrBlank() &&
                    !audioUri.startsWith("http://") &&
                    !audioUri.startsWith("https://")
                ) {
                    val uploadedUrl = repository.uploadAudioFile(audioUri)
                    if (uploadedUrl != null) {
                        noteToSend = note.copy(audioUri = uploadedUrl, updatedAt = System.currentTimeMillis())
                        // Storing the uploaded URL locally before posting keeps it even if the
                        // post below fails.
                        dao.insert(noteToSend)
                    } else {
                        // A failed upload leaves the note unsynced for the next run rather than
                        // sending its local-only audio URI.
                        allSucceeded = false
                        continue
                    }
                }

                val response = apiService.createNote(noteToSend)
                if (response.isSuccessful) {
                    dao.markSynced(noteToSend.id)
                } else {
                    Log.e("SyncWorker", "Failed to sync note ${note.id}: ${response.code()}")
                    allSucceeded = false
                }
            } catch (e: Exception) {
                Log.e("SyncWorker", "Error syncing note ${note.id}", e)
                allSucceeded = false
            }
        }

        // Retry asks WorkManager to run the job again later, when the unsynced notes are fetched
        // afresh.
        if (allSucceeded) Result.success() else Result.retry()
    }
}
