package com.torteno.core.net.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.badlogic.gdx.Gdx;
import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.battle.Player;
import com.torteno.core.command.Command;
import com.torteno.core.game.GameListener;
import com.torteno.core.game.GameMode;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.game.WorldUpdater;
import com.torteno.core.game.army.Army;

/**
 * The client link to a network game. Each message is an int length and that many bytes, the first
 * of them its kind. The server gives the game (its map's seed and setup), this client's player and
 * how many players are ready, and relays every command, this client's own included, to all clients
 * in one order, with the steps of the game's clock between them. Once its world is ready the
 * session executes them on the application's thread in that order, so every client's world stays
 * the same.
 */
public class GameSession {

	/** The kinds of messages, the same as the server's. */
	static final byte GAME = 0, PLAYER = 1, READY = 2, COMMAND = 3, STEP = 4, PICK = 5;

	private final String host;
	private final int port;

	private volatile Socket socket;
	private DataOutputStream out;
	private volatile boolean connected;
	private volatile boolean closed;

	private volatile MapGenerator state;
	private volatile Player entity;
	private volatile int choice = -1;
	private volatile int readyCount;
	private volatile boolean ready;
	private volatile GameListener listener;

	/** The commands and steps received and not yet executed, each as its message. */
	private final Queue<byte[]> received = new ConcurrentLinkedQueue<byte[]>();

	/**
	 * Connects to the game's server at the given address, in the background.
	 */
	public GameSession(String host, int port) {
		this.host = host;
		this.port = port;
		// The socket is opened on a daemon thread, so the constructor returns at once and this
		// thread does not keep the application alive.
		Thread thread = new Thread(this::receive, "GameSession");
		thread.setDaemon(true);
		thread.start();
	}

	private void receive() {
		try {
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			// out is assigned under the same lock that write() holds. Until then write() finds it
			// null and drops the message.
			synchronized (this) {
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			}
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			// If close() ran while the socket was opening, connected stays false and no message is
			// read.
			connected = !closed;
			while (connected) {
				// The length includes the kind byte, so the payload below starts at offset 1 and
				// is one byte shorter.
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				DataInputStream data = new DataInputStream(new ByteArrayInputStream(message, 1, message.length - 1));
				if (message[0] == GAME) {
					// The reads must follow the server's writes in order: seed, player count, one
					// size used for both map edges, the mode name, then the last string.
					long seed = data.readLong();
					int players = data.readInt();
					int size = data.readInt();
					GameMode mode = GameMode.valueOf(data.readUTF());
					state = MapGenerator.create(Army.create(), data.readUTF(), mode, size, size, players, seed);
				} else if (message[0] == PLAYER) {
					choice = data.readInt();
					// This needs GAME to arrive before PLAYER, because state is null until then.
					entity = state.getPlayers().findByIndex(choice);
				} else if (message[0] == READY) {
					readyCount = data.readInt();
				} else {
					// Commands and steps are queued whole, kind byte included, and run on the
					// application thread. One run is posted per message, but each run drains the
					// whole queue.
					received.add(message);
					Gdx.app.postRunnable(this::execute);
				}
			}
		} catch (IOException e) {
			// the server is gone or was never there
		}
		// Reached on any read failure or once the loop ends, so the session always ends up closed.
		close();
	}

	/**
	 * Executes what was received, in its order, once this client's world is ready.
	 */
	private synchronized void execute() {
		byte[] message;
		// While not ready nothing runs and messages stay queued in order, until setReady(true)
		// posts another run.
		while (ready && (message = received.poll()) != null) {
			DataReader in = new DataReader(message);
			if (in.readByte() == COMMAND) {
				Command.read(in).execute(state);
			} else if (listener != null) {
				WorldUpdater.update(state, listener, in.readInt());
			} else {
				WorldUpdater.update(state, in.readInt());
			}
		}
	}

	/**
	 * Synchronized so the length and body of concurrent sends never interleave on the stream.
	 * Before connecting, out is null and the message is dropped, not kept.
	 */
	private synchronized void write(DataWriter message) {
		byte[] bytes = message.toByteArray();
		try {
			if (out != null) {
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			}
		} catch (IOException e) {
			// no longer connected: nothing is sent
		}
	}

	/**
	 * Sends the command to the server, which relays it to every client.
	 */
	public void send(Command command) {
		DataWriter message = new DataWriter();
		message.writeByte(COMMAND);
		command.write(message);
		write(message);
	}

	/**
	 * Asks for the player at the given index; the server gives it, or the first free one where it
	 * is taken.
	 */
	public void select(int index) {
		// Set before the server answers; the PLAYER reply overwrites it with the index actually
		// given.
		choice = index;
		DataWriter message = new DataWriter();
		message.writeByte(PICK);
		message.writeInt(index);
		write(message);
	}

	/**
	 * Tells the server whether this client's world is ready to play. The world runs what was
	 * received only while it is.
	 */
	public void setReady(boolean ready) {
		// The flag is set before the posted run, so that run sees it and drains what arrived while
		// not ready.
		this.ready = ready;
		DataWriter message = new DataWriter();
		message.writeByte(READY);
		message.writeBoolean(ready);
		write(message);
		Gdx.app.postRunnable(this::execute);
	}

	/**
	 * Sets the listener that gets the world's events.
	 */
	public void setListener(GameListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true if the game runs, every player being ready, with its events going to the
	 * given listener.
	 */
	public boolean hasListener(GameListener listener) {
		// Runs only once the server's ready count equals the world's player count, and gives false
		// while no game has been given.
		return this.listener == listener && state != null && readyCount == state.getPlayers().size();
	}

	/**
	 * Returns the game's world, null until the server has given the game.
	 */
	public MapGenerator getState() {
		return state;
	}

	/**
	 * Returns this client's player, null until the server has given one.
	 */
	public Player getEntity() {
		return entity;
	}

	/**
	 * Returns the index of the player asked for or given, -1 before.
	 */
	public int getChoice() {
		return choice;
	}

	public int getReadyCount() {
		return readyCount;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Returns true once the session has ended: it was left, or the server is gone or was never
	 * there.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Returns the server's address, and whether the session is connected to it.
	 */
	public String getStatus() {
		// When connected the prefix is empty, leaving just host:port.
		return (connected ? "" : Translator.text("NotConnected[i18n]: Not connected") + ": ") + host + ":" + port;
	}

	/**
	 * Leaves the game.
	 */
	public void close() {
		// closed is set first so that a receive() still opening the socket sees it. Closing the
		// socket makes a blocked read throw, which ends the receive loop.
		closed = true;
		connected = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// closed already
		}
	}
}
