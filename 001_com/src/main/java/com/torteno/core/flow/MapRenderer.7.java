package com.torteno.core.flow;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.esotericsoftware.minlog.Log;
import com.elvovex.lib.random.LcgRandom;
import com.elvovex.lib.math.MathUtils;
import com.torteno.core.config.GameConfig;
import com.torteno.core.config.Options;
import com.torteno.core.dialogs.Minimap;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.Point2F;
import com.torteno.core.map.TileMap;
import com.torteno.core.map.Vector3F;
import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.battle.Player;
import com.torteno.core.model.AbstractTarget;
import com.torteno.core.model.Actor;
import com.torteno.core.model.ActorList;
import com.torteno.core.model.SiteTarget;
import com.torteno.core.model.Target;
import com.torteno.core.game.unit.TargetQueue;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.WeaponType;
import com.torteno.core.hud.HudElement;
import com.torteno.core.hud.HudLayer;
import com.torteno.core.logic.IsoMath;
import com.torteno.core.logic.ai.PlanEntry;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionList;
import com.torteno.core.planning.PlanState;
import com.torteno.core.logic.ai.task.TaskContext;
import com.torteno.core.logic.ai.task.TaskFactory;
import com.torteno.core.logic.ai.task.TaskList;
import com.torteno.core.command.OrderRules;
import com.torteno.core.ui.Background;
import com.torteno.core.ui.MeshData;
import com.torteno.core.ui.ShaderProgram;
import com.torteno.core.ui.TextBatch;
import com.torteno.core.ui.VertexBuffer;

import java.nio.Buffer;

// Renders the game map.
public final class MapRenderer extends BaseScreen {

    /**
     * One colour per plan; the plan index selects it.
     */
    private final int[] colorPalette = {-2097152, -16776992, -2096928, -2039808, -16719872, -16719648, -2039584, -16777216};

    private MapGenerator game2;

    private float endTime;

    private Point2F highlight;

    OrderRules world;

    private PlanEntry[] explosions;

    private Phase mode;

    UnitList selectedUnits;

    private boolean ready;

    private UnitList candidates;

    private float moveTime;

    private Unit focusUnit;

    private int focusX;
    private int focusY;

    private int clipLeft;
    private int clipBottom;
    private int clipRight;
    private int clipTop;

    private final float unitScale = 1.0f;

    float scale;
    float cameraY;

    private int frameCount;

    private HudLayer hudLayer;

    HudElement[] elements;

    private Vector3F camera;

    /**
     * round(64 / sqrt 2) = 45, the units of height per unit of entity radius.
     */
    private final int HEIGHT_Z = MathUtils.roundToInt(64.0F / MathUtils.sqrt(2.0F));

    private MeshData gridMesh;
    private MeshData borderMesh;

    private ShaderProgram shader;

    private int posAttrib;
    private int texCoordAttr;
    private int offsetUniform;

    private boolean useFloatVertices;

    private VertexBuffer mainMesh;
    private VertexBuffer overlayMesh;
    private VertexBuffer fogBuffer;
    private VertexBuffer enemyBuffer;
    private VertexBuffer colorBuffer;
    private VertexBuffer fogIndexBuffer;
    private VertexBuffer hudMeshC;
    private VertexBuffer hudMeshD;

    private TextBatch batch;

    private Background background;

    Minimap simulation2;

    long currentNanos;
    private long currentTime;

    private boolean removing;

    private int dragStartX;
    private int dragStartY;

    private boolean dragging;

    private int dragEndX;
    private int dragEndY;

    private TargetQueue landQueue;
    private TargetQueue drawQueue;
    private TargetQueue airQueue;

    private LcgRandom eventList;

    /**
     * Parallel per-slot arrays: the next pulse time in nanoseconds and the tile column and row, or
     * -1 when the slot has no pulse.
     */
    private long[] lastPulse;
    private int[] pulseX;
    private int[] pulseY;


    @Override
    public void advanceFrame() {
        // Drives the refresh cadence of the fog and tile colours.
        frameCount++;

        // check if scale has changed
        if (scale != cameraY) {
            // update scale and projection
            scale = cameraY;
            updateShaderMatrix();
        }

        // clear screen (color buffer only)
        final GL20 gl = Gdx.gl20;
        // Only the colour buffer is cleared.
        gl.glClear(gl.GL_COLOR_BUFFER_BIT);

        shader.begin();

        // move the camera
        int offsetX;
        int offsetY;
        if (scale == 0.5f) {
            // At half scale each screen pixel covers two map units, so the offset is truncated to
            // an even value to keep it on whole pixels; 37.6 becomes 36, and -37.6 becomes -36
            // because the cast truncates toward zero.
            offsetX = (int) camera.getX() / 2 * 2;
            offsetY = (int) camera.getY() / 2 * 2;
        } else {
            offsetX = (int) camera.getX();
            offsetY = (int) camera.getY();
        }

        // shake the view while it is not a human player's turn
        if (endTime < Float.MAX_VALUE && !game2.getGenerator().getHumanPlayers().contains(world.getCurrentPlayer())) {
            final float spawnTime = game2.getSpawnDelay();

            final float p = spawnTime - endTime;
            if (p < 2.0f) {
                // The shake lasts only while spawnTime - endTime is under 2, with an amplitude of
                // (2 - p) truncated to whole units. At p = 0 it is 2 and at p = 0.5 it is 1; above
                // p = 1 it is 0. The sign flips with the parity of spawnTime * 30.
                offsetX += (int) ((2.0f - p) * ((((int) (spawnTime * 30.0f) & 1) == 0) ? -1 : 1));
            }
        }

        gl.glUniform2f(offsetUniform, offsetX, offsetY);
        clipLeft = -offsetX;
        clipBottom = -offsetY;
        // The clip rectangle is in map units. The screen size is divided by scale, so an
        // 800-pixel-wide screen at scale 0.5 spans 1601 units including the extra 1.
        clipRight = (int) (clipLeft + getWidth() / scale + 1);
        clipTop = (int) (clipBottom + getHeight() / scale + 1);
        final Player player = world.getCurrentPlayer();

        // Without a current player, the map and overlays are skipped; the background and HUD still
        // render.
        if (player != null) {
            // terrain
            gridMesh.begin();

            mainMesh.bind();
            if (useFloatVertices) {
                // Float layout: a 16-byte stride with two position floats at offset 0 and two
                // texture floats at offset 8. This must match how the bound buffer was filled.
                gl.glVertexAttribPointer(posAttrib, 2, gl.GL_FLOAT, false, 16, 0);
                gl.glEnableVertexAttribArray(posAttrib);
                gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_FLOAT, false, 16, 8);
                gl.glEnableVertexAttribArray(texCoordAttr);
            } else {
                // Short layout: a 6-byte stride with two shorts of position at offset 0 and two
                // unsigned bytes of texture at offset 4.
                gl.glVertexAttribPointer(posAttrib, 2, gl.GL_SHORT, false, 6, 0);
                gl.glEnableVertexAttribArray(posAttrib);
                gl.glVertexAttribPointer(texCoordAttr, 2, gl.GL_UNSIGNED_BYTE, false, 6, 4);
                gl.glEnableVertexAttribArray(texCoordAttr);
            }

            overlayMesh.bind();
            // Each GL_UNSIGNED_SHORT index takes two bytes, so the draw count is getSize() / 2.
            gl.glDrawElements(gl.GL_TRIANGLES, overlayMesh.getSize() / 2, gl.GL_UNSIGNED_SHORT, 0);
            gl.glDisableVertexAttribArray(posAttrib);
            gl.glDisableVertexAttribArray(texCoordAttr);

            borderMesh.begin();

            // collect visible objects

            // fetch data
            final int frame = (int) (currentTime / 100L);
            final TileMap grid = world.getGame().getGrid();
            final UnitList units = world.getGame().getUnits();
            final int unitCount = units.size();

            // start at the far corner of the map
            final int x1 = grid.getWidth() - 1;
            final int y1 = grid.getHeight() - 1;
            int x = x1;
            int y = y1;

            // visible bounds (x - y and x + y ranges)
            final int leftTile = clipLeft / 64 - 2;
            final int bottomTile = clipBottom / 32 - 2;
            final int minYTile = clipRight / 64 + 2;
            final int maxYTile = clipTop / 32 + 2;

            // iterate over diamond layers starting from outer corners
            for (;;) {
                // initialize back diagonal
                int xStart = x;
                int yStart = y;

                // iterate along back diagonal (constant x + y)
                do {
                    // target
                    final int layer = xStart - yStart;
                    // Stepping y up and x down keeps x + y constant along this diagonal.
                    final int tileSum = xStart + yStart;

                    // check tile within visible bounds
                    if (layer >= leftTile && layer <= minYTile && tileSum >= bottomTile && tileSum <= maxYTile) {
                        // add structure if present
                        final SiteTarget structure = grid.getStructure(xStart, yStart);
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
                                switch (selected.getType().getLevel()) {
                                    case OVER -> airQueue.insert(selected);

                                    case ON -> {
                                        landQueue.insert(selected);
                                        drawQueue.insert(selected);
                                    }

                                    case UNDER -> drawQueue.insert(selected);

                                    default -> Log.warn("Level not implemented: " + selected.getType().getLevel());
                                }
                            }
                        }
                    }

                    // add the anchor of an own routing unit if its retreat point is on screen
                    final Unit routed = grid.getUnit(xStart, yStart);
                    if (routed != null && routed.getSector() == player && routed.isRouting()) {
                        // The cast to short wraps projected coordinates that fall outside the
                        // short range.
                        final EntityPoint entityPoint = routed.getRetreatPoint();
                        final short sx = (short) MathUtils.roundToInt(IsoMath.projectX(entityPoint.getX(), entityPoint.getY(), 128));
                        final short sy = (short) MathUtils.roundToInt(IsoMath.projectY(entityPoint.getX(), entityPoint.getY(), 64));

                        // check if on screen
                        if (sx >= clipLeft && sx <= clipRight && sy >= clipBottom && sy <= clipTop) {
                            drawQueue.insert(routed.getAnchor());
                        }
                    }

                    // step along back diagonal
                    yStart++;
                    xStart--;

                } while (yStart <= y1 && xStart >= 0);

                // advance to next diagonal layer
                if (y > 0) {
                    y--;
                } else {
                    x--;
                }

                // finish when out of grid bounds
                if (x < 0 || y < 0) {
                    Target target;

                    // unit bases
                    while ((target = landQueue.poll()) != null) {
                        drawUnitBase((Unit) target, frame);
                    }

                    // torpedoes
                    for (int j = 0; j < unitCount; j++) {
                        final Unit selected = units.get(j);
                        if (selected.isArmed() && selected.getShot().getWeaponType() == WeaponType.TORPEDO) {
                            drawProjectile(selected);
                        }
                    }
                    if (GameConfig.isHighDetail()) {
                        // radioactivity
                        for (int j = 0; j < lastPulse.length; j ++) {

                            // generate new pulse?
                            if ((lastPulse[j] + 1000L * 1000000L) < currentNanos) {
                                // 1 every second
                                final int col = eventList.nextInt(grid.getWidth());
                                final int row = eventList.nextInt(grid.getHeight());

                                // check if free space to add pulse
                                if (grid.isEmptySquare(col, row) && grid.getStructure(col, row) == null && grid.getUnit(col, row) == null && grid.getLayer(col, row).size() == 0) {
                                    // remember pulse position
                                    pulseX[j] = col;
                                    pulseY[j] = row;
                                } else {
                                    // -1 marks a slot with no pulse for this second; the drawing
                                    // step below skips it.
                                    pulseX[j] = -1;
                                    pulseY[j] = -1;
                                }

                                // set next pulse
                                lastPulse[j] += 1000L * 1000000L; // exactly 1 sec later
                            }

                            // draw pulses in progress
                            if (pulseX[j] >= 0) {
                                final long timediff = (currentNanos - lastPulse[j]) / 1000000; // ms
                                final int pulseFrame = (int) (timediff / 140);
                                // Seven frames of 140 ms take 980 ms, so an animation ends before
                                // the slot's next one-second pulse replaces it.
                                if (pulseFrame >= 0 && pulseFrame < 7) {
                                    final float px = pulseX[j] + 0.5f;
                                    final float py = pulseY[j] + 0.5f;
                                    // j % 3 spreads the slots over three sprite rows.
                                    addQuad((int) IsoMath.projectX(px, py, 128) - 8, (int) IsoMath.projectY(px, py, 64) - 8, 176 + 16 * pulseFrame, 1216 + (j % 3) * 16, 16, 16);
                                }
                            }
                        }
                    }

                    // check if move orders can be issued for the selection
                    final boolean movable = canIssueMove();

                    // add unit frames for selection
                    for (int j = 0; j < selectedUnits.size(); j++) {
                        final Unit unit = selectedUnits.get(j);
                        // The last argument is true only when one unit or none is selected.
                        drawUnitOverlay(unit, movable, true, selectedUnits.size() <= 1, frame);
                    }

                    // add unit frames for candidate selection
                    for (int j = 0; j < candidates.size(); j++) {
                        final Unit unit = candidates.get(j);
                        drawUnitOverlay(unit, false, false, false, frame);
                    }

                    // add current highlight, if any
                    if (highlight != null) {
                        final float hx = highlight.getX();
                        final float hy = highlight.getY();
                        final short sx = (short) MathUtils.roundToInt(IsoMath.projectX(hx, hy, 128));
                        final short sy = (short) MathUtils.roundToInt(IsoMath.projectY(hx, hy, 64));

                        // show effect
                        final int frame2 = (int) (currentTime / 160) % 6;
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
                        final Unit selected = units.get(j);
                        if (selected.isArmed() && selected.getShot().getWeaponType() != WeaponType.TORPEDO) {
                            drawProjectile(selected);
                        }
                    }

                    if (GameConfig.isHighDetail()) {
                        // render actors
                        final ActorList actors = game2.getTerrain();
                        for (int j = 0; j < actors.size(); j++) {
                            final Actor actor = actors.get(j);
                            renderBird(actor);
                        }
                    }

                    // air units
                    while ((target = airQueue.poll()) != null) {
                        drawUnit((Unit) target, frame);
                    }

                    // draw move selection rectangle
                    if (dragging && removing) {
                        // The box grows by 8 units on every side, or 24 when the UI is not
                        // compact.
                        int marginX8 = 1 * 8;
                        if (!Options.isCompactUi()) {
                            marginX8 += 2 * 8;
                        }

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

                        // The shader adds the offset to every vertex, so it is subtracted here to
                        // place the box at the drag coordinates.
                        final int u = startX - offsetX;
                        final int v = startY - offsetY;
                        addStretchedQuad(u + 1, v + 1, boxWidth - 1, boxHeight - 1, 304, 1232, 16, 16);

                        // Edge strips are 16 wide and centred on each border, hence the -8.
                        addStretchedQuad(u - 8, v, 16, boxHeight, 336, 1232, 16, 16);
                        addStretchedQuad(u + boxWidth - 8, v, 16, boxHeight, 336, 1232, 16, 16);

                        addStretchedQuad(u, v - 8, boxWidth, 16, 352, 1216, 16, 16);
                        addStretchedQuad(u, v + boxHeight - 8, boxWidth, 16, 352, 1216, 16, 16);
                    }

                    // dump GL data
                    flushBatch();

                    gridMesh.begin();

                    if (player.isLocked()) {
                        colorBuffer.bind();

                        final CollisionGrid map2 = player.getGrid();
                        final int w = map2.getMaxX() * map2.getMaxY();
                        if (GameConfig.isHighDetail()) {
                            if ((frameCount & 0x000F) == 0) {
                                // Full refresh every 16 frames in high detail.
                                fillTileColors(0, w);
                            }
                        }
                        else if ((frameCount & 0x0001) == 0) {
                            // update one chunk of 64 tiles every other frame
                            final int chunks = (w - 1) / 64 + 1;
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
                        gl.glDrawElements(gl.GL_TRIANGLES, fogIndexBuffer.getSize() / 2, gl.GL_UNSIGNED_SHORT, 0);
                        gl.glDisableVertexAttribArray(posAttrib);
                        gl.glDisableVertexAttribArray(texCoordAttr);
                    }

                    if (player.isReady()) {
                        fogBuffer.bind();

                        final CollisionGrid map2 = player.getGrid();
                        final int w = map2.getMaxX() * map2.getMaxY();
                        if (GameConfig.isHighDetail()) {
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

                        enemyBuffer.bind();
                        gl.glDrawElements(gl.GL_TRIANGLES, enemyBuffer.getSize() / 2, gl.GL_UNSIGNED_SHORT, 0);
                        gl.glDisableVertexAttribArray(posAttrib);
                        gl.glDisableVertexAttribArray(texCoordAttr);
                    }

                    // add waypoints and stack marker
                    if (selectedUnits.size() > 0 && (selectedUnits.get(0)).getDestination() != null || moveTime > game2.getSpawnDelay()) {
                        // reset buffer
                        final Buffer buff = hudMeshC.getData();
                        buff.clear();

                        for (int serverIndex = 0; serverIndex < selectedUnits.size(); serverIndex++) {
                            // get coordinates
                            final Unit selected = selectedUnits.get(serverIndex);
                            if (selected.getDestination() != null) {
                                final EntityPoint position = selected.getDestination();
                                final short sx = (short) MathUtils.roundToInt(IsoMath.projectX(position.getX(), position.getY(), 128));
                                final short sy = (short) MathUtils.roundToInt(IsoMath.projectY(position.getX(), position.getY(), 64));

                                // add waypoint animation
                                final int frame2 = (int) (currentTime / 120L) % 6;

                                final boolean boarding = (selected.getDestination().getEntity() != null && selected.getDestination().getEntity().canJoin(selected)) || selected.isDestinationPeer();
                                // The marker is lifted 72 units, plus the entity radius times
                                // HEIGHT_Z when the destination is an entity. HEIGHT_Z is round(64
                                // / sqrt 2) = 45, so a radius of 1 adds 45.
                                putQuad(buff, sx - 41, sy - 8 * 9 - ((selected.getDestination().getEntity() != null) ? (int) ((selected.getDestination().getEntity().getType().getRadius() * HEIGHT_Z)) : 0), (boarding ? 480 : 0) + frame2 * 80, 768, 80, 64);
                            }
                        }

                        // add stack marker
                        if (moveTime > game2.getSpawnDelay()) {
                            // get coordinates
                            int stackX;
                            int stackY;
                            if (focusUnit == null) {
                                // Without a focus unit, the stored focus position is used as it
                                // is.
                                stackX = focusX;
                                stackY = focusY;
                            } else {
                                // Air units are drawn shifted by 0.9 tiles along both axes, so the
                                // marker follows that shift.
                                final float lift = (focusUnit.getType().getDomain() != Terrain.AIR) ? 0.0f : 0.9f;
                                stackX = (int) IsoMath.projectX(focusUnit.getPosition().getX() - lift, focusUnit.getPosition().getY() - lift, 128);
                                stackY = (int) IsoMath.projectY(focusUnit.getPosition().getX() - lift, focusUnit.getPosition().getY() - lift, 64);
                            }
                            putQuad(buff, stackX - 64, stackY - 32, 896, 320, 128, 64);
                        }

                        // dump arrows
                        if (useFloatVertices) {
                            // position counts floats, 16 per quad (4 vertices of 4 floats). n is
                            // therefore the quad count; each quad uploads 64 bytes and draws 6
                            // indices as two triangles.
                            final int n = buff.position() / (16 * 1);
                            if (n > 0) {
                                hudMeshC.bind();
                                // flip sets the limit to the written end and rewinds, so the
                                // upload starts at the first quad.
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
                            // position counts shorts, 12 per quad (4 vertices of 6 bytes). Each
                            // quad uploads 24 bytes and draws 6 indices.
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
                    break;
                }
            }

            if (batch != null) {
                if (explosions != null) {
                    batch.begin();

                    for (int i = 0; i < explosions.length; i++) {
                        final PlanEntry planEntry = explosions[i];
                        // Each plan takes the palette colour at its own index.
                        final int color = colorPalette[i];

                        // plan label
                        final int symbolSize = (int) (20.0f / scale);
                        batch.drawText(symbolSize, (6 + i) * symbolSize, "P" + planEntry.getOwner().getIndex() + " M" + planEntry.getOwner().getMission().getLevel(), (int) (symbolSize * 0.8), color);

                        final TaskList factories = planEntry.getFactories();
                        for (int j = 0; j < factories.size(); j++) {
                            // fetch factory
                            final TaskContext context = planEntry.getContexts().get(j);
                            final TaskFactory factoryGoal = factories.get(j).withContext(context);
                            final PlanState plan = context.getPlanState();

                            // factory target
                            final Point2F planTarget = plan.getTargetPosition();
                            if (planTarget != null) {
                                drawCross(planTarget, color);
                                drawSegment(planTarget, (plan.getHost()).getPosition(), color);

                                // for each task group
                                final MissionList tasks = plan.getTasks();
                                EntityPoint lastAnchor = null;
                                for (int k = 0; k < tasks.size(); k++) {
                                    final Mission unitGroup = tasks.get(k);

                                    // find anchor unit
                                    final Unit anchorUnit = unitGroup.findStrongestUnit();
                                    if (anchorUnit != null) {
                                        final EntityPoint anchorPos = unitGroup.findStrongestUnit().getPosition();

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

                    batch.end();
                }
            }

            simulation2.refresh();
        }

        background.render();

        hudLayer.render();

        super.advanceFrame();
    }
}
