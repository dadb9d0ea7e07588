/*
 * Checks the note body editors and the stop-recording action without any screen. Each body test
 * runs the same input through all three body change handlers, each bound to its own fresh state,
 * so the handlers must agree. The recorder test hands the action a MediaRecorder whose stop
 * throws, then checks that the recorder is released and cleared and that no audio is selected.
 */
package com.sollafen.notes.ui.screens

import android.content.Context
import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.audio.CrossfadePlayer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The body editors' rules and stopping a recording. */
@RunWith(AndroidJUnit4::class)
class EditorActionsTest {
    /**
     * A blank-bodied note for the handlers that take one.
     */
    private val note = Note(id = "n", title = "t", body = "")

    /** Each of the three body change handlers, bound to its own state that starts at [text]. */
    private fun eachHandler(text: String, check: (MutableState<TextFieldValue>, (TextFieldValue) -> Unit) -> Unit) {
        listOf<(MutableState<TextFieldValue>) -> (TextFieldValue) -> Unit>(
            { BodyChangeHandler(it) }, { BodyChangeHandler(true, note, it) }, { bodyChangeAction(note, it) }
        ).forEach { handler ->
            val state = mutableStateOf(TextFieldValue(text))
            check(state, handler(state))
        }
    }

    @Test
    fun past500WordsTheCursorMovesButTheTextCannotGrow() {
        // Builds 501 words, w1 to w501, one over the 500 words in the test name.
        val long = (1..501).joinToString(" ") { "w$it" }
        eachHandler(long) { state, onChange ->
            onChange(TextFieldValue(long, TextRange(3, 7)))
            assertEquals(TextRange(3, 7), state.value.selection)
            // Longer text is refused, and the state keeps the old text.
            onChange(TextFieldValue("$long more"))
            assertEquals(long, state.value.text)
        }
    }

    @Test
    fun enterAfterAnItemWithALongNumberContinuesTheList() {
        // A 14-digit item number, larger than an Int can hold, must still be followed by that
        // number plus one.
        val line = "12345678901234. milk"
        eachHandler(line) { state, onChange ->
            onChange(TextFieldValue("$line\n", TextRange(line.length + 1)))
            assertEquals("$line\n12345678901235. ", state.value.text)
        }
    }

    @Test
    fun aFailedStopReleasesTheRecorderAndAttachesNothing() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        var released = false
        // Only stop and release are overridden: stop always throws IllegalStateException, and
        // release records that it ran.
        val recorder = object : MediaRecorder(context) {
            override fun stop() {
                throw IllegalStateException("stopped right after start")
            }
            override fun release() {
                released = true
            }
        }
        val recorderState = mutableStateOf<MediaRecorder?>(recorder)
        val selected = mutableStateOf<String?>(null)

        // The trailing () invokes the action built from these states.
        StopRecordingAction(mutableStateOf(true), recorderState, mutableStateOf(File(context.cacheDir, "r.m4a")),
            CrossfadePlayer(context), selected)()

        assertTrue(released)
        // After the failed stop, the recorder state is cleared and no recording is selected for
        // the note.
        assertNull(recorderState.value)
        assertNull(selected.value)
    }
}
