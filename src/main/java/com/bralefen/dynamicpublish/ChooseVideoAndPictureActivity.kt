package com.bralefen.dynamicpublish

import com.bralefen.base.BaseFragmentActivity

/**
 * The page that chooses videos and pictures for a post. Its callers hand it nothing; a React
 * Native page's "back" action closes it while it is in front (RNActionComplete).
 */
class ChooseVideoAndPictureActivity : BaseFragmentActivity()
