package com.drabelix.reader.util

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams

/**
 * Plays one audio URL at a time (the online TTS audio) at the given speed and pitch, and tells the
 * listener when it has played to the end. Starting a new one stops the one playing.
 */
class AudioPlayUtils {

    interface OnPlayListener {
        fun onPlayComplete()
    }

    private var mediaPlayer: MediaPlayer? = null

    private var onPlayListener: OnPlayListener? = null

    fun setOnPlayListener(listener: OnPlayListener) {
        onPlayListener = listener
    }

    fun startPlay(url: String, speed: Float, pitch: Float) {
        stopPlay()
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            setDataSource(url)
            setOnPreparedListener {
                it.playbackParams = PlaybackParams().setSpeed(speed).setPitch(pitch)
                it.start()
            }
            setOnCompletionListener { onPlayListener?.onPlayComplete() }
            prepareAsync()
        }
    }

    fun stopPlay() {
        mediaPlayer?.apply {
            setOnCompletionListener(null)
            release()
        }
        mediaPlayer = null
    }
}
