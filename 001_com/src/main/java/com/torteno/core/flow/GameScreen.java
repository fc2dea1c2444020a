package com.torteno.core.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.torteno.core.config.Settings;

/**
 * Screen that sets up the GL state and clears the frame before drawing. When
 * the licence is valid it keeps its name with the settings and moves on to the main menu.
 */
public final class GameScreen extends BaseScreen
{
    @Override
    public BaseScreen getNextScreen()
    {
        // The licence is kept with the settings before moving on to the main menu; null means
        // staying on this screen.
        if (getSettings().isValid())
        {
            Settings.save(getSettings().getName());
            return new MainMenuScreen();
        }

        return null;
    }

    @Override
    public void show()
    {
    }

    @Override
    public void resume()
    {
        // Resuming restores a fixed GL state: alpha blending on, black clear color, depth, dither,
        // stencil and culling off, and texture unit 0 active.
        final GL20 gl = Gdx.gl20;
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glEnable(GL20.GL_BLEND);
        gl.glDepthFunc(GL20.GL_LEQUAL);
        gl.glClearDepthf(1.0f);
        gl.glDisable(GL20.GL_DEPTH_TEST);
        gl.glDisable(GL20.GL_DITHER);
        gl.glDisable(GL20.GL_STENCIL_TEST);
        gl.glDisable(GL20.GL_CULL_FACE);
        gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

    @Override
    protected void onLayout()
    {
    }

    @Override
    public void advanceFrame()
    {
        // Only the color buffer is cleared each frame, since depth testing is off.
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        super.advanceFrame();
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void dispose()
    {
    }
}
