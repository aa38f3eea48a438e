/*
 * ViewPager that adds nothing to ExtViewPager except its two-argument constructor.
 */
package com.bralefen.home.friends

import android.content.Context
import android.util.AttributeSet

import com.rallavel.lib.tabindiactorlib.widget.ExtViewPager

class FriendsViewPager(context: Context, attr: AttributeSet) : ExtViewPager(context, attr)
