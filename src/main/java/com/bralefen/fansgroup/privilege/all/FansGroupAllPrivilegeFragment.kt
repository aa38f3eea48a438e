/*
 * Shows a fans group's privilege page: the arguments set by newInstance are read lazily, and a
 * child page is put into privilege_container each time the view model's selected type changes.
 * Callers switch the type through selectType, which writes the state that onViewCreated collects.
 */
package com.bralefen.fansgroup.privilege.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.privilege.FansGroupPrivilegeFragment
import kotlinx.coroutines.launch

class FansGroupAllPrivilegeFragment : BaseFragment() {

    private val viewModel by viewModels<FansGroupAllPrivilegeViewModel>()

    /**
     * Read on first access, and throws if the arguments lack this key, so build the fragment
     * through newInstance.
     */
    private val anchorId: String by lazy {
        requireArguments().getString(KEY_ANCHOR_ID)!!
    }

    private val clubId: String by lazy {
        requireArguments().getString(KEY_CLUB_ID)!!
    }

    /**
     * Falls back to level 1 when the key is absent.
     */
    private val groupLevel: Int by lazy {
        requireArguments().getInt(KEY_GROUP_LEVEL, 1)
    }

    companion object {
        private const val KEY_ANCHOR_ID = "key_anchorId"
        private const val KEY_CLUB_ID = "key_club_id"
        private const val KEY_GROUP_LEVEL = "key_group_level"

        /**
         * groupId is stored under the club key, so it is what clubId later returns.
         */
        fun newInstance(anchorId: String, groupId: String, groupLevel: Int): FansGroupAllPrivilegeFragment {
            return FansGroupAllPrivilegeFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ANCHOR_ID, anchorId)
                    putString(KEY_CLUB_ID, groupId)
                    putInt(KEY_GROUP_LEVEL, groupLevel)
                }
            }
        }
    }

    override fun getTitle(): String {
        return "团特权"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fans_group_all_privilege, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swap the child privilege page whenever the selected fans type changes
        viewLifecycleOwner.lifecycleScope.launch {
            // typeFlow is a StateFlow, so the current type (COMMON at first) arrives at once and a
            // child is added on first view creation, while a repeat of the same type emits
            // nothing.
            viewModel.typeFlow.collect { selectType ->
                val fragment = createFragment(selectType)
                childFragmentManager.beginTransaction()
                        .replace(R.id.privilege_container, fragment)
                        .commit()
            }
        }
    }

    private fun createFragment(type: FansType): Fragment {
        // Both cases build the same page with the same arguments, so a type change only swaps in a
        // fresh instance.
        return when (type) {
            FansType.COMMON -> FansGroupPrivilegeFragment.newInstance(anchorId, clubId, groupLevel)
            FansType.SUPER -> FansGroupPrivilegeFragment.newInstance(anchorId, clubId, groupLevel)
        }
    }

    /**
     * Works before the view exists, since the value waits in the view model until collection
     * starts.
     */
    fun selectType(type: FansType) {
        viewModel.selectType(type)
    }
}
