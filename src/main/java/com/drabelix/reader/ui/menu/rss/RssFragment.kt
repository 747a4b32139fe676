/*
 * Shows RSS channels in a two-column grid, fed by a view model scoped to the host activity. The
 * view is set up first, then the channel map is observed, then loading is requested, so results
 * always reach an existing adapter. Tapping a channel shows its article list, and delete requests
 * go to the view model.
 */
package com.drabelix.reader.ui.menu.rss

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.databinding.FragmentRssBinding
import com.prof.rssparser.Channel

@Route(path = "/menu/rss")
class RssFragment : BaseFragment() {
    companion object {
        const val SPAN_COUNT: Int = 2
    }

    lateinit var binding: FragmentRssBinding

    private var rssAdapter: RssAdapter? = null

    /**
     * Shared with the host activity, so its other fragments see the same channel map.
     */
    private val rssViewModel: RssViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRssBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserve()
        initRssList()
    }

    private fun initView() {
        binding.rssList.layoutManager = GridLayoutManager(context, SPAN_COUNT)
        // Stays null without a context, making later refresh calls no-ops.
        rssAdapter = context?.let { RssAdapter(it) }?.apply {
            this.setOnClickChannelCallBack { channel: Channel ->
                ArticleListFragment(channel).show(parentFragmentManager, ArticleListFragment.TAG);
            };
            this.setChannelDeleteCallback { channel: Channel ->
                rssViewModel.deleteRssByChannel(channel)
            }
        }
        binding.rssList.adapter = rssAdapter
    }

    private fun initObserve() {
        // Only the map's values are passed, in the map's iteration order.
        rssViewModel.rssChannelMap.observe(viewLifecycleOwner) { rssChannelMap ->
            rssAdapter?.refresh(rssChannelMap.entries.map { it.value })
        }
    }

    private fun initRssList() {
        // Results arrive through the observer above, not as a return value.
        rssViewModel.getAllChannel()
    }
}
