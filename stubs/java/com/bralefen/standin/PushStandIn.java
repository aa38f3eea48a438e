// Stand-in for the app's push server, which can't be had: a small TCP server on localhost that
// speaks one plain protocol with the app's push client (comm/im/ClientConnection), a line of
// tab-separated fields each. The client sends "LOGIN uid token name", "JOIN room" and "QUIT room";
// the server sends "PUSH msgid json" (a push for the signed-in user) and "ROOM room sender members
// json" (a message of a joined room). It keeps each client's user and rooms and delivers only what
// it is given: push(json) (to the room of its "roomid", else to every signed-in client), and a
// room comment that the app posts to the backend stand-in (FEED/SEND_COMMENT, answered with errno
// 0), relayed to that room as a chat line (type 9) with the sender's uid and name and the text.
// The app reaches it through the system property bralefen.push ("host:port").
package com.bralefen.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushStandIn {

	/** The property that the app's PushInitManager reads for the server's address. */
	public static final String PROPERTY = "bralefen.push";

	private static final Pattern ROOM_ID = Pattern.compile("\"roomid\"\\s*:\\s*\"([^\"]*)\"");

	/** One connected client: its user and the rooms it joined. */
	private static final class Client {
		final Socket socket;
		volatile String uid = "";
		volatile String token = "";
		volatile String name = "";
		final Set<String> rooms = ConcurrentHashMap.newKeySet();

		Client(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String line) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException gone) {
				// the client left; its reader ends it
			}
		}
	}

	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private final AtomicLong msgIds = new AtomicLong();
	private ServerSocket server;

	/** Starts on 127.0.0.1 at a free port and returns its address ("127.0.0.1:port"). */
	public String start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Client client = new Client(server.accept());
					clients.add(client);
					Thread reader = new Thread(() -> read(client), "push-standin-client");
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException closed) {
				// stopped
			}
		}, "push-standin");
		accept.setDaemon(true);
		accept.start();
		return address();
	}

	/** Starts, points the app at this server (system property bralefen.push) and relays the room comments that backend gets. */
	public String startAndPointApp(BackendStandIn backend) throws IOException {
		String address = start();
		System.setProperty(PROPERTY, address);
		backend.setListener(this::onBackendRequest);
		return address;
	}

	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	public void stop() throws IOException {
		if (server != null) server.close();
		for (Client client : clients) client.socket.close();
		clients.clear();
	}

	/** How many clients have signed in. */
	public int signedIn() {
		int count = 0;
		for (Client client : clients) if (!client.uid.isEmpty()) count++;
		return count;
	}

	/** How many clients have joined the room. */
	public int members(String roomId) {
		int count = 0;
		for (Client client : clients) if (client.rooms.contains(roomId)) count++;
		return count;
	}

	/** Delivers json to the room that its "roomid" names, else to every signed-in client; answers how many got it. */
	public int push(String json) {
		Matcher room = ROOM_ID.matcher(json);
		if (room.find() && !room.group(1).isEmpty()) return toRoom(room.group(1), "", json);
		int count = 0;
		for (Client client : clients) {
			if (client.uid.isEmpty()) continue;
			client.send("PUSH\t" + msgIds.incrementAndGet() + "\t" + json);
			count++;
		}
		return count;
	}

	private int toRoom(String roomId, String sender, String json) {
		int members = members(roomId);
		for (Client client : clients) {
			if (client.rooms.contains(roomId)) client.send("ROOM\t" + roomId + "\t" + sender + "\t" + members + "\t" + json);
		}
		return members;
	}

	private void read(Client client) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] f = line.split("\t", -1);
				if (f[0].equals("LOGIN") && f.length >= 4) {
					client.uid = f[1];
					client.token = f[2];
					client.name = f[3];
				} else if (f[0].equals("JOIN") && f.length >= 2) {
					client.rooms.add(f[1]);
				} else if (f[0].equals("QUIT") && f.length >= 2) {
					client.rooms.remove(f[1]);
				}
			}
		} catch (IOException gone) {
			// the client left
		} finally {
			clients.remove(client);
		}
	}

	/** A comment accepted by the backend goes to its room as the commenter's chat line. */
	private void onBackendRequest(BackendStandIn.Recorded request, String answer) {
		if (!request.path.equals("/FEED/SEND_COMMENT") || answer == null || !answer.replace(" ", "").contains("\"errno\":0")) return;
		String room = formValue(request.body, "liveid");
		String text = formValue(request.body, "content");
		if (room.isEmpty() || text.isEmpty()) return;
		Client sender = null;
		for (Client client : clients) {
			if (!client.token.isEmpty() && request.cookie != null && request.cookie.contains("token=" + client.token)) sender = client;
		}
		if (sender == null) return;
		toRoom(room, sender.uid, "{\"type\":9,\"roomid\":" + quote(room) + ",\"text\":" + quote(text)
				+ ",\"extends\":{\"userid\":" + quote(sender.uid) + ",\"nickname\":" + quote(sender.name) + "}}");
	}

	private static String formValue(String body, String key) {
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(key) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
		}
		return "";
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
}
