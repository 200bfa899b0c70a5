// Stand-in for the Gensee SDK's com.gensee.doc.OnDocViewEventListener: taps on a document view, and a horizontal
// swipe past the first or last page. Return true to consume the event.
package com.gensee.doc;

import com.gensee.pdu.IGSDocView;

public interface OnDocViewEventListener {
    boolean onDoubleClicked(IGSDocView docView);

    boolean onSingleClicked(IGSDocView docView);

    boolean onEndHDirection(IGSDocView docView, int direction, int pageIndex);
}
