/*
 * Runs the whole program headless and plays through its screens: the licence check, the main menu,
 * battles, the tutorial, the in-battle menu, zoom, pause and resume, and a network game against a
 * GameServer. A proxy for the platform's input captures the processor each screen installs, so
 * clicks, drags, keys and wheel steps go straight to it. frames() renders GameApp and resizes each
 * newly shown screen. Helpers reach private panels and buttons by reflection and sum container
 * offsets into window clicks; loops run frames, sometimes with short sleeps, until a phase or
 * condition holds or a limit runs out.
 */
package com.torteno.core.flow;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.elvovex.lib.base.locale.Timestamp;
import com.elvovex.lib.license.ExpiringLicense;
import com.elvovex.lib.store.UbuntuStore;
import com.torteno.core.GameApp;
import com.torteno.core.config.Settings;
import com.torteno.core.battle.Player;
import com.torteno.core.dialogs.GarrisonPanel;
import com.torteno.core.dialogs.TutorialBubble;
import com.torteno.core.engine.IsoMath;
import com.torteno.core.game.Battles;
import com.torteno.core.game.GameMode;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.graphics.GameSetup;
import com.torteno.core.map.Vector3F;
import com.torteno.core.model.Unit;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.ButtonState;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Headless;
import com.torteno.core.ui.Widget;
import com.torteno.stubs.GameServer;

/**
 * Plays the program through its screens as a player would: clicks and keys go in through the
 * input processor the screens install, and GameApp drives the frames.
 */
class FlowTest {

	/**
	 * The size each newly shown screen is resized to, and the bounds that click() checks.
	 */
	private static final int WIDTH = 1280;
	private static final int HEIGHT = 800;

	/**
	 * Static because the proxy, installed once for the class, stores into it; each screen's
	 * setInputProcessor replaces it.
	 */
	private static InputProcessor processor;

	private GameApp app;
	/**
	 * The screen last seen by frames(), kept so that a switch is noticed and resized once.
	 */
	private BaseScreen shown;

	@BeforeAll
	static void startGdx() {
		Headless.start();
		// an input that hands its events to the processor the screen installs
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
				(proxy, method, args) -> {
					if (method.getName().equals("setInputProcessor")) {
						processor = (InputProcessor) args[0];
					} else if (method.getName().equals("getInputProcessor")) {
						return processor;
					}
					// Any other call returns the default for a boolean, int, float or long result,
					// and null otherwise, void included.
					Class<?> type = method.getReturnType();
					return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
							: type == float.class ? (Object) 0F : type == long.class ? (Object) 0L : null;
				});
	}

	/** Runs frames; a screen just entered gets the window's size. */
	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			app.render();
			// The resize follows the render that changed the screen, once for each switch.
			if (app.getScreen() != shown) {
				shown = app.getScreen();
				app.resize(WIDTH, HEIGHT);
			}
		}
	}

	private void click(float x, float y) {
		assertTrue(x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT, "a click outside the window at " + x + ", " + y);
		// Press and release are each followed by two frames so the screen handles one before the
		// next arrives.
		processor.touchDown((int) x, (int) y, 0, Buttons.LEFT);
		frames(2);
		processor.touchUp((int) x, (int) y, 0, Buttons.LEFT);
		frames(2);
	}

	/** Clicks the button with the value among the children of the panel, or of a panel in it. */
	private void press(Container panel, int value) throws Exception {
		// Offsets start at the panel's own position and grow with each nested container.
		if (!press(panel, panel.getX(), panel.getY(), value)) {
			fail("no button " + value);
		}
	}

	private boolean press(Container panel, float x, float y, int value) throws Exception {
		Button button = button(panel, value);
		if (button != null) {
			// The click goes to the button's centre in window coordinates: a panel at 100, 50
			// holding a button at 10, 20 of size 40 by 30 gets a click at 130, 85.
			click(x + button.getX() + button.getWidth() / 2, y + button.getY() + button.getHeight() / 2);
			return true;
		}
		// Searches depth first through nested containers in child order; the first container
		// holding the button wins.
		for (Widget child : (List<Widget>) get(panel, "children")) {
			if (child instanceof Container && press((Container) child, x + child.getX(), y + child.getY(), value)) {
				return true;
			}
		}
		return false;
	}

	/** The button with the value among the children of the panel, or null. */
	private static Button button(Container panel, int value) throws Exception {
		for (Widget child : (List<Widget>) get(panel, "children")) {
			// Values are compared boxed, so a widget whose value is null never matches.
			if (child instanceof Button && Integer.valueOf(value).equals(child.getValue())) {
				return (Button) child;
			}
		}
		return null;
	}

	private static Object get(Object owner, String name) throws Exception {
		// Walks up from the runtime class, so a field declared by a superclass is found too; the
		// most derived declaration of a name wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					// The fields are private, so access is opened before reading.
					field.setAccessible(true);
					return field.get(owner);
				}
			}
		}
		// A name found in no class of the hierarchy fails the test with this exception.
		throw new NoSuchFieldException(name);
	}

	private static Phase mode(MapRenderer map) throws Exception {
		return (Phase) get(map, "mode");
	}

	/** The program as it starts, on the main menu, entered through its own screen switch. */
	private void openMenu() {
		app = new GameApp();
		app.create();
		// The menu screen is set directly, and one frame renders it and then lays it out at the
		// window size.
		app.setScreen(new MainMenuScreen());
		frames(1);
	}

	/** Chooses the entry of the main menu, accepts the objective and waits for the map. */
	private MapRenderer startBattle(int entry) throws Exception {
		// The entry is the value of a button in the menu screen's dialog panel.
		press((Container) get(shown, "dialog"), entry);
		frames(2);
		MapRenderer map = (MapRenderer) app.getScreen();
		// A battle opens on its info page, and pressing the exit button's 0 accepts it and starts
		// loading.
		assertEquals(Phase.INFO, mode(map));
		press((Container) get(map, "exitButton"), 0);
		assertEquals(Phase.INIT, mode(map));
		// Polls up to 3000 times, with 5 ms sleeps between frames, for loading to end.
		for (int i = 0; i < 3000 && mode(map) == Phase.INIT; i++) {
			Thread.sleep(5);
			frames(1);
		}
		assertEquals(Phase.NONE, mode(map));
		return map;
	}

	private static MapGenerator game(MapRenderer map) {
		// The game state held by the map screen's world.
		return map.world.getState();
	}

	/**
	 * Whether the tutorial is on the page or past it: the computer player's units fire some of
	 * the triggers too.
	 */
	private static boolean reached(TutorialBubble bubble, String page) {
		List<String> pages = new ArrayList<String>();
		// The page order comes from the first column of the tutorial settings.
		for (String[] row : Settings.getTutorialPages()) {
			pages.add(row[0]);
		}
		// A stopped bubble counts as past every page.
		return !bubble.isRunning() || pages.indexOf(bubble.getStep()) >= pages.indexOf(page);
	}

	/** Runs frames until the condition holds, at most 3000. */
	private void until(BooleanSupplier condition) {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			frames(1);
		}
		// Asserted again after the loop so that running out of frames fails the test.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void onlyAValidLicenceLeavesTheFirstScreen() {
		app = new GameApp();
		app.create();
		// Without a licence the app stays on its first screen, even after several frames.
		frames(5);
		assertFalse(app.getLicense().isValid());
		assertTrue(app.getScreen() instanceof GameScreen);

		// A licence made from the current timestamp with 30, together with a store, lets the first
		// frame reach the main menu.
		app = new GameApp(new ExpiringLicense(new Timestamp(), 30), new UbuntuStore());
		app.create();
		frames(1);
		assertTrue(app.getScreen() instanceof MainMenuScreen);
	}

	@ParameterizedTest
	@ValueSource(ints = { 0, 1, 2, 3 })
	void everyEntryOfTheMenuStartsABattleThatRuns(int entry) throws Exception {
		openMenu();
		MapRenderer map = startBattle(entry);
		GameSetup setup = map.renderer;
		assertSame(setup.getGame(), game(map));
		// Entries below the number of game modes must line up with the mode ordinals and give four
		// players; any entry past them gives two.
		if (entry < GameMode.values().length) {
			assertEquals(GameMode.values()[entry].ordinal(), entry);
			assertEquals(4, game(map).getPlayers().size());
		} else {
			assertEquals(2, game(map).getPlayers().size());
		}
		// Sixty frames must move the game clock forward.
		float time = game(map).getTime();
		frames(60);
		assertTrue(game(map).getTime() > time);
	}

	@Test
	void theComputerPlayersCrossTheSeaAndTakeSitesFromTheirEnemies() throws Exception {
		openMenu();
		MapRenderer map = startBattle(2);
		// every player starts on an island of its own, so a site lost to an enemy was reached over the sea
		boolean crossing = false;
		boolean lost = false;
		// Runs up to 18000 frames and stops once both have been seen.
		for (int i = 0; i < 300 * 60 && !(crossing && lost); i++) {
			frames(1);
			// A unit of symbol T or P held by a player other than the local one counts as a
			// crossing.
			for (Unit unit : game(map).getUnits()) {
				crossing |= (unit.getType().getSymbol() == 'T' || unit.getType().getSymbol() == 'P') && unit.getSector() != null
						&& unit.getSector() != map.world.getEntity();
			}
			for (int j = 0; j < game(map).getPlayers().size(); j++) {
				// A failed capture counted for any player counts as a lost site.
				lost |= game(map).getPlayers().get(j).getStats().getCaptureFails() > 0;
			}
		}
		assertTrue(crossing, "no computer player took a port or built a transport");
		assertTrue(lost, "no player lost a site within 300 s");
	}

	/**
	 * Clicks the point of the map, first brought into sight through the minimap where it is not or
	 * where it lies at the fleet bar's height.
	 */
	private void clickMap(MapRenderer map, float x, float y) throws Exception {
		Vector3F camera = (Vector3F) get(map, "camera");
		// Tile coordinates go to the screen by the isometric projection with 128 and 64, shifted
		// by the camera and scaled by the zoom.
		float screenX = (IsoMath.toScreenX(x, y, 128) + camera.getX()) * map.scale;
		float screenY = (IsoMath.toScreenY(x, y, 64) + camera.getY()) * map.scale;
		// A point outside this part of the window is first brought into view by a click on the
		// minimap.
		if (screenX < 480 || screenX > 1000 || screenY < 140 || screenY > 700) {
			float u = x / game(map).getGrid().getWidth();
			float v = y / game(map).getGrid().getHeight();
			// The same projection is applied to the point's fraction of the grid with 220 and 110,
			// offset from the minimap's position.
			click(map.minimap.getX() + 132 + IsoMath.toScreenX(u, v, 220), 10 + IsoMath.toScreenY(u, v, 110));
			// Recomputed because the minimap click moved the view.
			screenX = (IsoMath.toScreenX(x, y, 128) + camera.getX()) * map.scale;
			screenY = (IsoMath.toScreenY(x, y, 64) + camera.getY()) * map.scale;
		}
		click(screenX, screenY);
	}

	/** Clicks the player's fort once the map has settled; returns the fort. */
	private Unit clickFort(MapRenderer map) throws Exception {
		Unit fort = Battles.find(game(map), 'H', map.world.getEntity());
		// 90 frames let the map settle before the fort is projected and clicked.
		frames(90);
		clickMap(map, fort.getPosition().getX(), fort.getPosition().getY());
		return fort;
	}

	/** Whether the button with the value among the children of the panel takes clicks. */
	private static boolean active(Container panel, int value) throws Exception {
		Button button = button(panel, value);
		assertNotNull(button, "no button " + value);
		// Any state but DISABLED takes clicks.
		return get(button, "state") != ButtonState.DISABLED;
	}

	@Test
	void theOwnFortBuildsAUnitThatLeavesWithUnloadAndArrivesWhereItIsSent() throws Exception {
		openMenu();
		MapRenderer map = startBattle(1);
		Unit fort = clickFort(map);
		// Clicking the fort selects it alone and opens its view.
		assertEquals(List.of(fort), map.selectedUnits);
		assertEquals(Phase.VIEW, mode(map));
		Container panel = (Container) get(map, "garrisonPanel");
		// The info line shows the fort's hit points against its type's maximum output.
		assertEquals("Hit points " + fort.getHitPoints() + " of " + fort.getType().getMaxOutput(), get(get(panel, "info"), "text"));
		press(panel, GarrisonPanel.BUILD + Battles.type(game(map), 'i').getId());
		assertEquals(1, fort.getNeighbors().size());
		Unit infantry = fort.getNeighbors().get(0);
		assertSame(map.world.getEntity(), infantry.getSector());
		// A unit still being built is not idle; once it is idle it can be sent.
		until(infantry::isIdle);
		// the unit waits in the fort, in the panel's rows
		assertTrue(active(panel, -1));
		// Pressing 10000 selects the waiting infantry and switches to MOVE, so the next map click
		// sets its destination.
		press(panel, 10000);
		assertEquals(List.of(infantry), map.selectedUnits);
		assertEquals(Phase.MOVE, mode(map));
		float[] goal = Battles.land(game(map), fort, 2, 3);
		clickMap(map, goal[0], goal[1]);
		assertNotNull(infantry.getDestination());
		// Waits until the infantry stands within 0.5 of the clicked point.
		until(() -> infantry.getPosition().distanceTo(goal[0], goal[1]) < 0.5F);
	}

	@Test
	void aBuildEntryIsInactiveWhileTheMoneyIsShortOrTheHostFull() throws Exception {
		openMenu();
		MapRenderer map = startBattle(1);
		Player player = map.world.getEntity();
		Unit fort = clickFort(map);
		Container panel = (Container) get(map, "garrisonPanel");
		int tank = GarrisonPanel.BUILD + Battles.type(game(map), 't').getId();
		long money = player.getIncome();
		// One short of a tank's cost.
		player.setIncome(Battles.type(game(map), 't').getCost() - 1);
		frames(1);
		assertFalse(active(panel, tank));
		// A press on the inactive entry builds nothing.
		press(panel, tank);
		assertEquals(0, fort.getNeighbors().size());

		player.setIncome(money);
		frames(1);
		// With the money restored, tanks are built one per press until the fort holds as many
		// units as its type's aircraft count, and the entry stays active until then.
		while (fort.getNeighbors().size() < fort.getType().getAircraftCount()) {
			assertTrue(active(panel, tank));
			press(panel, tank);
			frames(1);
		}
		// With the fort full the entry is inactive, and a press adds nothing.
		assertFalse(active(panel, tank));
		press(panel, tank);
		assertEquals(fort.getType().getAircraftCount(), fort.getNeighbors().size());
	}

	@Test
	void theTutorialIsFollowedToItsLastPageByDoingWhatItsPagesSay() throws Exception {
		openMenu();
		MapRenderer map = startBattle(3);
		// The map's chat panel holds the tutorial bubble.
		TutorialBubble bubble = map.chatPanel;
		Player player = map.world.getEntity();
		Container panel = (Container) get(map, "garrisonPanel");
		// In this two-player battle, 1 - index picks the other player, whose fort is the attack's
		// goal.
		Unit enemyFort = Battles.find(game(map), 'H', game(map).getPlayers().get(1 - player.getIndex()));
		assertEquals("welcome", bubble.getStep());
		press(bubble, 0);
		assertEquals("drag", bubble.getStep());
		// A drag of 60 by 40 pixels across the map takes the tutorial past its drag page.
		processor.touchDown(640, 400, 0, Buttons.LEFT);
		frames(2);
		processor.touchDragged(700, 440, 0);
		frames(2);
		processor.touchUp(700, 440, 0, Buttons.LEFT);
		frames(2);
		assertEquals("AS-1---1", bubble.getStep());
		// zoomed out, the enemy's island is in sight
		for (int i = 0; i < 30; i++) {
			processor.scrolled(0, 1);
		}
		Unit fort = clickFort(map);
		// Clicking the own fort brings the tutorial to its build page.
		assertEquals("build", bubble.getStep());

		// Following the pages: a transport is built and sent to a shore point, then infantry is
		// built and loaded into it.
		press(panel, GarrisonPanel.BUILD + Battles.type(game(map), 'T').getId());
		Unit transport = fort.getNeighbors().get(0);
		until(transport::isIdle);
		press(panel, 10000);
		float[] shore = Battles.land(game(map), fort, 2, 3);
		clickMap(map, shore[0], shore[1]);
		until(() -> transport.getPosition().distanceTo(shore[0], shore[1]) < 0.5F);
		clickMap(map, fort.getPosition().getX(), fort.getPosition().getY());
		press(panel, GarrisonPanel.BUILD + Battles.type(game(map), 'i').getId());
		Unit infantry = fort.getNeighbors().get(0);
		until(infantry::isIdle);
		// Pressing -1 in the panel and then clicking the transport takes the infantry aboard.
		press(panel, -1);
		assertTrue(reached(bubble, "AM-1---3"));
		clickMap(map, transport.getPosition().getX(), transport.getPosition().getY());
		until(() -> infantry.getPosition().getEntity() == transport);
		frames(1);
		assertTrue(reached(bubble, "cross"));

		// A landing point picked relative to the enemy fort.
		float[] landing = Battles.land(game(map), enemyFort, 6, 7);
		// The transport is selected first, then sent to the landing point.
		clickMap(map, transport.getPosition().getX(), transport.getPosition().getY());
		clickMap(map, landing[0], landing[1]);
		until(() -> transport.getPosition().distanceTo(landing[0], landing[1]) < 0.5F);
		clickMap(map, transport.getPosition().getX(), transport.getPosition().getY());
		// With the transport selected, 10000 selects the infantry inside, and the click on the
		// enemy fort sends it there.
		press(panel, 10000);
		clickMap(map, enemyFort.getPosition().getX(), enemyFort.getPosition().getY());
		assertTrue(reached(bubble, "panel"));
		assertEquals(List.of(infantry), map.selectedUnits);
		// a tap on the map beside the panels closes it
		click(20, 780);
		assertEquals(List.of(), map.selectedUnits);
		assertTrue(reached(bubble, "attack"));
		// more units from the own fort
		clickFort(map);
		press(panel, GarrisonPanel.BUILD + Battles.type(game(map), 'i').getId());
		// The new infantry is the first unit in the fort.
		Unit second = fort.getNeighbors().get(0);
		until(second::isIdle);
		press(panel, 10000);
		clickMap(map, shore[0], shore[1]);
		assertNotNull(second.getDestination());

		// the attack's end: the enemy's bases left to nobody, as the world leaves a base it takes
		for (Unit unit : game(map).getUnits()) {
			// Each stationary unit that is not the player's is left without an owner.
			if (unit.isStationaryType() && unit.getSector() != player) {
				unit.setSector(null);
			}
		}
		frames(1);
		// With no base left to the enemy the tutorial reaches its last page, and pressing 0 closes
		// it.
		assertEquals("done", bubble.getStep());
		press(bubble, 0);
		assertFalse(bubble.isRunning());
	}

	@Test
	void theMenuInTheBattleResumesRestartsAndQuits() throws Exception {
		openMenu();
		MapRenderer map = startBattle(2);
		// Escape opens the in-battle menu, whose entries are buttons of the loadingLabel panel: 0
		// resumes, 1 asks to restart and 2 asks to quit.
		processor.keyDown(Keys.ESCAPE);
		assertEquals(Phase.MENU, mode(map));
		press((Container) get(map, "loadingLabel"), 0);
		assertEquals(Phase.NONE, mode(map));

		processor.keyDown(Keys.ESCAPE);
		press((Container) get(map, "loadingLabel"), 1);
		assertEquals(Phase.REDO, mode(map));
		// Confirming the restart through helpLabel's 0 builds a new map screen that keeps the
		// GameSetup but holds a new game.
		press((Container) get(map, "helpLabel"), 0);
		frames(2);
		MapRenderer again = (MapRenderer) app.getScreen();
		assertNotSame(map, again);
		assertSame(map.renderer, again.renderer);
		assertNotSame(game(map), again.renderer.getGame());

		frames(1);
		processor.keyDown(Keys.ESCAPE);
		press((Container) get(again, "loadingLabel"), 2);
		assertEquals(Phase.QUIT, mode(again));
		// deployPanel's 1 goes back from the quit question to the menu; its 0 confirms, returning
		// to a MenuScreen with the setup's game cleared.
		press((Container) get(again, "deployPanel"), 1);
		assertEquals(Phase.MENU, mode(again));
		press((Container) get(again, "loadingLabel"), 2);
		press((Container) get(again, "deployPanel"), 0);
		frames(1);
		assertTrue(app.getScreen() instanceof MenuScreen);
		assertNull(again.renderer.getGame());
	}

	@Test
	void theMapRebuildsItsBuffersAfterAPauseWithoutKeepingTheOldOnes() throws Exception {
		openMenu();
		MapRenderer map = startBattle(1);
		// The buffer count before the pause must equal the count after resume and one frame, so
		// rebuilt buffers replace the old ones.
		int buffers = Headless.buffers;
		app.pause();
		app.resume();
		frames(1);
		assertSame(map, app.getScreen());
		assertEquals(buffers, Headless.buffers);
	}

	@Test
	void theEndOfABattleShowsTheResultAndGoesBackToTheMenu() throws Exception {
		openMenu();
		MapRenderer map = startBattle(1);
		// Making the local player inactive ends the battle on the next frame.
		map.world.getEntity().setActive(false);
		frames(1);
		assertEquals(Phase.ENDS, mode(map));
		// Up to 1000 frames for the ending to reach DONE, where the footer shows and its 0 returns
		// to the menu.
		for (int i = 0; i < 1000 && mode(map) == Phase.ENDS; i++) {
			frames(1);
		}
		assertEquals(Phase.DONE, mode(map));
		assertTrue(((Widget) get(map, "footer")).isVisible());
		press((Container) get(map, "footer"), 0);
		frames(1);
		assertTrue(app.getScreen() instanceof MenuScreen);
	}

	@Test
	void zoomStaysBetweenHalfAndFullByButtonsAndWheel() throws Exception {
		openMenu();
		MapRenderer map = startBattle(1);
		// One wheel step back from 0.5 gives 0.52, a step of 0.02, so 30 steps in either direction
		// cover more than the 25 steps between 0.5 and 1 and end at the limit.
		for (int i = 0; i < 30; i++) {
			processor.scrolled(0, 1);
			frames(1);
		}
		assertEquals(0.5F, map.scale);
		processor.scrolled(0, -1);
		frames(1);
		assertEquals(0.52F, map.scale, 0.0001F);
		for (int i = 0; i < 30; i++) {
			processor.scrolled(0, -1);
			frames(1);
		}
		assertEquals(1F, map.scale);

		// Minimap buttons 102 and 101 jump to the lower and the upper limit, and pressing one
		// again at its limit leaves the scale there.
		press(map.minimap, 102);
		assertEquals(0.5F, map.scale);
		press(map.minimap, 102);
		assertEquals(0.5F, map.scale);
		press(map.minimap, 101);
		assertEquals(1F, map.scale);
		press(map.minimap, 101);
		assertEquals(1F, map.scale);
	}

	@Test
	void aPressOnTheFleetPanelStartsNoBoxSelectionWhenZoomedOut() throws Exception {
		openMenu();
		MapRenderer map = startBattle(1);
		press(map.minimap, 102);
		assertEquals(0.5F, map.scale);
		// an empty slot: a box drawn on the map next fills it
		press(map.orderBar, 0);
		assertTrue((Boolean) get(map, "dragging"));
		Button slot = button(map.orderBar, 1);
		float x = map.orderBar.getX() + slot.getX() + slot.getWidth() / 2;
		float y = map.orderBar.getY() + slot.getY() + slot.getHeight() / 2;
		// A press on another slot while zoomed out ends the dragging instead of starting a box.
		processor.touchDown((int) x, (int) y, 0, Buttons.LEFT);
		frames(2);
		assertFalse((Boolean) get(map, "dragging"));
		processor.touchUp((int) x, (int) y, 0, Buttons.LEFT);
		frames(2);
	}

	@Test
	void aNetworkGameIsJoinedAtTheSetAddressAndALostConnectionIsTold() throws Exception {
		// The server picks its port from 0; the port it reports is stored under port in the app's
		// preferences.
		GameServer server = new GameServer(0, 2, 32, "SUPREMACY");
		Gdx.app.getPreferences("torteno").putInteger("port", server.getPort());
		try {
			openMenu();
			// Entries 4 and then 0 of the menu dialog start joining, and frames run until a map
			// screen appears.
			press((Container) get(shown, "dialog"), 4);
			press((Container) get(shown, "dialog"), 0);
			for (int i = 0; i < 3000 && !(app.getScreen() instanceof MapRenderer); i++) {
				Thread.sleep(5);
				frames(1);
			}
			MapRenderer map = (MapRenderer) app.getScreen();
			// the game is hosted on this machine, whose port no router opens: the LAN notice
			assertEquals(Phase.WARN, mode(map));
			press((Container) get(map, "idlePanel"), 0);
			assertEquals(Phase.PICK, mode(map));
			frames(1);
			Container pick = (Container) get(map, "movePanel");
			Widget list = (Widget) get(pick, "panel");
			Container rows = (Container) get(list, "child");
			// The list's second row; its click point adds the offsets of the panel, the list and
			// its rows.
			Widget row = ((List<Widget>) get(rows, "children")).get(1);
			click(pick.getX() + list.getX() + rows.getX() + row.getX() + row.getWidth() / 2,
					pick.getY() + list.getY() + rows.getY() + row.getY() + row.getHeight() / 2);
			for (int i = 0; i < 3000 && mode(map) != Phase.INFO; i++) {
				Thread.sleep(5);
				frames(1);
			}
			// The player who joined gets index 1.
			assertEquals(1, map.world.getEntity().getIndex());
			press((Container) get(map, "exitButton"), 0);
			for (int i = 0; i < 3000 && (mode(map) == Phase.INIT || mode(map) == Phase.NONE); i++) {
				Thread.sleep(5);
				frames(1);
			}
			// ready, and waiting for the other player
			assertEquals(Phase.WAIT, mode(map));

			// Once the server stops, frames run until the map screen is replaced, and the new
			// screen's message tells of the disconnection.
			server.stop();
			for (int i = 0; i < 3000 && app.getScreen() == map; i++) {
				Thread.sleep(5);
				frames(1);
			}
			assertTrue(((String) get(app.getScreen(), "message")).startsWith("Disconnected from game."));
		} finally {
			// Stopped again in finally so a failure above does not leave it running, and the port
			// preference is removed so later tests start without it.
			server.stop();
			Gdx.app.getPreferences("torteno").remove("port");
		}
	}
}
