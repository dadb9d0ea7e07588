package com.sollafen.notes.data

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.sollafen.notes.api.ContactUploadRequest
import com.sollafen.notes.api.RetrofitClient
import com.sollafen.notes.api.SharedNoteResponse
import com.sollafen.notes.util.ContactLookupUtils
import com.sollafen.notes.util.PhoneUtils
import com.sollafen.notes.worker.SyncWorker
import kotlinx.coroutines.flow.Flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Local notes through the DAO, plus the audio upload, the mapping of received notes and the
 * background sync scheduling.
 */
class NotesRepository(private val noteDao: NoteDao, private val context: Context) {
    val notes: Flow<List<Note>> = noteDao.getAllNotes()

    suspend fun getNote(id: String): Note? = noteDao.getNoteById(id)

    suspend fun save(note: Note) {
        noteDao.insert(note)
    }

    suspend fun markSynced(id: String) {
        noteDao.markSynced(id)
    }

    suspend fun delete(id: String) {
        noteDao.deleteById(id)
    }

    suspend fun search(query: String): List<Note> = noteDao.search(query)

    /**
     * Sends a content: or file: URI to api/notes/audio as the multipart part "audio". Returns the
     * server's url, or null on any failure.
     */
    suspend fun uploadAudioFile(audioUri: String): String? {
        return try {
            val uri = Uri.parse(audioUri)
            val resolver = context.contentResolver
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
            val fileName = uri.lastPathSegment?.takeIf { it.isNotBlank() } ?: "audio.m4a"
            val mime = resolver.getType(uri) ?: "audio/*"
            val part = MultipartBody.Part.createFormData(
                "audio",
                fileName,
                bytes.toRequestBody(mime.toMediaTypeOrNull())
            )
            val response = RetrofitClient.instance.uploadAudioFile(part)
            if (response.isSuccessful) response.body()?.url else null
        } catch (e: Exception) {
            Log.e("NotesRepository", "Audio upload failed for $audioUri", e)
            null
        }
    }

    /**
     * A received note: shared and already synced. The sender shows under the local contact name
     * when one matches, else under the name the server sent.
     */
    fun toNote(shared: SharedNoteResponse): Note {
        // Without READ_CONTACTS the lookup throws SecurityException; fall back to senderName.
        val localName = runCatching {
            ContactLookupUtils.getLocalContactName(context, shared.senderPhone)
        }.getOrNull()
        return Note(
            id = shared.id,
            title = shared.title.orEmpty(),
            body = shared.body.orEmpty(),
            audioUri = shared.audioUrl,
            contactName = shared.contactName,
            contactPhoneNumber = shared.contactPhoneNumber,
            createdBy = localName ?: shared.senderName,
            isShared = true,
            isRecipientVerified = true,
            updatedAt = shared.sharedAt ?: System.currentTimeMillis(),
            isSynced = true
        )
    }

    /** The device's contacts that have a number, numbers normalised to E.164 (others left out). */
    fun deviceContacts(): List<ContactUploadRequest.Contact> {
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        val contacts = mutableListOf<ContactUploadRequest.Contact>()
        context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val phone = cursor.getString(1)?.let { PhoneUtils.normalizePhoneNumber(it, context) } ?: continue
                contacts.add(ContactUploadRequest.Contact(cursor.getString(0).orEmpty(), phone))
            }
        }
        return contacts.distinct()
    }

    /**
     * Replaces any pending "notes_sync" run; the work waits for a network connection.
     */
    fun scheduleSync() {
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "notes_sync",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }
}
