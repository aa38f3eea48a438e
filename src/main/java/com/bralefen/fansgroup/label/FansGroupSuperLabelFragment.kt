/*
 * Shows which super-fan label the current user is wearing and lets them open a dialog to switch
 * it. The view model is built by the overridden factory from the current user id and the
 * application, and labels are requested once in onCreate. The view collects currentLabelFlow and
 * switches between an empty state and the label with its club name. The action text opens the
 * switch dialog as a child fragment.
 */
package com.bralefen.fansgroup.label

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.R
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.user.UserUtilsLite

class FansGroupSuperLabelFragment : BaseFragment() {

    /**
     * The viewModels() delegate uses the overridden defaultViewModelProviderFactory below, so the
     * instance receives the user id and application.
     */
    private val viewModel: FansGroupSuperLabelViewModel by viewModels<FansGroupSuperLabelViewModel>()

    companion object {
        fun newInstance(): FansGroupSuperLabelFragment {
            return FansGroupSuperLabelFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetching here rather than in onViewCreated avoids a new request each time only the view
        // is recreated.
        viewModel.fetchLabels()
    }

    /**
     * The lambda reads the user id only when the view model is first created, so a cached instance
     * keeps the id it was built with.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(
            this@FansGroupSuperLabelFragment,
            FansGroupSuperLabelViewModel::class.java
        ) {
            FansGroupSuperLabelViewModel(
                UserUtilsLite.getUserId(),
                this@FansGroupSuperLabelFragment.requireApplication()
            )
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fansgroup_super_label, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val superFansLabel = view.findViewById<FansGroupLevelLabelV2>(R.id.b1)
        val emptyBg = view.findViewById<View>(R.id.G1)
        val unwornText = view.findViewById<TextView>(R.id.G)
        val changeAction = view.findViewById<TextView>(R.id.v2)
        changeAction.setOnClickListener {
            showSwitchDialog()
        }
        // Collection is tied to the view lifecycle and pauses below STARTED, so emissions are not
        // applied to destroyed views.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.currentLabelFlow.collect {
                // A null label means none is worn, so the empty background replaces the label and
                // the action prompts to wear one.
                if (it == null) {
                    emptyBg.visibility = View.VISIBLE
                    superFansLabel.visibility = View.GONE
                    unwornText.text = "未佩戴超粉牌子"
                    changeAction.text = "佩戴 >"
                } else {
                    emptyBg.visibility = View.GONE
                    superFansLabel.visibility = View.VISIBLE
                    superFansLabel.setLabelData(it)
                    unwornText.text = "已佩戴「${it.clubName}」的超粉牌"
                    changeAction.text = "切换 >"
                }
            }
        }
    }

    private fun showSwitchDialog() {
        val fragment = FansGroupSuperLabelSwitchFragment.newInstance()
        // Using childFragmentManager scopes the dialog to this fragment.
        fragment.show(childFragmentManager, "FansLabelSwitch")
    }
}
