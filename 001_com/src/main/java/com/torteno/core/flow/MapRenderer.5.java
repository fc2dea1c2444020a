package com.torteno.core.flow;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.elvovex.lib.hash.Hash;
import com.elvovex.lib.random.LcgRandom;
import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.config.GameConfig;
import com.torteno.core.dialogs.Button;
import com.torteno.core.dialogs.Caption;
import com.torteno.core.dialogs.ChatPanel;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.dialogs.FleetPanel;
import com.torteno.core.dialogs.Frame;
import com.torteno.core.dialogs.InfoBar;
import com.torteno.core.dialogs.MissionPanel;
import com.torteno.core.dialogs.PlayerSelectDialog;
import com.torteno.core.dialogs.Resources;
import com.torteno.core.dialogs.StatsDialog;
import com.torteno.core.dialogs.TabFour;
import com.torteno.core.dialogs.TabOne;
import com.torteno.core.dialogs.TabThree;
import com.torteno.core.dialogs.TabTwo;
import com.torteno.core.dialogs.ToggleSwitch;
import com.torteno.core.dialogs.ValueDisplay;
import com.torteno.core.dialogs.popup.Popup;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.game.Session;
import com.torteno.core.map.Tile;
import com.torteno.core.map.TileMap;
import com.torteno.core.map.Vector3F;
import com.torteno.core.game.model.Selection;
import com.torteno.core.model.SortedQueue;
import com.torteno.core.model.Terrain;
import com.torteno.core.game.model.Troop;
import com.torteno.core.game.setup.Generator;
import com.torteno.core.game.setup.Mission;
import com.torteno.core.hud.HudElement;
import com.torteno.core.hud.HudLayer;
import com.torteno.core.logic.IsoMath;
import com.torteno.core.command.OrderRules;
import com.torteno.core.ui.Canvas2;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.GlBuffer;
import com.torteno.core.ui.HudStage;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.MeshData;
import com.torteno.core.ui.ShaderProgram;
import com.torteno.core.ui.UiListener;
import java.nio.FloatBuffer;

public final class MapRenderer extends BaseScreen {

	private long lastUpdateMillis;
	private MapGenerator game2;
	private boolean connectedOnce;
	private Session session;
	private Popup popup;
	OrderRules world;
	private int fireIndex;
	private float elapsed;
	private Phase mode;
	Selection selection;
	private final long nanosPerSecond = 1000000000L;
	private long lastFrameNanos;
	private boolean dirty;
	private float animationTime;
	private Troop selectedTroop;
	float scale;
	private HudLayer hudLayer;
	HudElement[] hudElements;
	private Vector3F camera;

	private MeshData gridMesh;
	private MeshData borderMesh;

	private ShaderProgram shader;
	private int posAttrib;
	private int texCoordAttr;
	private int offsetUniform;
	private int textureLocation;
	private int matrixLocation;
	private boolean useFloatVertices;

	private GlBuffer mainMesh;
	private GlBuffer overlayMesh;
	private short[] batchShorts;
	private int elementIndex;
	private int elementCount;
	private int batchIndex;
	private GlBuffer[] batchBuffers;
	private GlBuffer[] batchIndexBuffers;
	private GlBuffer fogBuffer;
	private GlBuffer fogIndexBuffer;
	private GlBuffer colorBuffer;
	private GlBuffer enemyBuffer;
	private GlBuffer hudMeshC;
	private GlBuffer hudMeshD;
	private Canvas2 batch;
	private HudStage background;

	private ChoiceDialog idlePanel;
	private UiListener multiplayerButton;
	private Button attackPanel;
	private Button buildPanel;
	private MissionPanel loadingLabel;
	private UiListener menuPanelData;
	private Frame movePanel;
	private UiListener pickPanelData;
	private PlayerSelectDialog exitButton;
	private UiListener infoPanelData;
	private ToggleSwitch capturePanel;
	private StatsDialog footer;
	private UiListener gameOverData;
	private ChoiceDialog helpLabel;
	private UiListener quitButton;
	private ChoiceDialog deployPanel;
	private UiListener cancelHandler;
	private ValueDisplay header;
	private UiListener backgroundHandler;
	InfoBar infoBar;
	Caption minimap;
	private Label caption;
	private UiListener messageHandler;
	private Label fpsLabel;
	private TabOne unitPanel;
	private UiListener unitHandler;
	private TabTwo garrisonPanel;
	private UiListener groundPanelData;
	private TabThree airPanel;
	private UiListener airPanelData;
	private TabFour groupPanel;
	private UiListener groupPanelData;
	FleetPanel orderBar;
	private UiListener orderBarData;
	ChatPanel chatPanel;

	long currentTime;

	private boolean gameOver;
	private int historyIndex;
	private long[] timeHistory;
	private int[] mouseXHistory;
	private int[] mouseYHistory;
	private boolean dragging;
	private int[] commandCounts;
	private boolean flinging;
	private boolean prevCanOrder;
	private boolean pinching;
	private boolean prevAutoSelect;
	private int activeTouch;

	private SortedQueue landQueue;
	private SortedQueue drawQueue;
	private SortedQueue airQueue;
	private LcgRandom eventList;
	private long[] lastPulse;
	private int[] pulseX;
	private int[] pulseY;

	/**
	 * Rebuilds the GL state, the tile meshes, the HUD panels and the per-map tables from the
	 * current world. Each call assigns new objects to these fields.
	 */
	@Override
	public void hide() {

		// Standard alpha blending is turned on. Depth, dither, stencil and culling are turned off,
		// although the depth function and clear value are still set.
		GL20 gl = Gdx.gl20;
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

		camera = new Vector3F();

		gameOver = false;

		flinging = false;
		historyIndex = 0;
		// Sixteen samples of time and pointer position. The three arrays share historyIndex, so
		// they must keep the same length.
		timeHistory = new long[16];
		mouseXHistory = new int[timeHistory.length];
		mouseYHistory = new int[timeHistory.length];

		// UI states
		dirty = false;
		prevCanOrder = false;
		pinching = false;
		prevAutoSelect = false;
		// -1 stands for no active pointer.
		activeTouch = -1;
		dragging = false;
		commandCounts = new int[Terrain.values().length];

		gridMesh = getTilesTexture();
		borderMesh = getFlagsTexture();

		// The vertex shader scales texture coordinates by 0.0078125 (1/128). u_translate is added
		// to x and y before the matrix, so the offset is in mesh units.
		shader = new ShaderProgram("attribute vec4 a_position;                            \nattribute vec2 a_texCoord;                            \nvarying vec2 v_texCoord;                              \nuniform mat4 u_mvpMatrix;                             \nuniform vec2 u_translate;                             \nvoid main()                                           \n{                                                     \n   gl_Position = a_position;                          \n   v_texCoord = a_texCoord * 0.0078125;               \n   gl_Position.x += u_translate.x;                    \n   gl_Position.y += u_translate.y;                    \n   gl_Position *= u_mvpMatrix;                        \n}                                                     \n",
				"#ifdef GL_ES                                          \nprecision mediump float;                              \n#endif                                                \nvarying vec2 v_texCoord;                              \nuniform sampler2D s_texture;                          \nvoid main()                                           \n{                                                     \n  gl_FragColor = texture2D(s_texture, v_texCoord);    \n}                                                     \n");
		posAttrib = shader.getAttributeLocation("a_position");
		texCoordAttr = shader.getAttributeLocation("a_texCoord");
		textureLocation = shader.getUniformLocation("s_texture");
		offsetUniform = shader.getUniformLocation("u_translate");
		matrixLocation = shader.getUniformLocation("u_mvpMatrix");

		// Desktop and WebGL upload floats, 4 per vertex (x, y, u, v). Other platforms upload the
		// shorts directly, 3 per vertex (x, y, packed uv). Every buffer below follows this flag,
		// so a quad is either 12 shorts or 16 floats.
		useFloatVertices = ((Gdx.app.getType() == ApplicationType.Desktop) || (Gdx.app.getType() == ApplicationType.WebGL));

		// batch exists only in debug builds and stays null otherwise.
		if (GameConfig.isDebug()) {
			batch = new Canvas2(1024 * 4);
		}

		background = getGameTextures();

		TileMap map = world.getScenario().getMap();

		// One extra column and row beyond the map hold the edge pieces along the far border.
		int tilesEndX = map.getWidth() + 1;
		int tilesEndY = map.getHeight() + 1;

		// Each quad has 4 vertices of 3 shorts and 6 indices.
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
					// Interior cells only; the final column and row take the edge fragment
					// instead.
					if ((tileY < tilesEndY - 1) && (tileX < tilesEndX - 1)) {

						// normal game grid tiles
						x = IsoMath.toScreenX(tileX, tileY, 128);
						y = IsoMath.toScreenY(tileX, tileY, 64);

						// Bitmask of corners that are not solid: 1 for (x,y), 2 for (x+1,y), 4 for
						// (x+1,y+1), 8 for (x,y+1). 0 means all four are solid and 15 means none
						// is.
						int variation = 0;
						variation += (map.isSolid(tileX, tileY) ? 0 : 1);
						variation += (map.isSolid(tileX + 1, tileY) ? 0 : 2);
						variation += (map.isSolid(tileX + 1, tileY + 1) ? 0 : 4);
						variation += (map.isSolid(tileX, tileY + 1) ? 0 : 8);

						Tile tile = map.getTile(tileX, tileY);
						if (tile != null) {
							// the tile's own type overrides corner-based rendering
							int tileKind = tile.getType().ordinal();

							boolean hasEnemy = tile.hasEnemy();

							// some types pick a random sprite variant for two thirds of the tiles
							if (tileKind == 5 && (Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 3 != 0) {
								srcY = 832;
								int xOffset = hasEnemy ? 0 : 512;
								srcX = xOffset + (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 2));
							} else if (tileKind == 10 && (Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 3 != 0) {
								srcY = 832;
								int xOffset = hasEnemy ? 256 : 768;
								srcX = xOffset + (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 2));
							} else {
								// Generic lookup with eight kinds per 64-high row. Example: kind
								// 10 gives srcX 256 and srcY base + 64, where the enemy flag
								// switches the base between 896 and 384.
								int yOffset = hasEnemy ? 896 : 384;
								srcY = yOffset + (64 * (tileKind / 8));
								srcX = (128 * (tileKind % 8));
							}
						} else {
							// Use corner-based rendering as fallback
							if (variation == 0) {
								srcX = (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 6));
								srcY = 256;
							} else if (variation == 15) {
								srcX = (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 6));
								srcY = 320;
							} else {
								// Masks 1..7 map to columns 0..6 and masks 8..14 to columns 0..6
								// one row (64) lower. The hash picks between two sets 128 apart.
								// Example: mask 9 gives srcX 128 and srcY 64 or 192.
								srcY = (variation >= 8 ? 64 : 0) + (128 * ((Hash.mixPair(tileX, tileY) & Integer.MAX_VALUE) % 2));
								srcX = (128 * (variation >= 8 ? variation - 8 : variation - 1));
							}
						}

					} else {

						// there is only another texture fragment at the edges
						h = 96;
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

					int index = tileY * tilesEndX + tileX;

					// x+y pos
					// texture coordinates
					{
						// Centres the 128-wide quad on the projected x. Positions pass through int
						// and short, so values outside -32768..32767 wrap.
						int left = (short) (int) x - 64;
						int right = left + w;

						short top = (short) (int) y;
						int bottom = top + h;

						// Corners go top-left, top-right, bottom-right, bottom-left, and the index
						// pattern below depends on this order.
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

					// Two triangles per quad, 0-1-2 and 0-2-3. Vertex numbers are kept in 16 bits,
					// so at most 65536 vertices (16384 quads) are addressable. A 127 x 127 map
					// gives 128 x 128 = 16384 quads and fills that exactly.
					short_indices[6 * index + 0] = (short) (4 * index + 0);
					short_indices[6 * index + 1] = (short) (4 * index + 1);
					short_indices[6 * index + 2] = (short) (4 * index + 2);
					short_indices[6 * index + 3] = (short) (4 * index + 0);
					short_indices[6 * index + 4] = (short) (4 * index + 2);
					short_indices[6 * index + 5] = (short) (4 * index + 3);

				}
			}

		}

		if (useFloatVertices) {

			mainMesh = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[4 * 4 * tilesEndX * tilesEndY], GL20.GL_STATIC_DRAW);

			// the packed texture coordinate is split into two floats
			FloatBuffer buffer = (FloatBuffer) mainMesh.getData();
			buffer.position(0);
			for (int a = 0; a < short_vertices.length; a++) {
				// Every third short is the packed texture coordinate. Its low byte goes first,
				// then the high byte, so 0x0302 becomes 2 then 3.
				if ((a % 3) == 2) {
					buffer.put(short_vertices[a] & 0xFF);
					buffer.put((short_vertices[a] & 0xFF00) >>> 8);
				} else {
					buffer.put(short_vertices[a]);
				}
			}
			// Rewound so the buffer is read from its start.
			buffer.position(0);

			mainMesh.bind();
			mainMesh.reset();
			mainMesh.unbind();

		} else {
			mainMesh = new GlBuffer(GL20.GL_ARRAY_BUFFER, short_vertices, GL20.GL_STATIC_DRAW);
		}

		// Index buffer for mainMesh.
		overlayMesh = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, short_indices, GL20.GL_STATIC_DRAW);

		// prepare batch buffers
		int groups = 8;
		if (groups == 0)
			groups = 1;

		// Batch storage for 128 quads: 1536 shorts (128 x 12) or 2048 floats (128 x 16). This
		// matches the 768 indices (128 x 6) below.
		batchShorts = new short[1536];
		elementIndex = 0;
		elementCount = batchShorts.length;
		batchBuffers = new GlBuffer[groups];
		for (int a = 0; a < groups; a++) {

			GlBuffer freeformBuffer;
			if (useFloatVertices) {
				freeformBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[2048], GL20.GL_STREAM_DRAW);
			} else {
				freeformBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, batchShorts, GL20.GL_STREAM_DRAW);
			}

			batchBuffers[a] = freeformBuffer;

		}

		// indices shared by all batch buffers
		short[] freeformIndices = new short[768];
		for (int freeform = 0; freeform < 128; freeform++) {

			freeformIndices[6 * freeform + 0] = (short) (4 * freeform + 0);
			freeformIndices[6 * freeform + 1] = (short) (4 * freeform + 1);
			freeformIndices[6 * freeform + 2] = (short) (4 * freeform + 2);
			freeformIndices[6 * freeform + 3] = (short) (4 * freeform + 0);
			freeformIndices[6 * freeform + 4] = (short) (4 * freeform + 2);
			freeformIndices[6 * freeform + 5] = (short) (4 * freeform + 3);

		}

		batchIndexBuffers = new GlBuffer[groups];
		for (int a = 0; a < groups; a++) {
			batchIndexBuffers[a] = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, freeformIndices, GL20.GL_STATIC_DRAW);
		}
		batchIndex = 0;

		// prepare fog buffer
		{

			// Fog and colour layers have one quad per map cell, without the border row and column
			// of the tile mesh.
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
			// The vertex fill runs with this buffer bound. Without a player nothing is filled and
			// the new data stays zero.
			fogBuffer.bind();

			if (world.getPlayer() != null) {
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

			if (useFloatVertices) {
				colorBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[4 * 4 * (map.getWidth()) * (map.getHeight())], GL20.GL_STREAM_DRAW);
			} else {
				colorBuffer = new GlBuffer(GL20.GL_ARRAY_BUFFER, shortFovVertices, GL20.GL_STREAM_DRAW);
			}
			enemyBuffer = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, shortFovIndices, GL20.GL_STATIC_DRAW);
			// Bound for the colour fill, which is likewise skipped without a player.
			colorBuffer.bind();

			if (world.getPlayer() != null) {
				fillTileColors(0, map.getWidth() * map.getHeight());
			}

		}

		// build overlays buffers
		int overlays = 64;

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
		header = new ValueDisplay(c.getTitle(), c instanceof Mission);
		backgroundHandler = new ClearToMenuListener(this);
		infoBar = new InfoBar(world);
		infoBar.setVisible(false);
		minimap = new Caption(background.getRoot());
		minimap.setVisible(false);
		// Zoom out is enabled only above scale 0.5 and zoom in only below 1.0. Both are enabled
		// only strictly between the two.
		minimap.setZoomOutEnabled(scale > 0.5f);
		minimap.setZoomInEnabled(scale < 1.0f);
		messageHandler = new ZoomListener(this);
		caption = new Label(Resources.getFont());
		caption.setWidth(350);
		caption.setText("");

		fpsLabel = new Label(Resources.getSmallFont());
		fpsLabel.setColor(0xFFFF0000);
		fpsLabel.update();

		unitPanel = new TabOne(world);
		unitHandler = new SimpleCommandHandler(this);
		garrisonPanel = new TabTwo(world);
		groundPanelData = new GroupSelectionHandler(this);
		airPanel = new TabThree(world);
		airPanelData = new AirPanelHandler(this);
		groupPanel = new TabFour(world);
		orderBarData = new GroupMergeHandler(this);
		orderBar = new FleetPanel(world);
		groupPanelData = new ActionForwarder(this);

		// LAN-only notice
		idlePanel = new ChoiceDialog(Translator.title("Multiplayer[i18n]: Multiplayer"),
				Translator.format("LANGameOnlyETC[i18n]: Your game can only be played in your local LAN but not over the internet. To make your game " +
						"playable over the internet consider the following options:\n\n" +
						"(A) Enable UPnP in your Router\n" +
						"(B) Forward Port {0} in your Router\n" +
						"(C) Directly Connect to the Internet", String.valueOf(GameConfig.getPort())),
				new String[] { Translator.text("OK[i18n]: OK") });

		multiplayerButton = new LanNoticeHandler(this);

		movePanel = new Frame(game2.getSettings());
		pickPanelData = new MovePanelHandler(this);

		buildPanel = new Button(Translator.text("Network[i18n]: Network"), true);

		exitButton = new PlayerSelectDialog();
		exitButton.setContent(Translator.title("MissionObjective[i18n]: Mission Objective"));
		exitButton.setText(world.getScenario().getObjectives().describe(world.getPlayer()));
		exitButton.setContent(world.getScenario().getDescription());
		infoPanelData = new ObjectiveHandler(this);
		attackPanel = new Button(Translator.text("Loading[i18n]: Loading"));
		loadingLabel = new MissionPanel(world.getScenario().getObjectives().describe(world.getPlayer()));
		menuPanelData = new MissionPanelHandler(this);
		capturePanel = new ToggleSwitch();
		footer = new StatsDialog();
		gameOverData = new StatsHandler(this);
		helpLabel = new ChoiceDialog(Translator.title("RestartGame[i18n]: Restart Game"),
				Translator.text("DoYouReallyWantToRestartETC[i18n]: Do you really want to restart the game? Your current game will be lost."),
				new String[] { Translator.text("Restart[i18n]: Restart"), Translator.text("Cancel[i18n]: Cancel") });
		quitButton = new RestartHandler(this);
		deployPanel = new ChoiceDialog(Translator.title("QuitGame[i18n]: Quit Game"),
				Translator.text("DoYouReallyWantToQuitETC[i18n]: Do you really want to quit the game? Your game will be saved automatically."),
				new String[] { Translator.text("Quit[i18n]: Quit"), Translator.text("Cancel[i18n]: Cancel") });
		cancelHandler = new QuitHandler(this);

		// put all HUDs into one container
		Container container = new Container();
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

		// The FPS label joins the HUD only in debug builds.
		if (GameConfig.isDebug()) {
			container.add(fpsLabel);
		}

		background.setContent(container);

		{

			// Queue capacities scale with map area. For a 30 x 30 map they are 100, 1800 and 225
			// entries.
			landQueue = new SortedQueue((map.getWidth() * map.getHeight()) / 9);
			drawQueue = new SortedQueue((map.getWidth() * map.getHeight()) * 2);
			airQueue = new SortedQueue((map.getWidth() * map.getHeight()) / 4);

			eventList = new LcgRandom();

			// Example: width 30 gives 100 lights. Widths below 3 give none, so the loop below
			// never divides by zero lights.
			int lights = (map.getWidth() * map.getWidth()) / 9;

			lastPulse = new long[lights];
			pulseX = new int[lights];
			pulseY = new int[lights];

			// spread the pulse start times over one second
			for (int f = 0; f < lights; f++) {
				lastPulse[f] = currentTime + ((f * 1000000000L) / lights);
				// -1 lies outside any map coordinate.
				pulseX[f] = -1;
				pulseY[f] = -1;
			}

		}

		hudLayer.reset();
		lastUpdateMillis = System.currentTimeMillis();

		// Re-applies the current mode once every panel and buffer above exists.
		setMode(mode);

	}
}
