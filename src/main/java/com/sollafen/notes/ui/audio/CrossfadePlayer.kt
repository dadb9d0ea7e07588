/*
 * Loops one audio track without a gap by running two ExoPlayer instances over the same URI and
 * handing playback back and forth between them. prepare builds the pair. play starts the active
 * player and launches a polling loop on the main thread. Near the track's end, that loop calls
 * crossfade, which starts the idle player from zero, ramps both volumes over crossfadeDurationMs
 * and swaps their roles. The players, the playing and crossfading flags and the polling job are
 * shared state, so prepare must run before play, and release ends the coroutine scope.
 */
package com.sollafen.notes.ui.audio

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CrossfadePlayer(private val context: Context) {

    /**
     * After prepare, activePlayer and inactivePlayer each point at one of these two, and they swap
     * on every crossfade.
     */
    private var playerA: ExoPlayer? = null
    private var playerB: ExoPlayer? = null

    private var activePlayer: ExoPlayer? = null
    private var inactivePlayer: ExoPlayer? = null

    private var currentUri: Uri? = null

    private var isCrossfading = false
    private var isPlaying = false

    private var scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var job: Job? = null

    // крутаешь длину перехода — меняешь это
    var crossfadeDurationMs = 400L

    fun prepare(uri: Uri) {
        // Passing the same URI again keeps the current players and their position. A new URI stops
        // polling and releases both old players before fresh ones are built.
        if (currentUri == uri) return

        isPlaying = false
        job?.cancel()

        playerA?.release()
        playerB?.release()

        currentUri = uri

        playerA = createPlayer(uri)
        playerB = createPlayer(uri)

        activePlayer = playerA
        inactivePlayer = playerB
    }

    private fun createPlayer(uri: Uri): ExoPlayer {
        // Each player buffers between 1 s and 5 s ahead and starts or resumes after 500 ms of
        // data.
        val player = ExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        1000,  // min buffer
                        5000,  // max buffer
                        500,   // playback
                        500
                    )
                    .build()
            )
            .build()

        player.setMediaItem(MediaItem.fromUri(uri))
        player.repeatMode = Player.REPEAT_MODE_ONE

        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED && player.isPlaying) {
                    player.seekTo(0)
                    player.play()
                }
            }
        })

        // Both players are prepared up front, so the idle one already has data loaded when a
        // crossfade calls play on it.
        player.prepare()
        player.volume = 1f

        return player
    }

    fun play() {
        isPlaying = true

        val active = activePlayer ?: return

        // A player in the ended state does not restart on play alone, so it is sent back to the
        // start first.
        if (active.playbackState == Player.STATE_ENDED) {
            active.seekTo(0)
        }

        active.play()
        startPolling()
    }

    fun pause() {
        isPlaying = false
        job?.cancel()

        activePlayer?.pause()
        inactivePlayer?.pause()
    }

    fun release() {
        pause()

        playerA?.release()
        playerB?.release()

        playerA = null
        playerB = null
        activePlayer = null
        inactivePlayer = null

        currentUri = null

        scope.cancel()
    }

    private fun startPolling() {
        job?.cancel()

        // Checks every 20 ms. The extra 30 ms is a margin for polling timing. For example, with a
        // 10 000 ms track and a 400 ms fade, the fade starts once the position reaches 9 570 ms.
        job = scope.launch {
            while (isActive && isPlaying) {
                val active = activePlayer ?: break

                val duration = active.duration
                val position = active.currentPosition

                if (
                    !isCrossfading &&
                    duration > 0 &&
                    position >= (duration - (crossfadeDurationMs + 30))
                ) {
                    crossfade()
                }

                delay(20)
            }
        }
    }

    private fun crossfade() {
        val current = activePlayer ?: return
        val next = inactivePlayer ?: return

        // Stops a second fade from starting while one is still ramping.
        if (isCrossfading) return

        isCrossfading = true

        next.seekTo(0)
        next.volume = 0f
        next.play()

        // Roles swap before the ramp begins, so the polling loop is already watching the new
        // player's position.
        activePlayer = next
        inactivePlayer = current

        scope.launch {
            // With the default 400 ms, this gives 20 steps of 20 ms, and the volumes move by 0.05
            // per step. The last step leaves next at 1 and current at 0.
            val steps = 20
            val stepDelay = crossfadeDurationMs / steps

            repeat(steps) { i ->
                val progress = (i + 1).toFloat() / steps

                next.volume = progress.coerceIn(0f, 1f)
                current.volume = (1f - progress).coerceIn(0f, 1f)

                delay(stepDelay)
            }

            // The faded-out player is paused and set back to full volume before it takes the idle
            // role.
            current.pause()
            current.volume = 1f
            isCrossfading = false
        }
    }
}
