/*
 * Checks the note DAO against a fresh in-memory Room database for each test, closed after it. One
 * test covers insert replacing rows by id and the synced flag following markSynced and later
 * edits. The other covers search reaching a note's body and its contact name.
 */
package com.sollafen.notes.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NoteDaoTest {
    /**
     * The database is in memory, so nothing is written to disk and no rows carry over from one
     * test to the next.
     */
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), NotesDatabase::class.java
    ).build()
    private val dao = db.noteDao()

    @After
    fun close() = db.close()

    @Test
    fun insertReplacesByIdAndSyncStateFollowsMarkSyncedAndEdits() = runBlocking {
        dao.insert(Note(id = "a", title = "T", body = "first"))
        dao.insert(Note(id = "b", title = "T", body = "other"))
        // This reuses id a, so the row is replaced rather than added, and the filtered search
        // finds a single body for a.
        dao.insert(Note(id = "a", title = "T", body = "second"))
        assertEquals(listOf("second"), dao.search("T").filter { it.id == "a" }.map { it.body })
        assertEquals(setOf("a", "b"), dao.getUnsyncedNotes().map { it.id }.toSet())

        dao.markSynced("a")
        // Only the marked note leaves the unsynced list; the other stays.
        assertEquals(listOf("b"), dao.getUnsyncedNotes().map { it.id })
        assertEquals(true, dao.getNoteById("a")?.isSynced)

        // An edit saved after the sync is unsynced again.
        dao.insert(Note(id = "a", title = "T", body = "third"))
        assertEquals(setOf("a", "b"), dao.getUnsyncedNotes().map { it.id }.toSet())
    }

    @Test
    fun searchMatchesBodyAndContactName() = runBlocking {
        dao.insert(Note(id = "body", title = "Hello", body = "meet at the lighthouse"))
        dao.insert(Note(id = "contact", title = "Hi", body = "x", contactName = "Marisol Vega"))
        dao.insert(Note(id = "unrelated", title = "Groceries", body = "milk", contactName = "Tom"))
        assertEquals(listOf("body"), dao.search("lighthouse").map { it.id })
        // The lowercase query still matches the capitalised stored name, so the match is expected
        // to ignore case.
        assertEquals(listOf("contact"), dao.search("marisol").map { it.id })
    }
}
