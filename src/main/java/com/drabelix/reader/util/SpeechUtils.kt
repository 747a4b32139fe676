/*
 * Speaks text through one shared Android text-to-speech engine, which is created lazily on first
 * use. speakText buffers text in pendingTexts while the engine is not ready and starts initTTS
 * only if no initialization is already running. The init callback applies the language, pitch and
 * rate, then speaks the buffer in order and clears it. Because all state sits in this singleton,
 * every caller shares one engine, one buffer and one progress listener.
 */
package com.drabelix.reader.util

import android.annotation.SuppressLint
import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.drabelix.reader.config.UserUsageConfig
import timber.log.Timber
import java.util.Locale

@SuppressLint("StaticFieldLeak")
object SpeechUtils {

    private val context: Context = AppUtils.appContext

    private var textToSpeech: TextToSpeech? = null
    private var isInitTTS = false
    private var isInitializing = false
    private val pendingTexts = mutableListOf<String>()

    fun speakText(text: String) {
        if (!isInitTTS) {
            // Held until the engine reports success, then spoken in order.
            pendingTexts.add(text)
            if (!isInitializing) {
                initTTS()
            }
            return
        }
        // Each utterance gets a random 8-character id, and QUEUE_ADD appends it after whatever is
        // already playing instead of cutting it off.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_ADD,  null, StringUtils.getRandomString(8))
    }

    // Kept so an engine created again in speakText reports progress to the same listener.
    private var listener: UtteranceProgressListener? = null

    /**
     * Stores the listener for later engines and attaches it to the current one; calling with no
     * argument detaches it.
     */
    fun setListener(listener: UtteranceProgressListener? = null) {
        this.listener = listener
        textToSpeech?.setOnUtteranceProgressListener(listener)
    }


    fun isSpeaking(): Boolean {
        return textToSpeech?.isSpeaking ?: false
    }

    fun initTTS() {
        // The previous engine is shut down and the flags reset, so speakText buffers again until
        // the new callback fires.
        textToSpeech?.shutdown()
        isInitTTS = false
        isInitializing = true
        textToSpeech = TextToSpeech(context) {
            isInitializing = false
            if (it == TextToSpeech.SUCCESS) {
                isInitTTS = true
                textToSpeech?.setLanguage(Locale.CHINA)
                setTTSPitch()
                setTTSRate()
                pendingTexts.forEach { pending ->
                    textToSpeech?.speak(pending, TextToSpeech.QUEUE_ADD, null, StringUtils.getRandomString(8))
                }
            }
            // The buffer is cleared on failure too, so texts queued during a failed start are
            // dropped, and the next speakText retries because isInitializing is false.
            pendingTexts.clear()
        }
        textToSpeech?.setOnUtteranceProgressListener(listener)

        textToSpeech?.availableLanguages?.forEach {
            Timber.d("可用语言: ${it.language}")
        }
        textToSpeech?.engines?.forEach {
            val name = it.name
            Timber.d("可用引擎: $name;默认引擎:${textToSpeech?.defaultEngine}")
        }
        textToSpeech?.voices?.forEach {
            Timber.d("可用声音: ${it.name}")
        }
    }

    fun setTTSPitch() {
        textToSpeech?.setPitch(UserUsageConfig.speechPitch) // 设置音调
    }

    fun setTTSRate() {
        textToSpeech?.setSpeechRate(UserUsageConfig.speechRate) // 设置语速
    }

    fun stopTTS() {
        // Clearing the buffer first keeps texts queued during initialization from being spoken
        // once the engine becomes ready.
        pendingTexts.clear()
        textToSpeech?.stop()
    }
}
