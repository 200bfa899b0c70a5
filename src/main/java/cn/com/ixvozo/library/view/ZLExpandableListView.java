package cn.com.ixvozo.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** The expandable list of the news and course screens; callers use ExpandableListView's own API. */
public class ZLExpandableListView extends ExpandableListView {

    public ZLExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
