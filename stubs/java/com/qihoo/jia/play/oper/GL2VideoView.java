// Stand-in for the qihoo player SDK's GL video view (a renderer): a plain view that draws nothing.
package com.qihoo.jia.play.oper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GL2VideoView extends View {
    public GL2VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
