/*
 * Subclass of BaseBean that declares no fields of its own.
 */
package com.bralefen.bean

import com.lidroid.xutils.BaseBean

class PlayerSongPlayStartBean : BaseBean()
