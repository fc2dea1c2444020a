package com.torteno.core.flow;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.elvovex.lib.base.locale.Timestamp;
import com.elvovex.lib.random.LcgRandom;
import com.torteno.core.audio.AudioClip;
import com.torteno.core.audio.HudLayer;
import com.torteno.core.config.GameConfig;
import com.torteno.core.config.Settings;
import com.torteno.core.control.MapModel;
import com.torteno.core.control.ai.App2;
import com.torteno.core.command.LocalOrders;
import com.torteno.core.command.OrderRules;
import com.torteno.core.command.RemoteOrders;
import com.torteno.core.dialogs.Resources;
import com.torteno.core.dialogs.TutorialBubble;
import com.torteno.core.weighted.DropTableLookup;
import com.torteno.core.weighted.TableLookup;
import com.torteno.core.game.GameListener;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.battle.PlayerType;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.WeaponType;
import com.torteno.core.game.scenario.Icon;
import com.torteno.core.lookup.Lookups;
import com.torteno.core.view.Graphics;
import com.torteno.core.view.screen.ManagedScreen;
import com.torteno.core.view.screen.TutorialScreen;
import java.util.ArrayList;
import java.util.List;

public final class MapRenderer extends BaseScreen {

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
    private App2 explosions[];
    private int fireIndex;
    private float elapsed;
    private Phase mode;
    UnitList selectedUnits;
    UnitList queued;
    private long lastFrameNanos;
    private boolean doubleTap;
    private UnitList candidates;
    private float moveTime;
    float cameraY;
    float scale;
    private int frame;
    private HudLayer hudLayer;
    private boolean warned;
    LcgRandom random;
    private AudioClip alertSound;
    private AudioClip pieceTexture;
    AudioClip cursorTexture;
    long lastEventTime;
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
    AudioClip markerTexture;
    AudioClip glowTexture;
    AudioClip smokeTexture;
    TutorialBubble chatPanel;
    long currentTime;
    private long animationTick;

    @Override
    public void pause() {

        scale = 1f;
        // The camera starts at the same value as the scale, 1.
        cameraY = scale;

        frame = 0;

        // The previous input processor stays first in the multiplexer, so it sees each event
        // before MapInputProcessor and can consume it.
        inputProcessor = new InputMultiplexer(Gdx.input.getInputProcessor(), new MapInputProcessor(this));
        Gdx.input.setInputProcessor(inputProcessor);
        // Keeps the back key from leaving the app, so the screen can handle it itself.
        Gdx.input.setCatchBackKey(true);


        // Float.MAX_VALUE means no end time has been set.
        endTime = Float.MAX_VALUE;

        game2 = renderer.getGame();
        network = new BattleEventListener(this);
        if (game2.getScenario() instanceof Icon) {
            // Only Icon scenarios set a highlight; for other scenarios the field keeps its earlier
            // value.
            highlight = ((Icon) game2.getScenario()).getHighlight();
        }

        cursor = Lookups.createTable(game2.getMap());
        unitSprites = Lookups.createDropTable(game2.getMap());
        List flagTextures = new ArrayList();
        // Builds one asset per music file, each from the music path plus its file name, for the
        // HUD layer started below.
        for (int s = 0; s < Settings.getMusicFiles().length; s ++) {
            flagTextures.add(Settings.getAssets().get(Settings.getMusicPath() + Settings.getMusicFiles()[s]));
        }
        hudLayer = new HudLayer(flagTextures);
        hudLayer.start();

        // alternative sound effects on April 1 for Google Play builds
        boolean easterEgg = Timestamp.now().isDate(4, 1) && getPreferences().getStore().equals("GooglePlay");
        // The suffix goes into the projectile, impact and explosion file names, e.g.
        // audio_impact.wav becomes audio_impact_funny.wav.
        String egg = easterEgg ? "_funny" : "";

        warned = false;
        random = new LcgRandom();
        alertSound = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_time.wav"));
        pieceTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_unit_ready.wav"));
        cursorTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_constructing.wav"));
        // Long.MIN_VALUE marks that no event has happened yet.
        lastEventTime = Long.MIN_VALUE;
        shadowTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_unit_constructed.wav"));
        selectGroundSound = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_structure_ready.wav"));
        iconTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_squad_ready.wav"));

        if (1 != 0) {
            // Loads audio_ok_0.wav through audio_ok_5.wav.
            clickEffects = new AudioClip[6];
            for (int c = 0; c < clickEffects.length; c ++) {
                clickEffects[c] = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_ok_" + c + ".wav"));
            }
        }

        else {
            clickEffects = new AudioClip[1];
            clickEffects[0] = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_ok_" + 0 + ".wav"));
        }

        bannerTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_invalid.wav"));

        attackSound = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_structure_lost.wav"));

        hoverCooldown = 0;

        sprites = new AudioClip[WeaponType.values().length];
        for (int s = 0; s < sprites.length; s ++) {
            // One clip per WeaponType, in values() order, so a weapon's ordinal indexes its clip.
            // The file name is the weapon name in lower case plus the suffix.
            sprites[s] = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_projectile_" + WeaponType.values()[s].getName().toLowerCase() + egg + ".wav"));
        }
        frameTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_impact" + egg + ".wav"));
        panelTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_explosion" + egg + ".wav"));

        fontTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_structure_captured.wav"));
        barTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_flag_lost.wav"));
        mapTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_flag_taken.wav"));

        // When the announcer is off, these four clips are not assigned here and keep their earlier
        // value, which is null on the first call.
        if (GameConfig.isAnnouncerEnabled()) {
            flagTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_under_attack.wav"));
            markerTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_player_eliminated.wav"));
            glowTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_unit_lost.wav"));
            smokeTexture = new AudioClip(Settings.getAssets().get(Settings.getSoundPath() + "audio_income.wav"));
        }

        if (!(renderer instanceof ManagedScreen)) {
            PlayerList players = game2.getPlayers();
            // Sized for exactly one human player: each non-human player gets one App2 slot in
            // player order, and the human's orders become the world.
            explosions = new App2[players.size() - 1];
            int count = 0;
            for (int p = 0; p < players.size(); p++) {
                Player player = (Player)players.get(p);
                LocalOrders w = new LocalOrders(game2, player);
                if (player.getType() == PlayerType.HUMAN) {
                    world = w;
                }
                else {
                    explosions[count++] = new App2(w);
                }
            }
            // The AI timing state is reset only for local games; a managed session keeps whatever
            // values these fields already hold.
            elapsed = 0;
            fireIndex = 0;
        }
        else {
            world = new RemoteOrders(((ManagedScreen)renderer).getSession());
        }

        if (renderer instanceof TutorialScreen) {
            chatPanel = new TutorialBubble(Settings.getResourcePath(), Resources.getBackground(), Resources.getBorder(),
                    Resources.getArrow(), Resources.getFont());
        }
        else {
            chatPanel = new TutorialBubble();
        }

        selectedUnits = new UnitList(64);
        queued = new UnitList(64);
        candidates = new UnitList(64);

        // Long.MIN_VALUE marks that no frame has been timed yet.
        lastFrameNanos = Long.MIN_VALUE;
        doubleTap = false;
        moveTime = 0f;

        // The cast assumes a world with no player only comes from the managed-session branch. With
        // no lobby, or a ready host, play goes straight to PICK; otherwise WARN is shown first.
        if (world.getPlayer() == null) {
            if (((ManagedScreen)renderer).getLobby() == null || ((ManagedScreen)renderer).getLobby().getHost().isReady()) {
                mode = Phase.PICK;
            } else {
                mode = Phase.WARN;
            }
        }
        else {
            mode = Phase.INFO;
        }

        loader = new MapModel(game2);
        joined = false;


        currentTime = 0L;
        // Kept in step with currentTime at one millionth of its value; with currentTime at 0 it
        // starts at 0.
        animationTick = currentTime/1000000;

    }


}
