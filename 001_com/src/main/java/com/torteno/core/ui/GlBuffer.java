package com.torteno.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Encapsulate a buffer in (hopefully) graphics memory.
 */

public final class GlBuffer {

    /**
     * Wrapper for an OpenGL buffer object, created from a native-ordered direct buffer that is
     * kept for later updates.
     */
    private int target;
    private int size;
    private Buffer data;
    private int handle;

    /**
     * Construct a buffer based on a float array.
     *
     * @param target The target represented in the graphics system
     * @param buffer The buffer to copy
     * @param usage Some usage hint to the graphics system
     */
    public GlBuffer(int target, float[] buffer, int usage) {
        // GL needs a direct buffer in native byte order; a float takes 4 bytes, so 10 floats give
        // 40 bytes.
        ByteBuffer tmp = ByteBuffer.allocateDirect(
                buffer.length * Float.SIZE / Byte.SIZE);
        tmp.order(ByteOrder.nativeOrder());
        FloatBuffer data = tmp.asFloatBuffer();
        data.clear();
        data.put(buffer);
        // Flip sets the limit to the written length and the position to 0 so GL reads from the
        // start.
        data.flip();

        allocate(target, buffer.length * Float.SIZE / Byte.SIZE,
                data, usage);
    }

    /**
     * Construct a buffer based on a short array.
     *
     * @param target The target represented in the graphics system
     * @param buffer The buffer to copy
     * @param usage Some usage hint to the graphics system
     */
    public GlBuffer(int target, short[] buffer, int usage) {
        // A short takes 2 bytes, so 6 shorts give 12 bytes.
        ByteBuffer tmp = ByteBuffer.allocateDirect(
                buffer.length * Short.SIZE / Byte.SIZE);
        tmp.order(ByteOrder.nativeOrder());
        ShortBuffer data = tmp.asShortBuffer();
        data.clear();
        data.put(buffer);
        data.flip();

        allocate(target, buffer.length * Short.SIZE / Byte.SIZE,
                data, usage);
    }

    /**
     * Allocate graphics memory and copy a buffer.
     *
     * @param target The target represented in the graphics system
     * @param size The number of bytes in the buffer
     * @param data The buffer to copy
     * @param usage Some usage hint to the graphics system
     */
    private final void allocate(int target, int size, Buffer data, int usage) {
        this.target = target;
        this.size = size;
        this.data = data;

        GL20 gl = Gdx.gl20;
        // glGenBuffers writes the new id into a direct int buffer, so the id is read back from
        // index 0.
        IntBuffer tmp = ByteBuffer.allocateDirect(4)
                .order(ByteOrder.nativeOrder()).asIntBuffer();
        gl.glGenBuffers(1, tmp);
        handle = tmp.get(0);

        gl.glBindBuffer(target, handle);
        // The buffer is unbound afterwards so later GL calls do not affect it by accident.
        gl.glBufferData(target, size, data, usage);
        gl.glBindBuffer(target, 0);
    }

    /**
     * Return how many bytes fit in the buffer.
     */
    public final int getSize() {
        return size;
    }

    /**
     * Return the buffer's data.
     */
    public final Buffer getData() {
        return data;
    }

    /**
     * Bind the buffer.
     */
    public final void bind() {
        Gdx.gl20.glBindBuffer(target, handle);
    }

    /**
     * Update the buffer assuming <tt>getData()</tt> holds the new contents.
     */
    public final void reset() {
        // Rewrites the whole buffer from the retained data.
        this.update(0, size);
    }

    /**
     * Update a sub-section of the buffer from <tt>getData()</tt>.
     *
     * @param offset The offset in bytes
     * @param size The number of bytes to copy
     */
    public final void update(int offset, int size) {
        // The target buffer must be bound at the call; the data is read from the retained buffer's
        // current position.
        Gdx.gl20.glBufferSubData(target, offset, (int)size, data);
    }

    /**
     * Unbind the buffer.
     */
    public final void unbind() {
        Gdx.gl20.glBindBuffer(target, 0);
    }

    /**
     * Free the graphics memory.
     */
    public final void dispose() {
        GL20 gl = Gdx.gl20;
        IntBuffer tmp = ByteBuffer.allocateDirect(4)
                .order(ByteOrder.nativeOrder()).asIntBuffer();
        tmp.clear();
        tmp.put(handle);
        tmp.flip();
        gl.glBindBuffer(target, 0);
        gl.glDeleteBuffers(1, tmp);
        // Zero is not a valid buffer object name in GL, so the handle is cleared after deletion.
        handle = 0;
    }
}
