// Stand-in for the Gensee SDK's com.gensee.view.GSVideoViewEx, the view a player draws video into. This stand-in
// decodes no video: the view shows only its default colour.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSVideoViewEx extends View {

    public GSVideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour (ARGB) the view shows where there is no video picture. */
    public void setDefColor(int color) {
        setBackgroundColor(color);
    }
}
