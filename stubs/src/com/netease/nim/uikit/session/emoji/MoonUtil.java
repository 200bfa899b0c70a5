// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.emoji.MoonUtil (the called member). The stand-in
// has no emoji image set, so emoji codes such as "[smile]" stay as text.
package com.netease.nim.uikit.session.emoji;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class MoonUtil {

    /** Shows value in textView (a TextView); align is where emoji images would sit on the line. */
    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        ((TextView) textView).setText(value);
    }
}
