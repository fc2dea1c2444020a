package com.torteno.core.flow;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.torteno.core.audio.AudioClip;
import com.torteno.core.dialogs.Button;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.dialogs.Caption;
import com.torteno.core.dialogs.FleetPanel;
import com.torteno.core.dialogs.Frame;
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
import com.torteno.core.engine.world.WorldModel;
import com.torteno.core.map.TileMap;
import com.torteno.core.graphics.Graphics;
import com.torteno.core.ui.Background;
import com.torteno.core.ui.Canvas2;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.ShaderProgram;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Game screen that lays out the map view and its panels.
 */
public final class MapRenderer extends BaseScreen
{
    Graphics graphics;
    WorldModel world;
    private Target target;

    private final float unitScale = 1.0F;
    float scale;

    AudioClip[] sprites;

    private float leftPanelX;
    private float maxX;
    private int panelWidth;
    private int panelHeight;

    // Systems
    private ShaderProgram shader;
    private int textureLocation;
    private int matrixLocation;

    private Canvas2 batch;
    private Background background;

    // Panels and dialogs
    private ChoiceDialog idlePanel;
    private Button attackPanel;
    private Button buildPanel;
    private MissionPanel loadingLabel;
    private Frame movePanel;
    private PlayerSelectDialog exitButton;
    private ToggleSwitch capturePanel;
    private StatsDialog footer;
    private ChoiceDialog helpLabel;
    private ChoiceDialog deployPanel;
    private ValueDisplay header;
    Minimap events;
    Caption minimap;
    private Label caption;
    private Label fpsLabel;

    // Tab dialogs
    private TabOne unitPanel;
    private TabTwo garrisonPanel;
    private TabThree airPanel;
    private TabFour groupPanel;

    FleetPanel orderBar;
    TutorialBubble chatPanel;

    /**
     * Recomputes every size and position from the current view size, so it must run again after
     * each resize.
     */
    @Override
    protected void onLayout()
    {
        final GL20 gl = Gdx.gl20;

        final int width = getViewWidth();
        final int height = getViewHeight();

        gl.glViewport(0, 0, width, height);

        // Runs before the panels are placed because it also pushes the current scale into the
        // events panel, whose bounds are set below.
        updateShaderMatrix();

        TileMap map = world.getGame().getMap();
        // Integer arithmetic: a 10 by 6 map gives 128 * 16 / 2 = 1024 wide and 512 high.
        panelWidth = 128 * (map.getWidth() + map.getHeight()) / 2;
        panelHeight = 64 * (map.getWidth() + map.getHeight()) / 2;

        // For a 1600 wide view and panelWidth 1024 this is 1200 - 512 = 688, and maxX is 400 + 512
        // = 912.
        leftPanelX = 3 * width / 4 - panelWidth / 2;
        maxX = width / 4 + panelWidth / 2;

        // Resize background
        background.resize(width, height);

        // Resize events panel
        events.setBounds(width, height, panelWidth, panelHeight);

        // Resize chat panel
        chatPanel.setPosition(width, height);

        // Update header display
        header.setX(0.0F);
        header.setY(0.0F);

        fpsLabel.setX(220.0F);
        fpsLabel.setY(6.0F);

        minimap.setX(width - 255);
        minimap.setY(0.0F);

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
        int menuOffset = 74;

        // Update air tab
        airPanel.setX(0.0F);
        // For height 800 and a tab 400 high: 122 + (800 - 122 - 326) / 2 = 298.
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
        orderBar.setY(height - orderBar.getHeight());

        // Update menu label
        caption.setX(5.0F);
        caption.setY(header.getHeight() + 10.0F);

        drawProjectiles(world.getTarget());
    }

    private void updateShaderMatrix()
    {
        // Grab OpenGL handle
        final GL20 gl = Gdx.gl20;

        final int width = getViewWidth();
        final int height = getViewHeight();

        // The batch may not exist yet. Otherwise it gets the logical size, e.g. 1600x900 at scale
        // 2 becomes 800x450.
        if (batch != null)
            batch.resize((int) (width / scale), (int) (height / scale));

        events.setScale(scale);

        // Projection matrix for the scaled view
        float factor = scale * 2.0F;

        // Room for 16 floats of 4 bytes each, in native order as OpenGL expects.
        FloatBuffer m = ByteBuffer.allocateDirect(4 * 16).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Written one row per line. With transpose false, OpenGL reads the 16 values column by
        // column, so the shader sees each line as a column.
        m.put(new float[] {
                factor / width, 0.0F, 0.0F, -1.0F,
                0.0F, -factor / height, 0.0F, 1.0F,
                0.0F, 0.0F, -1.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F,
        });
        // Resets position to 0 with limit 16 so OpenGL reads the floats just written. Without it,
        // nothing would be read.
        m.flip();

        // Send matrix to shader
        shader.begin();
        // Uniforms apply to the bound program, so this must follow begin().
        gl.glUniformMatrix4fv(matrixLocation, 1, false, m);
        // Samples from texture unit 0.
        gl.glUniform1i(textureLocation, 0);
    }
}
