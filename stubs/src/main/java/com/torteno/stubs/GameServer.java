package com.torteno.stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the network game's server, which is not part of this program. It hosts one game:
 * it gives each client that joins the game's setup (the seed its map is built from, the number of
 * players, the map's size, the game mode and the name), gives each client the player it asks for
 * or else the first free one, tells all clients how many players are ready, and relays every
 * command to all clients in one order, with a step of the game's clock every 20 ms while all
 * players are ready. A client that joins later first gets all that was relayed before, so that its
 * world catches up. Each message is an int length and that many bytes, the first of them its kind.
 *
 * Start: java stubs/src/main/java/com/torteno/stubs/GameServer.java [port [players [size [mode]]]]
 */
public final class GameServer {

	static final byte GAME = 0, PLAYER = 1, READY = 2, COMMAND = 3, STEP = 4, PICK = 5;
	static final int STEP_MILLIS = 20;

	private final ServerSocket server;
	private final byte[] game;
	private final int players;
	private final List<Client> clients = new ArrayList<Client>();
	private final List<byte[]> relayed = new ArrayList<byte[]>();
	private volatile boolean stopped;

	private static final class Client {
		final Socket socket;
		final DataOutputStream out;
		int player = -1;
		boolean ready;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			socket.setTcpNoDelay(true);
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void send(byte[] message) {
			try {
				out.writeInt(message.length);
				out.write(message);
				out.flush();
			} catch (IOException e) {
				// the client is leaving: its own thread ends it
			}
		}
	}

	/**
	 * Hosts a game on the given port (0 for any free one) and starts accepting clients.
	 */
	public GameServer(int port, int players, int size, String mode) throws IOException {
		this.players = players;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream setup = new DataOutputStream(bytes);
		setup.writeByte(GAME);
		setup.writeLong(System.nanoTime());
		setup.writeInt(players);
		setup.writeInt(size);
		setup.writeUTF(mode);
		setup.writeUTF("Network Game");
		game = bytes.toByteArray();
		server = new ServerSocket(port);
		start(this::accept);
		start(this::tick);
	}

	private static void start(Runnable job) {
		Thread thread = new Thread(job, "GameServer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * Ends the game: the clients are disconnected.
	 */
	public synchronized void stop() throws IOException {
		stopped = true;
		server.close();
		for (Client client : clients) {
			client.socket.close();
		}
	}

	private void accept() {
		try {
			while (!stopped) {
				Socket socket = server.accept();
				start(() -> serve(socket));
			}
		} catch (IOException e) {
			// stopped
		}
	}

	private static byte[] message(byte kind, int value) {
		return new byte[] { kind, (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	private int readyCount() {
		int count = 0;
		for (Client client : clients) {
			count += client.ready && client.player >= 0 ? 1 : 0;
		}
		return count;
	}

	private void relay(byte[] message) {
		for (Client client : clients) {
			client.send(message);
		}
	}

	/** The player asked for if it is free, else the first free one, else none (-1). */
	private int freePlayer(int player) {
		boolean[] taken = new boolean[players];
		for (Client client : clients) {
			if (client.player >= 0) {
				taken[client.player] = true;
			}
		}
		for (int i = -1; i < players; i++) {
			int index = i < 0 ? player : i;
			if (index >= 0 && index < players && !taken[index]) {
				return index;
			}
		}
		return -1;
	}

	private void serve(Socket socket) {
		Client client = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			synchronized (this) {
				client = new Client(socket);
				client.send(game);
				for (byte[] message : relayed) {
					client.send(message);
				}
				client.send(message(READY, readyCount()));
				clients.add(client);
			}
			while (!stopped) {
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				synchronized (this) {
					if (message[0] == PICK) {
						client.player = freePlayer(((message[1] & 0xFF) << 24) | ((message[2] & 0xFF) << 16) | ((message[3] & 0xFF) << 8) | (message[4] & 0xFF));
						client.send(message(PLAYER, client.player));
					} else if (message[0] == READY) {
						client.ready = message[1] != 0;
					} else if (message[0] == COMMAND) {
						relayed.add(message);
						relay(message);
					}
					relay(message(READY, readyCount()));
				}
			}
		} catch (IOException e) {
			// the client left
		}
		synchronized (this) {
			clients.remove(client);
			relay(message(READY, readyCount()));
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private void tick() {
		try {
			while (!stopped) {
				Thread.sleep(STEP_MILLIS);
				synchronized (this) {
					if (readyCount() == players) {
						byte[] step = message(STEP, STEP_MILLIS);
						relayed.add(step);
						relay(step);
					}
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7460;
		GameServer server = new GameServer(port, args.length > 1 ? Integer.parseInt(args[1]) : 2,
				args.length > 2 ? Integer.parseInt(args[2]) : 48, args.length > 3 ? args[3] : "SUPREMACY");
		System.out.println("Game server on port " + server.getPort() + "; stop it with Ctrl+C");
		Thread.currentThread().join();
	}
}
