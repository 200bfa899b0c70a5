/*
 * Keeps one read-status manager per XMPP connection. getInstanceFor creates it lazily and caches
 * it in a map keyed weakly by connection. Construction advertises the read-status namespace
 * through service discovery and registers an asynchronous listener. Each message stanza that
 * carries the read element is passed to every registered ReceiptReceivedListener, along with its
 * sender, recipient and ids string.
 */
package cn.com.ixvozo.shopping.yunxiaotong.smack;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * A manager that tracks read status messages. <code>ReceiptReceivedListener</code> can be
 * registered against this manager and will be notified of incoming read status messages.
 *
 */
public class ReadStatusManager extends Manager {
	/**
	 * Lets only message stanzas that carry the read element through, which is why the listener can
	 * cast to Message.
	 */
	private static final StanzaFilter READ_STATUS = new AndFilter(StanzaTypeFilter.MESSAGE,
        new StanzaExtensionFilter(ReadStatus.ELEMENT, ReadStatus.NAMESPACE));
    
	private static Map<XMPPConnection, ReadStatusManager> instances =
    	new WeakHashMap<XMPPConnection, ReadStatusManager>();
	/**
	 * A copy-on-write set lets listeners be added or removed while another thread is dispatching;
	 * each dispatch iterates a snapshot, and adding a listener twice has no effect.
	 */
	private final Set<ReceiptReceivedListener> receiptReceivedListeners =
        new CopyOnWriteArraySet<>();
	private ReadStatusManager(XMPPConnection connection) {
		super(connection);
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager
				.getInstanceFor(connection);
		sdm.addFeature(ReadStatus.NAMESPACE);
		connection.addAsyncStanzaListener(
				new StanzaListener() {
			
			@Override
			public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
				ReadStatus dr = ReadStatus.from(
                        (Message)packet);
                for (ReceiptReceivedListener l : receiptReceivedListeners) {
                    // The receipt-id argument carries the raw ids attribute, which may list
                    // several messages.
                    l.onReceiptReceived(packet.getFrom(), packet.getTo(), dr.getId(), packet);
                }
				}}, READ_STATUS);
	}
	/**
     * Returns the ReadStatusManager related to a given connection.
     * 
     * @param connection the connection of the manager.
     * @return the ReadStatusManager for a given connection.
     */
    public static synchronized ReadStatusManager getInstanceFor(XMPPConnection connection) {
        // The method is synchronized, so concurrent callers for one connection get the same
        // manager instead of each registering their own stanza listener.
        ReadStatusManager receiptManager = instances.get(connection);

        if (receiptManager == null) {
            receiptManager = new ReadStatusManager(connection);
            instances.put(connection, receiptManager);
        }

        return receiptManager;
    }
    public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
        receiptReceivedListeners.add(listener);
    }

    /**
     * Removes a read status listener.
     * 
     * @param listener the listener.
     */
    public void removeReceiptReceivedListener(ReceiptReceivedListener listener) {
    	receiptReceivedListeners.remove(listener);
    }

}
