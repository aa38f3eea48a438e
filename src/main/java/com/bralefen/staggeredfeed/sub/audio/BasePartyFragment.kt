package com.bralefen.staggeredfeed.sub.audio

import com.bralefen.base.BaseFragment

/** The base of the party tab's pages (PartyRoomContainerFragment). */
abstract class BasePartyFragment : BaseFragment()
