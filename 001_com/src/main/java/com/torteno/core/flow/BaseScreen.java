/*
 * Abstract base for game screens. It stores the owning GameApp, keeps the current view size and
 * tracks primary and secondary press state, which ScreenInputHandler writes and advanceFrame ages
 * each frame. It also builds textures on first use and keeps them in static fields, so every
 * screen shares them. setGame must run before any method that delegates to the game, and
 * subclasses get onLayout after each resize.
 */
package com.torteno.core.flow;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.elvovex.lib.base.files.GameFile;
import com.elvovex.lib.base.net.HttpClient;
import com.elvovex.lib.base.net.PortMapper;
import com.elvovex.lib.base.net.ServerConnection;
import com.elvovex.lib.license.License;
import com.elvovex.lib.store.Store;
import com.torteno.core.GameApp;
import com.torteno.core.config.DesktopSupport;
import com.torteno.core.config.Settings;
import com.torteno.core.dialogs.Resources;
import com.torteno.core.ui.Texture;
import com.torteno.core.ui.TextureGroup;

// base implementation of a screen
public abstract class BaseScreen {
	/**
	 * Set only by setGame. Every delegating method, and advanceFrame on desktop, dereferences it,
	 * so setGame must run first.
	 */
	private GameApp game;
	
	// texture caching of the last loaded texture
	private static String cachedKey;
	private static TextureGroup gameTextures;
	
	// dimensions
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * The frame stamps, press flags and touch position are package-private because
	 * ScreenInputHandler writes them directly and advanceFrame reads them.
	 */
	int frameCount = 0;
	
	boolean primaryDown;
	int primaryDownFrame;
	int primaryUpFrame;
	
	boolean secondaryDown;
	int secondaryDownFrame;
	int secondaryUpFrame;

	int touchX;
	int touchY;

	/**
	 * libGDX keeps a single input processor, so the screen whose setGame ran last receives all
	 * pointer input.
	 */
	public final void setGame(GameApp game) {
		this.game = game;

		// register the player input handling
		Gdx.input.setInputProcessor(new ScreenInputHandler(this));
	}
	
	public boolean isPrimaryDown() {
		return primaryDown;
	}
	
	public boolean isSecondaryDown() {
		return secondaryDown;
	}
	
	/**
	 * Last pointer position from any down, up, drag or move event, as libGDX passes it to the
	 * input processor.
	 */
	public int getTouchX() {
		return touchX;
	}
	
	public int getTouchY() {
		return touchY;
	}
	
	public abstract BaseScreen getNextScreen();
	
	public abstract void show();
	
	public abstract void resume();
	
	/**
	 * The size is stored before onLayout runs, so a subclass layout can read getViewWidth and
	 * getViewHeight.
	 */
	public final void resize(int width, int height) {
		// change variables
		viewWidth = width;
		viewHeight = height;
		
		// do new layout
		onLayout();
	}
	
	protected abstract void onLayout();
	
	public License getSettings() {
		return game.getLicense();
	}
	
	public Store getPreferences() {
		return game.getStore();
	}
	
	public final TextureGroup getGameTextures() {
		// Rebuilds when nothing is cached or when Resources now reports a different texture key
		// than the one the cache was built for.
		if (gameTextures == null || !cachedKey.equals(Resources.getTextureKey())) {
			// update cache key
			cachedKey = Resources.getTextureKey();
			
        	// In high definition the heads image is appended after the Resources files, and the
        	// Texture gets two-entry arrays instead of the one-entry arrays of the other branch.
        	if (Settings.highDefinition) {
        		// add the heads texture
        		GameFile[] files = Resources.getTextureFiles();
        		// The new array is one slot longer to leave the last slot for the heads file. For
        		// example, three resource files give four entries, with the heads file at index 3.
        		GameFile[] newFiles = new GameFile[files.length + 1];
        		for (int i = 0; i < files.length; i++) {
        			newFiles[i] = files[i];
        		}
        		newFiles[newFiles.length - 1] = Settings.getAssets().assetFile(Settings.getImagePath() + "texture_heads.png");
       
        		gameTextures = 
        				new TextureGroup(new Texture(newFiles, new int[]{0, 1359}, new int[]{1297, 1098},
        						GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, 
        		        		GL20.GL_LINEAR, GL20.GL_LINEAR), 2048);
        		
        	} else {
        		// without the heads texture
        		gameTextures = 
        				new TextureGroup(new Texture(Resources.getTextureFiles(), new int[]{0}, new int[]{1297}, 
        						GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, 
        		        		GL20.GL_LINEAR, GL20.GL_LINEAR), 2048);
        	}
        }
		
		return gameTextures;
	}
	
	/**
	 * Clearing the static reference forces the next getGameTextures call to build a new group.
	 * cachedKey is left as it is, because the null check alone triggers the rebuild.
	 */
	public final void releaseGameTextures() {
		if (gameTextures != null) {
			gameTextures.dispose();
			gameTextures = null;
		}
	}
	
	public final int getViewWidth() {
		return viewWidth;
	}
	
	public final int getViewHeight() {
		return viewHeight;
	}
	
	/**
	 * Called once per frame. A press flag clears only after frameCount passes its release frame.
	 * For example, a press and release both at frame 5 give release frame 7, so the flag is still
	 * set after the advances to 6 and 7 and clears at 8.
	 */
	public void advanceFrame() {
		// advance frame count
		frameCount++;
		
		// make sure we don't keep up states
		if (primaryUpFrame < frameCount) {
			primaryDown = false;
		}
		if (secondaryUpFrame < frameCount) {
			secondaryDown = false;
		}		
		
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			// desktop-only per-frame update
			DesktopSupport.update(game.getDesktopContext());
		}
	}
	
	public abstract void pause();
	
	public abstract void dispose();
	
	public String getVersion() {
		return game.getVersion();
	}
	
	public HttpClient getHttpClient() {
		return game.getHttpClient();
	}
	
	public ServerConnection getServerConnection() {
		return game.getServerConnection();
	}
	
	public PortMapper getPortMapper() {
		return game.getPortMapper();
	}
	
	public final void showMessage(String message) {
		game.showMessage(message);
	}

	public final void beginLoading() {
		game.beginLoading();
	}
	
	public final void endLoading() {
		game.endLoading();
	}

	protected int randomInRange(int x, int y) {
		return game.randomInRange(x, y);
	}

	protected int randomInRangeAlt(int x, int y) {
		return game.randomInRangeAlt(x, y);
	}
	
	private static TextureGroup menuBackground;
	/**
	 * Created on first use and then shared by all screens through the static field.
	 */
	protected final TextureGroup getMenuBackground() {
		if(menuBackground == null){
			menuBackground = new TextureGroup(new Texture(Settings.getAssets().assetFile(Settings.getImagePath() + "menu_background.png"), 
				GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_LINEAR, GL20.GL_LINEAR), 256);
		}
		return menuBackground;
	}
	
	/**
	 * On iOS the background stays loaded and referenced, so later calls reuse it. On other
	 * platforms it is disposed and rebuilt on next use. The tiles and flags release methods follow
	 * the same rule.
	 */
	protected final void releaseMenuBackground() {
		if (Gdx.app.getType() != ApplicationType.iOS) {
			menuBackground.dispose();
			menuBackground = null;
		}
	}

	private static Texture tilesTexture;
	protected final Texture getTilesTexture() {
		if (tilesTexture == null) {
			// Uses nearest filtering, unlike the linear filtering of the other textures, so tile
			// pixels are sampled without blending.
			tilesTexture = new Texture(Settings.getAssets().assetFile(Settings.getImagePath() + "texture_tiles.png"),
					GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_NEAREST, GL20.GL_NEAREST);
		}
		return tilesTexture;
	}
	
	protected final void releaseTilesTexture() {
		if (Gdx.app.getType() != ApplicationType.iOS) {
			tilesTexture.dispose();
			tilesTexture = null;
		}
	}

	private static Texture flagsTexture;
	protected final Texture getFlagsTexture() {
		if (flagsTexture == null) {
			// High definition loads texture_flags.png, and otherwise the suffix gives
			// texture_flags_xxx.png. The units image always comes first in the file array.
			final String size = (Settings.highDefinition ? "" : "_xxx");
			final GameFile[] file = new GameFile[] {
					Settings.getAssets().assetFile(Settings.getImagePath() + "texture_units.png"),
					Settings.getAssets().assetFile(Settings.getImagePath() + "texture_flags" + size + ".png")};
			flagsTexture = new Texture(file, new int[]{256 * 7}, new int[]{1024},
					GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_LINEAR, GL20.GL_LINEAR);
		}
		return flagsTexture;
	}
	
	protected final void releaseFlagsTexture() {
		if (Gdx.app.getType() != ApplicationType.iOS) {
			flagsTexture.dispose();
			flagsTexture = null;
		}
	}
}
