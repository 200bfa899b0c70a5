package cn.com.ixvozo.shopping.zhaji;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Registers a pick-up card on the school's gate device until a given time, so the gate lets the
 * card's QR code through until then. The request is one UDP datagram to the device,
 * "ADD &lt;deviceSN&gt; &lt;cardNo&gt; &lt;yyyy-MM-dd&gt; &lt;HH:mm:ss&gt;" in UTF-8; the device answers
 * "OK &lt;deviceSN&gt;" once the card is stored. Blocks for up to three seconds: call it off the
 * main thread.
 */
public class BrakeSystem {

	private static final int TIMEOUT_MS = 3000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String deviceSN;
	private final String deviceIP;
	private final int devicePort;
	private final String cardNo;
	private final String date;
	private final String time;

	/**
	 * @param date the last valid day, "yyyy-MM-dd"
	 * @param time the last valid time of that day, "HH:mm:ss"
	 */
	public BrakeSystem(String deviceSN, String deviceIP, int devicePort, String cardNo, String date, String time) {
		this.deviceSN = deviceSN;
		this.deviceIP = deviceIP;
		this.devicePort = devicePort;
		this.cardNo = cardNo;
		this.date = date;
		this.time = time;
	}

	/** Sends the registration once; "ok" when the device confirmed it, otherwise what went wrong. */
	public String run() {
		byte[] request = ("ADD " + deviceSN + " " + cardNo + " " + date + " " + time).getBytes(UTF8);
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT_MS);
			InetAddress device = InetAddress.getByName(deviceIP);
			socket.send(new DatagramPacket(request, request.length, device, devicePort));
			byte[] buffer = new byte[256];
			DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
			socket.receive(answer);
			String reply = new String(buffer, 0, answer.getLength(), UTF8).trim();
			return reply.equals("OK " + deviceSN) ? "ok" : "refused: " + reply;
		} catch (IOException e) {
			return "failed: " + e;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
