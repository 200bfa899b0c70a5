// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.ui.imageview.HeadImageView: an avatar view. The
// in-process IM service keeps no user profiles, so every account shows the default avatar.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.nim.uikit.R;

public class HeadImageView extends ImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBuddyAvatar(String account) {
        setImageResource(R.drawable.head);
    }
}
