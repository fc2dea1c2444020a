package com.torteno.core.flow;

import com.esotericsoftware.minlog.Log;
import com.elvovex.lib.math.MathUtils;
import com.torteno.core.common.IsoMath;
import com.torteno.core.command.OrderRules;
import com.torteno.core.graphics.Graphics;
import com.torteno.core.sprite.Sprite;
import com.torteno.core.ui.Canvas2;
import com.torteno.core.ui.GlBuffer;
import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.map.Point2F;
import com.torteno.core.map.Vector3F;
import com.torteno.core.model.Actor;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws map overlays, birds and line shapes in isometric screen space. Tiles are 128 by 64 pixels,
 * and the camera offset is added only when drawing to the batch.
 */
public final class MapRenderer extends BaseScreen {

    Graphics renderer;

    OrderRules world;

    private int clipLeft;

    private int clipTop;

    private int clipRight;

    private int clipBottom;

    float scale;

    Sprite[] sprites;

    private Vector3F camera;

    /**
     * Selects the vertex layout for the tile buffers. Floats use 4 values per vertex (16 bytes).
     * Shorts use 3 values per vertex (6 bytes).
     */
    private boolean useFloatVertices;

    /**
     * Holds interleaved vertex data: x, y and packed uv per vertex, so 12 entries per quad.
     */
    private short[] indices;

    private int indexCount;

    private int indexCapacity;

    private GlBuffer fogBuffer;

    private GlBuffer colorBuffer;

    private Canvas2 batch;

    /**
     * Sprite cells are 48 by 80 pixels. The frame column is 1408 + 48 * bird, so frames 0 to 11
     * span x 1408 to 1936.
     */
    private final void renderBird(Actor actor) {
        Vector3F position = actor.getPosition();
        float x = IsoMath.toScreenX(position.getX(), position.getY(), 128);
        float y = IsoMath.toScreenY(position.getX(), position.getY(), 64);

        // Java's remainder keeps the sign of its operand, so the frame lies in 0..11 only while
        // getY() is not negative. For example, getY() = 1.0 gives 40 % 12 = 4.
        int bird = (int) (actor.getY() * 40) % 12;

        // Shifting the angle by a quarter of π splits the circle into four quadrants centred on
        // the axes. An angle of 0 gives 0.5, so orientation 0. An angle of π/2 gives 1.5, so
        // orientation 1. Only angles from -π/4 up to 7π/4 land in 0..3.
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
            // After logging, the bird is still drawn, unflipped and with the low row.
            default:
                Log.error("Illegal bird direction: " + orientation);
        }

        switch (birdTypeSwitchTable()[actor.getBirdType().ordinal()]) {
            // The high-flying row sits 80 pixels below the base row: 1728/1808 for this type and
            // 1888/1968 for the next.
            case 1:
                // The sprite's top-left corner is offset by (-24, -32), so the 48-wide cell is
                // centred horizontally on the position.
                addFlippedQuad(MathUtils.roundToInt(x) - 24, MathUtils.roundToInt(y) - 32, 1408 + bird * 48, 1728
                        + (highFlying ? 80 : 0), 48, 80, flipped, false);
                break;
            case 2:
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
        // Label text is placed 25 pixels left of and 16 pixels below the tile centre.
        batch.drawText(x + camera.getX(), y + camera.getY(), text, 16, color);
    }

    private final void drawFrame(Point2F field, int color) {
        float x = IsoMath.toScreenX(field.getX(), field.getY(), 128);
        float y = IsoMath.toScreenY(field.getX(), field.getY(), 64);

        // This makes a 32 by 16 rectangle centred on the field.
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

        // The two diagonals span a 50 by 24 box around the field centre.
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

        // The base lies 12 pixels below the centre and the apex 16 pixels above it.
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

    /**
     * Callers pass map-space screen coordinates. The camera offset is added here, so callers must
     * not add it themselves.
     */
    private final void drawLine(int x1, int y1, int x2, int y2, int color) {
        batch.drawLine(x1 + camera.getX(), y1 + camera.getY(), x2 + camera.getX(), y2 + camera.getY(), color);
    }

    /**
     * Rebuilds tiles start to start + amount - 1 in the walkability overlay and uploads only that
     * span. Each tile always writes exactly one quad, so its GPU slot is its index times the
     * per-tile size.
     */
    private final void fillTileVertices(int start, int amount) {
        if (useFloatVertices) {
            // float layout: x, y, uv low byte, uv high byte
            FloatBuffer buffer = (FloatBuffer) fogBuffer.getData();
            // The CPU buffer holds just this chunk, starting at 0. Only the upload offset depends
            // on start.
            buffer.position(0);
            // Each tile takes 4 vertices of 4 floats, so 16 floats.
            buffer.limit(amount * 4 * 4);
            int end = start + amount;
            CollisionGrid grid = world.getMap().getGrid();
            int tileWidth = 128;
            int tileHeight = 64;
            for (int i = start; i < end; i++) {
                int x1 = i % grid.getMaxX();
                int y1 = i / grid.getMaxY();

                // Bit 1 marks the tile corner, bit 2 its right neighbour, bit 4 the diagonal and
                // bit 8 the lower neighbour, each set when that cell is not walkable. This gives
                // 16 patterns.
                int bitmap = (grid.getWalkable(x1, y1) ? 0 : 1) + (grid.getWalkable(x1 + 1, y1) ? 0 : 2)
                        + (grid.getWalkable(x1 + 1, y1 + 1) ? 0 : 4) + (grid.getWalkable(x1, y1 + 1) ? 0 : 8);
                // The 16 patterns map onto 8 columns and 2 rows of 128 by 64 atlas cells. For
                // example, bitmap 11 gives u = 384 and v = 704.
                int u = 128 * (bitmap % 8);
                int v = 640 + (bitmap >= 8 ? 64 : 0);
                if (bitmap > 0) {
                    // Subtracting half the tile width centres the 128-wide quad on the tile's
                    // screen x. Coordinates must fit in a short.
                    int xx = (short) (int) IsoMath.toScreenX(x1, y1, 128) - 64;
                    short yy = (short) (int) IsoMath.toScreenY(x1, y1, 64);
                    buffer.put((short) xx);
                    buffer.put((short) yy);
                    // The 16-bit packed uv is split into its low and high byte, stored as two
                    // floats.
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
            // The byte size is tiles * 4 vertices * 4 floats * 4 bytes. For example, start 10
            // gives offset 640.
            fogBuffer.upload(start * 4 * 4 * 4, amount * 4 * 4 * 4);
        } else {
            ShortBuffer buffer = (ShortBuffer) fogBuffer.getData();
            buffer.position(0);
            // Each tile takes 4 vertices of 3 shorts, so 12 shorts.
            buffer.limit(amount * 4 * 3);
            int end = start + amount;
            CollisionGrid grid = world.getMap().getGrid();
            int tileWidth = 128;
            int tileHeight = 64;
            for (int i = start; i < end; i++) {
                int x1 = i % grid.getMaxX();
                int y1 = i / grid.getMaxY();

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
            // The byte size is tiles * 4 vertices * 3 shorts * 2 bytes. For example, start 10
            // gives offset 240.
            fogBuffer.upload(start * 4 * 3 * 2, amount * 4 * 3 * 2);
        }
    }

    /**
     * Builds the visibility overlay with the same slot layout as the walkability overlay, using
     * atlas rows 512 and 576.
     */
    private final void fillTileColors(int start, int amount) {
        if (useFloatVertices) {
            // float layout: x, y, uv low byte, uv high byte
            FloatBuffer buffer = (FloatBuffer) colorBuffer.getData();
            buffer.position(0);
            buffer.limit(amount * 4 * 4);
            int end = start + amount;
            CollisionGrid grid = world.getMap().getGrid();
            int tileWidth = 128;
            int tileHeight = 64;
            for (int i = start; i < end; i++) {
                int x1 = i % grid.getMaxX();
                int y1 = i / grid.getMaxY();

                int bitmap;
                bitmap = (grid.getWalkable(x1, y1) ? 0 : 1) + (grid.getWalkable(x1 + 1, y1) ? 0 : 2)
                        + (grid.getWalkable(x1 + 1, y1 + 1) ? 0 : 4) + (grid.getWalkable(x1, y1 + 1) ? 0 : 8);
                // A tile with all four corners unwalkable gets no visibility quad. Otherwise, each
                // bit marks a corner that is not visible.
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
            colorBuffer.upload(start * 4 * 4 * 4, amount * 4 * 4 * 4);
        } else {
            ShortBuffer buffer = (ShortBuffer) colorBuffer.getData();
            buffer.position(0);
            buffer.limit(amount * 4 * 3);
            int end = start + amount;
            CollisionGrid grid = world.getMap().getGrid();
            int tileWidth = 128;
            int tileHeight = 64;
            for (int i = start; i < end; i++) {
                int x1 = i % grid.getMaxX();
                int y1 = i / grid.getMaxY();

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
            colorBuffer.upload(start * 4 * 3 * 2, amount * 4 * 3 * 2);
        }
    }

    /**
     * Appends one quad to the batch in the same x, y, packed uv layout as the short tile buffers.
     */
    private final void addQuad(int x1, int y1, int u, int v, int width, int height) {
        // The batch is flushed before a quad is added. The array therefore needs room for 12
        // entries beyond indexCapacity.
        if (indexCount >= indexCapacity) {
            flushBatch();
        }
        // A quad is kept only if its rectangle overlaps the clip bounds, with edges counted as
        // inside. A culled quad can still trigger the flush above.
        if ((x1 <= clipRight) && (y1 <= clipBottom) && (x1 + width >= clipLeft) && (y1 + height >= clipTop)) {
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

}
