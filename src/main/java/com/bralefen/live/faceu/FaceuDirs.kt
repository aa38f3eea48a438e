package com.bralefen.live.faceu

import com.bralefen.GlobalFunctionsLite
import com.bralefen.env.AppEnvLite

/** The folder of the face effect SDK's resources (its GlobalEnv is inside). */
fun getFaceuDir(): String = GlobalFunctionsLite.getAppDir(AppEnvLite.getContext()) + "faceu"
