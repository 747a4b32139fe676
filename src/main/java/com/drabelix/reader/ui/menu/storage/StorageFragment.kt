/*
 * Wires the storage tab's four fixed entries to ARouter routes and fills a list of saved Storage
 * rows from an activity-scoped StorageViewModel. onViewCreated builds the listeners and adapter,
 * then starts observing storageList, then asks the view model to load, so the first list reaches
 * an adapter that already exists. Tapping a row opens the web screen with that Storage, and
 * deleting one goes through the view model, whose updated list comes back through the observer
 * into the adapter.
 */
package com.drabelix.reader.ui.menu.storage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.databinding.FragmentStorageBinding
import com.drabelix.reader.db.model.Storage

/**
 * The storage tab: the built-in stores (cloud, book sources, Project Gutenberg, online) and the
 * saved sites, each opening its own screen.
 */
@Route(path = "/menu/storage")
class StorageFragment : BaseFragment() {

    /**
     * Set in onCreateView; touching it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentStorageBinding

    private var storageAdapter: StorageAdapter? = null

    /**
     * Scoped to the host activity, so a site added from the main screen's menu reloads this list.
     */
    private val storageViewModel: StorageViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentStorageBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserve()
        storageViewModel.getAllStorage()
    }

    private fun initView() {
        binding.cloud.setOnClickListener { ARouter.getInstance().build("/reader/storage/cloud").navigation() }
        binding.crawl.setOnClickListener { ARouter.getInstance().build("/reader/storage/crawler").navigation() }
        binding.gutenberg.setOnClickListener { ARouter.getInstance().build("/reader/storage/gutenberg").navigation() }
        binding.online.setOnClickListener { ARouter.getInstance().build("/reader/storage/online").navigation() }

        binding.storageList.layoutManager = LinearLayoutManager(context)
        // Null when the fragment has no context; the list then has no adapter and the observer's
        // refresh is skipped by the safe call.
        storageAdapter = context?.let { StorageAdapter(it) }?.apply {
            onClickStorageCallBack = { storage: Storage ->
                // StorageWebActivity reads the site from its "storage" extra.
                ARouter.getInstance().build("/reader/storage/web")
                    .withObject("storage", storage)
                    .navigation()
            }
            storageDeleteCallback = { storage: Storage ->
                storageViewModel.deleteStorage(storage)
            }
        }
        binding.storageList.adapter = storageAdapter
    }

    private fun initObserve() {
        // Tied to the view's lifecycle, so a recreated view does not stack a second observer on
        // the activity-scoped LiveData.
        storageViewModel.storageList.observe(viewLifecycleOwner) { storageList ->
            storageAdapter?.refresh(storageList)
        }
    }
}
