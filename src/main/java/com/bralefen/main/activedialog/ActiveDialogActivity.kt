package com.bralefen.main.activedialog

import com.bralefen.base.BaseFragmentActivity

/**
 * The screen that an active pop-up is shown over; while it is on top the pop-up manager may count
 * the scene. No line of the tree opens it.
 */
class ActiveDialogActivity : BaseFragmentActivity()
