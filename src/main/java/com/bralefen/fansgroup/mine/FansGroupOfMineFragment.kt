/*
 * Fragment that shows the user's own fans groups through an injected presenter and view manager.
 * Arguments set by newInstance are read in onCreate and handed to presenter.setup. The view
 * manager supplies the layout and sets up the inflated view. A click on the group-money item is
 * forwarded to the host activity as a start-lottery request.
 */
package com.bralefen.fansgroup.mine

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment

class FansGroupOfMineFragment : BaseFragment() {
    private var fansGroupBalance: Long = 0

    private var fansGroupLevel: Int = 1

    private var showGroupOfMine = true

    private var showStartLottery: Boolean = false

    lateinit var presenter: FansGroupOfMineContract.Presenter

    lateinit var viewManager: FansGroupOfMineContract.ViewManager

    /**
     * Forwards the click only when the host activity implements Listener; otherwise the click is
     * silently ignored.
     */
    private val startLotteryImpl = object : GroupMoneyViewHolder.GroupMoneyViewListener {
        override fun onItemClick(view: View, groupMoneyItem: GroupMoneyItem) {
            (activity as? Listener)?.onStartLottery()
        }
    }

    /**
     * Injection must come first because presenter and viewManager are lateinit; using them earlier
     * throws UninitializedPropertyAccessException.
     */
    override fun onAttach(context: Context) {
        InjectHelper.inject(this)
        presenter.attachView(viewManager)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The defaults here match the field initializers, so a fragment created without arguments
        // is set up as balance 0, level 1, group list shown and lottery hidden.
        arguments?.run {
            fansGroupBalance = getLong(KEY_FANS_GROUP_BALANCE, 0)
            fansGroupLevel = getInt(KEY_FANS_GROUP_LEVEL, 1)
            showGroupOfMine = getBoolean(KEY_SHOW_GROUP_MINE, true)
            showStartLottery = getBoolean(KEY_SHOW_START_LOTTERY, false)
        }
        // Runs even when arguments are null, using the field defaults.
        presenter.setup(fansGroupBalance, fansGroupLevel, showGroupOfMine, showStartLottery)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view manager owns the layout choice; attachToRoot is false because the fragment
        // manager adds the view itself.
        return inflater.inflate(
            viewManager.getLayoutId(),
            container, false
        )
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view manager receives the lottery listener here, after inflation, so it can wire the
        // money item.
        viewManager.initView(view, startLotteryImpl)
    }

    override fun getTitle(): String = "我的团"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val KEY_FANS_GROUP_BALANCE: String = "key_fans_group_balance"

        private const val KEY_FANS_GROUP_LEVEL: String = "key_fans_group_level"

        private const val KEY_SHOW_GROUP_MINE: String = "key_show_group_of_mine"

        private const val KEY_SHOW_START_LOTTERY: String = "key_show_start_lottery"


        /**
         * The argument keys are private, so this is the only way to pass values that onCreate will
         * read back.
         */
        @JvmStatic
        fun newInstance(
            balance: Long,
            level: Int,
            showGroupOfMine: Boolean,
            showStartLottery: Boolean
        ): FansGroupOfMineFragment {
            val fragment = FansGroupOfMineFragment()

            fragment.arguments = Bundle().apply {
                putLong(KEY_FANS_GROUP_BALANCE, balance)
                putInt(KEY_FANS_GROUP_LEVEL, level)
                putBoolean(KEY_SHOW_GROUP_MINE, showGroupOfMine)
                putBoolean(KEY_SHOW_START_LOTTERY, showStartLottery)
            }

            return fragment
        }
    }

    /**
     * Host activities implement this to react when the money item is clicked.
     */
    interface Listener {
        fun onStartLottery()
    }
}
