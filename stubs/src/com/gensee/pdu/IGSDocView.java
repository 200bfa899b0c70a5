// Stand-in for the Gensee SDK's com.gensee.pdu.IGSDocView: a view that shows class documents (GSDocViewGx is one).
package com.gensee.pdu;

public interface IGSDocView {
}
