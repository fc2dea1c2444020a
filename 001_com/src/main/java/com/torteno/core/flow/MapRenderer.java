package com.torteno.core.flow;

import com.badlogic.gdx.InputProcessor;
import com.elvovex.lib.math.MathUtils;
import com.elvovex.lib.random.LcgRandom;
import com.torteno.core.world.MapModel;
import com.torteno.core.command.OrderRules;
import com.torteno.core.world.effect.Explosion;
import com.torteno.core.game.GameListener;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.map.Point2F;
import com.torteno.core.map.Vector3F;
import com.torteno.core.model.SortedQueue;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.dialogs.Button;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.dialogs.Caption;
import com.torteno.core.dialogs.Frame;
import com.torteno.core.dialogs.FleetPanel;
import com.torteno.core.dialogs.MissionPanel;
import com.torteno.core.dialogs.Minimap;
import com.torteno.core.dialogs.PlayerSelectDialog;
import com.torteno.core.dialogs.StatsDialog;
import com.torteno.core.dialogs.TabFour;
import com.torteno.core.dialogs.TabOne;
import com.torteno.core.dialogs.TabThree;
import com.torteno.core.dialogs.TabTwo;
import com.torteno.core.dialogs.ToggleSwitch;
import com.torteno.core.dialogs.TutorialBubble;
import com.torteno.core.dialogs.ValueDisplay;
import com.torteno.core.weighted.DropTableLookup;
import com.torteno.core.weighted.TableLookup;
import com.torteno.core.media.AudioClip;
import com.torteno.core.media.HudLayer;
import com.torteno.core.graphics.Graphics;
import com.torteno.core.ui.Background;
import com.torteno.core.ui.Canvas2;
import com.torteno.core.ui.GlBuffer;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.MeshData;
import com.torteno.core.ui.ShaderProgram;
import com.torteno.core.ui.WidgetListener;

/**
 * Declared final, so no subclass can change how this screen draws or handles input.
 */
public final class MapRenderer extends BaseScreen {
    /** Color palette. */
    private final int[] colorPalette = {-2097152, -16776992, -2096928, -2039808, -16719872, -16719648, -2039584, -16777216};

    private final int countLimit = 25;
    /**
     * The low ratio must stay below the high ratio, or the band between 0.2 and 0.9 becomes empty.
     */
    private final float lowRatio = 0.2F;
    private final float highRatio = 0.9F;

    private long timestamp;

    /**
     * Package-private, so other classes in this package can read and replace it.
     */
    Graphics renderer;

    private InputProcessor inputProcessor;

    private MapGenerator game2;

    private MapModel loader;
    private boolean joined;
    private GameListener network;
    private float endTime;

    private Point2F highlight;

    private TableLookup cursor;

    private DropTableLookup unitSprites;

    OrderRules world;

    private Explosion[] explosions;
    private int fireIndex;

    private float elapsed;

    private Phase mode;
    UnitList selectedUnits;
    UnitList queued;

    /**
     * One billion nanoseconds make a second. Dividing a nanosecond difference by this gives
     * seconds, so a delta of 16,000,000 is 0.016 s.
     */
    private final long nanosPerSecond = 1000000000L;

    private long lastFrameNanos;
    private boolean dragging;
    private boolean doubleTap;

    private UnitList candidates;

    private float targetX;
    private float targetY;
    private float moveTime;

    private Unit focusUnit;

    private int focusX;
    private int dragStartX;
    private int clipLeft;
    private int clipBottom;
    private int clipRight;
    private int clipTop;

    /**
     * Half of one pixel on each axis.
     */
    private final float halfPixelX = 0.5F;
    private final float halfPixelY = 0.5F;
    private final float unitScale = 1.0F;

    float scale;

    float cameraY;

    private int frame;

    private HudLayer hudLayer;

    private boolean warned;

    LcgRandom random;

    private AudioClip alertSound;
    private AudioClip pieceTexture;
    AudioClip cursorTexture;
    long lastTime;
    AudioClip shadowTexture;
    private AudioClip selectGroundSound;
    private AudioClip iconTexture;
    AudioClip[] clickEffects;
    private AudioClip bannerTexture;
    AudioClip attackSound;
    float hoverCooldown;
    AudioClip flagTexture;
    AudioClip[] sprites;
    AudioClip frameTexture;
    AudioClip panelTexture;
    AudioClip fontTexture;
    AudioClip barTexture;
    AudioClip mapTexture;
    private AudioClip fogTexture;

    AudioClip markerTexture;
    AudioClip glowTexture;
    AudioClip smokeTexture;

    private AudioClip menuTexture;

    private AudioClip resultSongMusic;

    private Vector3F camera;

    private float leftPanelX;
    private float maxX;

    /**
     * The tile is twice as wide as it is tall (128 by 64), so half a tile is 64 by 32.
     */
    private final int tileWidth = 128;
    private final int tileHeight = 64;
    /** 64 divided by the square root of two, as an int. */
    private final int heightScale = MathUtils.roundToInt(64.0F / MathUtils.sqrt(2.0F));

    private int panelWidth;
    private int panelHeight;

    private MeshData gridMesh;

    private MeshData borderMesh;

    /**
     * 4 * 4 evaluates to 16, which fits easily in a short.
     */
    private final short vertexSize = 4 * 4;

    private ShaderProgram shader;
    private int posAttrib;
    private int texCoordAttr;
    private int offsetUniform;
    private int textureLocation;
    private int matrixLocation;
    private boolean useFloatVertices;
    private GlBuffer mainMesh;
    private GlBuffer overlayMesh;
    private short[] indices;
    private int indexCount;
    private int indexCapacity;
    private int batchIndex;
    private GlBuffer[] batchBuffers;
    private GlBuffer[] batchIndexBuffers;

    private GlBuffer fogBuffer;
    private GlBuffer enemyBuffer;
    private GlBuffer colorBuffer;
    private GlBuffer fogIndexBuffer;
    private GlBuffer hudMeshC;
    private GlBuffer hudMeshD;

    private Canvas2 batch;

    /* DIALOGS */
    private Background background;
    private ChoiceDialog idlePanel;
    private WidgetListener multiplayerButton;
    private Button attackPanel;
    private Button buildPanel;
    private MissionPanel loadingLabel;
    private WidgetListener menuPanelData;
    private Frame movePanel;
    private WidgetListener pickPanelData;
    private PlayerSelectDialog exitButton;
    private WidgetListener infoPanelData;
    private ToggleSwitch capturePanel;
    private StatsDialog footer;
    private WidgetListener gameOverData;
    private ChoiceDialog helpLabel;
    private WidgetListener quitButton;
    private ChoiceDialog deployPanel;
    private WidgetListener cancelHandler;
    private ValueDisplay header;
    private WidgetListener backgroundHandler;
    Minimap events;
    Caption minimap;
    private Label caption;
    private WidgetListener messageHandler;
    private Label fpsLabel;
    private TabOne unitPanel;
    private WidgetListener unitHandler;
    private TabTwo garrisonPanel;
    private WidgetListener groundPanelData;
    private TabThree airPanel;
    private WidgetListener airPanelData;
    private TabFour groupPanel;
    private WidgetListener groupPanelData;
    FleetPanel orderBar;
    private WidgetListener orderBarData;
    TutorialBubble chatPanel;
    /**
     * Integer.MIN_VALUE is the marker for an int that holds no value. No real coordinate or count
     * can sit below it, and negating it overflows back to itself.
     */
    private final int unsetValue = Integer.MIN_VALUE;

    long currentTime;
    private long animationTick;
    long startTime;
    private boolean gameOver;
    private int historyIndex;
    private long[] timeHistory;
    private int[] mouseXHistory;
    private int[] mouseYHistory;
    private int dragStartX2;
    private int dragStartY;
    private boolean selecting;
    private int dragEndX;
    private int dragEndY;
    private int[] commandCounts;
    private float anchorX;
    private float anchorY;
    private float flingX;
    private float flingY;
    private boolean flinging;
    private boolean prevCanOrder;
    private boolean pinching;
    private boolean prevAutoSelect;
    private int prevTouchCount;
    private SortedQueue landQueue;
    private SortedQueue drawQueue;
    private SortedQueue airQueue;

    private LcgRandom eventList;

    /**
     * Holds the same value as nanosPerSecond. Changing one without the other would make the two
     * time conversions disagree.
     */
    private final long nanosPerSecondCopy = 1000000000L;
    private long[] lastPulse;
    private int[] pulseX;
    private int[] pulseY;

    /**
     * These tables are static, so every MapRenderer shares them. They stay null until assigned.
     */
    private static int[] palettes;
    private static int[] layerSwitchMap;
    private static int[] palettesC;
    private static int[] birdSwitchMap;

    /**
     * Only the renderer is set here, so every non-final field keeps Java's default (null, zero or
     * false) until other code in this class assigns it.
     */
    public MapRenderer(Graphics renderer) {
        this.renderer = renderer;
    }

}
