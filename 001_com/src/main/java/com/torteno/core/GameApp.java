package com.torteno.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.elvovex.lib.base.net.HttpClient;
import com.elvovex.lib.base.net.PortMapper;
import com.elvovex.lib.base.net.ServerConnection;
import com.elvovex.lib.license.ExpiringLicense;
import com.elvovex.lib.license.License;
import com.elvovex.lib.random.LcgRandom;
import com.elvovex.lib.store.Store;
import com.elvovex.lib.store.UbuntuStore;
import com.torteno.core.flow.BaseScreen;
import com.torteno.core.flow.GameScreen;
import com.torteno.desktop.CursorContainer;
import com.torteno.desktop.CursorHolder;
import com.torteno.desktop.Version;

/**
 * The application: it holds the licence and the store, and owns the current screen. A screen is
 * entered with setGame, show (its set-up), resume (its GL resources) and resize; each frame
 * getNextScreen runs its input and logic and, while it returns null, advanceFrame draws it; it is
 * left with pause (its GL resources freed) and dispose (its teardown).
 */
public class GameApp implements ApplicationListener {

	/** The days the program runs from its build date on. */
	private static final int TRIAL_DAYS = 30;

	private final License license;
	private final Store store;
	private final CursorHolder desktopContext = new CursorHolder();
	private final LcgRandom random = new LcgRandom();
	private final LcgRandom randomAlt = new LcgRandom();
	private PortMapper portMapper;

	private BaseScreen screen;

	public GameApp() {
		// The licence runs TRIAL_DAYS from the build date.
		this(new ExpiringLicense(Version.getBuildDate(), TRIAL_DAYS), new UbuntuStore());
	}

	public GameApp(License license, Store store) {
		this.license = license;
		this.store = store;
	}

	@Override
	public void create() {
		setScreen(new GameScreen());
	}

	@Override
	public void render() {
		// Asked before drawing, so on a frame that switches screens the old screen is not drawn
		// and the new one first draws on the next frame.
		BaseScreen next = screen.getNextScreen();
		if (next == null) {
			screen.advanceFrame();
		} else {
			setScreen(next);
		}
	}

	/**
	 * Leaves the current screen, if there is one, and enters the next.
	 */
	public void setScreen(BaseScreen next) {
		// There is no screen on the first call, from create.
		if (screen != null) {
			// The leaving screen frees its GL resources before its teardown, the reverse of show
			// then resume on entry.
			screen.pause();
			screen.dispose();
		}
		// Set before show, so getScreen already returns the new screen during its set-up.
		screen = next;
		next.setGame(this);
		next.show();
		next.resume();
		// A new screen learns the current window size at once, because a switch brings no resize
		// event.
		next.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	public BaseScreen getScreen() {
		return screen;
	}

	@Override
	public void resize(int width, int height) {
		screen.resize(width, height);
	}

	/**
	 * The window is minimised or closes: the screen frees its GL resources.
	 */
	@Override
	public void pause() {
		screen.pause();
	}

	@Override
	public void resume() {
		screen.resume();
	}

	@Override
	public void dispose() {
		screen.dispose();
	}

	public License getLicense() {
		return license;
	}

	public Store getStore() {
		return store;
	}

	public CursorContainer getDesktopContext() {
		return desktopContext;
	}

	public String getVersion() {
		return Version.getVersion().toString();
	}

	/**
	 * The desktop game makes no web requests; none is set.
	 */
	public HttpClient getHttpClient() {
		return null;
	}

	/**
	 * The desktop game has no server of its own; none is set.
	 */
	public ServerConnection getServerConnection() {
		return null;
	}

	/**
	 * Returns what opens the port of a game hosted on this machine on the router, null where the
	 * program has none.
	 */
	public PortMapper getPortMapper() {
		return portMapper;
	}

	public void setPortMapper(PortMapper portMapper) {
		this.portMapper = portMapper;
	}

	public void showMessage(String message) {
		// The message only goes to the log, under the tag "Torteno".
		Gdx.app.log("Torteno", message);
	}

	/**
	 * The desktop window shows no loading indicator of its own.
	 */
	public void beginLoading() {
	}

	public void endLoading() {
	}

	/**
	 * Returns a number from min to max, both included.
	 */
	public int randomInRange(int min, int max) {
		// There are max - min + 1 possible values: min 1 and max 6 give 1 to 6.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * The same from a second sequence, so that drawing from one leaves the other unchanged.
	 */
	public int randomInRangeAlt(int min, int max) {
		return min + randomAlt.nextInt(max - min + 1);
	}
}
