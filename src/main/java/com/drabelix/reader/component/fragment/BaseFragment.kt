/*
 * Base fragment that makes the activity draw edge to edge and, when a subclass opts in through
 * isListenerWindowInsets, watches window insets for it. On each insets dispatch it reports the
 * state of the keyboard, status bar and navigation bar to onWindowInsetsChange. It then runs any
 * actions queued by doAfterInsetsVisibilityChange whose awaited visibility has arrived.
 * onDestroyView replaces the listener with one that just passes insets through. Other members are
 * helpers for window alpha, status bar height and screen layout checks.
 */
package com.drabelix.reader.component.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.util.DimensionUtil

abstract class BaseFragment :Fragment {
    /**
     * Uses the runtime class, so each subclass gets its own name.
     */
    protected val defaultTag by lazy {
        this::class.java.simpleName
    }

    /**
     * Each queued entry holds an inset type, the awaited visibility and an action; an entry is
     * removed once it runs, so it runs at most once.
     */
    private val insetsTaskList: MutableList<Triple<Int, Boolean, () -> Unit>> by lazy {
        mutableListOf()
    }

    constructor(): super()
    constructor(@LayoutRes contentLayoutId: Int): super(contentLayoutId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Decides whether listeners for window insets are set up.
     * @return True if listeners for window insets should be configured, false otherwise.
     */
    protected open fun isListenerWindowInsets(): Boolean{
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Content now lays out behind the system bars, so subclasses must handle insets
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)

        if (isListenerWindowInsets()){
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                val systemKeyBoardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val systemKeyBoardShowing = insets.isVisible(WindowInsetsCompat.Type.ime())

                val navigationBarsHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val navigationBarsShowing = insets.isVisible(WindowInsetsCompat.Type.navigationBars())

                val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                val statusBarShowing = insets.isVisible(WindowInsetsCompat.Type.statusBars())

                onWindowInsetsChange(
                    systemKeyBoardShowing,
                    systemKeyBoardHeight,
                    statusBarShowing,
                    statusBarHeight,
                    navigationBarsShowing,
                    navigationBarsHeight
                )

                // Removing entries through the iterator drops finished tasks without a concurrent
                // modification error; tasks still waiting stay for a later dispatch.
                insetsTaskList.iterator().run {
                    while (hasNext()) {
                        val item = next()
                        val (id,visibility,task) = item
                        val isVisible = insets.isVisible(id)
                        if (isVisible == visibility) {
                            task.invoke()
                            remove()
                        }
                    }
                }
                // Insets are returned unconsumed so child views still receive them.
                insets
            }
        }

    }

    protected open fun onWindowInsetsChange(
        isSoftKeyboardShowing: Boolean,
        softKeyboardHeight: Int,
        isStatusBarShowing: Boolean,
        statusBarHeight: Int,
        isNavigationBarShowing: Boolean,
        navigationBarHeight: Int
    ) {

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    protected open fun getCurrentNavigationId(): Int{
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (isListenerWindowInsets()) {
            // The pass-through listener stops this fragment's callbacks and queued tasks from
            // running after its view is gone.
            ViewCompat.setOnApplyWindowInsetsListener(requireView()) { _, insets -> insets }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun changeWindowAlpha(alpha: Float, dark: Boolean){
        with(requireActivity()){
            // Reassigning the attributes makes the window apply the new alpha; dark is passed on
            // to configStatusBar only when the host is a BaseActivity.
            window.attributes.apply {
                this.alpha = alpha
                window.attributes = this
            }

            if (this is BaseActivity){
                this.configStatusBar(this.window.decorView, dark)
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(): Int {
        // 获取 status_bar_height 资源的 ID
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource does not exist, and 0 is returned then; this
        // is the resource size, whether or not the bar is showing.
        return if (resourceId > 0) {
            // 根据资源 ID 获取值
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    protected open fun doAfterInsetsVisibilityChange(
        @WindowInsetsCompat.Type.InsetsType type: Int,
        visibility: Boolean,
        action: () -> Unit
    ){
        // Without the listener the queue would never be drained, so the call is dropped and the
        // action never runs.
        if (!isListenerWindowInsets()){
            return
        }

        val windowInsets = WindowInsetsCompat.toWindowInsetsCompat(
            requireView().rootWindowInsets, requireView()
        )

        val isVisible = windowInsets.isVisible(type)

        // The action runs at once if the inset already has the awaited visibility, such as a
        // keyboard that is already shown; otherwise it is queued for the listener.
        if (isVisible == visibility){
            action()
        }else {
            insetsTaskList += Triple(type,visibility,action)
        }

    }

    /**
     * These checks call requireContext, so they throw if the fragment is not attached.
     */
    protected fun isLandAndOneThirdScreen(): Boolean{
        return DimensionUtil.isLandAndOneThirdScreen(requireContext())
    }

    protected fun isLandAndHalfScreen(): Boolean{
        return DimensionUtil.isLandAndHalfScreen(requireContext())
    }

    protected fun isLandTwoThirdScreen(): Boolean{
        return DimensionUtil.isLandTwoThirdScreen(requireContext())
    }

    protected fun isLandAndFullScreen(): Boolean{
        return DimensionUtil.isLandAndFullScreen(requireContext())
    }

    protected fun isPortraitScreen(): Boolean{
        return DimensionUtil.isPortraitScreen(requireContext())
    }

}
