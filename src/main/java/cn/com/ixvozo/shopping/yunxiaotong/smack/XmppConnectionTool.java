/*
 * Keeps one shared static XMPP TCP connection to the chat host and lets callers open, fetch and
 * close it, or register an account and change a password over it. openConnection drops any earlier
 * connection and builds a configuration that requires TLS on port 5222. It then attaches
 * delivery-receipt and read-status listeners that pass message ids to the tab activity, and
 * connects. getConnection reopens the connection whenever it is absent or disconnected, so every
 * other method here reaches the server through it.
 */
package cn.com.ixvozo.shopping.yunxiaotong.smack;

import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * 对Xmpp进行连接管理
 * 
 */
public class XmppConnectionTool {

	/**
	 * Shared by every static method; null means no connection has been opened yet or the last one
	 * was closed.
	 */
	private static XMPPTCPConnection con = null;

	/**
	 * 打开与服务器连接
	 */
	public static void openConnection() {
		try {
			// Disconnecting and dropping the old instance first keeps an earlier socket and its
			// listeners from lingering beside the new one.
			if (XmppConnectionTool.con != null) {
				if (XmppConnectionTool.con.isConnected()) {
					XmppConnectionTool.con.disconnect();
				}
				XmppConnectionTool.con = null;
			}
			// Create a connection 创建连接
			XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
			// TLS is required, so connecting fails if it cannot be negotiated; the host doubles as
			// the service name, and presence is not sent on login, which leaves sending available
			// presence to callers.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			config.setHost(ConstantYXT.CHAT_HOST);
			config.setPort(5222);
			config.setResource("YXT");
			config.setDebuggerEnabled(true);
			// Connect timeout in milliseconds: 100000 is 100 seconds.
			config.setConnectTimeout(100000);
			config.setServiceName(ConstantYXT.CHAT_HOST);
			config.setSendPresence(false);
			XmppConnectionTool.con = new XMPPTCPConnection(config.build());
			// Receipt listeners are attached before connect so receipts arriving right after
			// connecting are handled; every outgoing message asks for a delivery receipt.
			DeliveryReceiptManager.getInstanceFor(con).autoAddDeliveryReceiptRequests(); 
			DeliveryReceiptManager.getInstanceFor(con).addReceiptReceivedListener(new ReceiptReceivedListener() {
				@Override
				public void onReceiptReceived(String fromid, String toid, String msgid, Stanza packet) {
					YXTTabActivity.upData(msgid);
				}
			});
			// Registers a parser for "read" elements in the urn:yxt:messagestatus namespace; a
			// read receipt sets the global offline flag before the tab activity is told the
			// message id.
			ProviderManager.addExtensionProvider("read", "urn:yxt:messagestatus", new ReadStatus.Provider());
			ReadStatusManager.getInstanceFor(con).addReceiptReceivedListener(new ReceiptReceivedListener() {
					
					@Override
					public void onReceiptReceived(String fromid, String toid, String msgid, Stanza packet) {
						GlobalDatasYxt.setOffLine(true);
						YXTTabActivity.readStatus(msgid);
					}
				});
			XmppConnectionTool.con.connect();
		} catch (XMPPException xe) {
			// Failures are only printed; con stays assigned but unconnected, so the next
			// getConnection call tries again.
			xe.printStackTrace();
		} catch (SmackException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册新用户
	 * 
	 * @param mobile
	 *            用户名
	 * @param pwd
	 *            密码（未使用，统一使用默认密码）
	 * @return 是否注册成功
	 */
	public static boolean regist(String mobile, String pwd) {
		boolean flag = true;
		try {
			// Closing first makes getConnection below open a fresh connection that is connected
			// but not logged in, which account creation needs.
			XmppConnectionTool.closeConnection();
			AccountManager accountManager = AccountManager.getInstance(XmppConnectionTool.getConnection());
			accountManager.sensitiveOperationOverInsecureConnection(true);
			// The account gets the same fixed password that login uses.
			accountManager.createAccount(mobile, "123456");
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
			flag = false;
		} catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
			flag = false;
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 修改密码
	 * 
	 * @param pwd
	 * @return 是否修改成功
	 */
	public static boolean changePassword(String pwd) {
		boolean flag = false;
		try {
			// Any failure, including an unconnected connection, is swallowed and reported only as
			// false.
			AccountManager.getInstance(XmppConnectionTool.getConnection()).changePassword(pwd);
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	public static XMPPTCPConnection getConnection() {
		// If the reopen fails, the returned connection may still be unconnected, so callers check
		// isConnected.
		if (XmppConnectionTool.con == null || !XmppConnectionTool.con.isConnected()) {
			XmppConnectionTool.openConnection();
		}
		return XmppConnectionTool.con;
	}

	/**
	 * 关闭连接
	 */
	public static void closeConnection() {
		// Leaves con null so the next getConnection builds a new connection.
		if (XmppConnectionTool.con != null) {
			XmppConnectionTool.con.disconnect();
			XmppConnectionTool.con = null;
		}
	}
}
