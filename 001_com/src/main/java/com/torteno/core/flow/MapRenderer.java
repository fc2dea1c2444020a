/*
 * Runs the isometric battle screen. Each frame, getNextScreen reads the pointer and keys and turns
 * presses into camera drags, flings, box selections and unit orders sent through the OrderRules
 * world. It also updates the HUD panels and tutorial triggers, advances local computer players or
 * watches the network session, and returns the next screen or null. advanceFrame then draws the
 * terrain from a static buffer and gathers visible objects into depth-sorted queues. It batches
 * their sprite quads into rotating stream buffers and overlays the fog, visibility and waypoint
 * meshes. show must run before resume, because resume builds the GL buffers and HUD from the world
 * that show creates; pause and dispose free them again.
 */
package com.torteno.core.flow;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.esotericsoftware.minlog.Log;
import com.elvovex.lib.base.locale.Timestamp;
import com.elvovex.lib.hash.Hash;
import com.elvovex.lib.math.MathUtils;
import com.elvovex.lib.random.LcgRandom;
import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.Display;
import com.torteno.core.config.ControlScheme;
import com.torteno.core.config.GameConfig;
import com.torteno.core.config.Options;
import com.torteno.core.config.Settings;
import com.torteno.core.engine.IsoMath;
import com.torteno.core.world.MapModel;
import com.torteno.core.command.LocalOrders;
import com.torteno.core.command.OrderRules;
import com.torteno.core.command.RemoteOrders;
import com.torteno.core.control.ai.ComputerPlayer;
import com.torteno.core.planning.MissionList;
import com.torteno.core.planning.PlanState;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskFactory;
import com.torteno.core.ai.planner.tree.TaskList;
import com.torteno.core.game.GameListener;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.game.WorldUpdater;
import com.torteno.core.net.client.GameSession;
import com.torteno.core.map.Direction;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.Point2F;
import com.torteno.core.map.Tile;
import com.torteno.core.map.TileMap;
import com.torteno.core.map.Vector3F;
import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.battle.PlayerType;
import com.torteno.core.battle.Ratings;
import com.torteno.core.game.generator.Generator;
import com.torteno.core.game.generator.Mission;
import com.torteno.core.game.generator.PresetGenerator;
import com.torteno.core.model.AbstractTarget;
import com.torteno.core.model.Actor;
import com.torteno.core.model.ActorList;
import com.torteno.core.model.Cooldown;
import com.torteno.core.model.Emitter;
import com.torteno.core.model.EmitterList;
import com.torteno.core.model.Shot;
import com.torteno.core.model.Layer;
import com.torteno.core.model.SiteTarget;
import com.torteno.core.model.SortedQueue;
import com.torteno.core.model.Target;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitOrder;
import com.torteno.core.model.UnitType;
import com.torteno.core.model.WeaponType;
import com.torteno.core.lookup.Lookups;
import com.torteno.core.dialogs.StatusBox;
import com.torteno.core.dialogs.MinimapFrame;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.dialogs.FleetPanel;
import com.torteno.core.dialogs.SideChoiceDialog;
import com.torteno.core.dialogs.Minimap;
import com.torteno.core.dialogs.MissionPanel;
import com.torteno.core.dialogs.BriefingDialog;
import com.torteno.core.dialogs.Resources;
import com.torteno.core.dialogs.StatsDialog;
import com.torteno.core.dialogs.GroupPanel;
import com.torteno.core.dialogs.UnitPanel;
import com.torteno.core.dialogs.AirPanel;
import com.torteno.core.dialogs.GarrisonPanel;
import com.torteno.core.dialogs.ToggleSwitch;
import com.torteno.core.dialogs.TutorialBubble;
import com.torteno.core.dialogs.ValueDisplay;
import com.torteno.core.dialogs.popup.Popup;
import com.torteno.core.weighted.SpriteFrame;
import com.torteno.core.weighted.DropTable;
import com.torteno.core.weighted.DropTableLookup;
import com.torteno.core.weighted.TableLookup;
import com.torteno.core.weighted.WeightedTable;
import com.torteno.core.audio.AudioClip;
import com.torteno.core.audio.MusicPlayer;
import com.torteno.core.graphics.GameSetup;
import com.torteno.core.launch.mode.MenuGame;
import com.torteno.core.launch.mode.ManagedScreen;
import com.torteno.core.launch.mode.ManagedSession;
import com.torteno.core.view.screen.TutorialGame;
import com.torteno.core.ui.DebugCanvas;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.GlBuffer;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.Texture;
import com.torteno.core.ui.TextureGroup;
import com.torteno.core.ui.WidgetListener;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Declared final, so no subclass can change how this screen draws or handles input.
 * <p>
 * Screen for the isometric battle map: it keeps the unit selection, the interaction mode and its
 * HUD panels, and the camera in step with each other.
 * <p>
 * Game screen that lays out the map view and its panels.
 * <p>
 * Draws map overlays as quads: screen x and y, then source x, y, width and height in the sprite
 * sheet.
 * <p>
 * Draws map overlays, birds and line shapes in isometric screen space. Tiles are 128 by 64 pixels,
 * and the camera offset is added only when drawing to the batch.
 * <p>
 * Game Map Renderer
 * VBO/IBO based rendering for OpenGL ES 2.0
 */
public final class MapRenderer extends BaseScreen {
    /** Color palette. */
    private final int[] colorPalette = {-2097152, -16776992, -2096928, -2039808, -16719872, -16719648, -2039584, -16777216};

    private final int countLimit = 25;
    private final float lowRatio = 0.2F;
    private final float highRatio = 0.9F;

    /**
     * Wall-clock milliseconds taken at the end of resume; pause adds the whole seconds since then
     * to the stored play time.
     */
    private long timestamp;

    // setup
    GameSetup renderer;

    /**
     * Multiplexer built in show that keeps the previous processor and adds a MapInputProcessor for
     * this screen; dispose drops the reference.
     */
    private InputProcessor inputProcessor;

    /**
     * Game taken from the renderer in show; it supplies the grid, the unit list, the game clock in
     * seconds and the scenario generator for all input and drawing code.
     */
    private MapGenerator game2;
    private boolean connectedOnce;
    private GameSession session;
    private Popup popup;

    /**
     * Map model created in show; while the mode is INIT, getNextScreen polls it for progress and
     * completion before it lets play start.
     */
    private MapModel loader;
    /**
     * Set once the loader finishes in INIT; WAIT handling and disconnect detection only act after
     * this is true.
     */
    private boolean joined;
    /**
     * Listener created in show; local games pass it to WorldUpdater.update each frame, and
     * networked games register it on the session, where hasListener tells whether the link is
     * still attached.
     */
    private GameListener network;
    /**
     * Float.MAX_VALUE while the game runs; on the first frame of the end it takes the game time,
     * and seven game seconds later the ratings are saved and the result dialog opens.
     */
    private float endTime;

    /**
     * Map position of the mission target, drawn each frame as a pulsing ring.
     */
    private Point2F highlight;

    /**
     * Sprite table built from the scenario; drawProjectiles looks up each site in it and draws
     * every frame the table returns.
     */
    private TableLookup cursor;

    /**
     * Per-unit drop tables that supply the movement and idle frames and the base offsets used by
     * drawUnit and drawUnitBase.
     */
    private DropTableLookup unitSprites;

    /**
     * Order interface for the local side: LocalOrders for the human in a local game, RemoteOrders
     * over the session otherwise. getEntity is the local player and is null until a side is
     * picked.
     */
    OrderRules world;
    private Target target;

    // map
    private ComputerPlayer[] computerPlayers;
    /**
     * Number of computer-player advances made so far in a local game; it is compared with thirty
     * times elapsed, and its remainder by the array length picks the next computer player. The
     * array stays null in networked games.
     */
    private int computerTurns;

    /**
     * Seconds of local play outside overlay modes; it drives the computer-player pacing.
     */
    private float elapsed;

    /**
     * Overlay modes send input to one dialog and stop map interaction; other modes act on the map.
     */
    private Phase mode; // current interaction mode
    // selection
    /////////////
    // helpers //
    /////////////
    // selected units
    UnitList selectedUnits;
    private boolean ready;
    /**
     * Scratch list used when queued orders rebuild the selection from the neighbours of the
     * previously selected units; it is cleared after each use.
     */
    UnitList queued;

    private final long nanosPerSecond = 1000000000L;

    /**
     * Also the reference point for the one-second still press that starts a box selection.
     */
    private long lastFrameNanos; // time of the last press
    private boolean dirty;
    private float animationTime;
    /**
     * True while a box selection is being drawn; it stops map dragging and unit picking, and is
     * cleared on release.
     */
    private boolean dragging;
    /**
     * Set on each press when it comes less than 0.4 s after the press before it; alternative
     * controls use it to grow the selection.
     */
    private boolean doubleTap;
    /**
     * True from a press until the pointer moves 25 or more map pixels away; a still press held
     * over one second turns into a box selection.
     */
    private boolean stillPress;

    /**
     * Units under the pointer or inside the box while pressed; they get hover frames and are acted
     * on at release, and the list is emptied on every release.
     */
    private UnitList candidates;

    /**
     * Tile coordinates under the pointer, fractional, computed during the press and used at
     * release as the move or fortify point.
     */
    private float targetX;
    private float targetY;
    /**
     * Game time until which the refused-order marker is drawn; set to the current time plus 0.2 s.
     */
    private float moveTime;
    private int placementTimer;

    /**
     * Unit that the refused-order marker follows; when null, focusX and focusY give a fixed screen
     * point instead.
     */
    private Unit focusUnit;

    /**
     * Map-space pixel of the refused-order marker when no unit is in focus.
     */
    private int focusX;
    private int focusY;
    /**
     * Pointer position at press time in map pixels, that is, HUD pixels divided by the zoom.
     */
    private int dragStartX;
    /**
     * Visible rectangle in map pixels, set at the start of each frame from the camera and zoom;
     * quads entirely outside it are not written.
     */
    private int clipLeft;
    private int clipBottom;
    private int clipRight;
    private int clipTop;

    private final float halfPixelX = 0.5F;
    private final float halfPixelY = 0.5F;
    private final float unitScale = 1.0F;

    // scale (zoom) of the game
    float scale;

    /**
     * Zoom asked for; advanceFrame copies it into scale and rebuilds the projection whenever the
     * two differ.
     */
    float targetScale;

    /**
     * Frames drawn since show; its low bits schedule the partial fog and visibility updates.
     */
    private int frameCount;

    private MusicPlayer music;

    /**
     * Ensures that the campaign time alert plays only once per game.
     */
    private boolean warned;

    /**
     * Picks one of the click sound variants for each accepted order.
     */
    LcgRandom random;

    // audio
    private AudioClip alertSound;
    /**
     * Clip played when a single mobile unit is selected.
     */
    private AudioClip pieceTexture;
    AudioClip cursorTexture;
    long lastTime;
    AudioClip shadowTexture;
    /**
     * Clip played when a single stationary unit is selected.
     */
    private AudioClip selectGroundSound;
    // sounds
    private AudioClip iconTexture;
    /**
     * Six clip variants, one of which is picked at random when an order is accepted.
     */
    AudioClip[] clickEffects;
    /**
     * Clip played whenever an order or selection is refused.
     */
    private AudioClip bannerTexture;
    AudioClip attackSound;
    float hoverCooldown;
    AudioClip flagTexture;
    /**
     * One clip per WeaponType in ordinal order, with the file name taken from the lowercase weapon
     * name.
     */
    AudioClip[] sprites;
    AudioClip frameTexture;
    AudioClip panelTexture;
    AudioClip fontTexture;
    AudioClip barTexture;
    AudioClip mapTexture;
    /**
     * Mission-terminated clip created at the end of the game; only dispose releases it, since
     * releaseTextures runs before it would be needed again.
     */
    private AudioClip fogTexture;

    AudioClip markerTexture;
    AudioClip glowTexture;
    AudioClip smokeTexture;

    /**
     * Result text clip created and played when the result dialog opens.
     */
    private AudioClip menuTexture;

    /**
     * Result music clip created with the configured music volume when the result dialog opens.
     */
    private AudioClip resultSongMusic;

    // camera
    //////////
    // view //
    //////////
    private Vector3F camera;
    /**
     * 64 divided by the square root of two, about 45.25, rounded to 45; multiplied by a
     * destination entity's height to lift the waypoint marker.
     */
    private final int HEIGHT_Z = MathUtils.roundToInt(64.0F / MathUtils.sqrt(2.0F));

    /**
     * Lowest camera x, set in onLayout as three quarters of the view width minus half the diamond
     * width; with a 1280 px view and a 40 by 40 map that gives 960 - 2560 = -1600.
     */
    private float leftPanelX;
    /**
     * Highest camera x: a quarter of the view width plus half the diamond width, 320 + 2560 = 2880
     * in the same example.
     */
    private float maxX;

    private final int tileWidth = 128;
    private final int tileHeight = 64;
    /** 64 divided by the square root of two, as an int. */
    private final int heightScale = MathUtils.roundToInt(64.0F / MathUtils.sqrt(2.0F));

    /**
     * Pixel size of the whole map diamond, set in onLayout; for a 40 by 40 map it is 128 * 80 / 2
     * = 5120 wide and 2560 high.
     */
    private int panelWidth;
    private int panelHeight;

    /**
     * Tiles texture, bound for the terrain, visibility and fog passes.
     */
    private Texture gridMesh;

    /**
     * Flags texture, bound for the sprite batch pass.
     */
    private Texture borderMesh;

    private final short vertexSize = 4 * 4;

    // Systems
    private ShaderProgram shader;
    /**
     * Attribute and uniform locations looked up in resume, right after the shader is compiled.
     */
    private int posAttrib;
    private int texCoordAttr;
    private int offsetUniform;
    private int textureLocation;
    private int matrixLocation;
    /**
     * Desktop and WebGL builds use four floats per vertex, with the packed texture cell split into
     * two floats; other builds use three shorts per vertex and read the cell as two unsigned
     * bytes.
     */
    private boolean useFloatVertices;
    /**
     * Static terrain vertices for the map plus one edge row and one edge column, built once in
     * resume.
     */
    private GlBuffer mainMesh;
    /**
     * Static index buffer that goes with mainMesh and holds two triangles per terrain quad.
     */
    private GlBuffer overlayMesh;
    /**
     * Memory array of the sprite batch: 1536 shorts, that is 128 quads of four vertices with x, y
     * and a packed cell each.
     */
    private short[] indices;
    /**
     * Number of shorts written into the batch array; always a multiple of 12.
     */
    private int indexCount;
    private int indexCapacity;
    /**
     * Which of the eight stream buffers the next flush uses; it advances round robin after each
     * draw.
     */
    private int batchIndex;
    private GlBuffer[] batchBuffers;
    /**
     * One index buffer per stream buffer, each holding the same two-triangle pattern for 128
     * quads.
     */
    private GlBuffer[] batchIndexBuffers;

    /**
     * Stream vertices of one quad per tile, chosen by the walkable-corner bitmap; they are drawn
     * with the enemyBuffer indices.
     */
    private GlBuffer fogBuffer;
    /**
     * Index buffer with the same per-tile pattern as fogIndexBuffer.
     */
    private GlBuffer enemyBuffer;
    /**
     * Stream vertices of one quad per tile, chosen by the visible-corner bitmap; they are drawn
     * with the fogIndexBuffer indices.
     */
    private GlBuffer colorBuffer;
    private GlBuffer fogIndexBuffer;
    /**
     * Stream buffer for up to 64 waypoint and marker quads, drawn with the hudMeshD indices.
     */
    private GlBuffer hudMeshC;
    private GlBuffer hudMeshD;

    /**
     * Created only in debug builds; it draws the computer players' plan lines and labels.
     */
    private DebugCanvas batch;

    /* DIALOGS */
    private TextureGroup background;
    // user interface
    // Panels and dialogs
    private ChoiceDialog idlePanel;
    /**
     * Listener of the LAN notice dialog shown in WARN mode.
     */
    private WidgetListener multiplayerButton;
    /**
     * Progress box shown in INIT while the map model loads.
     */
    private StatusBox attackPanel;
    /**
     * Network status box shown in WAIT; its text gives the ready count out of the player count.
     */
    private StatusBox buildPanel;
    /**
     * Panel shown in MENU, built from the scenario description of the local player.
     */
    private MissionPanel loadingLabel;
    private WidgetListener menuPanelData;
    /**
     * Side choice dialog shown in PICK; it is refilled each frame with the players and the
     * session's choice.
     */
    private SideChoiceDialog movePanel;
    private WidgetListener pickPanelData;
    /**
     * Briefing dialog shown in INFO, with the scenario title and description.
     */
    private BriefingDialog exitButton;
    private WidgetListener infoPanelData;
    /**
     * Toggle shown in ENDS; it is selected when the local player is among the winners.
     */
    private ToggleSwitch capturePanel;
    /**
     * Result dialog shown in DONE, with a title, bulletin and the player's stats.
     */
    private StatsDialog footer;
    private WidgetListener gameOverData;
    /**
     * Restart confirmation shown in REDO.
     */
    private ChoiceDialog helpLabel;
    private WidgetListener quitButton;
    /**
     * Quit confirmation shown in QUIT.
     */
    private ChoiceDialog deployPanel;
    private WidgetListener cancelHandler;
    /**
     * Top-left display of income and of the campaign or mission time ratio.
     */
    private ValueDisplay header;
    private WidgetListener backgroundHandler;
    /**
     * Minimap model; clampCamera passes it the camera offset and updateShaderMatrix passes it the
     * zoom.
     */
    Minimap events;
    /**
     * Minimap frame at the top right; a press inside its 220 by 110 diamond recenters the camera
     * on that tile.
     */
    MinimapFrame minimap;
    /**
     * Label under the header that shows the session status in networked games.
     */
    private Label caption;
    private WidgetListener messageHandler;
    private Label fpsLabel;
    // unit based HUD panels
    // Tab dialogs
    private UnitPanel unitPanel;
    /**
     * The handler fields pair each HUD panel with its listener, which is passed in with the
     * pointer on every handleEvent call.
     */
    private WidgetListener unitHandler;
    private GarrisonPanel garrisonPanel;
    private WidgetListener garrisonPanelData;
    private AirPanel airPanel;
    private WidgetListener airPanelData;
    private GroupPanel groupPanel;
    private WidgetListener groupPanelData;
    /**
     * Division bar at the bottom; getSelected returns the chosen division id or a negative value
     * when none is chosen.
     */
    FleetPanel orderBar;
    private WidgetListener orderBarData;
    /**
     * Tutorial bubble; outside the tutorial it is built without pages. While it blocks, no map
     * input is handled.
     */
    TutorialBubble chatPanel;
    private final int unsetValue = Integer.MIN_VALUE;

    long currentTime; // accumulated frame time in nanoseconds
    /**
     * currentTime in milliseconds; sprite animations divide it into frame steps.
     */
    private long animationTick;
    /**
     * Compared with currentTime in drawUnit; the hatch animation of own submersible units plays
     * during the second after it.
     */
    long startTime;
    // input
    // game state
    private boolean wasPressed;
    /**
     * Ring of 16 frame samples (time, pointer x, pointer y); historyIndex points at the newest,
     * and the fling search reads them.
     */
    private int historyIndex;
    private long[] timeHistory;
    private int[] mouseXHistory;
    private int[] mouseYHistory;
    private int dragStartX2;
    private int dragStartY;
    private boolean selecting;
    /**
     * Pointer position of the current frame while a box is dragged, in map pixels.
     */
    private int dragEndX;
    private int dragEndY;
    /**
     * Count per Terrain value of own eligible units inside the selection box, recounted each
     * frame.
     */
    private int[] commandCounts;
    /**
     * Camera position at press time; dragging moves the camera from here by the total pointer
     * offset.
     */
    private float anchorX;
    private float anchorY;
    /**
     * Fling velocity in pixels per second, taken at release and worn down by friction each frame.
     */
    private float flingX;
    private float flingY;
    private boolean flinging;
    /**
     * Control flags of the previous frame, reused on the release frame so that the release acts as
     * the held button did.
     */
    private boolean prevOrderMode;
    private boolean prevSecondaryDown;
    private boolean prevStayInMode;
    /**
     * Last hotkey acted on, so that holding a key fires its action only once; -1 when no hotkey is
     * held.
     */
    private int activeKey;
    /**
     * Queue for the BASE-depth units that get a base pass before the sorted sprites.
     */
    private SortedQueue landQueue;
    /**
     * Main depth-sorted queue of structures, units and markers for one frame; it is emptied as it
     * is drawn.
     */
    private SortedQueue drawQueue;
    /**
     * Queue for UPPER-depth units, drawn after everything else.
     */
    private SortedQueue airQueue;

    /**
     * Random source for picking the tiles of the pulse effects.
     */
    private LcgRandom eventList;

    private final long nanosPerSecondCopy = 1000000000L;
    /**
     * Start time in nanoseconds and tile of each pulse slot; a tile of -1 means the slot shows
     * nothing this cycle.
     */
    private long[] lastPulse;
    private int[] pulseX;
    private int[] pulseY;

    private static int[] palettes;
    private static int[] layerSwitchMap;
    private static int[] palettesC;
    private static int[] birdSwitchMap;

    /**
     * Only stores the setup; all game and GL state is built later in show and resume.
     */
    public MapRenderer(GameSetup renderer) {
        this.renderer = renderer;
    }

	/**
	 * Runs once per frame before drawing and returns null to stay on this screen. It cleans the
	 * selection, interprets input, updates panels and the tutorial, advances the simulation or
	 * checks the network, and handles the end of the game.
	 */
	@Override
	public BaseScreen getNextScreen() {
		// drop units that no longer belong in the selection
		Player player = world.getEntity();
		// i advances only when nothing was removed, so the element shifted into slot i is checked
		// too.
		boolean selectionChanged = false;
		for (int i=0; i<selectedUnits.size(); ) {
			if (selectedUnits.get(i).isDead()) {
				selectedUnits.remove(i);
				selectionChanged = true; 
			}
			else {
				i++; 
			}
		}
		// The order bar closes and the mode resets only when this pass emptied the selection;
		// overlay modes keep their dialog.
		if (selectionChanged && selectedUnits.size() == 0) {
			orderBar.deactivate();
			if (!mode.isOverlay()) {
				setMode(Phase.NONE); 
			}
		}
		
		// Nanosecond clock after this frame, saved into currentTime at the end; at 60 fps the raw
		// delta adds about 16,666,666 ns.
		float rawDeltaTime = Gdx.graphics.getRawDeltaTime();
		long frameTime = currentTime + (long) (rawDeltaTime * 1e9f);
		Input input = Gdx.input;
		boolean pressed;
		boolean orderMode;
		boolean stayInMode;
		boolean queueMode;
		boolean secondaryDown;
		// Three schemes. Under alternative controls the primary button selects and the secondary
		// one orders and stays in mode. The default desktop scheme orders with the primary button
		// and clears the selection when the secondary one is released. Touch orders with the
		// primary press.
		if (ControlScheme.isEnabled()) {
			if (GameConfig.isAltControls()) {
				if (isPrimaryDown()) { 
					pressed = true;
					orderMode = false; 
					stayInMode = false;
				}
				else if (isSecondaryDown()) {
					pressed = true;
					orderMode = true;
					stayInMode = true;
				}
				else {
					pressed = false;
					// On the release frame no button is down, so the previous frame's flags decide
					// how the release is handled.
					orderMode = wasPressed ? prevOrderMode : false; 
					stayInMode = wasPressed ? prevStayInMode : false;
				}
				// Shift with a non-empty selection makes the orders go to the neighbours of the
				// selected units.
				queueMode = selectedUnits.size() > 0 && (input.isKeyPressed(Keys.SHIFT_LEFT) || input.isKeyPressed(Keys.SHIFT_RIGHT));
				secondaryDown = false;
			}
			else {
				pressed = isPrimaryDown();
				orderMode = true; 
				queueMode = false;
				stayInMode = false;
				secondaryDown = isSecondaryDown();
				// Holding the secondary button cancels any box; the frame it is let go, the
				// selection is cleared and the press is ignored.
				if (secondaryDown) {
					dragging = false;
				}
				else if (prevSecondaryDown) {
					clearSelection(); 
					pressed = false;
				}
			}
		}
		else {
			pressed = isPrimaryDown();
			orderMode = true; 
			secondaryDown = false;
			queueMode = false;
			stayInMode = false;
		}
		// Pointer in HUD pixels: the touch position times the display scale, rounded.
		int mouseX = MathUtils.roundToInt(getTouchX() * Display.scale);
		int mouseY = MathUtils.roundToInt(getTouchY() * Display.scale);
		
		// In touch mode with nothing pressed now or last frame, the pointer is parked at
		// Integer.MIN_VALUE so that it hits no widget and the fling search treats the sample as
		// empty.
		if (!pressed && !wasPressed && !ControlScheme.isEnabled()) {
			mouseX = Integer.MIN_VALUE; 
			mouseY = Integer.MIN_VALUE; 
		}
		// Map-space pixels: at zoom 0.5, a pointer at 400 maps to 800.
		int mouseX_unscaled = (int) (mouseX / scale); 
		int mouseY_unscaled = (int) (mouseY / scale); 
		
		// the tutorial bubble blocks all map input while it is open
		if (!chatPanel.isBlocking()) {
			// && binds before ||, so this reads (canIssueMove and orderMode) or (queueMode and
			// orderMode).
			boolean issueOrder = canIssueMove() && orderMode || queueMode && orderMode;
			if (pressed) {
				if (!mode.isOverlay()) {
					// First frame of a press: the press point, camera anchor and double-tap state
					// are recorded.
					if (!wasPressed) {
						dragStartX = mouseX_unscaled;
						dragStartY = mouseY_unscaled; 
						anchorX = camera.getX(); 
						anchorY = camera.getY(); 
						stillPress = true; 
						// Subtraction of the times compares them against 0.4 s, for example
						// 300,000,000 ns apart counts as a double tap.
						doubleTap = frameTime - lastFrameNanos < 400000000L;
						lastFrameNanos = frameTime; 
						// Under alternative controls shift starts a new box after clearing the
						// selection, and control starts a box that adds to it.
						if (ControlScheme.isEnabled() && GameConfig.isAltControls() && !queueMode) {	
							if (input.isKeyPressed(Keys.SHIFT_LEFT) || input.isKeyPressed(Keys.SHIFT_RIGHT)) {
								orderBar.deactivate(); 
								selectedUnits.clear(); 
								setMode(Phase.NONE); 
								dragging = true; // reset + drag
							}
							else if (input.isKeyPressed(Keys.CONTROL_LEFT) || input.isKeyPressed(Keys.CONTROL_RIGHT)) {
								orderBar.deactivate(); 
								dragging = true; // append + drag
							}
						}
					}
					else if (!dragging && (!ControlScheme.isEnabled() || GameConfig.isEdgeScrollOff())) {
						// move the map along with the pointer
						int dx = mouseX_unscaled - dragStartX;
						int dy = mouseY_unscaled - dragStartY;
						// The camera moves from its press-time anchor by the whole pointer offset,
						// so rounding does not build up; an anchor of -300 and a 40 px drag to the
						// right ask for -260 before clamping.
						clampCamera(anchorX + dx, anchorY + dy); 
					}
					
					// check minimap
					boolean mapMode = false;
					// The press is tested against the minimap diamond: the frame x, 22 px and half
					// the 220 px width are subtracted, and IsoMath turns the point into fractions,
					// with 0 to 1 on both axes meaning inside.
					if (!dragging && minimap.isShown()) {
						float w = mouseX - minimap.getX() - 22.0f - 110.0f;
						float h = mouseY - 10;
						float tx = IsoMath.toTileX(w, h, 220, 110);
						float ty = IsoMath.toTileY(w, h, 220, 110);
						if (tx >= 0 && tx < 1 && ty >= 0 && ty < 1) {
							// The fraction becomes a tile, for example 0.5 on a 40-tile-wide map
							// gives tile 20.
							int x = (int) (tx * game2.getGrid().getWidth());
							int y = (int) (ty * game2.getGrid().getHeight()); 
							int originX = getViewWidth();
							int originY = getViewHeight();
							// The camera is put so that the tile lands in the middle of the view;
							// mapMode then stops the fleet and unit checks for this press.
							clampCamera(originX / 2 - IsoMath.toScreenX(x, y, 128), originY / 2 - IsoMath.toScreenY(x, y, 64)); 
							mapMode = true; 
						}
					}
									
					// check fleet panel
					boolean fleetSelected = false; 
					// The fleet panel is hit-tested at the press position, not the current
					// pointer, scaled back into widget coordinates.
					if (!mapMode && orderBar.isVisible() && orderBar.contains(dragStartX * scale, dragStartY * scale)) {
						// A press that began on the fleet panel neither picks a unit nor starts a
						// box.
						fleetSelected = true; 
						dragging = false;
					}
					 
					// search for any unit to interact with
					if (mapMode == false && fleetSelected == false) {					
						// Picks the unit nearest the pointer tile and decides whether a box
						// selection runs.
						MapGenerator game = world.getState(); 
						TileMap map = game.getGrid();
						int width = map.getWidth();
						int height = map.getHeight();
						// The camera offset is removed so that IsoMath converts a map-relative
						// pixel into fractional tile coordinates.
						float offset = -camera.getX() + mouseX_unscaled;
						float offset2 = -camera.getY() + mouseY_unscaled; 
						targetX = IsoMath.toTileX(offset, offset2, 128, 64);
						targetY = IsoMath.toTileY(offset, offset2, 128, 64);
						Unit unit2 = null;
						// Only units closer than 0.7 tiles count; the search covers the 5 by 5
						// tiles around the pointer tile (range 2).
						float score2 = 0.7f; 
						int unitX2 = (int) targetX; 
						int unitY2 = (int) targetY; 
						int range2 = 2; 
						for (int y = unitY2 - range2; y<=unitY2 + range2; y++) {
							for (int x = unitX2 - range2; x<=unitX2 + range2; x++) {
								if (x < 0 || y < 0 || x >= width || y >= height) {
									continue; 
								}
								// The tile's occupant competes with no owner filter; the layer
								// units below are filtered.
								Unit unit3 = map.getUnit(x, y);
								if (unit3 != null) {
									float score3 = unit3.getLocation().distanceTo(targetX, targetY);
									if (score3 < score2) {
										unit2 = unit3;
										score2 = score3; 
									}
								}
								UnitList units = map.getLayer(x, y);
								int mapUnitCount = units.size(); 
								for (int i=0; i<mapUnitCount; i++) {
									Unit unit4 = units.get(i);
									EntityPoint position = unit4.getLocation();
									float score4;
									// Air units are measured 0.9 tiles away on both axes, the same
									// lift advanceFrame uses when it marks an air focus unit.
									if (unit4.getType().getDomain() == Terrain.AIR) {
										score4 = position.distanceTo(targetX + 0.9f, targetY + 0.9f); 
									}
									else {
										score4 = position.distanceTo(targetX, targetY); 
									}
									if (score4 < score2) {
										// A layer unit can win when it is an opponent while
										// ordering, or an own unit whose order is not AUTO.
										if ((issueOrder && unit4.getSector().isOpponent(player)) || unit4.getSector() == player && unit4.getOrder() != UnitOrder.AUTO) {
											unit2 = unit4;
											score2 = score4; 
										}
									}
								}
							}
						}
						// The nearest unit is dropped when it is already selected during an order,
						// cannot be seen by the local player, or is allied or own but cannot take
						// the first selected unit.
						if (unit2 != null) {
							if (issueOrder && selectedUnits.contains(unit2)) {
								unit2 = null; // we have this unit
							}
							else if (!world.getEntity().getGrid().canSee(unit2)) {
								unit2 = null;
							}
							// Also check if we are assigning to a carrier.
							else if (selectedUnits.size() > 0 && issueOrder && unit2.isAllied(selectedUnits.get(0)) && !unit2.canJoin(selectedUnits.get(0))) {
								unit2 = null; // Can't carry
							}
							else if (selectedUnits.size() > 0 && issueOrder && unit2.getSector() == player && !unit2.canJoin(selectedUnits.get(0))) {
								unit2 = null; // Can't carry
							}
						}
						// A press counts as a click while the pointer stays within 25 map pixels
						// of the press point on both axes.
						final boolean singleClick = (
								MathUtils.absInt(mouseX_unscaled - dragStartX) < 25 && 
								MathUtils.absInt(mouseY_unscaled - dragStartY) < 25);
						// a short click on a unit makes it the candidate, a long still press starts a box selection
						candidates.clear(); 
						if (singleClick) {
							// A still press held more than one second without an order starts a
							// box; a shorter click offers the nearest unit as the only candidate.
							if (!dragging && issueOrder == false && stillPress && frameTime > lastFrameNanos + 1000000000L) {
								dragging = true; // drag mode
							}
							else if (!dragging && unit2 != null) {
								candidates.add(unit2);
							}
						}
						else {
							stillPress = false; 
						}
						// A box runs while dragging, or on desktop with edge scrolling on as soon
						// as the pointer leaves the click radius.
						if (dragging || (ControlScheme.isEnabled() && !GameConfig.isEdgeScrollOff() && !singleClick)) {
							if (issueOrder == false) {
								if (ControlScheme.isEnabled() && GameConfig.isAltControls()) {
									orderBar.deactivate(); 
									// Without control held, alternative controls replace the
									// selection instead of adding to it.
									if (!input.isKeyPressed(Keys.CONTROL_LEFT) && !input.isKeyPressed(Keys.CONTROL_RIGHT)) {
										selectedUnits.clear();
										setMode(Phase.NONE);
									}
								}
								dragging = true; // let's drag a rectangle
								dragEndX = mouseX_unscaled;
								dragEndY = mouseY_unscaled;
								// The press and current corners are sorted into left, right, top
								// and bottom.
								int x1, x2, y1, y2;
								if (dragStartX < dragEndX) {
									x1 = dragStartX; 
									x2 = dragEndX; 
								}
								else {
									x1 = dragEndX; 
									x2 = dragStartX; 
								}
								if (dragStartY < dragEndY) {
									y1 = dragStartY; 
									y2 = dragEndY; 
								}
								else {
									y1 = dragEndY; 
									y2 = dragStartY; 
								}
								
								// The box moves into map coordinates so that it can be compared
								// with unit centres from IsoMath.
								int left = (int) (x1 - camera.getX());
								int right = (int) (x2 - camera.getX());
								int top = (int) (y1 - camera.getY()); 
								int bottom = (int) (y2 - camera.getY()); 								
								UnitList units = game.getUnits();
								int unitCount = units.size();
								// The per-domain counts are reset each frame before recounting.
								for (int i=0; i<commandCounts.length; i++) {
									commandCounts[i] = 0;
								}
								// Eligible units are mobile, own, not inside another entity and
								// not spotters; their screen centres are tested against the box.
								for (int i=0; i<unitCount; i++) {
									Unit unit4 = units.get(i);
									if (unit4.isStationaryType()) continue; 
									if (unit4.getLocation().getEntity() != null) continue; 
									if (unit4.getSector() != player) continue;
									if (unit4.getType().isSpotter()) continue;
									EntityPoint loc = unit4.getLocation();
									int centerX = MathUtils.roundToInt(IsoMath.toScreenX(loc.getX(), loc.getY(), 128));
									int centerY = MathUtils.roundToInt(IsoMath.toScreenY(loc.getX(), loc.getY(), 64));
									if (centerX >= left && centerX <= right) {
										if (centerY >= top && centerY <= bottom) {
											commandCounts[unit4.getType().getDomain().ordinal()]++;
										}
									}
								}
								// first pick the most popular unit type
								int popularCount = commandCounts[0]; 
								Terrain popular1 = Terrain.values()[0]; 
								for (int i=1; i<commandCounts.length; i++) {
									if (commandCounts[i] > popularCount) {
										popularCount = commandCounts[i]; 
										popular1 = Terrain.values()[i]; 
									}
								}
								// then add all of these type
								for (int i=0; i<unitCount; i++) {
									Unit unit4 = units.get(i); 
									if (unit4.isStationaryType()) continue; 
									if (unit4.getLocation().getEntity() != null) continue; 
									if (unit4.getSector() != player) continue;
									if (unit4.getType().getDomain() != popular1) continue; 
									if (unit4.getType().isSpotter()) continue;
									EntityPoint loc = unit4.getLocation();
									int centerX = MathUtils.roundToInt(IsoMath.toScreenX(loc.getX(), loc.getY(), 128));
									int centerY = MathUtils.roundToInt(IsoMath.toScreenY(loc.getX(), loc.getY(), 64));
									if (centerX >= left && centerX <= right) {
										if (centerY >= top && centerY <= bottom) {
											candidates.add(unit4); 
										}
									}
								}
							}
						}
					}
				}				
			}
			else if (wasPressed) {
				// Release after moving 25 or more pixels without a box: the map was dragged and
				// now flings.
				if (!dragging && (MathUtils.absInt(mouseX_unscaled - dragStartX) >= 25 || MathUtils.absInt(mouseY_unscaled - dragStartY) >= 25)) {
					// released after moving the map: start the fling
					if (!mode.isOverlay()) {
		    			chatPanel.trigger("MoveMap");
						flinging = true;
						// Looks for the non-empty sample nearest to 160 ms before release; moving
						// 80 px over 0.16 s gives a fling of 500 px/s.
						long time2 = frameTime - 160000000L; 
		    			long minTime2 = Long.MAX_VALUE;
		    			int offset2 = historyIndex; 
		    			for (int i = 0; i < timeHistory.length; i++) {
		    				// try to find closest & non-null
		    				int offset3 = (timeHistory.length + historyIndex - i) % timeHistory.length;
		    				long deltaTime2 = MathUtils.absLong(time2 - timeHistory[offset3]);
		    				if (deltaTime2 < minTime2 && mouseXHistory[offset3] != Integer.MIN_VALUE) {
		    					minTime2 = deltaTime2; 
		    					offset2 = offset3; 
		    				}
		    			}
		    			
		    			// calculate fling X, Y
		    			float dt = (frameTime - timeHistory[offset2]) / 1000000000f; // 1 second = 1 billion nanoseconds
		    			flingX = (mouseX - mouseXHistory[offset2]) / dt;
		    			flingY = (mouseY - mouseYHistory[offset2]) / dt;
					}
				}
				else {				
					// Click or box release.
					dragging = false;
					// Without an order, an empty division chosen in the bar is filled with the
					// candidates, bases removed. If none remain, or no division is chosen, the bar
					// closes.
					if (!issueOrder) {
						if (orderBar.getSelected() >= 0) {
							Division division = world.getEntity().getDivisions().getDivision(orderBar.getSelected());
							if (division.getBuffer().size() == 0) {
								// fill the empty group: bases are left out
								for (int i=0; i<candidates.size(); ) {
									if (candidates.get(i).isStationaryType()) {
										candidates.remove(i);
									}
									else {
										i++; 
									}										
								}
								if (candidates.size() > 0) {
									world.hostedList(division, candidates); 
								}
								else {
									orderBar.deactivate(); 
								}
							}								
						}
						else {
							orderBar.deactivate(); 
						}
					}
					// click release
					flinging = false; 
					// Decides whether the selection is dropped after this release.
					boolean closePanel; 
					boolean overPanel = isOverPanel(mouseX, mouseY); 
					if (overPanel) {
						closePanel = false; 
					}
					else if (!game2.getGrid().isInside(targetX, targetY) && candidates.size() == 0) {
						// Releasing off the map with nothing under the pointer closes the
						// selection.
						closePanel = true; 
					}
					else {
						closePanel = false; 
						if (issueOrder) {
							boolean orderUnits;
							// Order on a unit: a patrol uses twoTarget, queue mode orders the
							// neighbours of each selected unit, and single and group selections
							// use their own calls.
							if (candidates.size() > 0) {
								if (mode == Phase.MOVE_PATROL) {
									orderUnits = world.twoTarget(selectedUnits.get(0), candidates.get(0)); 
								}
								else if (queueMode) {
									orderUnits = false; 
									for (int i=0; i<selectedUnits.size(); i++) {
										UnitList units = selectedUnits.get(i).getNeighbors();
										if (units.size() > 0) {
											if (world.listAndTarget(units, candidates.get(0))) {
												orderUnits = true; 
											}
										}
									}
									// After a queued order the selection becomes the neighbours of
									// the previous selection, gathered through the queued scratch
									// list.
									if (orderUnits) {
										queued.addAll(selectedUnits);
										selectedUnits.clear();
										for (int i=0; i<queued.size(); i++) {
											selectedUnits.addAll(queued.get(i).getNeighbors());
										}
										queued.clear();
										
										setMode(Phase.MOVE);
									}
								}
								else if (selectedUnits.size() == 1) {
									orderUnits = world.target(selectedUnits.get(0), candidates.get(0));
								}
								else {
									orderUnits = world.listAndTarget(selectedUnits, candidates.get(0)); 
								}
							}
							else {
								if (mode == Phase.MOVE_PATROL) {
									orderUnits = world.scaledMove(selectedUnits.get(0), targetX, targetY); 
								}
								else if (queueMode) {
									orderUnits = false; 
									for (int i=0; i<selectedUnits.size(); i++) {
										UnitList units = selectedUnits.get(i).getNeighbors();
										if (units.size() > 0) {
											if (world.moveGroup(units, targetX, targetY)) {
												orderUnits = true; 
											}
										}
									}
									if (orderUnits) {
										queued.addAll(selectedUnits);
										selectedUnits.clear();
										for (int i=0; i<queued.size(); i++) {
											selectedUnits.addAll(queued.get(i).getNeighbors());
										}
										queued.clear();
										
										setMode(Phase.MOVE);
									}
								}
								else if (selectedUnits.size() == 1) {
									// A single moving unit clicked within half a tile of itself
									// (squared distance 0.25 or less, for example 0.3 by 0.4 away)
									// is told to hold instead of move.
									if (selectedUnits.get(0).getDestination() != null && selectedUnits.get(0).getLocation().distanceSquaredTo(targetX, targetY) <= 0.25f) {
										orderUnits = world.hold(selectedUnits.get(0));												
									}
									else {
										orderUnits = world.move(selectedUnits.get(0), targetX, targetY);
									}
								}
								else {
									orderUnits = world.moveGroup(selectedUnits, targetX, targetY);	
								}					
							}
							// An accepted order plays a click and leaves order mode unless the
							// button that stays in mode was used.
							if (orderUnits) {
								if (!stayInMode) {
									setMode(Phase.SHOW);
									orderBar.deactivate(); 
								}
								clickEffects[random.nextInt(clickEffects.length)].play();
							}
							else {
								// On refusal, two or more units are deselected, none resets the
								// mode, and one returns to VIEW; then the refusal sound and a 0.2
								// s marker follow.
								if (selectedUnits.size() >= 2) {
									selectedUnits.clear();
									orderBar.deactivate(); 
									setMode(Phase.NONE);
								}
								else if (selectedUnits.size() == 0) {
									orderBar.deactivate(); 
									setMode(Phase.NONE);
								}
								else {
									setMode(Phase.VIEW);
								}
								// notify user that the unit cannot move
								bannerTexture.play(); 
								// The marker sits on the target unit or, when there is none, on
								// the clicked tile.
								moveTime = (game2.getTime() + 0.2f); 
								focusUnit = ((candidates.size() > 0) ? candidates.get(0) : null); 
								focusX = (int) IsoMath.toScreenX(targetX, targetY, 128); 
								focusY = (int) IsoMath.toScreenY(targetX, targetY, 64);
							}
						}
						else if (!overPanel && mode.isInteractive()) {
							// Selection path: the first candidate decides whether this is an own
							// unit.
							if (candidates.size() > 0) {
								if (candidates.get(0).getSector() == world.getEntity()) {
									// Under alternative controls, a double tap on a lone selected
									// mobile non-spotter unit grows the selection with nearby own
									// units of the same type.
									if (ControlScheme.isEnabled() && GameConfig.isAltControls() && doubleTap && selectedUnits.size() == 1 && !selectedUnits.get(0).isStationaryType() && candidates.get(0) == selectedUnits.get(0) && !selectedUnits.get(0).getType().isSpotter()) {
										// double tap: add nearby units of the same type, repeated until nothing is added
										float maxRange2 = 9.0f; 
										// Repeats until a pass adds nothing, adding same-type own
										// units within 3 tiles (squared distance 9 or less) of any
										// selected unit, so chains can reach further than 3 tiles.
										UnitList units = game2.getUnits();
										int unitCount = units.size();
										boolean found = true; 
										while (found) {
											found = false; 
											for (int i=0; i<selectedUnits.size(); i++) {
												Unit unit = selectedUnits.get(i);
												UnitType type = unit.getType(); 
												float x = unit.getLocation().getX(); 
												float y = unit.getLocation().getY(); 
												for (int j=0; j<unitCount; j++) {
													Unit unit2 = units.get(j);
													if (!selectedUnits.contains(unit2) && unit2.getLocation().getEntity() == null && unit2.getSector() == player && unit2.getType() == type) {
														EntityPoint loc2 = unit2.getLocation();
														float dx = x - loc2.getX(); 
														float dy = y - loc2.getY(); 
														if (dx * dx + dy * dy <= maxRange2) {
															selectedUnits.add(unit2); 
															found = true; 
														}
													}
												}
											}
										}
									}
									else if ((ControlScheme.isEnabled() && GameConfig.isAltControls() || mode == Phase.MOVE) && selectedUnits.size() > 0 && selectedUnits.get(0).isStationaryType() && orderMode) {
										// A selected stationary unit clicked on itself fortifies
										// in place; otherwise it fortifies at the clicked point.
										if (selectedUnits.get(0) == candidates.get(0) && world.fortify(selectedUnits.get(0))) {
											clickEffects[random.nextInt(clickEffects.length)].play();
										}
										else if (world.scaledFortify(selectedUnits.get(0), targetX, targetY)) {
											clickEffects[random.nextInt(clickEffects.length)].play();
										}
										else {
											// notify user that the order is not possible
											bannerTexture.play(); 
											moveTime = (game2.getTime() + 0.2f); 
											focusUnit = null; 
											focusX = (int) IsoMath.toScreenX(targetX, targetY, 128); 
											focusY = (int) IsoMath.toScreenY(targetX, targetY, 64);
										}
										setMode(Phase.SHOW);
									}
									else {
										// Control adds the candidates without duplicates;
										// otherwise they replace the selection.
										if (input.isKeyPressed(Keys.CONTROL_LEFT) || input.isKeyPressed(Keys.CONTROL_RIGHT)) {
											for (int i=0; i<candidates.size(); i++) {
												if (!selectedUnits.contains(candidates.get(i))) {
													selectedUnits.add(candidates.get(i));
												}
											}
										}
										else {
											selectedUnits.clear();
											selectedUnits.addAll(candidates);
										}
										
										// make sure to reset group selection
										if (orderBar.getSelected() >= 0) { 
											// The bar keeps its division only while the selection
											// and the division's units contain each other both
											// ways.
											Division division = world.getEntity().getDivisions().getDivision(orderBar.getSelected());
											boolean sameGroup = true; 
											UnitList units = division.getBuffer();
											for (int i=0; i<selectedUnits.size(); i++) {
												if (!units.contains(selectedUnits.get(i))) {
													sameGroup = false; 
													break; 
												}
											}
											for (int i=0; i<units.size(); i++) {
												if (!selectedUnits.contains(units.get(i))) {
													sameGroup = false; 
													break; 
												}
											}
											if (!sameGroup) {
												orderBar.deactivate(); 
											}
										}
									}										
									// VIEW is set before the sound, and it reads selection element
									// 0 when fewer than two units are selected.
									setMode(Phase.VIEW);
									
									// Sound by kind: a group, a single stationary unit, or a
									// single mobile unit.
									if (selectedUnits.size() >= 2) {
										iconTexture.play();
									}
									else if (selectedUnits.get(0).isStationaryType()) {
										selectGroundSound.play(); 
									}
									else {
										pieceTexture.play(); 
									}
								}
								else {
									// The candidate belongs to someone else: refusal sound and
									// marker.
									bannerTexture.play(); 
									moveTime = (game2.getTime() + 0.2f); 
									focusUnit = ((candidates.size() > 0) ? candidates.get(0) : null); 
									focusX = (int) IsoMath.toScreenX(targetX, targetY, 128); 
									focusY = (int) IsoMath.toScreenY(targetX, targetY, 64);
								}									
							}
							else if ((ControlScheme.isEnabled() && GameConfig.isAltControls() || mode == Phase.MOVE) && selectedUnits.size() > 0 && selectedUnits.get(0).isStationaryType() && orderMode) {
								// Empty click with a stationary selection in order mode: fortify
								// at the clicked point.
								if (world.scaledFortify(selectedUnits.get(0), targetX, targetY)) {
									clickEffects[random.nextInt(clickEffects.length)].play();
								}
								else {
									// notify user that the order is not possible
									bannerTexture.play(); 
									moveTime = (game2.getTime() + 0.2f); 
									focusUnit = null; 
									focusX = (int) IsoMath.toScreenX(targetX, targetY, 128); 
									focusY = (int) IsoMath.toScreenY(targetX, targetY, 64);
								}
								setMode(Phase.SHOW);
							}
							else {
								// An empty click outside order mode closes the selection.
								closePanel = true; 
							}
						}
					}
					// Nothing is closed while over a panel, and only a selection that is not
					// giving orders, or one in SHOW, is cleared.
					if (closePanel && !overPanel) {
						if (selectedUnits.size() > 0 && (issueOrder == false || mode == Phase.SHOW)) {
							chatPanel.trigger("ClosePanel");
							selectedUnits.clear(); 
							orderBar.deactivate(); 
							setMode(Phase.NONE);
							Resources.playClick(); 
						}
					}										
				}
				
				// Every release ends with no candidates.
				candidates.clear(); 
			}
			else {
				// Neither pressed nor released this frame: fling and edge scrolling.
				if (flinging) {
					// fling camera with friction
					float friction2 = 2.64f * (rawDeltaTime * 30.0f);
					// Friction is 2.64 per frame at 30 fps, scaled by the real delta, and shrinks
					// the speed along its direction: 500 px/s becomes 497.36 px/s; below the
					// friction the fling stops.
					float vLength = MathUtils.sqrt(flingX * flingX + flingY * flingY); 
					if (vLength > friction2) {
						flingX -= (friction2 * flingX) / vLength; 
						flingY -= (friction2 * flingY) / vLength; 
						float dx = flingX * rawDeltaTime;
						float dy = flingY * rawDeltaTime;
						clampCamera(camera.getX() + dx, camera.getY() + dy); 
					}
					else {
						flinging = false;
					}
				}
				
				// edge scrolling of map
				if (!mode.isOverlay() && ControlScheme.isEnabled()) {
					// Edge scrolling only in desktop schemes and outside overlays.
					int mouseX3 = mouseX;
					int mouseY3 = mouseY;
					// With edge scrolling off the pointer is pinned at 2,2, which is inside every
					// threshold, so only keys scroll.
					if (GameConfig.isEdgeScrollOff()) {
						mouseX3 = 2;
						mouseY3 = 2;
					}
					else {
						mouseX3 = com.badlogic.gdx.math.MathUtils.clamp(mouseX3, 0, getViewWidth());
						mouseY3 = com.badlogic.gdx.math.MathUtils.clamp(mouseY3, 0, getViewHeight());
					}
					
					// check keys pressed
					if (Gdx.input.isKeyPressed(GameConfig.getLeftKey())) {
						// Keys override the pointer, and the else-if chain lets only one key count
						// per frame, left before right before up before down.
						mouseX3 = 0;
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getRightKey())) {
						mouseX3 = getViewWidth();
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getUpKey())) {
						mouseY3 = 0;
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getDownKey())) {
						mouseY3 = getViewHeight();
					}

					// Edges are 2 px wide; the step is per second, so a step of 600 at 1/60 s
					// moves 10 px.
					int dx = 0; 
					int dy = 0; 
	    			if (mouseX3 <= 1) {
	    				dx = GameConfig.getScrollStep();
		    			chatPanel.trigger("MoveMap");
	    			}
	    			else if (mouseX3 >= getViewWidth() - 2) {
	    				dx = -GameConfig.getScrollStep();
		    			chatPanel.trigger("MoveMap");
	    			}
	    			if (mouseY3 <= 1) {
	    				dy = GameConfig.getScrollStep();
		    			chatPanel.trigger("MoveMap");
	    			}
	    			else if (mouseY3 >= getViewHeight() - 2) {
	    				dy = -GameConfig.getScrollStep();
		    			chatPanel.trigger("MoveMap");
	    			}
	    			clampCamera(camera.getX() + dx * rawDeltaTime, camera.getY() + dy * rawDeltaTime); 
				}
			}
		}
		
		// Saves the clock and the input state that the next frame compares against.
		currentTime = frameTime;
		animationTick = currentTime / 1000000L; // milliseconds
		
		// remember input for the next frame
		wasPressed = pressed;
		// The index advances before the write, so historyIndex always points at the newest sample.
		historyIndex = (historyIndex + 1) % timeHistory.length;
		timeHistory[historyIndex] = frameTime;
		mouseXHistory[historyIndex] = mouseX;
		mouseYHistory[historyIndex] = mouseY;
		prevOrderMode = orderMode; 
		prevSecondaryDown = secondaryDown;
		prevStayInMode = stayInMode; 
		
		// Shows zero income while there is no local player.
		header.setValue((player != null) ? player.getIncome() : 0L);
		
		if (GameConfig.isFpsShown()) {
			fpsLabel.setText("FPS: " + Gdx.graphics.getFramesPerSecond()); 
		}

		// update the time bar
		Generator scenario = game2.getGenerator(); 
		// Campaign: seconds relative to the generator's start time, capped at 0; at time 100 with
		// start 150 it reads -50, and the alert sounds once from -60 onward.
		if (scenario.isCampaign()) {
			float startTime = game2.getTime() - game2.getGenerator().getStartTime();
			if (startTime > -60 && !warned) {
				warned = true; 
				alertSound.play(); 
			}
			if (startTime > 0) {
				startTime = 0; 
			}
			header.setRatio(startTime);
		}
		else if (scenario instanceof Mission) {
			// Mission: counts up from minus the delay once the target has an owner; with a 30 s
			// delay and a capture 10 s ago it reads -20.
			Mission mission = (Mission) scenario;
			float percentage; 
			if (mission.getTarget().getSector() != null) {
				percentage = -mission.getDelay() + (game2.getTime() - mission.getCaptureTime());
			}
			else {
				percentage = -mission.getDelay();
			}
			if (percentage > 0) {
				percentage = 0; 
			}
			header.setRatio(percentage);			
		}
		
		// advance the tutorial
		if (chatPanel.isRunning()) {
			// Cleared below when an enemy-owned or unowned unit whose type reports isDestroyed
			// remains.
			boolean noNeutralFixed = true;
			boolean noEnemyFixed = true;
			String command; 
			UnitList units = game2.getUnits();
			for (int i=0; i<units.size(); i++) {
				Unit unit = units.get(i);
				UnitType type = unit.getType();
				// Checks the destination and position of each carrier type against the tiles
				// listed in the current tutorial step.
				if (!type.isDestroyed() && type.hasAircraft()) {
					// steps encode tile coordinates as pairs of two digits
					if (unit.getDestination() != null) {
						// Destination tile in whole tiles, compared with four-digit groups read
						// from character 8 when character 7 is 'Z'.
						int locX2 = (int) unit.getDestination().getX();
						int locY2 = (int) unit.getDestination().getY();
						command = chatPanel.getStep();
						// Each group gives two decimal numbers, so "0512" would mean x 5 and y 12;
						// the character minus 48 gives the digit.
						if (command != null && command.length() > 7 && command.charAt(7) == 'Z') {
							for (int j=8; j<command.length(); j+=4) {
								int x = (command.charAt(j) - 48) * 10 + command.charAt(j + 1) - 48;
								int y = (command.charAt(j + 2) - 48) * 10 + command.charAt(j + 3) - 48;
								if (locX2 == x && locY2 == y) {
									chatPanel.trigger("MoveMobileHost");
								}
							}
						}
					}
					// Position tile, compared with groups read from character 1 when the step
					// starts with 'Z'.
					int locX2 = (int) unit.getLocation().getX();
					int locY2 = (int) unit.getLocation().getY();
					command = chatPanel.getStep();
					if (command != null && command.charAt(0) == 'Z') {
						for (int j=1; j<command.length(); j+=4) {
							int x = (command.charAt(j) - 48) * 10 + command.charAt(j + 1) - 48;
							int y = (command.charAt(j + 2) - 48) * 10 + command.charAt(j + 3) - 48;
							if (locX2 == x && locY2 == y) {
								chatPanel.trigger("LandMobileHost");
							}
						}							
					}
				}
				else if (!type.isDestroyed() && type.getDomain() == Terrain.GROUND) {
					// Ground units fire the load, board and attack triggers from their position
					// entity or destination entity.
					EntityPoint loc = unit.getLocation();
					EntityPoint des = unit.getDestination();
					if (loc.getEntity() != null && !loc.getEntity().getType().isDestroyed()
							&& loc.getEntity().getType().hasAircraft()) {
						chatPanel.trigger("LoadGroundIntoMobileHost");
					} else if (des != null && des.getEntity() != null
							&& !des.getEntity().getType().isDestroyed()
							&& des.getEntity().getType().hasAircraft()) {
						chatPanel.trigger("MoveGroundToMobileHost");
					} else if (des != null && des.getEntity() != null
							&& des.getEntity().getType().isDestroyed()
							&& des.getEntity().getSector() != player) {
						chatPanel.trigger("MoveGroundToEnemyFixed");
					}
				}
				else if (type.isDestroyed()) {
					// Units without a sector count as neutral, and units of another sector as
					// enemy.
					if (unit.getSector() != player && unit.getSector() != null) {
						noEnemyFixed = false; 
					}
					if (unit.getSector() == null) {
						noNeutralFixed = false; 
					}
				}
			}
			// With no enemy such unit left, both triggers fire together.
			if (noEnemyFixed) {
				chatPanel.trigger("MoveGroundToEnemyFixed");
				chatPanel.trigger("DestroyEnemyFixed");
			}
			if (noNeutralFixed) {
				chatPanel.trigger("CapturedNeutral");
			}
			if (selectedUnits.size() > 0 && selectedUnits.get(0).getType().getDomain() == Terrain.GROUND) {
				chatPanel.trigger("SelectGround");
			}
			// A step starting with 'A' points at something. With 'D' in second place the code is
			// at index 3; otherwise index 3 is used when nothing is selected or in SHOW, and index
			// 7 when not.
			command = chatPanel.getStep();
			if (command != null && command.charAt(0) == 'A') {
				char code;
				final boolean forSelected;
				if (command.charAt(1) == 'D') {
					code = command.charAt(3);
					forSelected = (selectedUnits.size() == 0 || mode == Phase.SHOW) ? true : false;
				}
				else if (selectedUnits.size() == 0 || mode == Phase.SHOW) {
					code = command.charAt(3);
					forSelected = true;
				}
				else {
					code = command.charAt(7);
					forSelected = false;
				}
				// find location of indicator
				float indicatorX = 0;
				// A 'Z' code reads the tile from characters 8 to 11 and adds 0.5 to reach its
				// centre; other codes take the first unit matching categories 1 to 5.
				float indicatorY = 0;
				if (code == 'Z') {
					indicatorX = ((command.charAt(8) - 48) * 10) + (command.charAt(9) - 48) + 0.5f;
					indicatorY = ((command.charAt(10) - 48) * 10) + (command.charAt(11) - 48) + 0.5f;
				}
				else {
					for (int i = 0; i < units.size(); i++) {
						Unit unit = units.get(i);
						if ((code == '1' && unit.isStationaryType() && unit.getSector() == player)
								|| (code == '2' && unit.isStationaryType() && unit.getSector() != player
										&& unit.getSector() != null)
								|| (code == '3' && !unit.isStationaryType()
										&& unit.getType().hasAircraft())
								|| (code == '4' && !unit.isStationaryType() && unit.getType().getDomain() == Terrain.GROUND)
								|| (code == '5' && unit.isStationaryType() && unit.getSector() == null)) {
							indicatorX = unit.getLocation().getX();
							indicatorY = unit.getLocation().getY();
							break;
						}
					}
				}
				// Only the forSelected case moves the camera, centring one tile before the
				// indicator.
				if (forSelected) {
					centerOnPoint(indicatorX - 1f, indicatorY - 1f); 
				}
				// Screen pixel of the indicator: camera plus isometric position, times the zoom;
				// the pointer is drawn 50 px above it.
				short x = (short) ((camera.getX() + IsoMath.toScreenX(indicatorX, indicatorY, 128)) * scale);
				short y = (short) ((camera.getY() + IsoMath.toScreenY(indicatorX, indicatorY, 64)) * scale);
				chatPanel.pointAt(x, y - 50); 
			}
			else {
				chatPanel.hidePointer(); 
			}
		}
		
		// Panels follow the first selected unit each frame, and the group panel follows the whole
		// selection.
		if (selectedUnits.size() > 0) {
			// keep selected entity
			if (airPanel.isVisible()) airPanel.setUnit(selectedUnits.get(0));
			if (garrisonPanel.isVisible()) garrisonPanel.setUnit(selectedUnits.get(0));
			if (unitPanel.isVisible()) unitPanel.setUnit(selectedUnits.get(0));
			if (groupPanel.isVisible()) groupPanel.setUnits(selectedUnits, orderBar.getSelected());
		}
		
		if (orderBar.isVisible()) {
			orderBar.update(); 
		}
		
		// draw the active user interface
		if (chatPanel.isBlocking()) {
			// Input goes to the tutorial when it blocks, else to the current overlay dialog, else
			// to the HUD panels and the hotkeys.
			chatPanel.handleInput(mouseX, mouseY, pressed); 
		}
		else if (mode.isOverlay()) {
			if (mode == Phase.MENU) {
				loadingLabel.handleEvent(menuPanelData, mouseX, mouseY, pressed);
			}
			else if (mode == Phase.WARN) {
				idlePanel.handleEvent(multiplayerButton, mouseX, mouseY, pressed); 
			}
			else if (mode == Phase.PICK) {
				// The side choice is refilled each frame, since players and the session's choice
				// can change.
				movePanel.setItems(world.getState().getPlayers(), ((ManagedScreen) renderer).getSession().getChoice());
				movePanel.handleEvent(pickPanelData, mouseX, mouseY, pressed);
			}
			else if (mode == Phase.WAIT) {
				// Before joining, WAIT moves to INFO as soon as the local player exists; after
				// joining it shows the ready count.
				if (!joined) {
					if (world.getEntity() != null) {
						exitButton.layoutPlayers(world.getState().getPlayers());
						setMode(Phase.INFO); 
					}
					else {
						buildPanel.setText(Translator.text("JoiningGame[i18n]: Joining Game..."));
					}
				}
				else {
					header.handleEvent(backgroundHandler, mouseX, mouseY, pressed);
					buildPanel.setText(Translator.text("WaitingForPlayers[i18n]: Waiting for Players...") + " (" + ((ManagedScreen) renderer).getSession().getReadyCount() + "/" + world.getState().getPlayers().size() + ")"); 
				}
			}
			else if (mode == Phase.INFO) {
				exitButton.handleEvent(infoPanelData, mouseX, mouseY, pressed); 
			}
			else if (mode == Phase.INIT) {
				// Loading done: play starts, the camera centres on the best own unit, and a
				// managed session is told the game is ready.
				if (loader.isDone()) {
					joined = true; 
					setMode(Phase.NONE); // go!
					selectBestUnit(world.getEntity());
					chatPanel.trigger("InitComplete"); 
					if (renderer instanceof ManagedScreen) {
						ManagedScreen managed = (ManagedScreen) renderer; 
						if (managed.getHandler() != null) {
							managed.getHandler().onGameReady(world.getState());
						}
						managed.getSession().setReady(true); 
					}
				}
				else {
					attackPanel.setProgress(loader.getProgress());
					attackPanel.setText(Translator.text("InitializingMap[i18n]: Initializing Map") + "... " + ((int) (loader.getProgress() * 100.0f)) + "%"); 
				}
			}
			else if (mode == Phase.DONE) {
				footer.handleEvent(gameOverData, mouseX, mouseY, pressed);
			}
			else if (mode == Phase.REDO) {
				helpLabel.handleEvent(quitButton, mouseX, mouseY, pressed); 
			}
			else if (mode == Phase.QUIT) {
				deployPanel.handleEvent(cancelHandler, mouseX, mouseY, pressed); 
			}
		}
		else {
			// Each HUD widget sees every event; they are not stopped after a hit.
			header.handleEvent(backgroundHandler, mouseX, mouseY, pressed);
			minimap.handleEvent(messageHandler, mouseX, mouseY, pressed); 
			airPanel.handleEvent(airPanelData, mouseX, mouseY, pressed);
			garrisonPanel.handleEvent(garrisonPanelData, mouseX, mouseY, pressed);
			unitPanel.handleEvent(unitHandler, mouseX, mouseY, pressed);
			groupPanel.handleEvent(groupPanelData, mouseX, mouseY, pressed);
			orderBar.handleEvent(orderBarData, mouseX, mouseY, pressed); 
			
			// hotkeys
			if (ControlScheme.isEnabled()) {
				// Hotkey i: shift calls focusTarget, control calls assignTarget, and no modifier
				// calls selectById; activeKey makes a held key act only once.
				boolean hotkeyDown = false; 
				int[] hotkeys = GameConfig.getShortcutKeys(); 
				for (int i=0; i<hotkeys.length; i++) {
					if (Gdx.input.isKeyPressed(hotkeys[i])) {
						if (activeKey != hotkeys[i]) {
							if (input.isKeyPressed(Keys.SHIFT_LEFT) || input.isKeyPressed(Keys.SHIFT_RIGHT)) {
								focusTarget(i); 
							}
							else if (input.isKeyPressed(Keys.CONTROL_LEFT) || input.isKeyPressed(Keys.CONTROL_RIGHT)) {
								assignTarget(i); 
							}
							else {
								selectById(i); 
							}
							activeKey = hotkeys[i]; 
						}
						hotkeyDown = true; 
					}
				}
				// Single-shot keys are only checked when no group hotkey is down.
				if (!hotkeyDown) {
					if (Gdx.input.isKeyPressed(GameConfig.getScrapKey())) {
						if (activeKey != GameConfig.getScrapKey()) {
							scrapSelected(); 
							activeKey = GameConfig.getScrapKey(); 
						}
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getRecallKey())) {
						if (activeKey != GameConfig.getRecallKey()) {
							recallSelected(); 
							activeKey = GameConfig.getRecallKey(); 
						}
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getPatrolKey())) {
						if (activeKey != GameConfig.getPatrolKey()) {
							startPatrol(); 
							activeKey = GameConfig.getPatrolKey(); 
						}
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getClearKey())) {
						if (activeKey != GameConfig.getClearKey()) {
							clearSelection(); 
							activeKey = GameConfig.getClearKey(); 
						}
					}				
					else if (Gdx.input.isKeyPressed(GameConfig.getStopKey())) {
						if (activeKey != GameConfig.getStopKey()) {
							stopSelected(); 
							activeKey = GameConfig.getStopKey(); 
						}
					}				
					else if (Gdx.input.isKeyPressed(GameConfig.getUseKey())) {
						if (activeKey != GameConfig.getUseKey()) {
							useSelected(); 
							activeKey = GameConfig.getUseKey(); 
						}
					}
					else {
						activeKey = -1; 
					}
				}
			}
		}	
		
		// check if we are disconnected
		if (!(renderer instanceof ManagedScreen)) {
			// Local games step the simulation only outside overlays, so the briefing and dialogs
			// pause play.
			if (!mode.isOverlay()) {
				elapsed += rawDeltaTime;
				// Computer players advance at most once per frame, aiming at 30 per second of elapsed
				// time: at 60 fps one every other frame, below 30 fps they fall behind. The index
				// wraps around the array.
				if (computerTurns < 30.0f * elapsed) {
					computerPlayers[computerTurns % computerPlayers.length].advance(); 
					++computerTurns; 
				}
				// The world advances by the same raw delta used for input.
				WorldUpdater.update(game2, network, rawDeltaTime); 
			}
		}
		else if (!((ManagedScreen) renderer).getSession().isConnected()) {
			// A dead session ends the screen with a message.
			return new MessageScreen(Translator.text("DisconnectedETC[i18n]: Disconnected from game. Possible causes include:\n\n(1) Host Closed\n(2) Bad Connection"));
		}
		else {
			// When the listener is attached, a joined player leaves WAIT; when it is gone, play
			// switches to WAIT unless a menu or exit mode is open.
			if (((ManagedScreen) renderer).getSession().hasListener(network)) {
				if (joined && mode == Phase.WAIT) {
					setMode(Phase.NONE); 
				}
			}
			else if (joined && mode != Phase.WAIT && mode != Phase.MENU && mode != Phase.LOAD && mode != Phase.REDO && mode != Phase.QUIT && mode != Phase.EXIT) {
				setMode(Phase.WAIT); // disconnection
			}
			caption.setText(((ManagedScreen) renderer).getSession().getStatus()); 
		}		
		
		// show victory scene?
		if (!mode.isOverlay() && (game2.getGenerator().isFinished() || !world.getEntity().isActive())) {
			// The first end frame sets endTime (the else branch); seven game seconds later the
			// player's stats are added to the stored totals.
			if (endTime < game2.getTime() - 7.0f) {
				// wait 7 sec, then submit ratings
				Ratings ratingIncrement = world.getEntity().getStats(); 
				Ratings ratingTotal = GameConfig.getRatings(); 
				ratingTotal.setWins(ratingTotal.getWins() + ratingIncrement.getWins()); 
				ratingTotal.setLosses(ratingTotal.getLosses() + ratingIncrement.getLosses()); 
				ratingTotal.setKills(ratingTotal.getKills() + ratingIncrement.getKills()); 
				ratingTotal.setDeaths(ratingTotal.getDeaths() + ratingIncrement.getDeaths()); 
				ratingTotal.setCaptures(ratingTotal.getCaptures() + ratingIncrement.getCaptures());
				ratingTotal.setCaptureFails(ratingTotal.getCaptureFails() + ratingIncrement.getCaptureFails());
				GameConfig.saveRatings(ratingTotal); 

				// The effect clips are freed before the result clips are made.
				releaseTextures(); 
				
				final String title; 
				final String bulletin;
				// Victory needs a finished generator whose winners include the local player; an
				// inactive player alone counts as defeat.
				if (game2.getGenerator().isFinished() && game2.getGenerator().getWinners().contains(world.getEntity())) {
					title = Translator.title("Victory[i18n]: Victory!"); 
					bulletin = renderer.formatVictory(ratingTotal); 

					resultSongMusic = new AudioClip(Settings.getAssets().assetFile(Settings.getAudioPrefix() + "music_success_song.mp3"), false);
					resultSongMusic.setVolume(GameConfig.getMusicVolume()); 
					menuTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getAudioPrefix() + "music_success_text.mp3"), false);
					menuTexture.play(); 						
				}
				else {
					title = Translator.title("Defeat[i18n]: Defeat!"); 
					bulletin = renderer.formatDefeat(ratingTotal); 
					
					resultSongMusic = new AudioClip(Settings.getAssets().assetFile(Settings.getAudioPrefix() + "music_failure_song.mp3"), false);
					resultSongMusic.setVolume(GameConfig.getMusicVolume()); 
					menuTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getAudioPrefix() + "music_failure_text.mp3"), false);
					menuTexture.play(); 						
				}
				footer.setTitle(title);
				footer.setFooter(bulletin);
				footer.setStats(world.getEntity().getStats()); 
				
				setMode(Phase.DONE); 
			}
			else if (endTime == Float.MAX_VALUE) {
				// First end frame: the music stops, the termination clip plays, the selection is
				// dropped and ENDS shows the capture toggle.
				endTime = game2.getTime();				

				music.reset(); 

				// game stops
				fogTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getAudioPrefix() + "audio_mission_terminated.wav"), false);
				fogTexture.play(); 
				
				capturePanel.setSelected(game2.getGenerator().isFinished() && game2.getGenerator().getWinners().contains(world.getEntity()));
				selectedUnits.clear(); 
				orderBar.deactivate(); 
				setMode(Phase.ENDS); 
			}
		}
		
		// assign next screen
		if (mode == Phase.EXIT) {
			// The next screen depends on how the game was started.
			if (renderer instanceof MenuGame) {
				return new MenuScreen();
			}
			else if (renderer instanceof ManagedSession) {
				return new ReconnectScreen((ManagedSession) renderer);
			}
			else if (renderer instanceof ManagedScreen) {
				return new MessageScreen();
			}
			else {
				return new ExitScreen();
			}
		}
		else if (mode == Phase.LOAD) {
			// LOAD returns to a message in managed sessions, or reloads locally.
			if (renderer instanceof ManagedScreen) {
				return new MessageScreen(); 
			}
			else {
				return new LoadScreen(renderer, true);
			}
		}
		else {
			// null keeps this screen for the next frame.
			return null;		
		}
	}

  /**
   * Move orders need a non-empty selection led by a mobile unit, and either a move mode or VIEW
   * where the world accepts an order for the one or many selected units.
   */
  private boolean canIssueMove() {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      if ((mode == Phase.MOVE) || (mode == Phase.MOVE_PATROL) ||
              ((mode == Phase.VIEW) && (
              ((selectedUnits.size() == 1) && world.canOrder((Unit)selectedUnits.get(0))) ||
                      ((selectedUnits.size() > 1) && world.canOrder(selectedUnits))))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Pointer test against each visible HUD panel, in HUD pixels.
   */
  private boolean isOverPanel(float x, float y) {
      return
              (airPanel.isVisible() && airPanel.contains(x, y)) ||
                      (garrisonPanel.isVisible() && garrisonPanel.contains(x, y)) ||
                      (unitPanel.isVisible() && unitPanel.contains(x, y)) ||
                      (groupPanel.isVisible() && groupPanel.contains(x, y)) ||
                      (minimap.isVisible() && minimap.contains(x, y)) ||
                              (orderBar.isVisible() && orderBar.contains(x, y));
  }

  /**
   * Every mode panel is hidden first, so at most one is shown afterwards. The header, order bar,
   * events and minimap are only changed in WARN, PICK and INFO. All other modes leave them as they
   * were.
   */
  void setMode(Phase newMode) {
    // deactivate all modes (ie gui elements)
    airPanel.setVisible(false);
    // Each mode panel starts hidden, so only the panel of the new mode is visible afterwards.
    garrisonPanel.setVisible(false);
    unitPanel.setVisible(false);
    groupPanel.setVisible(false);

    idlePanel.setVisible(false);
    movePanel.setVisible(false);
    buildPanel.setVisible(false);
    exitButton.setVisible(false);
    attackPanel.setVisible(false);
    loadingLabel.setVisible(false);
    capturePanel.setVisible(false);
    footer.setVisible(false);
    helpLabel.setVisible(false);
    deployPanel.setVisible(false);
    
    // activate the new mode (ie gui elements)
    switch (newMode) {
      // WARN and PICK hide the header, order bar and both minimaps; INFO shows them again, with
      // the minimaps following the overlay setting.
      case WARN:
        idlePanel.setVisible(true);
        header.setVisible(false);
        orderBar.setVisible(false);
        events.setActive(false);
        minimap.setActive(false);
        break;
      case PICK:
        movePanel.setVisible(true);
        header.setVisible(false);
        orderBar.setVisible(false);
        events.setActive(false);
        minimap.setActive(false);
        break;
      // The network box restarts at zero progress each time WAIT is entered.
      case WAIT:
        buildPanel.setVisible(true);
        buildPanel.setProgress(0.0f);
        break;
      case INFO:
        exitButton.setVisible(true);
        header.setVisible(true);
        orderBar.setVisible(true);
        events.setActive(GameConfig.showOverlays());
        minimap.setActive(GameConfig.showOverlays());
        break;
      case INIT:
        attackPanel.setVisible(true);
        break;
      // VIEW needs at least one selected unit: two or more show the group panel, one shows a panel
      // chosen by its type.
      case VIEW:
        if (selectedUnits.size() >= 2) {
          airPanel.setVisible(false);
          garrisonPanel.setVisible(false);
          unitPanel.setVisible(false);
          groupPanel.setVisible(true);
          groupPanel.setUnits(selectedUnits, orderBar.getSelected());
        } else {
          Unit selected = (Unit) selectedUnits.get(0);
          UnitType t = selected.getType();

          // Aerial types use the air panel, types with aircraft slots use the garrison panel, and
          // all others use the unit panel.
          if (t.isAerial()) {
            airPanel.setVisible(true);
            airPanel.setUnit(selected);

            garrisonPanel.setVisible(false);
            unitPanel.setVisible(false);
            groupPanel.setVisible(false);
          } else {
            if (t.getAircraftCount() > 0) {
              airPanel.setVisible(false);
              garrisonPanel.setVisible(true);
              garrisonPanel.setUnit(selected);

              unitPanel.setVisible(false);
              groupPanel.setVisible(false);
            } else {
              airPanel.setVisible(false);
              garrisonPanel.setVisible(false);
              unitPanel.setVisible(true);
              unitPanel.setUnit(selected);

              groupPanel.setVisible(false);
            }
          }
        }
        break;
      case ENDS:
        capturePanel.setVisible(true);
        break;
      case DONE:
        footer.setVisible(true);
        break;
      case REDO:
        helpLabel.setVisible(true);
        break;
      case QUIT:
        deployPanel.setVisible(true);
        break;
      case MENU:
        loadingLabel.setVisible(true);
        break;
      // These map modes show no extra panel.
      case MOVE_PATROL:
      case NONE:
      case MOVE:
      case SHOW:
        break;
      default:
        Log.debug("Mode not implemented: " + newMode);
        break;
    }
    
    // Stored last, after the panels match it.
    mode = newMode;
  }

  // -1 clears the selection, otherwise the division with the given id is selected
  void selectById(int id) {
      // -1 clears the selection, reopens the order bar and starts box dragging.
      if (id == -1) {
        selectedUnits.clear();
        orderBar.deactivate();
        orderBar.activate();
        setMode(Phase.NONE);
        dragging = true;
        Resources.playClick();
      } else {
          Division newDivision = world.getEntity().getDivisions().getDivision(id);

          // Choosing the selected division again centres the camera on the mean position of its
          // units; units at (2,4) and (4,6) give (3,5).
          if (orderBar.getSelected() == id) { // this is a repeat selection -> focus on division
            UnitList newUnits = newDivision.getBuffer();
            if (newUnits.size() > 0) {
              // centerize camera on the units
              float avrX = 0;
              float avrY = 0;
              for(int i = 0; i < newUnits.size(); i++) {
                avrX += ((Unit)newUnits.get(i)).getPosition().getX();
                avrY += ((Unit)newUnits.get(i)).getPosition().getY();
              }
              avrX /= newUnits.size();
              avrY /= newUnits.size();
              centerOnPoint(avrX, avrY);
            }
          } else {
            // NOTE: if we have selected (yet unordered) units on the map we give them to this newly selected, empty division
            if ((orderBar.getSelected() == -1) && (selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType() &&
                    (newDivision.getBuffer().size() == 0)) {
              // move
              orderBar.select(id);
              // Loose mobile units selected while no division is chosen are moved into an empty
              // division, which becomes the selection.
              world.hostedList(newDivision, selectedUnits);
              setMode(Phase.VIEW);
              clickEffects[random.nextInt(clickEffects.length)].play();
            } else {
              // select
              selectedUnits.clear();
              // Otherwise the selection becomes the division's units, or, when it is empty, the
              // screen starts a box selection.
              orderBar.select(id);
              if (newDivision.getBuffer().size() == 0) {
                setMode(Phase.NONE);
                dragging = true;
                Resources.playClick();
              }
              else {
                selectedUnits.addAll(newDivision.getBuffer());
                setMode(Phase.VIEW);
                iconTexture.play();
              }
            }
          }
    }
  }
  
  /**
   * Acts only on a selection led by a mobile unit, calling simple for one unit and listStop for
   * several, then clears the selection.
   */
  final void scrapSelected() {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      if (selectedUnits.size() == 1) {
        // scrap the selected unit
        world.simple((Unit)selectedUnits.get(0));
        selectedUnits.clear();
        orderBar.deactivate();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
      else {
        world.listStop(selectedUnits);
        selectedUnits.clear();
        orderBar.deactivate();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  }
  
  /**
   * Same guard; setTarget for one unit and multiTarget for several, then clears the selection.
   */
  final void recallSelected() {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      if (selectedUnits.size() == 1) {
        // recall the selected unit
        world.setTarget((Unit)selectedUnits.get(0));
        selectedUnits.clear();
        orderBar.deactivate();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
      else {
        world.multiTarget(selectedUnits);
        selectedUnits.clear();
        orderBar.deactivate();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  }
  
  /**
   * Patrol mode needs exactly one mobile unit and is not entered twice.
   */
  final void startPatrol() {
    if ((selectedUnits.size() == 1) && !((Unit)selectedUnits.get(0)).isStationaryType() &&
            (mode != Phase.MOVE_PATROL)) {
      setMode(Phase.MOVE_PATROL);
      Resources.playClick();
    }
  }

    /** Assigns the selected units to the given division and selects it. */
    private void focusTarget(int id) {
      // Uses getDivisionAt, the slot the hotkey points to, and moves the whole selection into it.
      if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
        Division preview = world.getEntity().getDivisions().getDivisionAt(id);

        // give move order
        world.hostedList(preview, selectedUnits);
        orderBar.select(preview.getId());
        setMode(Phase.VIEW);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  
  /** Assigns the selected units to the given division, keeping only those matching a non-empty division. */
  private void assignTarget(int id) {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      Division preview = world.getEntity().getDivisions().getDivisionAt(id);
      // A non-empty division keeps one domain: selected units of other domains are dropped, and
      // the rest join its current units.
      if (preview.getBuffer().size() > 0) {
        // check if the stacks have matching terrains
        Terrain terrain = ((Unit) preview.getBuffer().get(0)).getType().getDomain();
        int index = 0;
        // Removing keeps the index in place so the unit shifted into it is checked.
        while (index < selectedUnits.size()) {
          if (((Unit) selectedUnits.get(index)).getType().getDomain() == terrain) {
            index++;
          }
          else {
            selectedUnits.remove(index);
          }
        }

        // now move them
        if (selectedUnits.size() > 0) {
          // The division's units are added so that hostedList gets the old and the new members
          // together.
          selectedUnits.addAll(preview.getBuffer());
          world.hostedList(preview, selectedUnits);
          orderBar.select(preview.getId());
          setMode(Phase.VIEW);
          clickEffects[random.nextInt(clickEffects.length)].play();
        }
      }
      else {
        // give move order
        world.hostedList(preview, selectedUnits);
        orderBar.select(preview.getId());
        setMode(Phase.VIEW);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  }

    /** Stops the selected units. */
    final void stopSelected() {
        if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
            // The selection must be led by a mobile unit; all selected units are stopped and then
            // deselected.
            world.stopGroup(selectedUnits);

            orderBar.deactivate();

            // move to no selection
            selectedUnits.clear();
            setMode(Phase.NONE);
            clickEffects[random.nextInt(clickEffects.length)].play();
        }
    }
  
  /**
   * Calls singleTarget for one unit and list for several, then clears the selection.
   */
  final void useSelected() {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      if (selectedUnits.size() == 1) {
        // use the selected unit
        world.singleTarget((Unit)selectedUnits.get(0));

        orderBar.deactivate();
        // move to no selection
        selectedUnits.clear();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
      else {
        world.list(selectedUnits);
        orderBar.deactivate();
        // move to no selection
        selectedUnits.clear();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  }

  /**
   * Used by the clear key and when the secondary button is released.
   */
  private void clearSelection() {
    selectedUnits.clear();
    orderBar.deactivate();
    // Overlay modes stay open when the selection is cleared. The press flag and the candidate
    // list are always reset.
    if (!mode.isOverlay()) {
      setMode(Phase.NONE);
    }
    wasPressed = false;
    
    candidates.clear();
  }

  /**
   * Picks the unit to centre on once loading ends; with no own unit the camera goes to the top
   * centre.
   */
  private void selectBestUnit(Player player) {
    // find a unit to center the view on
    Unit newCenter = null;
    // Preset maps take the first own escort, or the first own unit when there is none.
    if (game2.getGenerator() instanceof PresetGenerator) {
      UnitList l = world.getState().getUnits();
      for(int i = 0; i < l.size(); i++) {
        Unit u = (Unit)l.get(i);
          if (u.getSector() == world.getEntity()) {
            if ((newCenter == null) ||
                    (!newCenter.getType().isEscort() && u.getType().isEscort())) {
              newCenter = u;
            }
          }
      }
    }
    else {
        UnitList l = world.getState().getUnits();
        for(int i = 0; i < l.size(); i++) {
            Unit u = (Unit)l.get(i);
            if (u.getSector() == world.getEntity()) {
                // A mobile pick is replaced by any later own unit, while a stationary pick is
                // replaced only by one with aircraft when it has none.
                if ((newCenter == null) ||
                    !newCenter.isStationaryType() || (!newCenter.hasAircraftInFleet() && u.hasAircraftInFleet())) {
                    newCenter = u;
                }
            }
        }

    }
    centerOnUnit(newCenter);
  }
  
  /**
   * Integer half of the view, divided by the zoom, minus the unit's isometric position puts the
   * unit at the centre.
   */
  private void centerOnUnit(Unit unit) {
    int w = getViewWidth();
    int h = getViewHeight();

    if (unit != null) {
      EntityPoint p = unit.getPosition();
      // we try to keep the unit in the middle
      clampCamera((w/2)/scale - IsoMath.toScreenX(p.getX(), p.getY(), 128),
              (h/2)/scale - IsoMath.toScreenY(p.getX(), p.getY(), 64));
    }
    else {
      // no unit: center horizontally at the top
      clampCamera((w/2)/scale, 0.0f);
    }
  }
  
  /**
   * Same centring for a tile point.
   */
  private void centerOnPoint(float x, float y) {
    int w = getViewWidth();
    int h = getViewHeight();

    clampCamera((w/2)/scale - IsoMath.toScreenX(x, y, 128), (h/2)/scale - IsoMath.toScreenY(x, y, 64));
  }
  
  // keeps the camera inside the isometric (diamond shaped) map bounds
  private void clampCamera(float x, float y) {
    // Keeps the map diamond covering the view: x is limited first, then y by two bands of slope
    // one half.
    int w = getViewWidth();

    if (x < leftPanelX) {
      x = leftPanelX;
    } else if (x > maxX) {
      x = maxX;
    }
    // First band: y between x/2 - panelHeight and x/2; with x 0 and panelHeight 2560 that is -2560
    // to 0.
    if (y < x * 64.0f / 128.0f - panelHeight) {
      y = x * 64.0f / 128.0f - panelHeight;
    } else if (y > x * 64.0f / 128.0f) {
      y = x * 64.0f / 128.0f;
    }
    // Second band, applied after the first: with a 1280 px view and x 0 it is -1920 to 640, so y
    // ends between -1920 and 0.
    if (y < (x - w) * -64.0f / 128.0f - panelHeight) {
      y = (x - w) * -64.0f / 128.0f - panelHeight;
    } else if (y > (x - w) * -64.0f / 128.0f) {
      y = (x - w) * -64.0f / 128.0f;
    }

    // The stored camera keeps floats; the minimap gets integer offsets.
    camera.setX(x);
    camera.setY(y);
    
    // pass the camera offset on
    events.setOffsetX((int)x);
    events.setOffsetY((int)y);
  }

    /**
     * Builds the game-side state: input, music and sounds, the order objects, the tutorial and the
     * starting mode. It must run before resume, which reads world and mode.
     */
    @Override
    public void show() {

        // Zoom starts at 1.
        scale = 1f;
        // The scale asked for starts at the same value, 1.
        targetScale = scale;

        frameCount = 0;

        // The previous processor comes first, so it sees each event before the MapInputProcessor
        // does.
        inputProcessor = new InputMultiplexer(Gdx.input.getInputProcessor(), new MapInputProcessor(this));
        Gdx.input.setInputProcessor(inputProcessor);
        Gdx.input.setCatchBackKey(true);


        // Marks the game as still running for the end check in getNextScreen.
        endTime = Float.MAX_VALUE;

        game2 = renderer.getGame();
        network = new BattleEventListener(this);
        // Only missions set a highlight.
        if (game2.getGenerator() instanceof Mission) {
            // Only missions set a highlight, on their target; for other scenarios the field keeps
            // its earlier value.
            highlight = ((Mission) game2.getGenerator()).getTarget().getPosition();
        }

        // Sprite tables come from the scenario, so their lookups match its units and sites.
        cursor = Lookups.createTable(game2.getScenario());
        unitSprites = Lookups.createDropTable(game2.getScenario());
        List musicFiles = new ArrayList();
        // Builds one asset per music file, each from the music path plus its file name, for the
        // music player started below.
        for (int s = 0; s < Settings.getMusicFiles().length; s ++) {
            // One asset per configured music file, played in list order by the music player.
            musicFiles.add(Settings.getAssets().assetFile(Settings.getMusicPath() + Settings.getMusicFiles()[s]));
        }
        music = new MusicPlayer(musicFiles);
        music.start();

        // alternative sound effects on April 1 for Google Play builds
        boolean easterEgg = Timestamp.now().isDate(4, 1) && getPreferences().getName().equals("GooglePlay");
        String egg = easterEgg ? "_funny" : "";

        // Reset for each new game so that the time alert can play again.
        warned = false;
        random = new LcgRandom();
        alertSound = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_time.wav"));
        pieceTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_unit_ready.wav"));
        cursorTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_constructing.wav"));
        lastTime = Long.MIN_VALUE;
        shadowTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_unit_constructed.wav"));
        selectGroundSound = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_structure_ready.wav"));
        iconTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_squad_ready.wav"));

        if (1 != 0) {
            clickEffects = new AudioClip[6];
            for (int c = 0; c < clickEffects.length; c ++) {
                clickEffects[c] = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_ok_" + c + ".wav"));
            }
        }

        else {
            clickEffects = new AudioClip[1];
            clickEffects[0] = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_ok_" + 0 + ".wav"));
        }

        bannerTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_invalid.wav"));

        attackSound = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_structure_lost.wav"));

        hoverCooldown = 0;

        // Indexed by weapon ordinal; the name suffix from the easter-egg check also applies to
        // impact and explosion.
        sprites = new AudioClip[WeaponType.values().length];
        for (int s = 0; s < sprites.length; s ++) {
            sprites[s] = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_projectile_" + WeaponType.values()[s].getName().toLowerCase() + egg + ".wav"));
        }
        frameTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_impact" + egg + ".wav"));
        panelTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_explosion" + egg + ".wav"));

        fontTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_structure_captured.wav"));
        barTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_flag_lost.wav"));
        mapTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_flag_taken.wav"));

        // Announcer clips exist only when the announcer is on; releaseTextures checks the same
        // setting.
        if (GameConfig.isAnnouncerEnabled()) {
            flagTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_under_attack.wav"));
            markerTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_player_eliminated.wav"));
            glowTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_unit_lost.wav"));
            smokeTexture = new AudioClip(Settings.getAssets().assetFile(Settings.getSoundPath() + "audio_income.wav"));
        }

        if (!(renderer instanceof ManagedScreen)) {
            PlayerList players = game2.getPlayers();
            // Sized for exactly one human player: each non-human player gets one slot in
            // player order, and the human's orders become the world.
            computerPlayers = new ComputerPlayer[players.size() - 1];
            int count = 0;
            for (int p = 0; p < players.size(); p++) {
                Player player = (Player)players.get(p);
                LocalOrders w = new LocalOrders(game2, player);
                if (player.getType() == PlayerType.HUMAN) {
                    world = w;
                }
                else {
                    computerPlayers[count++] = new ComputerPlayer(w);
                }
            }
            elapsed = 0;
            computerTurns = 0;
        }
        else {
            // In managed sessions orders go through the session, and the battle listener receives
            // its events.
            world = new RemoteOrders(((ManagedScreen)renderer).getSession());
            ((ManagedScreen)renderer).getSession().setListener(network);
        }

        // Only the tutorial game gets pages; other games get an empty bubble.
        if (renderer instanceof TutorialGame) {
            chatPanel = new TutorialBubble(Settings.getTutorialPages(), Resources.getBackground(), Resources.getBorder(),
                    Resources.getArrow(), Resources.textFont());
        }
        else {
            chatPanel = new TutorialBubble();
        }

        // Selection lists start with room for 64 units.
        selectedUnits = new UnitList(64);
        queued = new UnitList(64);
        candidates = new UnitList(64);

        // Long.MIN_VALUE marks no previous press.
        lastFrameNanos = Long.MIN_VALUE;
        doubleTap = false;
        moveTime = 0f;

        // No local player yet: PICK when there is no lobby or its host is ready, otherwise the LAN
        // notice in WARN. An existing player starts at the briefing in INFO.
        if (world.getEntity() == null) {
            if (((ManagedScreen)renderer).getLobby() == null || ((ManagedScreen)renderer).getLobby().getHost().isReady()) {
                mode = Phase.PICK;
            } else {
                mode = Phase.WARN;
            }
        }
        else {
            mode = Phase.INFO;
        }

        // Loading begins here and is polled in INIT.
        loader = new MapModel(game2);
        joined = false;


        currentTime = 0L;
        animationTick = currentTime/1000000;

    }

	/**
	 * Builds the GL side: render state, shader, terrain, fog and visibility buffers, sprite batch
	 * buffers and HUD widgets. pause frees these again.
	 */
	@Override
	public void resume() {

		GL20 gl = Gdx.gl20;
		// Standard alpha blending; depth, dither, stencil and culling are off, as sprites are
		// ordered on the CPU.
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glEnable(GL20.GL_BLEND);
		gl.glDepthFunc(GL20.GL_LEQUAL);
		gl.glClearDepthf(1f);

		gl.glDisable(GL20.GL_DEPTH_TEST);
		gl.glDisable(GL20.GL_DITHER);
		gl.glDisable(GL20.GL_STENCIL_TEST);
		gl.glDisable(GL20.GL_CULL_FACE);

		gl.glActiveTexture(GL20.GL_TEXTURE0);

		// The camera starts at the origin each time; a later layout or centring clamps it.
		camera = new Vector3F();

		wasPressed = false;

		flinging = false;
		historyIndex = 0;
		// 16 samples of the pointer history.
		timeHistory = new long[16];
		mouseXHistory = new int[timeHistory.length];
		mouseYHistory = new int[timeHistory.length];

		// UI states
		dirty = false;
		prevOrderMode = false;
		prevSecondaryDown = false;
		prevStayInMode = false;
		activeKey = -1;
		dragging = false;
		// One counter per Terrain value for the box selection.
		commandCounts = new int[Terrain.values().length];

		gridMesh = getTilesTexture();
		borderMesh = getFlagsTexture();

		// The vertex shader adds u_translate, the camera offset, before the matrix and multiplies
		// texture cells by 1/128. A packScaledUv cell (u/8) ends up at u/1024, and a packUv cell
		// (u/16) at u/2048.
		shader = new ShaderProgram("attribute vec4 a_position;                            \nattribute vec2 a_texCoord;                            \nvarying vec2 v_texCoord;                              \nuniform mat4 u_mvpMatrix;                             \nuniform vec2 u_translate;                             \nvoid main()                                           \n{                                                     \n   gl_Position = a_position;                          \n   v_texCoord = a_texCoord * 0.0078125;               \n   gl_Position.x += u_translate.x;                    \n   gl_Position.y += u_translate.y;                    \n   gl_Position *= u_mvpMatrix;                        \n}                                                     \n",
				"#ifdef GL_ES                                          \nprecision mediump float;                              \n#endif                                                \nvarying vec2 v_texCoord;                              \nuniform sampler2D s_texture;                          \nvoid main()                                           \n{                                                     \n  gl_FragColor = texture2D(s_texture, v_texCoord);    \n}                                                     \n");
		posAttrib = shader.getAttributeLocation("a_position");
		texCoordAttr = shader.getAttributeLocation("a_texCoord");
		textureLocation = shader.getUniformLocation("s_texture");
		offsetUniform = shader.getUniformLocation("u_translate");
		matrixLocation = shader.getUniformLocation("u_mvpMatrix");

		// Desktop and WebGL get float vertices; other platforms keep shorts and unsigned bytes.
		useFloatVertices = ((Gdx.app.getType() == ApplicationType.Desktop) || (Gdx.app.getType() == ApplicationType.WebGL));

		// The debug canvas is made only in debug builds, and the AI overlay draws only when it
		// exists.
		if (GameConfig.isDebug()) {
			batch = new DebugCanvas(1024 * 4);
		}

		background = getGameTextures();

		TileMap map = world.getState().getGrid();

		// One extra row and column hold the map's edge fragments.
		int tilesEndX = map.getWidth() + 1;
		int tilesEndY = map.getHeight() + 1;

		// 12 shorts per quad: four vertices of x, y and a packed cell.
		short[] short_vertices = new short[(12 * tilesEndX * tilesEndY)];
		short[] short_indices = new short[(6 * tilesEndX * tilesEndY)];

		{
			for (int tileY = 0; tileY < tilesEndY; tileY++) {
				for (int tileX = 0; tileX < tilesEndX; tileX++) {

					int w = 128;
					int h = 64;

					float x;
					float y;
					int srcX;
					int srcY;
					// Inner tiles use the tile graphics; the extra row and column draw the edge
					// strip.
					if ((tileY < tilesEndY - 1) && (tileX < tilesEndX - 1)) {

						// normal game grid tiles
						x = IsoMath.toScreenX(tileX, tileY, 128);
						y = IsoMath.toScreenY(tileX, tileY, 64);

						// Bits 1, 2, 4 and 8 mark the top-left, top-right, bottom-right and
						// bottom-left corners that are not corners, giving 0 to 15.
						int variation = 0;
						variation += (map.isCorner(tileX, tileY) ? 0 : 1);
						variation += (map.isCorner(tileX + 1, tileY) ? 0 : 2);
						variation += (map.isCorner(tileX + 1, tileY + 1) ? 0 : 4);
						variation += (map.isCorner(tileX, tileY + 1) ? 0 : 8);

						// A tile's own type, when present, overrides the corner-based choice.
						Tile tile = map.getCell(tileX, tileY);
						if (tile != null) {
							// the tile's own type overrides corner-based rendering
							int tileKind = tile.getId().ordinal();

							// The solid flag picks a different row block for the tile.
							boolean hasEnemy = tile.isSolid();

							// some types pick a random sprite variant for two thirds of the tiles
							if (tileKind == 5 && (Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 3 != 0) {
								// Kinds 5 and 10 use one of two variants on about two thirds of
								// the tiles, chosen by a hash of the position; & Integer.MAX_VALUE
								// keeps the hash non-negative before %.
								srcY = 832;
								int xOffset = hasEnemy ? 0 : 512;
								srcX = xOffset + (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 2));
							} else if (tileKind == 10 && (Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 3 != 0) {
								srcY = 832;
								int xOffset = hasEnemy ? 256 : 768;
								srcX = xOffset + (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 2));
							} else {
								// Other kinds: 8 kinds per row of 64 px starting at 384, or at 896
								// when solid; kind 11 solid gives srcX 384 and srcY 960.
								int yOffset = hasEnemy ? 896 : 384;
								srcY = yOffset + (64 * (tileKind / 8));
								srcX = (128 * (tileKind % 8));
							}
						} else {
							// Use corner-based rendering as fallback
							if (variation == 0) {
								// Without a tile: all corners (0) and no corners (15) pick one of
								// six hashed variants on rows 256 and 320.
								srcX = (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 6));
								srcY = 256;
							} else if (variation == 15) {
								srcX = (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 6));
								srcY = 320;
							} else {
								// Mixed corners: variation 1 to 7 and 8 to 14 each take a column,
								// 8 and above shift down 64, and the hash adds a second row 128
								// lower; variation 9 gives srcX 128 and srcY 64 or 192.
								srcY = (variation >= 8 ? 64 : 0) + (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 2));
								srcX = (128 * (variation >= 8 ? variation - 8 : variation - 1));
							}
						}

					} else {

						// there is only another texture fragment at the edges
						h = 96;
						// Edge pieces are 96 px tall, come from column 896, and sit half a tile
						// inward.
						srcX = 896;

						if ((tileY == tilesEndY - 1) && (tileX == tilesEndX - 1)) {

							// last row and last column
							x = IsoMath.toScreenX(tileX - 0.5f, tileY - 0.5f, 128);
							y = IsoMath.toScreenY(tileX - 0.5f, tileY - 0.5f, 64);

							srcY = 96;

						} else if (tileX == tilesEndX - 1) {

							// last column
							x = IsoMath.toScreenX(tileX - 0.5f, tileY + 0.5f, 128);
							y = IsoMath.toScreenY(tileX - 0.5f, tileY + 0.5f, 64);

							srcY = 192;

						} else {

							// last row
							x = IsoMath.toScreenX(tileX + 0.5f, tileY - 0.5f, 128);
							y = IsoMath.toScreenY(tileX + 0.5f, tileY - 0.5f, 64);
							srcY = 0;

						}

					}

					// Row-major quad index across the widened grid.
					int index = tileY * tilesEndX + tileX;

					// x+y pos
					// texture coordinates
					{
						// Quads start half a tile (64 px) left of the tile's screen x, with the
						// top at its y.
						int left = (short) (int) x - 64;
						int right = left + w;

						short top = (short) (int) y;
						int bottom = top + h;

						short_vertices[12 * index + 0] = (short) left;
						short_vertices[12 * index + 1] = top;
						short_vertices[12 * index + 2] = packScaledUv(srcX, srcY);

						short_vertices[12 * index + 3] = (short) right;
						short_vertices[12 * index + 4] = top;
						short_vertices[12 * index + 5] = packScaledUv(srcX + w, srcY);

						short_vertices[12 * index + 6] = (short) right;
						short_vertices[12 * index + 7] = (short) bottom;
						short_vertices[12 * index + 8] = packScaledUv(srcX + w, srcY + h);

						short_vertices[12 * index + 9] = (short) left;
						short_vertices[12 * index + 10] = (short) bottom;
						short_vertices[12 * index + 11] = packScaledUv(srcX, srcY + h);

					}

					// Two triangles per quad: vertices 0, 1, 2 and 0, 2, 3.
					short_indices[6 * index + 0] = (short) (4 * index + 0);
					short_indices[6 * index + 1] = (short) (4 * index + 1);
					short_indices[6 * index + 2] = (short) (4 * index + 2);
					short_indices[6 * index + 3] = (short) (4 * index + 0);
					short_indices[6 * index + 4] = (short) (4 * index + 2);
					short_indices[6 * index + 5] = (short) (4 * index + 3);

				}
			}

		}

		// The float layout splits every third short into its low and high byte; a cell of 0x2A15
		// becomes 21 and 42.
		if (useFloatVertices) {

			mainMesh = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[4 * 4 * tilesEndX * tilesEndY], GL20.GL_STATIC_DRAW);

			// the packed texture coordinate is split into two floats
			FloatBuffer buffer = (FloatBuffer) mainMesh.getData();
			// Position rewound before filling, and again afterwards so that the data is read from
			// the start.
			buffer.position(0);
			for (int a = 0; a < short_vertices.length; a++) {
				if ((a % 3) == 2) {
					buffer.put(short_vertices[a] & 0xFF);
					buffer.put((short_vertices[a] & 0xFF00) >>> 8);
				} else {
					buffer.put(short_vertices[a]);
				}
			}
			buffer.position(0);

			mainMesh.bind();
			mainMesh.reset();
			mainMesh.unbind();

		} else {
			mainMesh = new GlBuffer(GL20.GL_ARRAY_BUFFER, short_vertices, GL20.GL_STATIC_DRAW);
		}

		// Terrain indices, drawn in full each frame.
		overlayMesh = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, short_indices, GL20.GL_STATIC_DRAW);

		// prepare batch buffers
		int groups = 8;
		if (groups == 0)
			groups = 1;

		// 1536 shorts hold 128 quads; a float buffer of 2048 holds the same 128 quads at 16 floats
		// each.
		indices = new short[1536];
		indexCount = 0;
		indexCapacity = indices.length;
		// Eight stream buffers are used round robin, so consecutive flushes write to different
		// buffers.
		batchBuffers = new GlBuffer[groups];
		for (int a = 0; a < groups; a++) {

			GlBuffer freeformBuffer;
			if (useFloatVertices) {
				freeformBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[2048], GL20.GL_STREAM_DRAW);
			} else {
				freeformBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, indices, GL20.GL_STREAM_DRAW);
			}

			batchBuffers[a] = freeformBuffer;

		}

		// indices shared by all batch buffers
		short[] freeformIndices = new short[768];
		// 128 quads use vertex indices up to 511, well inside the short range.
		for (int freeform = 0; freeform < 128; freeform++) {

			freeformIndices[6 * freeform + 0] = (short) (4 * freeform + 0);
			freeformIndices[6 * freeform + 1] = (short) (4 * freeform + 1);
			freeformIndices[6 * freeform + 2] = (short) (4 * freeform + 2);
			freeformIndices[6 * freeform + 3] = (short) (4 * freeform + 0);
			freeformIndices[6 * freeform + 4] = (short) (4 * freeform + 2);
			freeformIndices[6 * freeform + 5] = (short) (4 * freeform + 3);

		}

		// Every batch buffer gets its own copy of the same index pattern.
		batchIndexBuffers = new GlBuffer[groups];
		for (int a = 0; a < groups; a++) {
			batchIndexBuffers[a] = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, freeformIndices, GL20.GL_STATIC_DRAW);
		}
		batchIndex = 0;

		// prepare fog buffer
		{

			// One quad per map tile; the edge row and column are not needed here.
			short[] shortFogVertices = new short[(12 * (map.getWidth())) * (map.getHeight())];
			short[] shortFogIndices = new short[(6 * (map.getWidth())) * (map.getHeight())];

			for (int f = 0; f < map.getHeight(); f++) {
				for (int e = 0; e < map.getWidth(); e++) {

					int index = f * map.getWidth() + e;

					shortFogIndices[6 * index + 0] = (short) (4 * index + 0);
					shortFogIndices[6 * index + 1] = (short) (4 * index + 1);
					shortFogIndices[6 * index + 2] = (short) (4 * index + 2);
					shortFogIndices[6 * index + 3] = (short) (4 * index + 0);
					shortFogIndices[6 * index + 4] = (short) (4 * index + 2);
					shortFogIndices[6 * index + 5] = (short) (4 * index + 3);

				}
			}

			if (useFloatVertices) {
				fogBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[4 * 4 * (map.getWidth()) * (map.getHeight())], GL20.GL_STREAM_DRAW);
			} else {
				fogBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, shortFogVertices, GL20.GL_STREAM_DRAW);
			}
			fogIndexBuffer = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, shortFogIndices, GL20.GL_STATIC_DRAW);
			fogBuffer.bind();

			// Filled at once only when a local player exists; advanceFrame refreshes the buffer
			// later anyway.
			if (world.getEntity() != null) {
				fillTileVertices(0, map.getWidth() * map.getHeight());
			}

		}

		// prepare color buffer
		{

			short[] shortFovVertices = new short[(12 * (map.getWidth())) * (map.getHeight())];
			short[] shortFovIndices = new short[(6 * (map.getWidth())) * (map.getHeight())];

			for (int f = 0; f < map.getHeight(); f++) {
				for (int e = 0; e < map.getWidth(); e++) {

					int index = f * map.getWidth() + e;

					shortFovIndices[6 * index + 0] = (short) (4 * index + 0);
					shortFovIndices[6 * index + 1] = (short) (4 * index + 1);
					shortFovIndices[6 * index + 2] = (short) (4 * index + 2);
					shortFovIndices[6 * index + 3] = (short) (4 * index + 0);
					shortFovIndices[6 * index + 4] = (short) (4 * index + 2);
					shortFovIndices[6 * index + 5] = (short) (4 * index + 3);

				}
			}

			// Visibility buffer with the same layout as the fog buffer.
			if (useFloatVertices) {
				colorBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[4 * 4 * (map.getWidth()) * (map.getHeight())], GL20.GL_STREAM_DRAW);
			} else {
				colorBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, shortFovVertices, GL20.GL_STREAM_DRAW);
			}
			enemyBuffer = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, shortFovIndices, GL20.GL_STATIC_DRAW);
			colorBuffer.bind();

			if (world.getEntity() != null) {
				fillTileColors(0, map.getWidth() * map.getHeight());
			}

		}

		// build overlays buffers
		int overlays = 64;

		// 64 quads for waypoints and markers.
		short[] shortVerticesEx = new short[overlays * 12];
		short[] shortIndicesEx = new short[overlays * 6];
		for (int f = 0; f < overlays; f++) {

			shortIndicesEx[6 * f + 0] = (short) (4 * f + 0);
			shortIndicesEx[6 * f + 1] = (short) (4 * f + 1);
			shortIndicesEx[6 * f + 2] = (short) (4 * f + 2);
			shortIndicesEx[6 * f + 3] = (short) (4 * f + 0);
			shortIndicesEx[6 * f + 4] = (short) (4 * f + 2);
			shortIndicesEx[6 * f + 5] = (short) (4 * f + 3);

		}

		if (useFloatVertices) {
			hudMeshC = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[overlays * 16], GL20.GL_STREAM_DRAW);
		} else {
			hudMeshC = new GlBuffer(GL20.GL_ARRAY_BUFFER, shortVerticesEx, GL20.GL_STREAM_DRAW);
		}
		hudMeshD = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, shortIndicesEx, GL20.GL_STATIC_DRAW);

		// create hud elements
		Generator c = game2.getGenerator();
		// The header shows a time bar only for campaigns and missions.
		header = new ValueDisplay(c.isCampaign(), c instanceof Mission);
		backgroundHandler = new ClearToMenuListener(this);
		events = new Minimap(world);
		minimap = new MinimapFrame();
		// At zoom 1 the minimap offers zooming out but not in.
		minimap.setZoomOutEnabled(scale > 0.5f);
		minimap.setZoomInEnabled(scale < 1.0f);
		messageHandler = new ZoomListener(this);
		caption = new Label(Resources.textFont());
		caption.setTextWidth(350);
		caption.setText("");

		fpsLabel = new Label(Resources.smallFont());
		fpsLabel.setColor(0xFFFF0000);
		fpsLabel.update();

		unitPanel = new UnitPanel(world);
		unitHandler = new SimpleCommandHandler(this);
		garrisonPanel = new GarrisonPanel(world);
		garrisonPanelData = new GarrisonPanelHandler(this);
		airPanel = new AirPanel(world);
		airPanelData = new AirPanelHandler(this);
		groupPanel = new GroupPanel(world);
		orderBarData = new ActionForwarder(this);
		orderBar = new FleetPanel(world);
		groupPanelData = new GroupPanelHandler(this);

		// LAN-only notice
		idlePanel = new ChoiceDialog(Translator.title("Multiplayer[i18n]: Multiplayer"),
				Translator.format("LANGameOnlyETC[i18n]: Your game can only be played in your local LAN but not over the internet. To make your game " +
						"playable over the internet consider the following options:\n\n" +
						"(A) Enable UPnP in your Router\n" +
						"(B) Forward Port {0} in your Router\n" +
						"(C) Directly Connect to the Internet", String.valueOf(GameConfig.getPort())),
				new String[] { Translator.text("OK[i18n]: OK") });

		// Each dialog gets its own listener on this screen.
		multiplayerButton = new PickListener(this);

		movePanel = new SideChoiceDialog();
		pickPanelData = new SelectionListener(this);

		// The network box is built with its second flag set.
		buildPanel = new StatusBox(Translator.text("Network[i18n]: Network"), true);

		exitButton = new BriefingDialog();
		exitButton.setTitle(Translator.title("MissionObjective[i18n]: Mission Objective"));
		exitButton.setFooter(c.describe(world.getEntity()));
		exitButton.setTitle(Translator.title(c.getTitle()));
		infoPanelData = new AcceptMissionListener(this);
		attackPanel = new StatusBox(Translator.text("Loading[i18n]: Loading"));
		loadingLabel = new MissionPanel(c.describe(world.getEntity()));
		menuPanelData = new MenuChoiceListener(this);
		// The capture toggle, result dialog and both confirmations are built here, hidden until
		// their mode.
		capturePanel = new ToggleSwitch();
		footer = new StatsDialog();
		gameOverData = new ExitListener(this);
		helpLabel = new ChoiceDialog(Translator.title("RestartGame[i18n]: Restart Game"),
				Translator.text("DoYouReallyWantToRestartETC[i18n]: Do you really want to restart the game? Your current game will be lost."),
				new String[] { Translator.text("Restart[i18n]: Restart"), Translator.text("Cancel[i18n]: Cancel") });
		quitButton = new LoadMenuListener(this);
		deployPanel = new ChoiceDialog(Translator.title("QuitGame[i18n]: Quit Game"),
				Translator.text("DoYouReallyWantToQuitETC[i18n]: Do you really want to quit the game? Your game will be saved automatically."),
				new String[] { Translator.text("Quit[i18n]: Quit"), Translator.text("Cancel[i18n]: Cancel") });
		cancelHandler = new ExitMenuListener(this);

		// put all HUDs into one container
		Container container = new Container();
		// Later widgets are added after earlier ones, and the tutorial bubble is added last.
		container.add(header);
		container.add(caption);
		container.add(orderBar);
		container.add(minimap);
		container.add(airPanel);
		container.add(garrisonPanel);
		container.add(unitPanel);
		container.add(groupPanel);
		container.add(idlePanel);
		container.add(movePanel);
		container.add(buildPanel);
		container.add(exitButton);
		container.add(attackPanel);
		container.add(loadingLabel);
		container.add(capturePanel);
		container.add(footer);
		container.add(helpLabel);
		container.add(deployPanel);
		container.add(chatPanel);

		// The FPS label joins only in debug builds.
		if (GameConfig.isDebug()) {
			container.add(fpsLabel);
		}

		background.setContent(container);

		{

			// Queue sizes follow the tile count: a 40 by 40 map gives 177 base slots, 3200 draw
			// slots and 400 air slots.
			landQueue = new SortedQueue((map.getWidth() * map.getHeight()) / 9);
			drawQueue = new SortedQueue((map.getWidth() * map.getHeight()) * 2);
			airQueue = new SortedQueue((map.getWidth() * map.getHeight()) / 4);

			eventList = new LcgRandom();

			// One pulse slot per nine tiles of width squared.
			int lights = (map.getWidth() * map.getWidth()) / 9;

			lastPulse = new long[lights];
			pulseX = new int[lights];
			pulseY = new int[lights];

			// spread the pulse start times over one second
			for (int f = 0; f < lights; f++) {
				// Start times are spread across one second, so 4 slots start at 0, 250, 500 and
				// 750 ms.
				lastPulse[f] = currentTime + ((f * 1000000000L) / lights);
				pulseX[f] = -1;
				pulseY[f] = -1;
			}

		}

		// Music restarts each time resume runs.
		music.reset();
		timestamp = System.currentTimeMillis();

		// show only stored the mode; now that the panels exist, their visibility is set to match
		// it.
		setMode(mode);

	}

    /**
     * Sets the viewport and projection, sizes the map diamond and camera bounds, and places every
     * HUD widget for the current view size.
     */
    @Override
    protected void onLayout()
    {
        final GL20 gl = Gdx.gl20;

        final int width = getViewWidth();
        final int height = getViewHeight();

        gl.glViewport(0, 0, width, height);

        // The projection depends on the view size, so it is rebuilt on every layout.
        updateShaderMatrix();

        TileMap map = world.getState().getGrid();
        // Diamond size from the tile sizes: (width + height) half tiles across and down.
        panelWidth = 128 * (map.getWidth() + map.getHeight()) / 2;
        panelHeight = 64 * (map.getWidth() + map.getHeight()) / 2;

        // The camera bounds let the diamond edge reach a quarter of the view past either side.
        leftPanelX = 3 * width / 4 - panelWidth / 2;
        maxX = width / 4 + panelWidth / 2;

        // Resize background
        background.resize(width, height);

        // Resize events panel
        events.setBounds(width, height, panelWidth, panelHeight);

        // Resize chat panel
        chatPanel.setArea(width, height);

        // Update header display
        header.setX(0.0F);
        header.setY(0.0F);

        fpsLabel.setX(220.0F);
        fpsLabel.setY(6.0F);

        // The minimap frame is 255 px from the right edge.
        minimap.setX(width - 255);
        minimap.setY(0.0F);

        // Dialogs are centred in the view.
        loadingLabel.setX((width - loadingLabel.getWidth()) / 2.0F);
        loadingLabel.setY((height - loadingLabel.getHeight()) / 2.0F);

        // Update idle panel
        idlePanel.setX((width - idlePanel.getWidth()) / 2.0F);
        idlePanel.setY((height - idlePanel.getHeight()) / 2.0F);

        // Update move panel
        movePanel.setX((width - movePanel.getWidth()) / 2.0F);
        movePanel.setY((height - movePanel.getHeight()) / 2.0F);

        // Update build panel
        buildPanel.setX((width - buildPanel.getWidth()) / 2.0F);
        buildPanel.setY((height - buildPanel.getHeight()) / 2.0F);

        // Update exit panel
        exitButton.setX((width - exitButton.getWidth()) / 2.0F);
        exitButton.setY((height - exitButton.getHeight()) / 2.0F);

        // Update attack panel
        attackPanel.setX((width - attackPanel.getWidth()) / 2.0F);
        attackPanel.setY((height - attackPanel.getHeight()) / 2.0F);

        // Update capture panel
        capturePanel.resize(width, height);
        capturePanel.setX((width - capturePanel.getWidth()) / 2.0F);
        capturePanel.setY((height - capturePanel.getHeight()) / 2.0F);

        // Update footer
        footer.setX((width - footer.getWidth()) / 2.0F);
        footer.setY((height - footer.getHeight()) / 2.0F);

        // Update help label
        helpLabel.setX((width - helpLabel.getWidth()) / 2.0F);
        helpLabel.setY((height - helpLabel.getHeight()) / 2.0F);

        // Update deploy panel
        deployPanel.setX((width - deployPanel.getWidth()) / 2.0F);
        deployPanel.setY((height - deployPanel.getHeight()) / 2.0F);

        // Tabs are centred vertically below the top offset
        int menuTop = 122;
        // Tabs sit at the left, centred in the area below 122 px with 74 px of the panel hanging
        // over; a 720 px view and a 300 px panel give 122 + (598 - 226) / 2 = 308.
        int menuOffset = 74;

        // Update air tab
        airPanel.setX(0.0F);
        airPanel.setY(menuTop + (height - menuTop - (airPanel.getHeight() - menuOffset)) / 2.0F);

        // Update garrison tab
        garrisonPanel.setX(0.0F);
        garrisonPanel.setY(menuTop + (height - menuTop - (garrisonPanel.getHeight() - menuOffset)) / 2.0F);

        // Update unit tab
        unitPanel.setX(0.0F);
        unitPanel.setY(menuTop + (height - menuTop - (unitPanel.getHeight() - menuOffset)) / 2.0F);

        // Update group tab
        groupPanel.setX(0.0F);
        groupPanel.setY(menuTop + (height - menuTop - (groupPanel.getHeight() - menuOffset)) / 2.0F);

        // Update order menu
        orderBar.setX(245.0F + (width - 245 - orderBar.getWidth()) / 2.0F);
        // Pinned to the bottom edge; its x, set just before, centres it in the width right of 245
        // px.
        orderBar.setY(height - orderBar.getHeight());

        // Update menu label
        caption.setX(5.0F);
        // The caption sits 10 px below the header.
        caption.setY(header.getHeight() + 10.0F);

    }

    /**
     * Rebuilds the projection for the current zoom and view size and binds texture unit 0 to the
     * sampler; it is called on layout and whenever the zoom changes.
     */
    private void updateShaderMatrix()
    {
        // Grab OpenGL handle
        final GL20 gl = Gdx.gl20;

        final int width = getViewWidth();
        final int height = getViewHeight();

        // The debug canvas works in map pixels, so its size is the view divided by the zoom.
        if (batch != null)
            batch.resize((int) (width / scale), (int) (height / scale));

        events.setScale(scale);

        // Projection matrix for the scaled view
        float factor = scale * 2.0F;

        // GL needs a direct buffer in native byte order.
        FloatBuffer m = ByteBuffer.allocateDirect(4 * 16).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // With transpose off, the columns are the rows written here, so x becomes x * 2 * scale /
        // width - 1 and y becomes 1 - y * 2 * scale / height; x 640 in a 1280 px view at zoom 1
        // maps to 0.
        m.put(new float[] {
                factor / width, 0.0F, 0.0F, -1.0F,
                0.0F, -factor / height, 0.0F, 1.0F,
                0.0F, 0.0F, -1.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F,
        });
        // flip sets the limit to the 16 written floats and rewinds the buffer for GL.
        m.flip();

        // Send matrix to shader
        shader.begin();
        // The shader is bound first, because uniforms go to the bound program.
        gl.glUniformMatrix4fv(matrixLocation, 1, false, m);
        gl.glUniform1i(textureLocation, 0);
    }

    // Renders the game map.
    @Override
    public void advanceFrame() {
        // Draws terrain, then the visible objects in depth order, then the visibility and fog
        // layers, the waypoints, the debug overlay and finally the HUD and music.
        frameCount++;

        // check if scale has changed
        if (scale != targetScale) {
            // update scale and projection
            scale = targetScale;
            // Rebuilt only when the zoom changed since the last frame.
            updateShaderMatrix();
        }

        // clear screen (color buffer only)
        final GL20 gl = Gdx.gl20;
        // Only the color buffer is cleared, as depth testing is off.
        gl.glClear(gl.GL_COLOR_BUFFER_BIT);

        shader.begin();

        // move the camera
        int offsetX;
        int offsetY;
        // At zoom 0.5 the offset is cut to an even number (toward zero, -301 becomes -300), so it
        // lands on whole screen pixels.
        if (scale == 0.5f) {
            offsetX = (int) camera.getX() / 2 * 2;
            offsetY = (int) camera.getY() / 2 * 2;
        } else {
            offsetX = (int) camera.getX();
            offsetY = (int) camera.getY();
        }

        // shake the view while it is not a human player's turn
        if (endTime < Float.MAX_VALUE && !game2.getGenerator().getHumanPlayers().contains(world.getEntity())) {
            // For two game seconds after the end, when the local player is not among the human
            // players, the view shakes sideways.
            final float spawnTime = game2.getTime();

            final float p = spawnTime - endTime;
            if (p < 2.0f) {
                // The amplitude shrinks from 2 px to 0, and the sign flips every 1/30 s.
                offsetX += (int) ((2.0f - p) * ((((int) (spawnTime * 30.0f) & 1) == 0) ? -1 : 1));
            }
        }

        // Camera offset for all vertex data drawn this frame.
        gl.glUniform2f(offsetUniform, offsetX, offsetY);
        // Visible rectangle in map pixels, one pixel wider and taller than the view divided by the
        // zoom.
        clipLeft = -offsetX;
        clipBottom = -offsetY;
        clipRight = (int) (clipLeft + getViewWidth() / scale + 1);
        clipTop = (int) (clipBottom + getViewHeight() / scale + 1);
        final Player player = world.getEntity();

        // Nothing is drawn on the map before a side is chosen; only the HUD renders.
        if (player != null) {
            // terrain
            gridMesh.begin();

            mainMesh.bind();
            // Float vertices are 16 bytes (position at 0, cell at 8); short vertices are 6 bytes,
            // two shorts of position and two unsigned bytes of cell at offset 4.
            if (useFloatVertices) {
                gl.glVertexAttribPointer(posAttrib, 2, gl.GL_FLOAT, false, 16, 0);
                gl.glEnableVertexAttribArray(posAttrib);
                gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_FLOAT, false, 16, 8);
                gl.glEnableVertexAttribArray(texCoordAttr);
            } else {
                gl.glVertexAttribPointer(posAttrib, 2, gl.GL_SHORT, false, 6, 0);
                gl.glEnableVertexAttribArray(posAttrib);
                gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_UNSIGNED_BYTE, false, 6, 4);
                gl.glEnableVertexAttribArray(texCoordAttr);
            }

            // Terrain draws from the static vertex and index buffers in one call.
            overlayMesh.bind();
            gl.glDrawElements(gl.GL_TRIANGLES, overlayMesh.getSize() / 2, gl.GL_UNSIGNED_SHORT, 0);
            gl.glDisableVertexAttribArray(posAttrib);
            gl.glDisableVertexAttribArray(texCoordAttr);

            // Sprites come from the flags texture.
            borderMesh.begin();

            // collect visible objects

            // fetch data
            final int frame = (int) (animationTick / 100L);
            // Animation frame in 100 ms steps.
            final TileMap grid = world.getState().getGrid();
            final UnitList units = world.getState().getUnits();
            final int unitCount = units.size();

            // start at the far corner of the map
            final int x1 = grid.getWidth() - 1;
            // Starts at the far corner and walks every diagonal of constant x + y, from the
            // largest sum down to 0.
            final int y1 = grid.getHeight() - 1;
            int x = x1;
            int y = y1;

            // visible bounds (x - y and x + y ranges)
            final int leftTile = clipLeft / 64 - 2;
            // Visible ranges for x - y and x + y come from the clip pixels divided by 64 and 32,
            // with a two-tile margin; a clipLeft of -640 gives -12.
            final int bottomTile = clipBottom / 32 - 2;
            final int minYTile = clipRight / 64 + 2;
            final int maxYTile = clipTop / 32 + 2;

            // iterate over diamond layers starting from outer corners
            for (;;) {
                // initialize back diagonal
                int xStart = x;
                // Each diagonal runs from its start by x - 1, y + 1 until it leaves the grid.
                int yStart = y;

                // iterate along back diagonal (constant x + y)
                do {
                    // target
                    final int layer = xStart - yStart;
                    // The layer and sum are tested against the visible ranges.
                    final int tileSum = xStart + yStart;

                    // check tile within visible bounds
                    if (layer >= leftTile && layer <= minYTile && tileSum >= bottomTile && tileSum <= maxYTile) {
                        // add structure if present
                        final SiteTarget structure = grid.getStructure(xStart, yStart);
                        // Structures and occupants go into the sorted queue, and tile layer units
                        // are placed by their depth.
                        if (structure != null) {
                            drawQueue.insert(structure);
                        }

                        // add occupying unit if present
                        final Unit unit = grid.getUnit(xStart, yStart);
                        if (unit != null) {
                            drawQueue.insert(unit);
                        }

                        // process units on tile by elevation level
                        final UnitList tileUnits = grid.getLayer(xStart, yStart);
                        for (int j = 0; j < tileUnits.size(); j++) {
                            final Unit selected = tileUnits.get(j);

                            // only units not inside another entity and accepted by the player's grid
                            if (selected.getPosition().getEntity() == null && player.getGrid().canMove(selected)) {
                                // organise by elevation layer
                                switch (selected.getType().getDepth()) {
                                    // UPPER units are drawn last, BASE units get a base pass and a
                                    // sorted sprite, and UNDER units get only the sorted sprite.
                                    case UPPER -> airQueue.insert(selected);

                                    case BASE -> {
                                        landQueue.insert(selected);
                                        drawQueue.insert(selected);
                                    }

                                    case UNDER -> drawQueue.insert(selected);

                                    default -> Log.warn("Level not implemented: " + selected.getType().getDepth());
                                }
                            }
                        }
                    }

                    // add the anchor of an own routing unit if its retreat point is on screen
                    final Unit routed = grid.getUnit(xStart, yStart);
                    // Own routing units add their anchor when the retreat point is on screen, even
                    // if the tile itself is not.
                    if (routed != null && routed.getSector() == player && routed.isRouting()) {
                        final EntityPoint entityPoint = routed.getRetreatPoint();
                        final short sx = (short) MathUtils.roundToInt(IsoMath.toScreenX(entityPoint.getX(), entityPoint.getY(), 128));
                        final short sy = (short) MathUtils.roundToInt(IsoMath.toScreenY(entityPoint.getX(), entityPoint.getY(), 64));

                        // check if on screen
                        if (sx >= clipLeft && sx <= clipRight && sy >= clipBottom && sy <= clipTop) {
                            drawQueue.insert(routed.getAnchor());
                        }
                    }

                    // step along back diagonal
                    yStart++;
                    // Next tile on the same diagonal.
                    xStart--;

                } while (yStart <= y1 && xStart >= 0);

                // advance to next diagonal layer
                if (y > 0) {
                    // Start points go down the last column to y 0, then along row 0 toward x 0.
                    y--;
                } else {
                    x--;
                }

                // finish when out of grid bounds
                if (x < 0 || y < 0) {
                    // After the diagonal at (0,0), x becomes -1: every tile has been queued, so
                    // drawing proceeds.
                    Target target;

                    // unit bases
                    while ((target = landQueue.poll()) != null) {
                        // Base passes first, so they lie under all sorted sprites.
                        drawUnitBase((Unit) target, frame);
                    }

                    // torpedoes
                    for (int j = 0; j < unitCount; j++) {
                        // Torpedoes are drawn before the sorted sprites, and all other projectiles
                        // after them.
                        final Unit selected = units.get(j);
                        if (selected.isShotActive() && selected.getShot().getType() == WeaponType.TORPEDO) {
                            drawProjectile(selected);
                        }
                    }
                    // Pulses run only in detail mode.
                    if (Options.isDetailEnabled()) {
                        // radioactivity
                        for (int j = 0; j < lastPulse.length; j ++) {

                            // generate new pulse?
                            if ((lastPulse[j] + 1000L * 1000000L) < currentTime) {
                                // 1 every second
                                final int col = eventList.nextInt(grid.getWidth());
                                // Each second a slot picks a random tile and shows only if the
                                // square is empty and has no structure, occupant or layer unit.
                                final int row = eventList.nextInt(grid.getHeight());

                                // check if free space to add pulse
                                if (grid.isEmptySquare(col, row) && grid.getStructure(col, row) == null && grid.getUnit(col, row) == null && grid.getLayer(col, row).size() == 0) {
                                    // remember pulse position
                                    pulseX[j] = col;
                                    pulseY[j] = row;
                                } else {
                                    pulseX[j] = -1;
                                    pulseY[j] = -1;
                                }

                                // set next pulse
                                lastPulse[j] += 1000L * 1000000L; // exactly 1 sec later
                            }

                            // draw pulses in progress
                            if (pulseX[j] >= 0) {
                                // Milliseconds since the slot's start, shown as 7 frames of 140
                                // ms; at 300 ms, frame 2 takes u 208.
                                final long timediff = (currentTime - lastPulse[j]) / 1000000; // ms
                                final int pulseFrame = (int) (timediff / 140);
                                if (pulseFrame >= 0 && pulseFrame < 7) {
                                    final float px = pulseX[j] + 0.5f;
                                    final float py = pulseY[j] + 0.5f;
                                    // The slot index modulo 3 picks one of three rows.
                                    addQuad((int) IsoMath.toScreenX(px, py, 128) - 8, (int) IsoMath.toScreenY(px, py, 64) - 8, 176 + 16 * pulseFrame, 1216 + (j % 3) * 16, 16, 16);
                                }
                            }
                        }
                    }

                    // check if move orders can be issued for the selection
                    final boolean movable = canIssueMove();

                    // add unit frames for selection
                    for (int j = 0; j < selectedUnits.size(); j++) {
                        final Unit unit = selectedUnits.get(j);
                        // The route preview (last flag) appears only for a single selection.
                        drawUnitOverlay(unit, movable, true, selectedUnits.size() <= 1, frame);
                    }

                    // add unit frames for candidate selection
                    for (int j = 0; j < candidates.size(); j++) {
                        // Candidates get the hover frame with no route or destination.
                        final Unit unit = candidates.get(j);
                        drawUnitOverlay(unit, false, false, false, frame);
                    }

                    // add current highlight, if any
                    if (highlight != null) {
                        // Pulsing ring in 160 ms steps; frames 0 to 5 map to 0, 1, 2, 3, 2, 1.
                        final float hx = highlight.getX();
                        final float hy = highlight.getY();
                        final short sx = (short) MathUtils.roundToInt(IsoMath.toScreenX(hx, hy, 128));
                        final short sy = (short) MathUtils.roundToInt(IsoMath.toScreenY(hx, hy, 64));

                        // show effect
                        final int frame2 = (int) (animationTick / 160) % 6;
                        if (frame2 < 4) {
                            addQuad(sx - 48, sy - 24, 384 + 96 * frame2, 1024, 96, 48);
                        } else {
                            addQuad(sx - 48, sy - 24, 384 + 96 * (6 - frame2), 1024, 96, 48);
                        }
                    }

                    // render queued sprites in depth order
                    while ((target = drawQueue.poll()) != null) {
                        // structures
                        if (target.isSolid()) {
                            // Solid targets are sites, airborne ones are markers, and anything
                            // else is a unit.
                            drawProjectiles((SiteTarget) target);
                        }
                        // markers
                        else if (target.isAirborne()) {
                            drawMarker((AbstractTarget) target, frame);
                        }
                        // units
                        else {
                            drawUnit((Unit) target, frame);
                        }
                    }

                    // all other projectiles
                    for (int j = 0; j < unitCount; j++) {
                        // Remaining projectiles are drawn over units.
                        final Unit selected = units.get(j);
                        if (selected.isShotActive() && selected.getShot().getType() != WeaponType.TORPEDO) {
                            drawProjectile(selected);
                        }
                    }

                    if (Options.isDetailEnabled()) {
                        // render actors
                        final ActorList actors = game2.getTerrain();
                        for (int j = 0; j < actors.size(); j++) {
                            final Actor actor = actors.get(j);
                            // Birds are drawn above ground units and below air units.
                            renderBird(actor);
                        }
                    }

                    // air units
                    while ((target = airQueue.poll()) != null) {
                        // Air units are drawn last and sit on top.
                        drawUnit((Unit) target, frame);
                    }

                    // draw move selection rectangle
                    if (dragging && wasPressed) {
                        // Box margin: 8 px in the compact UI, 24 px otherwise.
                        int marginX8 = 1 * 8;
                        if (!Options.isCompactUi()) {
                            marginX8 += 2 * 8;
                        }

                        // Drag from 100 to 300 in the compact UI: startX 92, width 216.
                        final int startX;
                        final int boxWidth;
                        if (dragStartX < dragEndX) {
                            startX = dragStartX - marginX8;
                            boxWidth = dragEndX - dragStartX + marginX8 + marginX8;
                        } else {
                            startX = dragEndX - marginX8;
                            boxWidth = dragStartX - dragEndX + marginX8 + marginX8;
                        }
                        final int startY;
                        final int boxHeight;
                        if (dragStartY < dragEndY) {
                            startY = dragStartY - marginX8;
                            boxHeight = dragEndY - dragStartY + marginX8 + marginX8;
                        } else {
                            startY = dragEndY - marginX8;
                            boxHeight = dragStartY - dragEndY + marginX8 + marginX8;
                        }

                        // Drag points include the camera, so the offset is removed here, since the
                        // shader adds it back.
                        final int u = startX - offsetX;
                        final int v = startY - offsetY;
                        // The eight-argument addQuad stretches one 16 by 16 cell: a fill inset by
                        // one pixel, then four 16 px edges centred on the border.
                        addQuad(u + 1, v + 1, boxWidth - 1, boxHeight - 1, 304, 1232, 16, 16);

                        addQuad(u - 8, v, 16, boxHeight, 336, 1232, 16, 16);
                        addQuad(u + boxWidth - 8, v, 16, boxHeight, 336, 1232, 16, 16);

                        addQuad(u, v - 8, boxWidth, 16, 352, 1216, 16, 16);
                        addQuad(u, v + boxHeight - 8, boxWidth, 16, 352, 1216, 16, 16);
                    }

                    // dump GL data
                    flushBatch();

                    // The terrain texture is bound again for the tile layers.
                    gridMesh.begin();

                    // Visibility layer for locked players.
                    if (player.isLocked()) {
                        colorBuffer.bind();

                        final CollisionGrid map2 = player.getGrid();
                        final int w = map2.getMaxX() * map2.getMaxY();
                        // Detail mode rebuilds all tiles every 16th frame; otherwise one chunk of
                        // 64 tiles is updated on even frames, while the fog takes odd frames.
                        if (Options.isDetailEnabled()) {
                            if ((frameCount & 0x000F) == 0) {
                                fillTileColors(0, w);
                            }
                        }
                        else if ((frameCount & 0x0001) == 0) {
                            // update one chunk of 64 tiles every other frame
                            final int chunks = (w - 1) / 64 + 1;
                            // At frame 10 with 25 chunks the chunk starts at (5 % 25) * 64 = 320;
                            // the last chunk may be shorter.
                            final int start = ((frameCount >> 1) % chunks) * 64;
                            fillTileColors(start, (start + 64 <= w) ? 64 : w - start);
                        }

                        if (useFloatVertices) {
                            gl.glVertexAttribPointer(posAttrib, 2, gl.GL_FLOAT, false, 16, 0);
                            gl.glEnableVertexAttribArray(posAttrib);
                            gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_FLOAT, false, 16, 8);
                            gl.glEnableVertexAttribArray(texCoordAttr);
                        } else {
                            gl.glVertexAttribPointer(posAttrib, 2, gl.GL_SHORT, false, 6, 0);
                            gl.glEnableVertexAttribArray(posAttrib);
                            gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_UNSIGNED_BYTE, false, 6, 4);
                            gl.glEnableVertexAttribArray(texCoordAttr);
                        }

                        fogIndexBuffer.bind();
                        // The visibility vertices are drawn with fogIndexBuffer, whose pattern
                        // matches.
                        gl.glDrawElements(gl.GL_TRIANGLES, fogIndexBuffer.getSize() / 2, gl.GL_UNSIGNED_SHORT, 0);
                        gl.glDisableVertexAttribArray(posAttrib);
                        gl.glDisableVertexAttribArray(texCoordAttr);
                    }

                    // Fog layer for ready players, updated on odd frames.
                    if (player.isReady()) {
                        fogBuffer.bind();

                        final CollisionGrid map2 = player.getGrid();
                        final int w = map2.getMaxX() * map2.getMaxY();
                        if (Options.isDetailEnabled()) {
                            if ((frameCount & 0x000F) == 0) {
                                fillTileVertices(0, w);
                            }
                        }
                        else if ((frameCount & 0x0001) == 1) {
                            // update one chunk of 64 tiles every other frame
                            final int chunks = (w - 1) / 64 + 1;
                            final int start = ((frameCount >> 1) % chunks) * 64;
                            fillTileVertices(start, (start + 64 <= w) ? 64 : w - start);
                        }

                        if (useFloatVertices) {
                            gl.glVertexAttribPointer(posAttrib, 2, gl.GL_FLOAT, false, 16, 0);
                            gl.glEnableVertexAttribArray(posAttrib);
                            gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_FLOAT, false, 16, 8);
                            gl.glEnableVertexAttribArray(texCoordAttr);
                        } else {
                            gl.glVertexAttribPointer(posAttrib, 2, gl.GL_SHORT, false, 6, 0);
                            gl.glEnableVertexAttribArray(posAttrib);
                            gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_UNSIGNED_BYTE, false, 6, 4);
                            gl.glEnableVertexAttribArray(texCoordAttr);
                        }

                        // The fog vertices are drawn with enemyBuffer, whose pattern matches.
                        enemyBuffer.bind();
                        gl.glDrawElements(gl.GL_TRIANGLES, enemyBuffer.getSize() / 2, gl.GL_UNSIGNED_SHORT, 0);
                        gl.glDisableVertexAttribArray(posAttrib);
                        gl.glDisableVertexAttribArray(texCoordAttr);
                    }

                    // add waypoints and stack marker
                    if (selectedUnits.size() > 0 && (selectedUnits.get(0)).getDestination() != null || moveTime > game2.getTime()) {
                        // reset buffer
                        final Buffer buff = hudMeshC.getData();
                        // clear rewinds the HUD buffer to write from the start up to its full
                        // capacity.
                        buff.clear();

                        // One waypoint per selected unit that has a destination.
                        for (int serverIndex = 0; serverIndex < selectedUnits.size(); serverIndex++) {
                            // get coordinates
                            final Unit selected = selectedUnits.get(serverIndex);
                            if (selected.getDestination() != null) {
                                final EntityPoint position = selected.getDestination();
                                final short sx = (short) MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
                                final short sy = (short) MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));

                                // add waypoint animation
                                final int frame2 = (int) (animationTick / 120L) % 6;

                                // Destinations that the unit can board, or that are peers, use the
                                // boarding frames 480 px to the right.
                                final boolean boarding = (selected.getDestination().getEntity() != null && selected.getDestination().getEntity().canJoin(selected)) || selected.isDestinationPeer();
                                // The marker sits 72 px above the point, raised by the destination
                                // entity's height times HEIGHT_Z, in 6 frames of 120 ms.
                                writeQuad(buff, sx - 41, sy - 8 * 9 - ((selected.getDestination().getEntity() != null) ? (int) ((selected.getDestination().getEntity().getType().getHeight() * HEIGHT_Z)) : 0), (boarding ? 480 : 0) + frame2 * 80, 768, 80, 64);
                            }
                        }

                        // add stack marker
                        if (moveTime > game2.getTime()) {
                            // get coordinates
                            int stackX;
                            int stackY;
                            // The refused-order marker follows its unit, lifted 0.9 tiles for air
                            // units as in picking.
                            if (focusUnit == null) {
                                stackX = focusX;
                                stackY = focusY;
                            } else {
                                final float lift = (focusUnit.getType().getDomain() != Terrain.AIR) ? 0.0f : 0.9f;
                                stackX = (int) IsoMath.toScreenX(focusUnit.getPosition().getX() - lift, focusUnit.getPosition().getY() - lift, 128);
                                stackY = (int) IsoMath.toScreenY(focusUnit.getPosition().getX() - lift, focusUnit.getPosition().getY() - lift, 64);
                            }
                            // A 128 by 64 marker centred on the point.
                            writeQuad(buff, stackX - 64, stackY - 32, 896, 320, 128, 64);
                        }

                        // dump arrows
                        if (useFloatVertices) {
                            // Quads written: 16 floats or 12 shorts each, that is 64 or 24 bytes
                            // when uploaded.
                            final int n = buff.position() / (16 * 1);
                            if (n > 0) {
                                hudMeshC.bind();
                                // The buffer is flipped before upload so that only the written
                                // part is sent.
                                buff.flip();
                                hudMeshC.update(0, n * (64 * 1));

                                gl.glVertexAttribPointer(posAttrib, 2, gl.GL_FLOAT, false, 16, 0);
                                gl.glEnableVertexAttribArray(posAttrib);
                                gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_FLOAT, false, 16, 8);
                                gl.glEnableVertexAttribArray(texCoordAttr);

                                hudMeshD.bind();
                                gl.glDrawElements(gl.GL_TRIANGLES, n * 6, gl.GL_UNSIGNED_SHORT, 0);
                                gl.glDisableVertexAttribArray(posAttrib);
                                gl.glDisableVertexAttribArray(texCoordAttr);
                            }
                        } else {
                            final int n = buff.position() / (12 * 1);
                            if (n > 0) {
                                hudMeshC.bind();
                                buff.flip();
                                hudMeshC.update(0, n * (24 * 1));

                                gl.glVertexAttribPointer(posAttrib, 2, gl.GL_SHORT, false, 6, 0);
                                gl.glEnableVertexAttribArray(posAttrib);
                                gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_UNSIGNED_BYTE, false, 6, 4);
                                gl.glEnableVertexAttribArray(texCoordAttr);

                                hudMeshD.bind();
                                gl.glDrawElements(gl.GL_TRIANGLES, n * 6, gl.GL_UNSIGNED_SHORT, 0);
                                gl.glDisableVertexAttribArray(posAttrib);
                                gl.glDisableVertexAttribArray(texCoordAttr);
                            }
                        }
                    }
                    // Leaves the diagonal loop once everything has been drawn.
                    break;
                }
            }

            // The text batch and the HUD draw from arrays in memory, which GL takes only while no
            // buffer object is bound.
            gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
            // The index buffer is unbound for the same reason as the vertex buffer.
            gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);

            if (batch != null) {
                // Plan overlay for the computer players, drawn only in debug builds of local
                // games.
                if (computerPlayers != null) {
                    batch.begin();

                    for (int i = 0; i < computerPlayers.length; i++) {
                        final ComputerPlayer computerPlayer = computerPlayers[i];
                        // The palette index is the player slot, so the overlay expects at most
                        // eight computer players.
                        final int color = colorPalette[i];

                        // plan label
                        final int symbolSize = (int) (20.0f / scale);
                        // Text size of 20 divided by the zoom keeps labels the same size on
                        // screen.
                        batch.drawText(symbolSize, (6 + i) * symbolSize, "P" + computerPlayer.getOwner().getIndex() + " M" + computerPlayer.getOwner().getType().getDifficulty(), (int) (symbolSize * 0.8), color);

                        // The factories and contexts lists line up by index.
                        final TaskList factories = computerPlayer.getFactories();
                        for (int j = 0; j < factories.size(); j++) {
                            // fetch factory
                            final TaskContext context = computerPlayer.getContexts().get(j);
                            final TaskFactory factoryGoal = factories.get(j).withContext(context);
                            final PlanState plan = context.getPlanState();

                            // factory target
                            final Point2F planTarget = plan.getTargetPosition();
                            // For each plan: a cross on its target and a line to the factory, then
                            // each task group's anchor is linked to the factory, to the previous
                            // anchor and to its peers and target.
                            if (planTarget != null) {
                                drawCross(planTarget, color);
                                drawSegment(planTarget, factoryGoal.getPosition(), color);

                                // for each task group
                                final MissionList tasks = plan.getTasks();
                                // Anchors chain from the first task onward.
                                EntityPoint lastAnchor = null;
                                for (int k = 0; k < tasks.size(); k++) {
                                    final com.torteno.core.planning.Mission unitGroup = tasks.get(k);

                                    // find anchor unit
                                    final Unit anchorUnit = unitGroup.findStrongestUnit();
                                    if (anchorUnit != null) {
                                        final EntityPoint anchorPos = unitGroup.findStrongestUnit().getPosition();

                                        // The anchor is the group's strongest unit, marked by a
                                        // triangle.
                                        drawTriangle(anchorPos, color);

                                        // factory -> task anchor
                                        drawSegment(anchorPos, factoryGoal.getPosition(), color);

                                        // [factory <- T0 <- T1 <- ... <- Tn]
                                        if (k == 0) {
                                            // with first task
                                            lastAnchor = anchorPos;
                                        } else if (lastAnchor != null) {
                                            // subsequent tasks
                                            drawSegment(anchorPos, lastAnchor, color);
                                            // Every later task links back to the anchor before it.
                                            lastAnchor = anchorPos;
                                        }

                                        // draw peers
                                        final UnitList groupUnits = unitGroup.getUnits();
                                        for (int l = 0; l < groupUnits.size(); l++) {
                                            // get anchor and peer positions
                                            final Unit peer = groupUnits.get(l);
                                            if (peer != anchorUnit) {
                                                final EntityPoint peerPos = peer.getPosition();

                                                drawFrame(peerPos, color);

                                                // paint link to anchor
                                                drawSegment(anchorPos, peerPos, color);
                                            }
                                        }

                                        // group target, if any
                                        if (unitGroup.getTargetPosition() != null) {
                                            // A group target links to its anchor; the first task
                                            // also links its target, or its anchor, to the plan
                                            // target.
                                            drawSegment(anchorPos, unitGroup.getTargetPosition(), color);

                                            // first task links to the plan target
                                            if (k == 0 && planTarget != null) {
                                                drawSegment(unitGroup.getTargetPosition(), planTarget, color);
                                            }
                                        } else {
                                            // first task links to the plan target
                                            if (k == 0 && planTarget != null) {
                                                drawSegment(anchorPos, planTarget, color);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The canvas ends after all players.
                    batch.end();
                }
            }

            // The minimap refreshes after the map is drawn.
            events.refresh();
        }

        // HUD, music and the base class run after the map, so the HUD is drawn over it.
        background.render();

        music.render();

        super.advanceFrame();
    }

	/**
	 * Draws the selection or hover frame of one unit and, for the selection, its route preview,
	 * destination and retreat markers. The selected flag receives the movability result, and the
	 * visible flag is true for the selection.
	 */
	private final void drawUnitOverlay(Unit unit, boolean selected, boolean visible, boolean outOfRange, int tick) {
		UnitType type = unit.getType();
		EntityPoint position = unit.getPosition();
		
		short gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
		short gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));
		
		// Movable selection uses a 96 by 48 ring; stationary units use a 160 by 80 ring; a hover
		// frame appears only when not visible.
		if (selected) {
			addQuad(gx - 48, gy - 24, 1408 + (tick % 4) * 96, 1104, 96, 48);
		} else if (unit.isStationaryType()) {
			addQuad(gx - 80, gy - 40, 1152 + (tick % 4) * 160, 1024, 160, 80);
		} else if (!visible) {
			addQuad(gx - 48, gy - 24, 0 + (tick % 4) * 96, 1168, 96, 48);
		}
		
		if (visible) {
			// A single patrolling or repairing unit shows flags along the route from its guard
			// point to its destination.
			if (outOfRange && (unit.getOrder() == UnitOrder.PATROL || unit.getOrder() == UnitOrder.REPAIR) && unit.getDestination() != null && unit.getGuardPoint() != null) {
				Terrain domain = type.getDomain();
				
				// find the route between guard point and destination
				float startX = unit.getGuardPoint().getX();
				float startY = unit.getGuardPoint().getY();
				float goalX = unit.getDestination().getX();
				float goalY = unit.getDestination().getY();
				
				// get first sub-goal
				Direction subgoal = game2.getGrid().findRoute(
					domain, startX, startY,
					goalX, goalY);
				float fromX = startX;
				float fromY = startY;	
				// Each step aims at the centre of the neighbouring tile in the direction findRoute
				// returns.
				float toX = (int)fromX + subgoal.getDx() + 0.5f;
				float toY = (int)fromY + subgoal.getDy() + 0.5f;
				
				// draw each point along the line
				float time = 0;
				// Stops when the walk reaches the goal or findRoute gives no direction.
				while ((fromX != goalX) || (fromY != goalY)) {				
					if ((subgoal == Direction.Y0X0) || (subgoal == Direction.INVALID)) {
						break; // we seem not to be able to reach the (next goal)
					}
					
					float dx = toX - fromX;
					float dy = toY - fromY;
					float distance = MathUtils.sqrt(dx * dx + dy * dy);
					
					// time is the distance to the next flag: the first flag sits at the start,
					// then one every 0.4 tiles. When the segment runs out first, the rest carries
					// over (0.4 minus 0.25 leaves 0.15).
					if (distance > time) {
						fromX += time * dx / distance;
						fromY += time * dy / distance;
						time = 0.4f;
						
						// add flag
						float baseX = IsoMath.toScreenX(fromX, fromY, 128);
						float baseY = IsoMath.toScreenY(fromX, fromY, 64);
						addQuad(MathUtils.roundToInt(baseX) - 8, MathUtils.roundToInt(baseY) - 8, 144, 1280, 16, 16);
	
					} else {
						time -= distance;
						if (time < 0.0001f) {
							// A floor of 0.0001 keeps the walk moving when a flag lands right on a
							// tile centre.
							time = 0.0001f;
						}
						
						subgoal = game2.getGrid().findRoute(
							domain, fromX, fromY,
							goalX, goalY);
						fromX = toX;
						fromY = toY;	
						toX = (int)fromX + subgoal.getDx() + 0.5f;
						toY = (int)fromY + subgoal.getDy() + 0.5f;
						// On the goal tile the exact goal replaces the tile centre, so the loop
						// can end.
						if (((int)toX == (int)goalX) && ((int)toY == (int)goalY)) {
							toX = goalX;
							toY = goalY;
						}
					}
				}
			}
			
			// show movement destination
			if ((unit.getDestination() != null)
				&& ((unit.getDestination().getEntity() == null) || !unit.getDestination().getEntity().isStationaryType())
				&& !unit.isDestinationPeer()
				&& ((unit.getDestination().getEntity() == null) || !unit.getDestination().getEntity().canJoin(unit))) {
				// draw destination
				EntityPoint dest = unit.getDestination();
				gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(dest.getX(), dest.getY(), 128));
				gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(dest.getX(), dest.getY(), 64));
				// Destination ring in 160 ms steps, in the same ping-pong as the highlight.
				int mapTick = (int)(animationTick / 160L) % 6;
				if (mapTick < 4) {
					addQuad(gx - 48, gy - 24, 768 + 96 * mapTick, 1024, 96, 48);
				} else {
					addQuad(gx - 48, gy - 24, 768 + (6 - mapTick) * 96, 1024, 96, 48);				
				}
			}
	
			// show retreat point of units who route
			if (unit.isRouting()) {
				// Retreat marker in 8 frames of 60 ms: four separate cells, then four rows of one
				// column.
				EntityPoint dest = unit.getRetreatPoint();
				gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(dest.getX(), dest.getY(), 128));
				gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(dest.getX(), dest.getY(), 64));
				int mapTick = (int)(animationTick / 60L) % 8;
				switch (mapTick) {
					case 0: addQuad(gx - 32, gy - 16, 256, 1120, 64, 32); break;
					case 1: addQuad(gx - 32, gy - 16, 320, 1120, 64, 32); break;
					case 2: addQuad(gx - 32, gy - 16, 320, 1264, 64, 32); break;
					case 3: addQuad(gx - 32, gy - 16, 320, 1296, 64, 32); break;
					default: addQuad(gx - 32, gy - 16, 384, 1200 + 32 * (mapTick - 4), 64, 32); break;
				}
			}
		}
	}

	/**
	 * Draws a site's sprite frames from the cursor table, each chosen by index and time.
	 */
	private final void drawProjectiles(SiteTarget site) {
		Point2F position = site.getPosition();
		
		short gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
		short gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));

    	WeightedTable table = cursor.lookup(site);
    	int count = table.size();
    	for (int i = 0; i < count; i++) {
    		SpriteFrame tile = table.pick(i, animationTick);
    		addQuad(gx + tile.getOffsetX(), gy + tile.getOffsetY(), tile.getSourceX(), tile.getSourceY(), tile.getWidth(), tile.getHeight());
        }
	}
	
	/**
	 * Draws body frames, shake and attack flash for units that are not dead, without flag or bars.
	 */
	private final void drawUnitBase(Unit unit, int mapTick) {
		UnitType type = unit.getType();
		EntityPoint position = unit.getPosition();
		
		short gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
		short gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));
		
		// Dead units get no base pass here.
		if (!unit.isDead()) {
			// draw under-anims
			Cooldown effect = unit.getEffect();
			// In the last 0.4 s of an effect the sprite shifts 1 px sideways, flipping every 1/30
			// s; 0.35 s remaining gives 10, even, so it moves left.
			if ((effect != null) && (effect.getRemaining() < 0.40f)) {
				int dx = ((int)(effect.getRemaining() * 30.0f) & 0x01) == 0 ? -1 : 1;
				gx += dx;
			}
	
			DropTable unitTable = unitSprites.lookup(unit);
			
			// draw movement frame
			SpriteFrame moving = unitTable.rollFloat(unit.isDestinationSet(), unit.getSpeed());
			if (moving != null) {
				addQuad(gx + moving.getOffsetX(), gy + moving.getOffsetY(), moving.getSourceX(), moving.getSourceY(), moving.getWidth(), moving.getHeight());
			}
			
			// draw idle frame
			if ((moving == null) || Options.isDetailEnabled()) {
				SpriteFrame idle = unitTable.rollLong(animationTick);
				if (idle != null) {
					addQuad(gx + idle.getOffsetX(), gy + idle.getOffsetY(), idle.getSourceX(), idle.getSourceY(), idle.getWidth(), idle.getHeight());
				}
			}
			
			// draw attack animation
			if (effect != null) {
				// The flash runs at 15 frames per second and shows only the last 8 frames, below
				// about 0.53 s remaining.
				int attackFrame = (int)(15.0f * effect.getRemaining());
				
				if (attackFrame < 8) {
					// The milliseconds of time minus remaining give the jitter: the low nibble for
					// x and the next nibble for y, each -8 to 7 doubled. 0x3A gives +4 and -10.
					int mobile = (int)(1000.0f * (game2.getTime() - effect.getRemaining()));
					int dgx = (int)(((mobile & 0x0F) - 8) << 1);
					int dgy = (int)((((mobile & 0xF0) >> 4) - 8) << 1);
					int dgz = (int)(type.getHeight() * heightScale);					
					addQuad(gx + dgx - 48, gy + dgy - 48 - dgz,
						384 + attackFrame * 80, 1072, 80, 64);
				}
			}
		}
	}
	
	/**
	 * Draws one unit from the sorted or air queue: an explosion for dead units, otherwise body,
	 * flag, bars and badges. The bars and badges appear only when the local player can see it.
	 */
	private final void drawUnit(Unit unit, int mapTick) {
		Player player = world.getEntity();
		Player faction = unit.getSector();
		UnitType type = unit.getType();
		EntityPoint position = unit.getPosition();
		boolean visible = player.getGrid().canSee(unit);

		short gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
		short gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));
		
		// draw effect animation
		if (unit.isDead()) {
			if (visible && unit.isEffectActive()) {
				// Explosion at 13 frames per second; on an empty square frames 0 to 7 and 8 to 15
				// use two rows, and elsewhere frames 0 to 13 use one row.
				int units = (int)(13.0f * unit.getEffect().getRemaining());
				if (game2.getGrid().isEmptySquareAt(unit.getPosition())) {
					if (units < 8) {
						addQuad(gx - 48, gy - 48 - (int)(type.getHeight() * heightScale),
							448 + units * 96, 1232, 96, 96);
					} else if (units < 16) {
						addQuad(gx - 48, gy - 48 - (int)(type.getHeight() * heightScale),
							448 + (units - 8) * 96, 1136, 96, 96);
					}
				} else if (units < 14) {
					addQuad(gx - 48, gy - 48 - (int)(type.getHeight() * heightScale),
						448 + units * 96, 1232, 96, 96);
				}
			}
		} else {
			Cooldown effect = unit.getEffect();
			if (visible && (effect != null) && (effect.getRemaining() < 0.40f)) {
				int dx = ((int)(effect.getRemaining() * 30.0f) & 0x01) == 0 ? -1 : 1;
				gx += dx;
			}
	
			DropTable unitTable = unitSprites.lookup(unit);
			
			// UNDER units draw no body here; their flag and badges still follow.
			if ((type.getDepth() != Layer.UNDER)) {
				// draw movement frame
				SpriteFrame moving = unitTable.rollFloat(unit.isDestinationSet(), unit.getSpeed());
				if (moving != null) {
					addQuad(gx + moving.getOffsetX(), gy + moving.getOffsetY(), moving.getSourceX(), moving.getSourceY(), moving.getWidth(), moving.getHeight());
				}
				
				// draw idle frame
				if ((moving == null) || Options.isDetailEnabled()) {
					SpriteFrame idle = unitTable.rollLong(animationTick);
					if (idle != null) {
						addQuad(gx + idle.getOffsetX(), gy + idle.getOffsetY(), idle.getSourceX(), idle.getSourceY(), idle.getWidth(), idle.getHeight());
					}
				}
			}
			
			// draw base (and modifiers)
			int bgx2 = gx + unitTable.getGroupId();
			int bgy2 = gy + unitTable.getTier();
			if (faction != null) {
				// Flag row by faction index; the wave frame is offset by the unit index so
				// neighbours do not move in step.
				int offset = 32 * faction.getFaction().getIndex();
				addQuad(bgx2, bgy2 - 12, 1792 + 32 * ((mapTick + unit.getIndex()) % 8), 1024 + offset, 32, 32);

				if (visible) {
					// show hit points
					int healthRatio = 9 * unit.getHitPoints() / type.getMaxOutput();
					addQuad(bgx2 - 9, bgy2 - 18, 16 * healthRatio, 1216, 16, 32);
					
					// show stamina
					if (type.isMobile()) {
						// Stamina is the distance left over the speed, in ninths, rounded.
						int staminaRatio = MathUtils.roundToInt(9.0f * unit.getDistance() / type.getSpeed());
						addQuad(bgx2 - 16, bgy2 - 18, 16 * staminaRatio, 1248, 16, 32);
					}
		
					// One status icon: aircraft in fleet first, then for own units patrol, repair,
					// auto or active.
					if (unit.hasAircraftInFleet()) {
						addQuad(bgx2 + 6, bgy2 - 9, 9 * 16, 1296, 16, 16);
					} else if (unit.getSector() == player) {
						if ((unit.getOrder() == UnitOrder.PATROL)) {
							addQuad(bgx2 + 6, bgy2 - 9, 16 * 16, 1312, 16, 16);
						} else if ((unit.getOrder() == UnitOrder.REPAIR)) {
							addQuad(bgx2 + 6, bgy2 - 9, 17 * 16, 1312, 16, 16);
						} else if (unit.getOrder() == UnitOrder.AUTO) {		
							addQuad(bgx2 + 6, bgy2 - 9, 18 * 16, 1312, 16, 16);
						} else if (unit.isActive()) {
							addQuad(bgx2 + 6, bgy2 - 9, 19 * 16, 1312, 16, 16);
						}
					}
					
					// Only levels 1 to 3 get a badge.
					switch (unit.getLevel()) {
						case 1:
							addQuad(bgx2 - 2, bgy2 - 28, 26 * 16, 1136, 32, 16);
							break;
						case 2:
							addQuad(bgx2 - 2, bgy2 - 28, 26 * 16, 1152, 32, 16);
							break;
						case 3:
							addQuad(bgx2 - 2, bgy2 - 28, 26 * 16, 1168, 32, 16);
							break;
					}
	
					// show division
					Division zone = unit.getDivision();
					// Own units in a division show a domain icon and the division number;
					// amphibians use ordinal 1's icon.
					if ((zone != null) && (unit.getSector() == player)) {
						addQuad(bgx2 - 13, bgy2 - 35, 208 + 16 * (type.getDomain() == Terrain.AMPHIBIAN ? 1 : type.getDomain().ordinal()), 1296, 16, 16);
						addQuad(bgx2 - 13, bgy2 - 35, 272 + 16 * zone.getId(), 1152, 16, 16);
					}
					
					// show if aircraft carrier
					if (type.hasAircraft()) {
						// Carriers show the aircraft aboard and, in a second column, the empty
						// slots.
						addQuad(bgx2 - 23, bgy2 - 19, 16 * unit.getNeighbors().size(), 1280, 16, 32);
						int emptySlots = type.getAircraftCount() - unit.getNeighbors().size();
						if (emptySlots > 0) {
							addQuad(bgx2 - 23, bgy2 - 19, 176 + 16 * emptySlots, 1264, 16, 32);
						}
					}
					
					// draw attack animation
					if (effect != null) {
						int attackFrame = (int)(15.0f * effect.getRemaining());
						
						if (attackFrame < 8) {
							int mobile = (int)(1000.0f * (game2.getTime() - effect.getRemaining()));
							int dgx = (int)(((mobile & 0x0F) - 8) << 1);
							int dgy = (int)((((mobile & 0xF0) >> 4) - 8) << 1);
							int dgz = (int)(type.getHeight() * heightScale);					
							addQuad(gx + dgx - 48, gy + dgy - 48 - dgz,
								384 + attackFrame * 80, 1072, 80, 64);
						}
					}
					
					// draw damage animation for low hit points
					if ((unit.getHitPoints() <= 250)) {
						// Units at 250 hit points or fewer burn in 6 frames.
						int burningIndex = (mapTick % 6);
						addQuad(gx - 27, gy - 87 - (int)(type.getHeight() * heightScale), 31 * 64, 26 * 64 + burningIndex * 64, 64, 64);
					}
					
					// draw open submarine
					if ((type.isSubmersible()) && (unit.getSector() == player)) {
						// Own submersible units show the hatch during the second after startTime,
						// rising 1 px per 20 ms and changing frame every 40 ms.
						if (startTime > (currentTime - 1000000000L)) {
							int frame = (int)((currentTime - startTime) / 20000000L);
							int frame2 = (int)(frame / 2) % 2;
							addQuad(gx - 32, gy - 64 - frame, 1024 + frame2 * 64, 1072, 64, 64);	
						}
					}
				}
			}

			// if Mission Target, show crosshair		
			Generator generator = game2.getGenerator();
			// The mission target gets a crosshair, raised 26 px above the flag when it has an
			// owner.
			if ((generator instanceof Mission) && (((Mission)generator).getTarget() == unit)) {
				int offset = 32 * (mapTick % 8);
				if (unit.getSector() != null) {
					bgy2 -= 26; // (higher mission target respects the flag)
				}
				addQuad(bgx2, bgy2 - 12, 0 + offset, 1120, 32, 32);
			}			
		}
	}
	
	/**
	 * Markers are 48 by 80, 8 frames, drawn above the point.
	 */
	private final void drawMarker(AbstractTarget mark, int tickCount) {
		EntityPoint position = mark.getBounds();
		float gx = IsoMath.toScreenX(position.getX(), position.getY(), 128);
		float gy = IsoMath.toScreenY(position.getX(), position.getY(), 64);
		addQuad((short)MathUtils.roundToInt(gx) - 4, (short)MathUtils.roundToInt(gy) - 70, (tickCount % 8) * 48, 1040, 48, 80);
	}

	/**
	 * Draws one active shot. It is skipped when neither the shooter is seen nor its leader is
	 * ours, and when its speed is 0.35 or less.
	 */
	private final void drawProjectile(Unit shooter) {
		final Player player = world.getEntity();
		
		Shot shot = shooter.getShot();
		Unit leader = shot.getLeader();
		if (!player.getGrid().canSee(shooter) && !(leader.getSector() == player)) return;
		if (!(shot.getSpeed() > 0.35f)) return;
		
		Vector3F initial = shot.getHome();			
		float x2 = IsoMath.toScreenX(initial.getX(), initial.getY(), 128);
		float y2 = IsoMath.toScreenY(initial.getX(), initial.getY(), 64);

		float distanceX = shot.getTarget().getX();
		float distanceY = shot.getTarget().getY();
		// Sixteen directions: the angle fraction times 16, rounded, plus 18 and masked to 0 to 15.
		// Angle 0 gives 2, angle pi gives 10.
		int direction = MathUtils.roundToInt(16.0f * MathUtils.atan2(distanceY, distanceX) / (2.0f * (float)Math.PI)) + 18;
		direction &= 15;
		// Four frames of 25 ms for air missiles.
		int mapTick = (int)(animationTick / 25L) % 4;
		// Height lift from the shot's home z times the pixel scale.
		int height = (int)(shot.getHome().getZ() * heightScale);
		
		WeaponType weapon = shot.getType();
		switch (weapon) {
			case ARTILLERY:
				addQuad(MathUtils.roundToInt(x2) - 8, MathUtils.roundToInt(y2) - 8 - height,direction * 16, 1152, 16, 16);
				break;
			case MISSILE:
				addQuad(MathUtils.roundToInt(x2) - 8, MathUtils.roundToInt(y2) - 8 - height, 10 * 16, 1280, 16, 16);
				break;
			case AIR_MISSILE:
				addQuad(MathUtils.roundToInt(x2) - 8, MathUtils.roundToInt(y2) - 8 - height, 16 * 16 + 16 * mapTick, 1296, 16, 16);
				break;
			case TORPEDO:
				// Torpedoes choose among three sprite rows by slant: below -0.2, above 0.2, or
				// between.
				float slant = MathUtils.atan2(shot.getTarget().getZ(), MathUtils.sqrt(distanceX * distanceX + distanceY * distanceY));
				if (slant < -0.2f) {
					addQuad(MathUtils.roundToInt(x2) - 32, MathUtils.roundToInt(y2) - 24 - height, 0 + direction * 64, 976, 64, 48);
				} else if (slant > 0.2f) {
					addQuad(MathUtils.roundToInt(x2) - 32, MathUtils.roundToInt(y2) - 24 - height, 0 + direction * 64, 928, 64, 48);
				} else {
					addQuad(MathUtils.roundToInt(x2) - 32, MathUtils.roundToInt(y2) - 16 - height, 0 + direction * 64, 896, 64, 32);
				}
				break;
			case GLIDE_BOMB:
				addQuad(MathUtils.roundToInt(x2) - 32, MathUtils.roundToInt(y2) - 16 - height, 0 + direction * 64, 1328, 64, 32);
				break;
			default:
				Log.error("Projectile cannot be rendered: " + weapon);
		}
		
		// draw smoke
		if (Options.isDetailEnabled() && weapon.hasSmoke()) {
			EmitterList list = shot.getEmitters();
			for (int i = 0; i < list.size(); i++) {
				Emitter emitter = list.get(i);
				if (emitter.isActive()) {
					Vector3F position = emitter.getPosition();
					height = (int)(emitter.getPosition().getZ() * heightScale);
					
					int code;
					if (weapon == WeaponType.MISSILE) {
						code = 0;
					} else {
						code = 128;
					}
					int differenceTick = (int)(((float)(game2.getTime() - emitter.getElapsed()) / weapon.getSmokeDuration()) * 2.0f);
					if (differenceTick <  8) {
						addQuad( 
							MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128)) - 8, 
							MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64)) - 8 - height, 
							code + differenceTick * 16, 1312, 16, 16);
					}
				}
			}
		}
	}

    /**
     * Draws one bird; the frame comes from the actor's y times 40, modulo 12.
     */
    private final void renderBird(Actor actor) {
        Vector3F position = actor.getPosition();
        float x = IsoMath.toScreenX(position.getX(), position.getY(), 128);
        float y = IsoMath.toScreenY(position.getX(), position.getY(), 64);

        int bird = (int) (actor.getY() * 40) % 12;

        // Quarter of the turn: x plus pi/4 over 2 pi, times 4; x 0 gives 0.5, which truncates to
        // 0. Quarters 0 and 3 are mirrored, 0 and 1 use the high row.
        int orientation = (int) (4 * (actor.getX() + ((float) Math.PI / 4)) / (2 * (float) Math.PI));
        boolean flipped = false;
        boolean highFlying = false;
        switch (orientation) {
            case 0: {
                flipped = true;
                highFlying = true;
                break;
            }
            case 1: {
                flipped = false;
                highFlying = true;
                break;
            }
            case 2: {
                flipped = false;
                highFlying = false;
                break;
            }
            case 3: {
                flipped = true;
                highFlying = false;
                break;
            }
            default:
                Log.error("Illegal bird direction: " + orientation);
        }

        // Flipping swaps the u edges in addFlippedQuad.
        switch (actor.getBirdType()) {
            case SPARROWS:
                addFlippedQuad(MathUtils.roundToInt(x) - 24, MathUtils.roundToInt(y) - 32, 1408 + bird * 48, 1728
                        + (highFlying ? 80 : 0), 48, 80, flipped, false);
                break;
            case SEAGULLS:
                addFlippedQuad(MathUtils.roundToInt(x) - 24, MathUtils.roundToInt(y) - 32, 1408 + bird * 48, 1888
                        + (highFlying ? 80 : 0), 48, 80, flipped, false);
                break;
            default:
                Log.error("Bird cannot be rendered: " + actor.getBirdType());
        }
    }

    private final void drawLabel(Point2F point, String text, int color) {
        int x = MathUtils.roundToInt(IsoMath.toScreenX(point.getX(), point.getY(), 128) - 25.0F);
        int y = MathUtils.roundToInt(IsoMath.toScreenY(point.getX(), point.getY(), 64) + 16.0F);
        // The debug canvas draws without the shader offset, so the camera is added here.
        batch.drawText(x + camera.getX(), y + camera.getY(), text, 16, color);
    }

    private final void drawFrame(Point2F field, int color) {
        float x = IsoMath.toScreenX(field.getX(), field.getY(), 128);
        float y = IsoMath.toScreenY(field.getX(), field.getY(), 64);

        // 32 by 16 frame around the point.
        int x1 = MathUtils.roundToInt(x - 16.0F);
        int y1 = MathUtils.roundToInt(y - 8.0F);
        int x2 = MathUtils.roundToInt(x + 16.0F);
        int y2 = MathUtils.roundToInt(y + 8.0F);
        drawLine(x1, y1, x2, y1, color);
        drawLine(x2, y1, x2, y2, color);
        drawLine(x2, y2, x1, y2, color);
        drawLine(x1, y2, x1, y1, color);
    }

    private final void drawCross(Point2F field, int color) {
        float x = IsoMath.toScreenX(field.getX(), field.getY(), 128);
        float y = IsoMath.toScreenY(field.getX(), field.getY(), 64);

        // 50 by 24 cross through the point.
        int x1 = MathUtils.roundToInt(x - 25.0F);
        int y1 = MathUtils.roundToInt(y - 12.0F);
        int x2 = MathUtils.roundToInt(x + 25.0F);
        int y2 = MathUtils.roundToInt(y + 12.0F);
        drawLine(x1, y1, x2, y2, color);
        drawLine(x1, y2, x2, y1, color);
    }

    private final void drawTriangle(Point2F field, int color) {
        float x = IsoMath.toScreenX(field.getX(), field.getY(), 128);
        float y = IsoMath.toScreenY(field.getX(), field.getY(), 64);

        // Triangle with its base 12 px below and its tip 16 px above the point.
        int x1 = MathUtils.roundToInt(x - 25.0F);
        int y1 = MathUtils.roundToInt(y + 12.0F);
        int x2 = MathUtils.roundToInt(x + 25.0F);
        int y2 = MathUtils.roundToInt(y + 12.0F);
        int x3 = MathUtils.roundToInt(x);
        int y3 = MathUtils.roundToInt(y - 16.0F);
        drawLine(x1, y1, x2, y2, color);
        drawLine(x2, y2, x3, y3, color);
        drawLine(x3, y3, x1, y1, color);
    }

    private final void drawSegment(Point2F field1, Point2F field2, int color) {
        drawLine((int) IsoMath.toScreenX(field1.getX(), field1.getY(), 128),
                (int) IsoMath.toScreenY(field1.getX(), field1.getY(), 64),
                (int) IsoMath.toScreenX(field2.getX(), field2.getY(), 128),
                (int) IsoMath.toScreenY(field2.getX(), field2.getY(), 64), color);
    }

    private final void drawLine(int x1, int y1, int x2, int y2, int color) {
        // Same camera shift for all debug lines.
        batch.drawLine(x1 + camera.getX(), y1 + camera.getY(), x2 + camera.getX(), y2 + camera.getY(), color);
    }

    /**
     * Rewrites fog quads for tiles start to start + amount. The bitmap of unwalkable corners picks
     * an atlas cell, and tiles with none get a one-pixel quad at -30000 so that slots stay
     * aligned.
     */
    private final void fillTileVertices(int start, int amount) {
        if (useFloatVertices) {
            // float layout: x, y, uv low byte, uv high byte
            FloatBuffer buffer = (FloatBuffer) fogBuffer.getData();
            buffer.position(0);
            buffer.limit(amount * 4 * 4);
            int end = start + amount;
            CollisionGrid grid = world.getEntity().getGrid();
            int tileWidth = 128;
            int tileHeight = 64;
            for (int i = start; i < end; i++) {
                // Tiles run row-major over the grid width; the corner reads go one past x and y.
                int x1 = i % grid.getMaxX();
                int y1 = i / grid.getMaxX();

                int bitmap = (grid.getWalkable(x1, y1) ? 0 : 1) + (grid.getWalkable(x1 + 1, y1) ? 0 : 2)
                        + (grid.getWalkable(x1 + 1, y1 + 1) ? 0 : 4) + (grid.getWalkable(x1, y1 + 1) ? 0 : 8);
                // Eight cells per row, with 8 and up on the next row: bitmap 11 gives u 384 and v
                // 704.
                int u = 128 * (bitmap % 8);
                int v = 640 + (bitmap >= 8 ? 64 : 0);
                if (bitmap > 0) {
                    int xx = (short) (int) IsoMath.toScreenX(x1, y1, 128) - 64;
                    short yy = (short) (int) IsoMath.toScreenY(x1, y1, 64);
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u, v) & 0xFF);
                    buffer.put((packScaledUv(u, v) & 0xFF00) >>> 8);
                    buffer.put((short) (xx + tileWidth));
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u + tileWidth, v) & 0xFF);
                    buffer.put((packScaledUv(u + tileWidth, v) & 0xFF00) >>> 8);
                    buffer.put((short) (xx + tileWidth));
                    buffer.put((short) (yy + tileHeight));
                    buffer.put(packScaledUv(u + tileWidth, v + tileHeight) & 0xFF);
                    buffer.put((packScaledUv(u + tileWidth, v + tileHeight) & 0xFF00) >>> 8);
                    buffer.put((short) xx);
                    buffer.put((short) (yy + tileHeight));
                    buffer.put(packScaledUv(u, v + tileHeight) & 0xFF);
                    buffer.put((packScaledUv(u, v + tileHeight) & 0xFF00) >>> 8);
                } else {
                    // nothing to draw: park a tiny quad far off-screen
                    int xx = -30000;
                    int yy = -30000;
                    buffer.put((short) xx);
                    buffer.put((short) (yy - 1));
                    buffer.put(packScaledUv(u, v) & 0xFF);
                    buffer.put((packScaledUv(u, v) & 0xFF00) >>> 8);
                    buffer.put((short) (xx + 1));
                    buffer.put((short) (yy - 1));
                    buffer.put(packScaledUv(u + 16, v) & 0xFF);
                    buffer.put((packScaledUv(u + 16, v) & 0xFF00) >>> 8);
                    buffer.put((short) (xx + 1));
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u + 16, v + 16) & 0xFF);
                    buffer.put((packScaledUv(u + 16, v + 16) & 0xFF00) >>> 8);
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u, v + 16) & 0xFF);
                    buffer.put((packScaledUv(u, v + 16) & 0xFF00) >>> 8);
                }
            }
            buffer.flip();
            // Upload at start times 64 bytes per tile (4 vertices of 4 floats), sized to amount
            // tiles.
            fogBuffer.update(start * 4 * 4 * 4, amount * 4 * 4 * 4);
        } else {
            ShortBuffer buffer = (ShortBuffer) fogBuffer.getData();
            buffer.position(0);
            buffer.limit(amount * 4 * 3);
            int end = start + amount;
            CollisionGrid grid = world.getEntity().getGrid();
            int tileWidth = 128;
            int tileHeight = 64;
            for (int i = start; i < end; i++) {
                int x1 = i % grid.getMaxX();
                int y1 = i / grid.getMaxX();

                int bitmap = (grid.getWalkable(x1, y1) ? 0 : 1) + (grid.getWalkable(x1 + 1, y1) ? 0 : 2)
                        + (grid.getWalkable(x1 + 1, y1 + 1) ? 0 : 4) + (grid.getWalkable(x1, y1 + 1) ? 0 : 8);
                int u = 128 * (bitmap % 8);
                int v = 640 + (bitmap >= 8 ? 64 : 0);
                if (bitmap > 0) {
                    int xx = (short) (int) IsoMath.toScreenX(x1, y1, 128) - 64;
                    short yy = (short) (int) IsoMath.toScreenY(x1, y1, 64);
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u, v));
                    buffer.put((short) (xx + tileWidth));
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u + tileWidth, v));
                    buffer.put((short) (xx + tileWidth));
                    buffer.put((short) (yy + tileHeight));
                    buffer.put(packScaledUv(u + tileWidth, v + tileHeight));
                    buffer.put((short) xx);
                    buffer.put((short) (yy + tileHeight));
                    buffer.put(packScaledUv(u, v + tileHeight));
                } else {
                    // nothing to draw: park a tiny quad far off-screen
                    int xx = -30000;
                    int yy = -30000;
                    buffer.put((short) xx);
                    buffer.put((short) (yy - 1));
                    buffer.put(packScaledUv(u, v));
                    buffer.put((short) (xx + 1));
                    buffer.put((short) (yy - 1));
                    buffer.put(packScaledUv(u + 16, v));
                    buffer.put((short) (xx + 1));
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u + 16, v + 16));
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u, v + 16));
                }
            }
            buffer.flip();
            // Short layout: 24 bytes per tile (4 vertices of 3 shorts).
            fogBuffer.update(start * 4 * 3 * 2, amount * 4 * 3 * 2);
        }
    }

    /**
     * Same layout as fillTileVertices, with visible corners on rows 512 and 576. Tiles whose
     * corners are all unwalkable get no shade.
     */
    private final void fillTileColors(int start, int amount) {
        if (useFloatVertices) {
            // float layout: x, y, uv low byte, uv high byte
            FloatBuffer buffer = (FloatBuffer) colorBuffer.getData();
            buffer.position(0);
            buffer.limit(amount * 4 * 4);
            int end = start + amount;
            CollisionGrid grid = world.getEntity().getGrid();
            int tileWidth = 128;
            int tileHeight = 64;
            for (int i = start; i < end; i++) {
                int x1 = i % grid.getMaxX();
                int y1 = i / grid.getMaxX();

                int bitmap;
                bitmap = (grid.getWalkable(x1, y1) ? 0 : 1) + (grid.getWalkable(x1 + 1, y1) ? 0 : 2)
                        + (grid.getWalkable(x1 + 1, y1 + 1) ? 0 : 4) + (grid.getWalkable(x1, y1 + 1) ? 0 : 8);
                // A fully unwalkable tile (bitmap 15) is forced to 0; otherwise the invisible
                // corners set the bits.
                bitmap = bitmap == 15 ? 0 : (grid.getVisible(x1, y1) ? 0 : 1)
                        + (grid.getVisible(x1 + 1, y1) ? 0 : 2) + (grid.getVisible(x1 + 1, y1 + 1) ? 0 : 4)
                        + (grid.getVisible(x1, y1 + 1) ? 0 : 8);
                int u = 128 * (bitmap % 8);
                int v = 512 + (bitmap >= 8 ? 64 : 0);

                if (bitmap > 0) {
                    int xx = (short) (int) IsoMath.toScreenX(x1, y1, 128) - 64;
                    short yy = (short) (int) IsoMath.toScreenY(x1, y1, 64);
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u, v) & 0xFF);
                    buffer.put((packScaledUv(u, v) & 0xFF00) >>> 8);
                    buffer.put((short) (xx + tileWidth));
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u + tileWidth, v) & 0xFF);
                    buffer.put((packScaledUv(u + tileWidth, v) & 0xFF00) >>> 8);
                    buffer.put((short) (xx + tileWidth));
                    buffer.put((short) (yy + tileHeight));
                    buffer.put(packScaledUv(u + tileWidth, v + tileHeight) & 0xFF);
                    buffer.put((packScaledUv(u + tileWidth, v + tileHeight) & 0xFF00) >>> 8);
                    buffer.put((short) xx);
                    buffer.put((short) (yy + tileHeight));
                    buffer.put(packScaledUv(u, v + tileHeight) & 0xFF);
                    buffer.put((packScaledUv(u, v + tileHeight) & 0xFF00) >>> 8);
                } else {
                    // nothing to draw: park a tiny quad far off-screen
                    int xx = -30000;
                    int yy = -30000;
                    buffer.put((short) xx);
                    buffer.put((short) (yy - 1));
                    buffer.put(packScaledUv(u, v) & 0xFF);
                    buffer.put((packScaledUv(u, v) & 0xFF00) >>> 8);
                    buffer.put((short) (xx + 1));
                    buffer.put((short) (yy - 1));
                    buffer.put(packScaledUv(u + 16, v) & 0xFF);
                    buffer.put((packScaledUv(u + 16, v) & 0xFF00) >>> 8);
                    buffer.put((short) (xx + 1));
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u + 16, v + 16) & 0xFF);
                    buffer.put((packScaledUv(u + 16, v + 16) & 0xFF00) >>> 8);
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u, v + 16) & 0xFF);
                    buffer.put((packScaledUv(u, v + 16) & 0xFF00) >>> 8);
                }
            }
            buffer.flip();
            colorBuffer.update(start * 4 * 4 * 4, amount * 4 * 4 * 4);
        } else {
            ShortBuffer buffer = (ShortBuffer) colorBuffer.getData();
            buffer.position(0);
            buffer.limit(amount * 4 * 3);
            int end = start + amount;
            CollisionGrid grid = world.getEntity().getGrid();
            int tileWidth = 128;
            int tileHeight = 64;
            for (int i = start; i < end; i++) {
                int x1 = i % grid.getMaxX();
                int y1 = i / grid.getMaxX();

                int bitmap;
                bitmap = (grid.getWalkable(x1, y1) ? 0 : 1) + (grid.getWalkable(x1 + 1, y1) ? 0 : 2)
                        + (grid.getWalkable(x1 + 1, y1 + 1) ? 0 : 4) + (grid.getWalkable(x1, y1 + 1) ? 0 : 8);
                bitmap = bitmap == 15 ? 0 : (grid.getVisible(x1, y1) ? 0 : 1)
                        + (grid.getVisible(x1 + 1, y1) ? 0 : 2) + (grid.getVisible(x1 + 1, y1 + 1) ? 0 : 4)
                        + (grid.getVisible(x1, y1 + 1) ? 0 : 8);
                int u = 128 * (bitmap % 8);
                int v = 512 + (bitmap >= 8 ? 64 : 0);

                if (bitmap > 0) {
                    int xx = (short) (int) IsoMath.toScreenX(x1, y1, 128) - 64;
                    short yy = (short) (int) IsoMath.toScreenY(x1, y1, 64);
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u, v));
                    buffer.put((short) (xx + tileWidth));
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u + tileWidth, v));
                    buffer.put((short) (xx + tileWidth));
                    buffer.put((short) (yy + tileHeight));
                    buffer.put(packScaledUv(u + tileWidth, v + tileHeight));
                    buffer.put((short) xx);
                    buffer.put((short) (yy + tileHeight));
                    buffer.put(packScaledUv(u, v + tileHeight));
                } else {
                    // nothing to draw: park a tiny quad far off-screen
                    int xx = -30000;
                    int yy = -30000;
                    buffer.put((short) xx);
                    buffer.put((short) (yy - 1));
                    buffer.put(packScaledUv(u, v));
                    buffer.put((short) (xx + 1));
                    buffer.put((short) (yy - 1));
                    buffer.put(packScaledUv(u + 16, v));
                    buffer.put((short) (xx + 1));
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u + 16, v + 16));
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    buffer.put(packScaledUv(u, v + 16));
                }
            }
            buffer.flip();
            colorBuffer.update(start * 4 * 3 * 2, amount * 4 * 3 * 2);
        }
    }

    /**
     * Adds a quad with the texture size equal to the screen size. The batch flushes first when
     * full, then quads wholly outside the clip rectangle are skipped.
     */
    private final void addQuad(int x1, int y1, int u, int v, int width, int height) {
        if (indexCount >= indexCapacity) {
            flushBatch();
        }
        if ((x1 <= clipRight) && (y1 <= clipTop) && (x1 + width >= clipLeft) && (y1 + height >= clipBottom)) {
            indices[indexCount++] = (short) (x1);
            indices[indexCount++] = (short) (y1);
            indices[indexCount++] = packUv(u, v);
            indices[indexCount++] = (short) (x1 + width);
            indices[indexCount++] = (short) (y1);
            indices[indexCount++] = packUv(u + width, v);
            indices[indexCount++] = (short) (x1 + width);
            indices[indexCount++] = (short) (y1 + height);
            indices[indexCount++] = packUv(u + width, v + height);
            indices[indexCount++] = (short) (x1);
            indices[indexCount++] = (short) (y1 + height);
            indices[indexCount++] = packUv(u, v + height);
        }
    }

    /**
     * Same with a separate source size, so a small cell can stretch over a larger area.
     */
    private final void addQuad(int x, int y, int w, int h, int u, int v, int uw, int uh) {
        if (indexCount >= indexCapacity) {
            flushBatch();
        }
        if (x <= clipRight && y <= clipTop && x + w >= clipLeft && y + h >= clipBottom) {
            indices[indexCount++] = (short) x;
            indices[indexCount++] = (short) y;
            indices[indexCount++] = packUv(u, v);
            indices[indexCount++] = (short)(x + w);
            indices[indexCount++] = (short) y;
            indices[indexCount++] = packUv(u + uw, v);
            indices[indexCount++] = (short)(x + w);
            indices[indexCount++] = (short)(y + h);
            indices[indexCount++] = packUv(u + uw, v + uh);
            indices[indexCount++] = (short) x;
            indices[indexCount++] = (short)(y + h);
            indices[indexCount++] = packUv(u, v + uh);
        }
    }

    /**
     * No clip test; flipping swaps the left and right or top and bottom cell edges.
     */
    private final void addFlippedQuad(int x, int y, int u, int v, int w, int h, boolean flipX, boolean flipY) {
        if (indexCount >= indexCapacity) {
            flushBatch();
        }
        indices[indexCount++] = (short) x;
        indices[indexCount++] = (short) y;
        indices[indexCount++] = packUv(flipX ? u + w : u, flipY ? v + h : v);
        indices[indexCount++] = (short)(x + w);
        indices[indexCount++] = (short) y;
        indices[indexCount++] = packUv(flipX ? u : u + w, flipY ? v + h : v);
        indices[indexCount++] = (short)(x + w);
        indices[indexCount++] = (short)(y + h);
        indices[indexCount++] = packUv(flipX ? u : u + w, flipY ? v : v + h);
        indices[indexCount++] = (short) x;
        indices[indexCount++] = (short)(y + h);
        indices[indexCount++] = packUv(flipX ? u + w : u, flipY ? v : v + h);
    }

    /**
     * Uploads the batch into the next stream buffer, draws it and empties the batch; it does
     * nothing when the batch is empty.
     */
    private void flushBatch() {
        int count = indexCount / 12;
        if (count > 0) {
            GlBuffer vertexBuffer = batchBuffers[batchIndex];
            if (useFloatVertices) {
                FloatBuffer buffer = (FloatBuffer) vertexBuffer.getData();
                buffer.position(0);
                // 12 shorts per quad become 16 floats, that is 4/3 as many.
                buffer.limit(indexCount * 4 / 3);
                for (int i = 0; i < indexCount; i++) {
                    // every third value is a packed texture cell, written as its low and high byte
                    if (i % 3 == 2) {
                        buffer.put(indices[i] & 0xFF);
                        buffer.put((indices[i] & 0xFF00) >>> 8);
                    } else {
                        buffer.put(indices[i]);
                    }
                }
                buffer.flip();
            } else {
                ShortBuffer buffer = (ShortBuffer) vertexBuffer.getData();
                buffer.position(0);
                buffer.limit(indexCount);
                buffer.put(indices, 0, indexCount);
                buffer.flip();
            }
            vertexBuffer.bind();
            // 24 bytes per quad is 12 shorts of 2 bytes each; 64 bytes is 16 floats of 4 bytes.
            vertexBuffer.update(0, count * (useFloatVertices ? 64 : 24));
            GL20 gl20 = Gdx.gl20;
            if (useFloatVertices) {
                gl20.glVertexAttribPointer(posAttrib, 2, GL20.GL_FLOAT, false, 16, 0);
                gl20.glEnableVertexAttribArray(posAttrib);
                gl20.glVertexAttribPointer(texCoordAttr, 2, GL20.GL_FLOAT, false, 16, 8);
                gl20.glEnableVertexAttribArray(texCoordAttr);
            } else {
                gl20.glVertexAttribPointer(posAttrib, 2, GL20.GL_SHORT, false, 6, 0);
                gl20.glEnableVertexAttribArray(posAttrib);
                gl20.glVertexAttribPointer(texCoordAttr, 2, GL20.GL_UNSIGNED_BYTE, false, 6, 4);
                gl20.glEnableVertexAttribArray(texCoordAttr);
            }
            batchIndexBuffers[batchIndex].bind();
            gl20.glDrawElements(GL20.GL_TRIANGLES, count * 6, GL20.GL_UNSIGNED_SHORT, 0);
            gl20.glDisableVertexAttribArray(posAttrib);
            gl20.glDisableVertexAttribArray(texCoordAttr);
            // The next flush uses the next buffer, wrapping after eight.
            batchIndex = (batchIndex + 1) % batchBuffers.length;
            indexCount = 0;
        }
    }

    // Packs a texture position as 16-pixel cells: u in the low byte, v in the high byte.
    private final short packUv(int u, int v) {
        // u 384 and v 1024 give 24 + 256 * 64 = 16408; u and v must stay below 4096 for each to
        // fit a byte.
        return (short)(u / 16 + 256 * (v / 16));
    }

    /**
     * Writes into the waypoint buffer, skipping quads off the view and stopping once the buffer is
     * full (64 quads).
     */
    private final void writeQuad(Buffer buffer, int x, int y, int u, int v, int w, int h) {
        if (buffer.hasRemaining() && x <= clipRight && y <= clipTop && x + w >= clipLeft && y + h >= clipBottom) {
            if (useFloatVertices) {
                FloatBuffer floatBuffer = (FloatBuffer) buffer;
                floatBuffer.put((short) x);
                floatBuffer.put((short) y);
                floatBuffer.put(packScaledUv(u, v) & 0xFF);
                floatBuffer.put((packScaledUv(u, v) & 0xFF00) >>> 8);
                floatBuffer.put((short)(x + w));
                floatBuffer.put((short) y);
                floatBuffer.put(packScaledUv(u + w, v) & 0xFF);
                floatBuffer.put((packScaledUv(u + w, v) & 0xFF00) >>> 8);
                floatBuffer.put((short)(x + w));
                floatBuffer.put((short)(y + h));
                floatBuffer.put(packScaledUv(u + w, v + h) & 0xFF);
                floatBuffer.put((packScaledUv(u + w, v + h) & 0xFF00) >>> 8);
                floatBuffer.put((short) x);
                floatBuffer.put((short)(y + h));
                floatBuffer.put(packScaledUv(u, v + h) & 0xFF);
                floatBuffer.put((packScaledUv(u, v + h) & 0xFF00) >>> 8);
            } else {
                ShortBuffer shortBuffer = (ShortBuffer) buffer;
                shortBuffer.put((short) x);
                shortBuffer.put((short) y);
                shortBuffer.put(packScaledUv(u, v));
                shortBuffer.put((short)(x + w));
                shortBuffer.put((short) y);
                shortBuffer.put(packScaledUv(u + w, v));
                shortBuffer.put((short)(x + w));
                shortBuffer.put((short)(y + h));
                shortBuffer.put(packScaledUv(u + w, v + h));
                shortBuffer.put((short) x);
                shortBuffer.put((short)(y + h));
                shortBuffer.put(packScaledUv(u, v + h));
            }
        }
    }

    // Same as packUv, with the texture position doubled first.
    private final short packScaledUv(int u, int v) {
        // u 128 and v 640 give 16 + 256 * 80 = 20496; u and v must stay below 2048 here.
        return (short)((u << 1) / 16 + 256 * ((v << 1) / 16));
    }

    @Override
    public void pause() {
        // adds the seconds since the last update to the stored play time
        GameConfig.setPlayTime(GameConfig.getPlayTime() + (System.currentTimeMillis() - this.timestamp) / 1000L);
        // music is dereferenced here without a null check, and dispose() sets it to null, so this
        // must run before dispose().
        this.music.release();
        // Frees every GL buffer, both textures, the shader and the debug canvas that resume made,
        // so resume can build them again.
        for (int i = 0; i < this.batchIndexBuffers.length; i++) {
            batchIndexBuffers[i].dispose();
        }
        for (int i = 0; i < this.batchBuffers.length; i++) {
            batchBuffers[i].dispose();
        }
        this.overlayMesh.dispose();
        this.mainMesh.dispose();
        this.fogIndexBuffer.dispose();
        this.fogBuffer.dispose();
        this.colorBuffer.dispose();
        this.enemyBuffer.dispose();
        this.hudMeshD.dispose();
        this.hudMeshC.dispose();
        this.releaseTilesTexture();
        this.gridMesh = null;
        releaseFlagsTexture();
        this.borderMesh = null;
        this.shader.dispose();
        if (this.batch != null) {
            this.batch.dispose();
        }
        // The minimap is freed with the GL state.
        this.events.dispose();
    }
    
    /**
     * Frees the effect clips and nulls them, so the second call, from dispose after the result
     * dialog, skips them. Announcer clips follow the same setting as in show.
     */
    private void releaseTextures() {
        if (this.alertSound != null) {
            this.alertSound.dispose();
            this.alertSound = null;
        }

        if (this.pieceTexture != null) {
            this.pieceTexture.dispose();
            this.pieceTexture = null;
        }
        if (this.cursorTexture != null) {
            this.cursorTexture.dispose();
            this.cursorTexture = null;
        }
        if (this.shadowTexture != null) {
            this.shadowTexture.dispose();
            this.shadowTexture = null;
        }
        if (this.selectGroundSound != null) {
            this.selectGroundSound.dispose();
            this.selectGroundSound = null;
        }
        if (this.iconTexture != null) {
            this.iconTexture.dispose();
            this.iconTexture = null;
        }
        if (this.clickEffects != null) {
            for (int i = 0; i < this.clickEffects.length; i++) {
                this.clickEffects[i].dispose();
            }
            this.clickEffects = null;
        }
        if (this.bannerTexture != null) {
            this.bannerTexture.dispose();
            this.bannerTexture = null;
        }
        if (this.attackSound != null) {
            this.attackSound.dispose();
            this.attackSound = null;
        }
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                this.sprites[i].dispose();
            }
            this.sprites = null;
        }
        if (this.frameTexture != null) {
            this.frameTexture.dispose();
            this.frameTexture = null;
        }
        if (this.panelTexture != null) {
            this.panelTexture.dispose();
            this.panelTexture = null;
        }
        if (this.fontTexture != null) {
            this.fontTexture.dispose();
            this.fontTexture = null;
        }
        if (this.barTexture != null) {
            this.barTexture.dispose();
            this.barTexture = null;
        }
        if (this.mapTexture != null) {
            this.mapTexture.dispose();
            this.mapTexture = null;
        }
        if (GameConfig.isAnnouncerEnabled()) {
            if (this.flagTexture != null) {
                this.flagTexture.dispose();
                this.flagTexture = null;
            }
            if (this.markerTexture != null) {
                this.markerTexture.dispose();
                this.markerTexture = null;
            }
            if (this.glowTexture != null) {
                this.glowTexture.dispose();
                this.glowTexture = null;
            }
            if (this.smokeTexture != null) {
                this.smokeTexture.dispose();
                this.smokeTexture = null;
            }
        }
    }

    /**
     * Releases the map, the input handling and the textures.
     */
    @Override
    public void dispose() {
        // The game is detached from the renderer first; a managed session is also released.
        this.renderer.detach(this.game2);
        if (this.renderer instanceof ManagedScreen) {
            ((ManagedScreen) this.renderer).release();
        }
        Gdx.input.setCatchBackKey(false);
        this.inputProcessor = null;
        // Music is freed after pause has released it.
        this.music.dispose();
        this.music = null;
        releaseTextures();
        // End-of-game clips are made after releaseTextures has run, so they are freed here.
        if (this.fogTexture != null) {
            this.fogTexture.dispose();
            this.fogTexture = null;
        }
        if (this.menuTexture != null) {
            this.menuTexture.dispose();
            this.menuTexture = null;
        }
        if (this.resultSongMusic != null) {
            this.resultSongMusic.dispose();
            this.resultSongMusic = null;
        }
    }
}
