package com.bralefen.bossclub

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * What the boss club page's parts share: the club's name, which the title changes after an edit.
 */
class SharedBossClubViewModel : ViewModel() {
    val clubName = MutableLiveData<String>()
}

/** The page's shared model, kept by the activity that hosts the fragment; none without one. */
fun Fragment.sharedBossClubViewModel(): SharedBossClubViewModel? =
    activity?.let { ViewModelProvider(it)[SharedBossClubViewModel::class.java] }
