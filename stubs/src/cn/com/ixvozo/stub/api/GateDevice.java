/*
 * Stand-in for the schools' gate devices that BrakeSystem registers pick-up cards on: one UDP endpoint on
 * 127.0.0.1 (the API's port number, UDP) for every device in the store's Devices table. It takes
 * "ADD <deviceSN> <cardNo> <yyyy-MM-dd> <HH:mm:ss>" and answers "OK <deviceSN>" when the device is known
 * (it opens for the card until then; no gate is driven here); an unknown device or a malformed request gets
 * "ERR <reason>".
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

class GateDevice {

    private final SchoolStore store;
    private DatagramSocket socket;

    GateDevice(SchoolStore store) {
        this.store = store;
    }

    int port() {
        return Integer.getInteger("yxt.api.port", 18080);
    }

    void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()));
        Thread thread = new Thread(this::serve, "gate-device");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                byte[] reply = answer(new String(buffer, 0, request.getLength(), StandardCharsets.UTF_8).trim())
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop(), or one datagram lost: the sender tries again
            }
        }
    }

    private String answer(String request) {
        String[] parts = request.split(" ");
        if (parts.length != 5 || !parts[0].equals("ADD") || !parts[3].matches("\\d{4}-\\d{2}-\\d{2}")
                || !parts[4].matches("\\d{2}:\\d{2}:\\d{2}")) {
            return "ERR bad request";
        }
        boolean known = false;
        synchronized (store) {
            for (Object o : store.table("Devices")) {
                known |= SchoolStore.same(parts[1], ((JSONObject) o).get("Deviceid"));
            }
        }
        return known ? "OK " + parts[1] : "ERR unknown device";
    }
}
