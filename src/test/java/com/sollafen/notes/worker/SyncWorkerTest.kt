/*
 * Tests the note sync worker against a scripted backend. Each test stores a note through the DAO,
 * runs the worker once, then checks three things: the worker's Result, the requests in
 * TestBackend's log, and the stored note. The backend helper keys its answers on a note id, and
 * the checks filter the log by that id. A random UUID in each id keeps one test's notes and
 * requests apart from another's in the shared database and log.
 */
package com.sollafen.notes.worker

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.gson.Gson
import com.sollafen.notes.TestBackend
import com.sollafen.notes.data.Note
import com.sollafen.notes.data.NotesDatabase
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

@RunWith(AndroidJUnit4::class)
class SyncWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val dao = NotesDatabase.getInstance(context).noteDao()
    private val uploadedUrl = "http://host/audio/x.m4a"

    /**
     * Reads a clone of the body buffer, because reading consumes the buffer. This lets the backend
     * and the later checks each read the same request text.
     */
    private val RecordedRequest.text get() = body.clone().readUtf8()
    private fun RecordedRequest.isAudio() = method == "POST" && requestUrl!!.encodedPath == "/api/notes/audio"
    private fun RecordedRequest.isCreate() = method == "POST" && requestUrl!!.encodedPath == "/api/notes"

    /** Uploads answer [uploadedUrl] with [uploadCode]; creates answer [createCode] for notes whose JSON has [id], 200 for others. */
    private fun backend(id: String, createCode: Int = 200, uploadCode: Int = 200) = TestBackend.answer { _, _, req ->
        when {
            req.isAudio() -> TestBackend.json("""{"url":"$uploadedUrl"}""", uploadCode)
            // Only creates whose body contains this test's id get createCode. Notes left by other
            // tests still get 200, so they cannot change the worker's Result.
            req.isCreate() -> MockResponse().setResponseCode(if (id in req.text) createCode else 200)
            else -> null
        }
    }

    /**
     * Decodes every create request sent for this id. The list size is the number of create
     * attempts, and each entry shows the audioUri that was sent.
     */
    private fun sentNotes(id: String) = TestBackend.requests.filter { it.isCreate() }
        .map { Gson().fromJson(it.text, Note::class.java) }.filter { it.id == id }

    private fun localAudioNote(id: String): Note {
        // The file's content names the note, so its upload body can be matched to this note in the
        // request log.
        val file = File(context.cacheDir, "$id.m4a").apply { writeText("audio-$id") }
        return Note(id = id, title = "t", body = "b", audioUri = Uri.fromFile(file).toString())
    }

    /**
     * Calls doWork directly inside runBlocking, with no scheduling, and returns the Result it
     * produces.
     */
    private fun sync() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(context).build().doWork() }

    @Test
    fun localAudioIsUploadedThenNoteCreatedWithItsUrlAndMarkedSynced() = runBlocking {
        val id = "sync-audio-" + UUID.randomUUID()
        backend(id)
        dao.insert(localAudioNote(id))

        assertEquals(Result.success(), sync())

        val requests = TestBackend.requests.toList()
        val upload = requests.indexOfFirst { it.isAudio() && "audio-$id" in it.text }
        val create = requests.indexOfFirst { it.isCreate() && id in it.text }
        // Passes only if both requests were found and the upload came first. For example, upload 2
        // and create 3 passes, while an upload index of -1 (not found) fails.
        assertTrue("upload $upload before create $create", upload in 0 until create)
        // The multipart part must be named "audio" and carry the local file's name.
        assertTrue(requests[upload].text.contains("name=\"audio\"; filename=\"$id.m4a\""))
        assertEquals(listOf(uploadedUrl), sentNotes(id).map { it.audioUri })
        val stored = dao.getNoteById(id)!!
        assertEquals(true to uploadedUrl, stored.isSynced to stored.audioUri)
    }

    @Test
    fun failedCreateRetriesAndKeepsNoteUnsyncedWithUploadedUrl() = runBlocking {
        val id = "sync-fail-" + UUID.randomUUID()
        backend(id, createCode = 500)
        dao.insert(localAudioNote(id))

        assertEquals(Result.retry(), sync())

        // The worker made exactly one create attempt before returning retry.
        assertEquals(1, sentNotes(id).size)
        val stored = dao.getNoteById(id)!!
        // Unsynced, but with the uploaded URL kept so the retry does not upload again.
        assertEquals(false to uploadedUrl, stored.isSynced to stored.audioUri)
    }

    @Test
    fun failedUploadRetriesWithoutSendingTheLocalAudioUri() = runBlocking {
        val id = "sync-upload-fail-" + UUID.randomUUID()
        backend(id, uploadCode = 500)
        val note = localAudioNote(id)
        dao.insert(note)

        assertEquals(Result.retry(), sync())

        assertTrue(sentNotes(id).isEmpty())
        val stored = dao.getNoteById(id)!!
        // When the upload fails, the stored note keeps its local file URI.
        assertEquals(false to note.audioUri, stored.isSynced to stored.audioUri)
    }

    @Test
    fun remoteAudioIsNotUploadedAgain() = runBlocking {
        val id = "sync-remote-" + UUID.randomUUID()
        val remote = "https://cdn.example/audio/$id.m4a"
        // Readable, so an upload attempt would reach the backend rather than fail quietly.
        shadowOf(context.contentResolver).registerInputStream(Uri.parse(remote), "audio-$id".byteInputStream())
        backend(id)
        dao.insert(Note(id = id, title = "t", body = "b", audioUri = remote))

        assertEquals(Result.success(), sync())

        // No upload body mentions this id, so the remote URL was sent as it was.
        assertTrue(TestBackend.requests.none { it.isAudio() && id in it.text })
        assertEquals(listOf(remote), sentNotes(id).map { it.audioUri })
        assertEquals(true, dao.getNoteById(id)?.isSynced)
    }
}
