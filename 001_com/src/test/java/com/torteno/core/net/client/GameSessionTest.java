/*
 * Runs two GameSession clients against a GameServer on localhost and checks that player selection,
 * orders and the simulation stay in step on both. Before each test the headless backend, the
 * server and both sessions start, and the test waits until both sessions hold a map state. The
 * first session records every command it sends, so the test can see which orders reach the
 * network. Orders go through RemoteOrders and take effect only after both players are ready, and
 * executed() waits until work queued on the application thread has run.
 */
package com.torteno.core.net.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.torteno.core.battle.Player;
import com.torteno.core.command.Command;
import com.torteno.core.command.RemoteOrders;
import com.torteno.core.game.Battles;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.model.Unit;
import com.torteno.core.ui.Headless;
import com.torteno.stubs.GameServer;

/**
 * Two clients play one game through the stand-in server on this machine.
 */
class GameSessionTest {

	private GameServer server;
	private GameSession first;
	private GameSession second;
	/**
	 * Commands passed to the first session's send, in call order; the second session is not
	 * recorded.
	 */
	private final List<Command> sent = new ArrayList<Command>();

	@BeforeEach
	void join() throws Exception {
		Headless.start();
		server = new GameServer(0, 2, 32, "SUPREMACY");
		first = new GameSession("localhost", server.getPort()) {
			@Override
			public void send(Command command) {
				sent.add(command);
				super.send(command);
			}
		};
		second = new GameSession("localhost", server.getPort());
		await(() -> first.getState() != null && second.getState() != null);
	}

	@AfterEach
	void leave() throws Exception {
		first.close();
		second.close();
		server.stop();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 5 ms and fails the test after 30 seconds instead of hanging.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(5);
		}
	}

	/** Waits until the application's thread has executed all that was received before. */
	private static void executed() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// postRunnable queues behind runnables posted earlier, so the latch opens only after they
		// have run.
		Gdx.app.postRunnable(latch::countDown);
		latch.await();
	}

	/** The unit the player's fort has built, once it is ready to leave. */
	private static Unit built(MapGenerator map, Player player) throws InterruptedException {
		Unit fort = Battles.find(map, 'H', player);
		// Ready when the fort has exactly one neighbour and that unit is idle.
		await(() -> fort.getNeighbors().size() == 1 && fort.getNeighbors().get(0).isIdle());
		return fort.getNeighbors().get(0);
	}

	@Test
	void bothClientsGetTheirPlayersAndRunTheSameOrdersInTheSameWorld() throws Exception {
		first.select(1);
		await(() -> first.getEntity() != null);
		// the player asked for is taken: the free one is given
		second.select(1);
		await(() -> second.getEntity() != null);
		MapGenerator one = first.getState();
		MapGenerator two = second.getState();
		// Index 1 went to the first client, so the second client, which also asked for 1, got 0.
		assertEquals(1, first.getEntity().getIndex());
		assertEquals(0, second.getEntity().getIndex());
		assertEquals(1, first.getChoice());
		assertEquals(0, second.getChoice());

		// the same map on both, and the same units placed before the game runs
		assertEquals(one.getUnits().size(), two.getUnits().size());
		for (int i = 0; i < one.getUnits().size(); i++) {
			assertEquals(one.getUnits().get(i).getPosition().getX(), two.getUnits().get(i).getPosition().getX());
			assertEquals(one.getUnits().get(i).getPosition().getY(), two.getUnits().get(i).getPosition().getY());
		}
		// Routes are generated on both copies before the destinations are worked out from each
		// player's fort.
		one.generateRoutes(progress -> {});
		two.generateRoutes(progress -> {});
		Player theirPlayer = one.getPlayers().findByIndex(0);
		float[] to = Battles.land(one, Battles.find(one, 'H', first.getEntity()), 4, 6);
		float[] there = Battles.land(two, Battles.find(two, 'H', second.getEntity()), 4, 6);

		// the forts build a tank each through the server
		RemoteOrders orders = new RemoteOrders(first);
		// A fort of the other player is refused locally, so nothing is sent.
		assertFalse(orders.useItem(Battles.find(one, 'H', theirPlayer), Battles.type(one, 't')));
		assertTrue(sent.isEmpty());
		assertTrue(orders.useItem(Battles.find(one, 'H', first.getEntity()), Battles.type(one, 't')));
		assertTrue(new RemoteOrders(second).useItem(Battles.find(two, 'H', second.getEntity()), Battles.type(two, 't')));
		// Only the first session is recorded, so the single command is its own build order.
		assertEquals(1, sent.size());
		// nothing runs until every player is ready
		executed();
		assertEquals(0, Battles.find(one, 'H', first.getEntity()).getNeighbors().size());

		first.setReady(true);
		second.setReady(true);
		await(() -> first.getReadyCount() == 2 && second.getReadyCount() == 2);
		assertTrue(first.hasListener(null));
		Unit mine = built(one, first.getEntity());
		Unit theirs = built(one, theirPlayer);
		// Moving the other player's unit is refused, and each client moves only its own unit.
		assertFalse(orders.move(theirs, to[0], to[1]));
		assertTrue(orders.move(mine, to[0], to[1]));
		assertTrue(new RemoteOrders(second).move(built(two, second.getEntity()), there[0], there[1]));
		// Waits until the first client's unit is within 1 of its destination.
		await(() -> mine.getPosition().distanceTo(to[0], to[1]) < 1F);

		// both clients got the same steps and orders up to the server's end
		server.stop();
		// Both sessions disconnect once the server stops, and executed() lets queued updates
		// finish before the two worlds are compared.
		await(() -> !first.isConnected() && !second.isConnected());
		executed();
		// Equal time and equal positions of both units on both clients show that the same steps
		// were applied in the same order.
		assertEquals(one.getTime(), two.getTime());
		for (Unit unit : new Unit[] { mine, theirs }) {
			Unit copy = two.getUnits().findByIndex(unit.getIndex());
			assertEquals(unit.getPosition().getX(), copy.getPosition().getX());
			assertEquals(unit.getPosition().getY(), copy.getPosition().getY());
		}
		// The second client's unit, seen in the first world, has moved toward its own destination;
		// the tolerance of 4 allows for it still being on its way.
		assertTrue(theirs.getPosition().distanceTo(there[0], there[1]) < 4F);
	}
}
