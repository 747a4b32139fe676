/*
 * Shows a chapter as a list of sentences and reads them aloud one at a time. Speech comes either
 * from the on-device engine in SpeechUtils, or from audio that PlayViewModel fetches and
 * AudioPlayUtils plays. The activity-scoped PlayViewModel's isPlaying value drives playback: true
 * scrolls to the selected sentence and speaks it, and false stops both engines. When either engine
 * finishes, its listener moves the adapter's selectPosition forward, or calls forwardCallback
 * after the last sentence. The host passes in sentences through refreshSentences and handles
 * chapter changes through the two callbacks.
 */
package com.drabelix.reader.ui.core.fragment

import android.os.Bundle
import android.speech.tts.UtteranceProgressListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.ktx.addClickScale
import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.component.view.recyclerView.CustomLinearSmoothScroller
import com.drabelix.reader.component.window.SeekBarWindow
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.FragmentPlayBinding
import com.drabelix.reader.db.model.Audio
import com.drabelix.reader.http.service.AiService
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.adapter.PlayAdapter
import com.drabelix.reader.ui.core.viewModel.PlayViewModel
import com.drabelix.reader.util.AudioPlayUtils
import com.drabelix.reader.util.SpeechUtils

/**
 * 公共播放组件
 */
open class CoreCommonPlayFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so reading it before the view exists throws.
     */
    lateinit var binding: FragmentPlayBinding

    /**
     * Holds the sentence list and selectPosition, which mark the current sentence for every
     * playback method; it is null until initView runs.
     */
    private var playAdapter: PlayAdapter? = null

    //公共组件PlayViewModel
    private val playViewModel: PlayViewModel by activityViewModels()

    /**
     * Created on first use and reused, with only its target position changing on each scroll.
     */
    private var scroller: CustomLinearSmoothScroller? = null

    // 在线语音
    val audioPlayUtils = AudioPlayUtils()

    /**
     * Supplied by the host; the rewind button calls it after stopping playback.
     */
    var rewindCallback: (() -> Unit)? = null//快退

    /**
     * Supplied by the host; called by the forward button and also by playComplete when the last
     * sentence finishes.
     */
    var forwardCallback: (() -> Unit)? = null//快进


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, so the root view gets no layout params from the parent.
        binding = FragmentPlayBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist first, because initObserve and initListener both read
        // playAdapter.
        initView()
        initObserve()
        initListener()
    }


    private fun initObserve() {

        // 开始/暂停
        playViewModel.isPlaying.observe(viewLifecycleOwner) {
            // The button's selected state mirrors isPlaying, and the play button reads it back to
            // toggle.
            binding.btnPlay.isSelected = it
            if (it) {
                // 播放语音
                correctionSentenceList()
                // Scrolls to the sentence before speaking it, so the highlighted row is on screen
                // while it is read.
                playTTS()
            } else {
                stopTTS()
            }
        }

    }

    private fun initView() {

        binding.back.setOnClickListener(AntiShakeClickListener {
            playViewModel.switchPlayVisibility(VisibleState.HIDE)
        })

        // 在线朗读
        binding.onlineTts.isChecked = UserUsageConfig.ttsModel != null
        binding.onlineTts.setOnCheckedChangeListener { view, b ->
            if (b) {
                if (UserUsageConfig.account == null) {
                    Toast.makeText(
                        context,
                        "请先登录",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Unchecking here runs the listener again with b false, which also clears
                    // ttsModel.
                    view.isChecked = false
                } else {
                    // Stores the model title, which playTTS later turns back into a model through
                    // getModelByTitle.
                    UserUsageConfig.ttsModel = AiService.Model.AZURE_TTS.title
                }
            } else {
                UserUsageConfig.ttsModel = null

            }
        }

        // 情节
        binding.sentenceList.layoutManager = LinearLayoutManager(context)
        // The row callback stops any current speech before requesting playback, so two sentences
        // do not overlap.
        playAdapter = PlayAdapter(requireContext()).apply {
            this.playCallback = {
                // 播放当前行文本
                stopTTS()
                playViewModel.setPlaying(true)
            }
        }
        binding.sentenceList.adapter = playAdapter

        // 开始
        binding.btnPlay.apply {
            setOnClickListener(AntiShakeClickListener {
                // Toggles isPlaying from the button state that the observer keeps in sync.
                playViewModel.setPlaying(!binding.btnPlay.isSelected)
            })
            addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
        }

        // 语调
        binding.btnPitch.apply {
            setOnClickListener(AntiShakeClickListener {
                // Pauses playback while the setting is changed, so the new value applies to the
                // next utterance.
                playViewModel.setPlaying(false)
                // The slider ranges from 0 to 5 and starts at the stored pitch.
                SeekBarWindow(
                    requireContext(),
                    0f,
                    5f,
                    UserUsageConfig.speechPitch,
                    true,
                ).apply {
                    setSeekBarChangeCallback { _, progress, _ ->
                        UserUsageConfig.speechPitch = progress
                        // Applies the new pitch to the on-device engine; online audio reads
                        // speechPitch when startPlay is called.
                        SpeechUtils.setTTSPitch()
                    }
                }.showPopupWindow(binding.bottomBar)
            })
            addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
        }

        // 语速
        binding.btnSpeed.apply {
            setOnClickListener(AntiShakeClickListener {
                // Works like pitch: pauses, then edits speechRate on a 0 to 5 slider.
                playViewModel.setPlaying(false)
                SeekBarWindow(
                    requireContext(),
                    0f,
                    5f,
                    UserUsageConfig.speechRate,
                    true,
                ).apply {
                    setSeekBarChangeCallback { _, progress, _ ->
                        UserUsageConfig.speechRate = progress
                        SpeechUtils.setTTSRate()
                    }
                }.showPopupWindow(binding.bottomBar)
            })
            addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
        }

        // 上一章
        binding.btnRewind.apply {
            setOnClickListener(AntiShakeClickListener {
                // Only the audio stops and isPlaying stays as it was, so when the host sends the
                // new chapter through refreshSentences, playback resumes if it was on.
                stopTTS()
                rewindCallback?.invoke()
            })
            addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
        }

        // 下一章
        binding.btnForward.apply {
            setOnClickListener(AntiShakeClickListener {
                // Stops the current audio before the host moves to the next chapter.
                stopTTS()
                forwardCallback?.invoke()
            })
            addClickScale(CommonHelper.DEF_SCALE_SIZE, CommonHelper.DEF_SCALE_DURATION)
        }

    }

    /**
     * 初始化播放监听
     */
    private fun initListener() {
        val adapter = playAdapter ?: return
        // The speech listener is shared through SpeechUtils and is replaced in onDestroyView.
        SpeechUtils.setListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) {
            }

            /**
             * 播放完成
             */
            override fun onDone(utteranceId: String?) {
                // Both engines end up in playComplete, so on-device and online playback advance in
                // the same way.
                playComplete(adapter)
            }
        })
        audioPlayUtils.setOnPlayListener(object : AudioPlayUtils.OnPlayListener {

            override fun onPlayComplete() {
                playComplete(adapter)
            }

        })
    }

    private fun playComplete(adapter: PlayAdapter) {
        // Moves to the main thread, because the completion callbacks are not guaranteed to arrive
        // there and the code touches views and LiveData.
        ThreadUtils.postMainThread {
            // Ignores a completion that arrives after the view is destroyed or after the user
            // paused.
            if (view != null && playViewModel.isPlaying.value == true) {
                // For example, with 5 sentences lastIndex is 4: finishing sentence 3 moves on to
                // 4, and finishing sentence 4 calls forwardCallback.
                if (adapter.selectPosition < adapter.sentences.lastIndex) {
                    adapter.selectPosition = (adapter.selectPosition + 1)
                    correctionSentenceList()
                    playTTS()
                } else {
                    // 播放下一章
                    forwardCallback?.invoke()
                }
            }
        }
    }

    /**
     * 刷新情节内容
     */
    fun refreshSentences(sentences: List<String>, title: String) {
        // Replaces the adapter's sentences; whatever selectPosition the adapter then holds decides
        // where reading continues.
        playAdapter?.refreshSentences(sentences)
        binding.title.text = title
        correctionSentenceList()
        // Continues reading in the new chapter only if playback was already on, as it is after an
        // automatic next-chapter step.
        if (playViewModel.isPlaying.value == true) {
            playTTS()
        }
    }


    /**
     * 校正句子列表带在播放位置
     */
    private fun correctionSentenceList() {
        val adapter = playAdapter ?: return
        if (scroller == null) scroller = CustomLinearSmoothScroller(requireContext())
        // Targets the current selectPosition, so the list scrolls smoothly to the sentence being
        // read.
        scroller?.targetPosition = adapter.selectPosition
        (binding.sentenceList.layoutManager as? LinearLayoutManager)?.startSmoothScroll(
            scroller
        )
    }


    /**
     * 播放TTS
     */
    private fun playTTS() {
        val adapter = playAdapter ?: return
        val size = adapter.sentences.size
        // Returns without speaking when the list is empty or the index is out of range, for
        // example when size is 0.
        if (adapter.selectPosition < 0 || adapter.selectPosition >= size) {
            return
        }
        val playText: String = adapter.sentences[adapter.selectPosition]

        val model = UserUsageConfig.ttsModel
        // No stored model means the on-device engine is used.
        if (model == null) {
            SpeechUtils.speakText(playText)
        } else {
            val user = UserUsageConfig.account
            val modelAI = AiService.Model.getModelByTitle(model)
            // A stored title that matches no model shows a message and plays nothing.
            if (modelAI == null) {
                Toast.makeText(
                    context,
                    "此模型暂不可用请重新选择",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            if (user == null) {
                Toast.makeText(
                    context,
                    "请先登录",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // Fetches audio for the sentence and plays its downloadUrl with the current rate and
            // pitch; an error result only shows a toast.
            playViewModel.getAudio(
                user.id,
                playText
            ) { result ->
                if (result is OptionSuccess) {
                    val audio = result.data as Audio
                    audioPlayUtils.startPlay(
                        audio.downloadUrl,
                        UserUsageConfig.speechRate,
                        UserUsageConfig.speechPitch
                    )
                } else if (result is OptionError) {
                    Toast.makeText(
                        context,
                        result.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // 预加载上一句和下一句
            val textLast = adapter.selectPosition - 1
            // Prefetches the neighbouring sentences without a callback; at selectPosition 0 the
            // previous index is -1 and is skipped.
            if (textLast >= 0 && textLast < adapter.sentences.size) {
                val text = adapter.sentences[textLast]
                playViewModel.getAudio(
                    user.id,
                    text
                )
            }
            val textNext = adapter.selectPosition + 1
            // At the last sentence, textNext equals size and nothing is prefetched.
            if (textNext >= 0 && textNext < adapter.sentences.size) {
                val text = adapter.sentences[textNext]
                playViewModel.getAudio(
                    user.id,
                    text
                )
            }
        }
    }

    /**
     * 停止语音朗读
     */
    private fun stopTTS() {
        // Cancels any online audio request still running, so a late result does not start playing
        // after a stop.
        playViewModel.aiTtsJob?.cancel()
        audioPlayUtils.stopPlay()
        SpeechUtils.stopTTS()
    }

    override fun onDestroyView() {
        stopTTS()
        // Called with no argument after stopping, in place of the listener set in initListener,
        // which refers to this view's adapter.
        SpeechUtils.setListener()
        super.onDestroyView()
    }



}
