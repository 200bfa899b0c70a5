// Stand-in for the Gensee SDK's com.gensee.view.GSDocViewGx, the view a player draws the class documents into.
// This stand-in renders no documents: the view stays blank.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSDocViewGx extends View {

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
