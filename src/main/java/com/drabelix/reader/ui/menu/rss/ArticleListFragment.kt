package com.drabelix.reader.ui.menu.rss

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.component.fragment.BaseBottomSheetDialogFragment
import com.drabelix.reader.databinding.FragmentArticleListBinding
import com.prof.rssparser.Channel

/**
 * The channel is held as a constructor argument, and its articles fill the list. The channel is
 * not kept when the system re-creates the fragment (rotation, process restore), so a re-created
 * list closes at once.
 */
class ArticleListFragment(private val channel: Channel) : BaseBottomSheetDialogFragment() {

    /** For the system's re-creation only: such a fragment closes in onCreate. */
    constructor() : this(Channel(null, null, null, null, null, null, emptyList(), null))

    lateinit var binding: FragmentArticleListBinding
    private var articleAdapter: ArticleAdapter? = null

    companion object {
        val TAG = "ArticleListFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentArticleListBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    private fun initView() {
        binding.articleList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // If the fragment has no context yet, the adapter stays null and the list shows no rows.
        articleAdapter = context?.let {context->
            ArticleAdapter(context, channel.articles){article ->
                ARouter.getInstance().build("/menu/rss/article")
                    .withSerializable("article", article)
                    .navigation(context)
            }
        }
        binding.articleList.adapter = articleAdapter
    }

}
