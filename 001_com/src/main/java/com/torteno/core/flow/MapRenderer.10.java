package com.torteno.core.flow;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.torteno.core.assets.AudioClip;
import com.torteno.core.assets.HudLayer;
import com.torteno.core.common.UnitPlacer;
import com.torteno.core.config.GameConfig;
import com.torteno.core.dialogs.Minimap;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.gfx.Graphics;
import com.torteno.core.gfx.impl.ManagedScreen;
import com.torteno.core.ui.Canvas2;
import com.torteno.core.ui.GlBuffer;
import com.torteno.core.ui.MeshData;
import com.torteno.core.ui.ShaderProgram;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Game Map Renderer
 * VBO/IBO based rendering for OpenGL ES 2.0
 */
public final class MapRenderer extends BaseScreen {
    private long lastUpdateMillis;
    Graphics renderer;
    private InputProcessor inputProcessor;
    private MapGenerator game2;
    private UnitPlacer loader;
    private boolean dirty;
    private float moveTime;
    private int placementTimer;
    private int clipLeft;
    private int clipBottom;
    private int clipRight;
    private int clipTop;
    float scale;
    float cameraY;
    private HudLayer hudLayer;
    private AudioClip alertSound;
    private AudioClip pieceTexture;
    AudioClip cursorTexture;
    AudioClip shadowTexture;
    private AudioClip selectGroundSound;
    private AudioClip iconTexture;
    AudioClip[] clickEffects;
    private AudioClip bannerTexture;
    AudioClip attackSound;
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
    private MeshData gridMesh;
    private MeshData borderMesh;
    private ShaderProgram shader;
    private int posAttrib;
    private int texCoordAttr;
    private boolean useFloatVertices;
    private GlBuffer mainMesh;
    private GlBuffer overlayMesh;
    private short[] indices;
    private int indexCount;
    private int indexCapacity;
    private int batchIndex;
    private GlBuffer[] batchBuffers;
    private GlBuffer[] batchIndexBuffers;
    private GlBuffer colorBuffer;
    private GlBuffer fogIndexBuffer;
    private GlBuffer hudMeshC;
    private GlBuffer hudMeshD;
    private Canvas2 batch;
    Minimap events;

    private final void addQuad(int x, int y, int w, int h, int u, int v, int uw, int uh) {
        // The flush happens before the clip test, so a full buffer is drawn even when this quad is
        // then culled.
        if (indexCount >= indexCapacity) {
            flushBatch();
        }
        // Quads entirely outside the clip rectangle add nothing; a quad that only touches an edge
        // is still kept.
        if (x <= clipRight && y <= clipTop && x + w >= clipLeft && y + h >= clipBottom) {
            // Each quad takes 12 shorts: x, y and a packed texture cell for each of its four
            // corners.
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
     * Unlike addQuad, this never tests against the clip rectangle, so the quad is always queued.
     */
    private final void addFlippedQuad(int x, int y, int u, int v, int w, int h, boolean flipX, boolean flipY) {
        if (indexCount >= indexCapacity) {
            flushBatch();
        }
        indices[indexCount++] = (short) x;
        indices[indexCount++] = (short) y;
        // Flipping swaps the texture edges per axis while the screen corners stay in place.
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

    private void flushBatch() {
        // Quads are always written 12 shorts at a time, so this division leaves no remainder.
        int count = indexCount / 12;
        if (count > 0) {
            GlBuffer vertexBuffer = batchBuffers[batchIndex];
            if (useFloatVertices) {
                FloatBuffer buffer = (FloatBuffer) vertexBuffer.getBuffer();
                buffer.position(0);
                // Each 3-short vertex becomes 4 floats, because the packed cell is split into two.
                // For example, one quad is 12 shorts and becomes 16 floats.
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
                ShortBuffer buffer = (ShortBuffer) vertexBuffer.getBuffer();
                buffer.position(0);
                buffer.limit(indexCount);
                buffer.put(indices, 0, indexCount);
                buffer.flip();
            }
            vertexBuffer.bind();
            // 24 bytes per quad is 12 shorts of 2 bytes each.
            vertexBuffer.upload(0, count * 24);
            GL20 gl20 = Gdx.gl20;
            if (useFloatVertices) {
                // A float vertex is 4 floats, so 16 bytes, with the texture pair starting after
                // the 8 bytes of x and y.
                gl20.glVertexAttribPointer(posAttrib, 2, GL20.GL_FLOAT, false, 16, 0);
                gl20.glEnableVertexAttribArray(posAttrib);
                gl20.glVertexAttribPointer(texCoordAttr, 2, GL20.GL_FLOAT, false, 16, 8);
                gl20.glEnableVertexAttribArray(texCoordAttr);
            } else {
                // A short vertex is 3 shorts, so 6 bytes, with the packed cell at byte offset 4.
                gl20.glVertexAttribPointer(posAttrib, 2, GL20.GL_SHORT, false, 6, 0);
                gl20.glEnableVertexAttribArray(posAttrib);
                // The packed cell is read here as two unsigned bytes, which gives the u and v
                // cells.
                gl20.glVertexAttribPointer(texCoordAttr, 2, GL20.GL_UNSIGNED_BYTE, false, 6, 4);
                gl20.glEnableVertexAttribArray(texCoordAttr);
            }
            batchIndexBuffers[batchIndex].bind();
            // Six indices per quad draw it as two triangles, taken from the prebuilt index buffer
            // of the same slot.
            gl20.glDrawElements(GL20.GL_TRIANGLES, count * 6, GL20.GL_UNSIGNED_SHORT, 0);
            gl20.glDisableVertexAttribArray(posAttrib);
            gl20.glDisableVertexAttribArray(texCoordAttr);
            // The slot rotates through the buffers, so the next flush writes to a different buffer
            // than the one just drawn.
            batchIndex = (batchIndex + 1) % batchBuffers.length;
            indexCount = 0;
        }
    }

    // Packs a texture position as 16-pixel cells: u in the low byte, v in the high byte.
    private final short packUv(int u, int v) {
        // For example, u=32 and v=48 pack to 2 + 256*3 = 770. Division truncates, so positions
        // that are not multiples of 16 round down. u from 4096 up no longer fits the low byte and
        // spills into the v cell.
        return (short)(u / 16 + 256 * (v / 16));
    }

    private final void writeQuad(Buffer buffer, int x, int y, int u, int v, int w, int h) {
        // Nothing is written when the buffer is already full or the quad is outside the clip
        // rectangle.
        if (buffer.hasRemaining() && x <= clipRight && y <= clipTop && x + w >= clipLeft && y + h >= clipBottom) {
            // This must use the same vertex layout as flushBatch: 16 floats or 12 shorts per quad.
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
        // This amounts to cells of 8 pixels. For example, u=24 and v=8 pack to 48/16 + 256*(16/16)
        // = 259.
        return (short)((u << 1) / 16 + 256 * ((v << 1) / 16));
    }

    @Override
    public void update() {
        // adds the seconds since the last update to the stored play time
        GameConfig.setPlayTime(GameConfig.getPlayTime() + (System.currentTimeMillis() - this.lastUpdateMillis) / 1000L);
        // hudLayer is dereferenced here without a null check, and draw() sets it to null, so this
        // must run before draw().
        this.hudLayer.release();
        // Index buffers and vertex buffers come in matching slots and are all disposed.
        for (int i = 0; i < this.batchIndexBuffers.length; i++) {
            batchIndexBuffers[i].dispose();
        }
        for (int i = 0; i < this.batchBuffers.length; i++) {
            batchBuffers[i].dispose();
        }
        this.overlayMesh.dispose();
        this.mainMesh.dispose();
        this.fogIndexBuffer.dispose();
        this.colorBuffer.dispose();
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
        this.events.dispose();
    }
    
    /**
     * Every field is checked for null and cleared after disposal, so a second call disposes
     * nothing twice.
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
            // Array elements are disposed without a null check, so every element must be set.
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
        // These four textures are released only when the config reports extra textures. Otherwise
        // they stay as they are.
        if (GameConfig.hasExtraTextures()) {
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
    public void draw() {
        // The map is detached from the renderer before any of its resources are released.
        this.renderer.detach(this.game2);
        if (this.renderer instanceof ManagedScreen) {
            ((ManagedScreen) this.renderer).release();
        }
        // Back-key catching is switched off so the back key reaches the system again once this
        // screen is gone.
        Gdx.input.setCatchBackKey(false);
        this.inputProcessor = null;
        this.hudLayer.dispose();
        this.hudLayer = null;
        releaseTextures();
        // These three are not covered by releaseTextures, so they are released here separately.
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
