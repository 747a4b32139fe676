/*
 * Fetches text-to-speech audio and keeps it in memory, and tracks whether the play panel is shown
 * and whether audio is playing. getAudio answers from the audios list when text, model title and
 * voice title all match. Otherwise it starts a background request. The result is added to the list
 * and passed to the callback on the main thread. aiTtsJob holds the request while it runs.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.db.model.Audio
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.entity.toOptionResult
import com.drabelix.reader.http.service.AiService
import com.drabelix.reader.ui.common.VisibleState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayViewModel : ViewModel() {

    val aiService = AiService()
    val audios: MutableList<Audio> = mutableListOf()

    var aiTtsJob: Job? = null
    private val _showPlay: MutableLiveData<VisibleState> =
        MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    val showPlay: LiveData<VisibleState>
        get() = _showPlay

    private val _isPlaying = MutableLiveData(false)
    val isPlaying: LiveData<Boolean>
        get() = _isPlaying

    fun setPlaying(isPlaying: Boolean) {
        _isPlaying.value = isPlaying
    }

    fun switchPlayVisibility(visibleState: VisibleState) {
        if (showPlay.value != visibleState) _showPlay.value = visibleState
    }

    // Reuses cached audio for the same text, model and voice; otherwise requests it.
    fun getAudio(
        accountId: String,
        content: String,
        model: AiService.Model = AiService.Model.AZURE_TTS,
        voice: AiService.Voice = AiService.Voice.XIAO_XIAO,
        optionResult: ((OptionResult<Audio>) -> Unit)? = null
    ) {
        // Matching is exact on all three fields, so the same text in another voice starts a new
        // request. On a hit the callback runs at once on the caller's thread.
        val audio = audios.firstOrNull { it.text == content &&
                it.model == model.title &&
                it.voice == voice.title }
        if (audio != null) optionResult?.invoke(OptionSuccess(audio))
        else aiTextToSpeech(accountId, content, model, voice, optionResult)
    }

    private fun aiTextToSpeech(
        accountId: String,
        content: String,
        model: AiService.Model,
        voice: AiService.Voice,
        optionResult: ((OptionResult<Audio>) -> Unit)? = null
    ) {
        // Runs on the IO dispatcher inside viewModelScope, so clearing the view model cancels the
        // request and the callback never fires.
        aiTtsJob = viewModelScope.launch(Dispatchers.IO) {
            val result = aiService.textToSpeech(accountId, content, model, voice)
            // Switching to Main keeps the list update and the callback on the main thread, where
            // LiveData can be set directly.
            withContext(Dispatchers.Main) {
                // Only successes are cached; a failure is passed on but not stored, so the next
                // call for the same text retries.
                if (result is RequestSuccess) audios.add(result.data as Audio)
                optionResult?.invoke(result.toOptionResult())
                // Cleared after the callback has run, so a null job means no request is in flight.
                aiTtsJob = null
            }
        }
    }

}
