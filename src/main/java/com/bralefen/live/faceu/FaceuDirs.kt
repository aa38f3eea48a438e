package com.bralefen.live.faceu

import com.bralefen.GlobalFunctionsLite
import com.bralefen.env.AppEnvLite


/** The face-effect engine's resource folder under the app's folder (GlobalEnv and the effects). */
fun getFaceuDir(): String = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "faceu"

