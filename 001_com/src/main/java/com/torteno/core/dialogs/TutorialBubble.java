package com.torteno.core.dialogs;

import com.elvovex.lib.text.script.Script;
import com.elvovex.lib.text.script.ScriptPage;
import com.elvovex.lib.text.script.ScriptReader;
import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.ui.Align;
import com.torteno.core.ui.BitmapFont;
import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Bounds2;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.Canvas;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Frame;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.NinePatchWidget;
import com.torteno.core.ui.Sprite;
import com.torteno.core.ui.WidgetListener;

/**
 * Bubble with tutorial text and control buttons, plus a bobbing pointer that can be moved around.
 */
public final class TutorialBubble extends Container {

    ScriptReader textSource = null;

    private NinePatchWidget textBox;
    private Label label;
    private Button nextButton;

    private Sprite pointer;
    private float baseY;
    private float bobOffset;
    private boolean bobUp;
    private long lastTime;

    private Container panel;

    private WidgetListener listener;

    /**
     * Inert bubble with no script, so the text and input methods do nothing.
     */
    public TutorialBubble() {
        setEnabled(false);
    }

    /**
     * Children must exist before refresh() runs, because it sizes the label, the button and the
     * box.
     */
    public TutorialBubble(String[][] text, Bounds2 b, Frame frame, Bounds p, BitmapFont font) {
        textSource = new ScriptReader(new Script(text));

        pointer = new Sprite(p);
        pointer.pack();
        baseY = 0;
        bobOffset = 0;
        bobUp = true;
        lastTime = System.nanoTime();
        add(pointer);
        pointer.setEnabled(false); // initially invisible

        // box for text and pointer
        panel = new Container();
        add(panel);

        // text box
        textBox = new NinePatchWidget(b);
        panel.add(textBox);

        // label
        label = new Label(font);
        label.setColor(0xFF202020); // basically black
        panel.add(label);

        // next button
        Label l = new Label(font);
        l.setX(17);
        l.setY(39);
        l.setColor(0xFF202020); // basically black
        l.setText(Translator.translate("Next[i18n]: Next"));
        l.setTextWidth(frame.width);
        l.setAlign(Align.CENTER);
        nextButton = new Button(frame, l);
        nextButton.setValue(0);
        panel.add(nextButton);

        // listeners
        textSource.addListener(new BubbleRefresher(this));
        listener = new BubbleNextListener(this);

        // update
        refresh();
    }

    // resize

    public final void setArea(int width, int height) {
        // Sets the area the panel is placed within, not the bubble's own position, then re-places
        // the panel.
        setWidth(width);
        setHeight(height);
        layout();
    }

    // progress

    /**
     * Returns true if the current page has no trigger.
     */
    public final boolean isBlocking() {
        // A page without a trigger is advanced by the Next button. A missing script or page does
        // not block.
        if (textSource != null) {
            ScriptPage page = textSource.getPage();
            if (page != null) {
                if (page.getTrigger() == null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // N/A
                return false;
            }
        } else {
            // N/A
            return false;
        }
    }

    /**
     * Returns the page id, not the translated text shown.
     */
    public final String getStep() {
        if (textSource != null) {
            ScriptPage page = textSource.getPage();
            if (page != null) {
                return page.getId();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true while a script has pages left.
     */
    public final boolean isRunning() {
        return (textSource != null) && (textSource.getPage() != null);
    }

    // misc

    public final void handleInput(float x, float y, boolean pressed) {
        // Input goes to the listener, which advances the script.
        if (textSource != null) {
            handleEvent(listener, x, y, pressed);
        }
    }

    /**
     * Moves on to the next page if the event is the current page's trigger.
     */
    public final void trigger(String event) {
        if (textSource != null) {
            textSource.select(event);
        }
    }
    
    /**
     * Moves the mouse pointer to the provided location on the screen. MUST be within screen coords.
     */
    public final void pointAt(int x, int y) {
        // show pointer
        pointer.setEnabled(true);

        // move pointer there
        if (pointer.getX() != x - (pointer.getWidth() / 2.0f) || baseY != (y - pointer.getHeight())) {
            pointer.setX(x - (pointer.getWidth() / 2.0f));
            pointer.setY(y - pointer.getHeight());
            baseY = pointer.getY();
        }
    }

    public final void hidePointer() {
        pointer.setEnabled(false); // invisible
    }

    // Work

    // fetches text and size of panel
    final void refresh() {
        ScriptPage page = (textSource != null) ? textSource.getPage() : null;
        if (page != null) {
            // set text
            String text = Translator.translate(page.getText());
            label.setText(text);

            // Pages with a trigger wait for that trigger, so no Next button is offered.
            nextButton.setEnabled(page.getTrigger() == null);

            // The box is border + width + border, 500 px wide.
            final int border = 10;
            final int width = 480;

            label.setTextWidth(width);
            label.setX(border);
            label.setY(border);
            label.pack();
            int height = (int)label.getHeight();

            // With a label height of 40, text alone gives a 57 px box. With the button the box is
            // 88 px and the button sits at y 20.
            if (!nextButton.isEnabled()) {
                // just text
                textBox.setHeight(border + height + border - 3);
            } else {
                // text plus next button
                nextButton.setX(border + width - nextButton.getFrame().width + 6);
                nextButton.setY(border + height - 30);
                textBox.setHeight(border + height + 28 + border);
            }

            textBox.setWidth(border + width + border);

            // size panel to the text box
            panel.pack();
            panel.setWidth(textBox.getWidth());
            panel.setHeight(textBox.getHeight());

            // make visible
            setEnabled(true);

            // layout
            layout();
        } else {
            // make invisible
            setEnabled(false);
        }
    }

    // per the panel's coord, set its X/Y position
    private void layout() {
        ScriptPage page = (textSource != null) ? textSource.getPage() : null;
        if (page != null) {
            float width = panel.getWidth();
            float height = panel.getHeight();

            float x = 0;
            float y = 0;

            // placement format: horizontal:offset:vertical:offset
            String[] part = page.getPlacement().split(":");

            // The placement needs four colon-separated parts with integer offsets, or parsing
            // throws. An unknown letter leaves that axis at 0. For example, "C:0:B:-20" centers
            // the box horizontally, 20 px above the bottom.
            int k = Integer.parseInt(part[1]);
            if (part[0].equals("L")) {
                // absolute pixel left
                x = k;
            } else if (part[0].equals("C")) {
                // center plus pixel
                x = ((getWidth() - width) / 2) + k;
            } else if (part[0].equals("R")) {
                // width minus box width plus pixel offset
                x = (getWidth() - width) + k;
            }

            int m = Integer.parseInt(part[3]);
            if (part[2].equals("T")) {
                // absolute pixel top
                y = m;
            } else if (part[2].equals("C")) {
                // center plus pixel
                y = ((getHeight() - height) / 2) + m;
            } else if (part[2].equals("CT")) {
                // center plus pixel
                y = (getHeight() / 2) + m;
            } else if (part[2].equals("CB")) {
                // center minus panel height plus pixel
                y = (getHeight() / 2) - height + m;
            } else if (part[2].equals("B")) {
                // bottom minus panel height plus pixel offset
                y = (getHeight() - height) + m;
            }

            // set position
            panel.setX(x);
            panel.setY(y);
        }
    }

    // Graphics

    @Override
    public void drawAt(Canvas canvas, float x, float y) {
        // Nothing animates while disabled, but lastTime still holds the old time. The first frame
        // after enabling therefore takes a large step, which the clamps bound.
        if (isEnabled()) {
            long currentTime = System.nanoTime();

            // update pointer
            bobOffset += ((bobUp) ? -1 : 1) * ((currentTime - lastTime) * 6e-08F);
            // bobOffset stays within -10 to 0. It flips direction at each end.
            if (bobOffset < -10) {
                // turn up again
                bobOffset = -10;
                bobUp = false;
            } else if (bobOffset >= 0) {
                // turn down again
                bobOffset = 0;
                bobUp = true;
            }
            pointer.setY(baseY + bobOffset);
            lastTime = currentTime;

            // draw
            super.drawAt(canvas, x, y);
        }
    }

}
