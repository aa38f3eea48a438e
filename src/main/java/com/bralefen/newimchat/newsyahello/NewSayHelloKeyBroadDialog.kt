package com.bralefen.newimchat.newsyahello

import android.app.Dialog
import android.content.Context

/** The say-hello dialog that holds the keyboard placeholder [NewSayHelloKeyBroadView]. */
class NewSayHelloKeyBroadDialog(context: Context) : Dialog(context)
