/*
 * Shows the definition of a word from one of the enabled dictionaries in a web view. The word
 * comes from refreshKeywords or from the search key of the input box. The dictionary comes from a
 * tap in the horizontal list or from the adapter's current selection. Every path ends in lookUp,
 * which needs a live view, a dictionary and a non-empty word. Calls made before all three exist do
 * nothing, and the dictionary list's observer runs the query once they do.
 */
package com.drabelix.reader.ui.core.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.reader.component.dialog.BaseDialogFragment
import com.drabelix.reader.databinding.DialogDictionaryDefinitionBinding
import com.drabelix.reader.db.model.Dictionary
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.ui.core.adapter.DictionaryDefinitionAdapter
import com.drabelix.reader.ui.menu.setting.dictionary.DictionaryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 词典释义对话框：在选中的词典中查询关键词，释义显示在网页视图中
 */
class DictionaryDefinitionDialog : BaseDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; refreshKeywords and lookUp do nothing
     * to the view outside that span.
     */
    private var binding: DialogDictionaryDefinitionBinding? = null

    // The reader shows this dialog again after closing it, which clears the view model it had:
    // each use asks for the one of the current showing.
    private val dictionaryViewModel: DictionaryViewModel
        get() = ViewModelProvider(this)[DictionaryViewModel::class.java]

    /** 当前查询的关键词 */
    private var keywords: String = ""

    /** 当前使用的词典 */
    private var dictionary: Dictionary? = null

    /**
     * 设置要查询的关键词；对话框已显示时立即查询
     */
    fun refreshKeywords(keywords: String): DictionaryDefinitionDialog {
        // Before the view exists, only the field takes effect; onCreateView copies it into the
        // input box later.
        this.keywords = keywords
        binding?.input?.setText(keywords)
        lookUp()
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogDictionaryDefinitionBinding.inflate(inflater, container, false)
        this.binding = binding
        // Not saved, or a dialog shown again would restore the previous word over this one.
        binding.input.isSaveEnabled = false
        binding.input.setText(keywords)
        binding.input.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                // The typed text is trimmed, so a blank entry leaves keywords empty and lookUp
                // returns without a query.
                keywords = v.text.toString().trim()
                lookUp()
            }
            // Returning false does not consume the action, so the editor's default handling (such
            // as closing the keyboard) still runs.
            false
        }
        val adapter = DictionaryDefinitionAdapter(requireContext())
        adapter.dictionarySelectedChanged = {
            dictionary = it
            lookUp()
        }
        binding.dictionaryList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.dictionaryList.adapter = adapter
        dictionaryViewModel.dictionaryList.observe(viewLifecycleOwner) { list ->
            adapter.refreshDictionaryList(list.filter { it.use })
            // The adapter's current selection is used only while no dictionary is chosen, so a tap
            // made earlier is kept.
            if (dictionary == null) dictionary = DictionaryDefinitionAdapter.currentSelectedDictionary?.second
            lookUp()
        }
        dictionaryViewModel.initDictionaryList()
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared so a lookup that finishes afterwards finds no view and returns.
        binding = null
        super.onDestroyView()
    }

    /**
     * 在当前词典中查询关键词，找到的释义载入网页视图
     */
    private fun lookUp() {
        val webView = binding?.dictionary ?: return
        val dictionary = dictionary ?: return
        if (keywords.isEmpty()) return
        // Captured so the not-found note names the word that was asked for, even if keywords
        // changes during the query.
        val input = keywords
        // The online entry answers later from the view model's own job, so the page is loaded in
        // the view's scope rather than in this look-up's finished coroutine.
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch(Dispatchers.IO) {
            dictionaryViewModel.findDocumentByInput(dictionary, input) { result ->
                scope.launch(Dispatchers.Main) {
                    // A success with no definition gives a not-found note, and an error shows its
                    // message; any other result leaves the page unchanged.
                    val html = when (result) {
                        is OptionSuccess -> result.data?.second?.html() ?: "<p>未找到“$input”的释义</p>"
                        is OptionError -> "<p>${result.message}</p>"
                        else -> return@launch
                    }
                    webView.loadDataWithBaseURL(dictionary.absoluteBasePath, html, "text/html", "utf-8", null)
                }
            }
        }
    }
}
