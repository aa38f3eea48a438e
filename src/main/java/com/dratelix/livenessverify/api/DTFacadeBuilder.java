package com.dratelix.livenessverify.api;

import android.content.Context;

import com.dtf.face.network.BizRequestProxy;
import com.dtf.face.network.IDTNetWokProxy;

public class DTFacadeBuilder {

    // EN: Shared DTFacade instance across the app process.
    // LV: Koplietota DTFacade instance visā lietotnes procesā.
    // AR: مثيل DTFacade المشترك في عملية التطبيق بأكملها.
    public static DTFacade s_instance;

    /**
     * EN: Create the verification facade.
     * LV: Izveido verifikācijas fasādi.
     * AR: إنشاء واجهة التحقق.
     */
    public static synchronized DTFacade create(Context ctx) {
        // Synchronized so concurrent callers share one instance. Later calls only hand the new
        // context to updateContext, and ctx keeps the first call's application context.
        if (ctx == null) {
            throw new RuntimeException("context Can't be null");
        }

        if (s_instance == null) {
            s_instance = new DTFacade(ctx);
        } else {
            s_instance.updateContext(ctx);
        }

        return s_instance;
    }

    public static void setNetworkProxy(IDTNetWokProxy networkProxy) {
        BizRequestProxy.getInstance().setNetworkProxy(networkProxy);
    }
}
