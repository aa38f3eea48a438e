/*
 * Registers ElemeFragment as ToygerConfig's fragment class; verify calls it, and any error is
 * swallowed.
 */
package com.dratelix.livenessverify.api;

import com.dtf.elemeverify.ui.ElemeFragment;
import com.dtf.face.ToygerConfig;

public class DTFacadeElemeExt {

    public static void init() {
        try {
            ToygerConfig.getInstance().setElemeFragmentClass(ElemeFragment.class);
        }catch (Throwable e){

        }
    }

}
