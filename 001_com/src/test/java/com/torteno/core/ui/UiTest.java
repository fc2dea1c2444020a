/*
 * Exercises the widgets under the headless backend: press and release on buttons and choice boxes,
 * dragging and clamping on a scroll bar, line wrapping in labels with real font descriptors, and
 * putting several image files into one texture upload. Each widget reports to one listener that
 * appends to events, so a test checks which widgets fired and how often. handleEvent takes the
 * listener, a position and whether the pointer is down.
 */
package com.torteno.core.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.torteno.core.config.Settings;

class UiTest {

	private final List<Widget> events = new ArrayList<Widget>();
	private final WidgetListener listener = events::add;

	@BeforeAll
	static void startGdx() {
		Headless.start();
	}

	private static BitmapFont font(String name) {
		return new BitmapFont(Settings.getAssets().assetFile(name), 0, 0);
	}

	@Test
	void buttonFiresOnceOnReleaseOverIt() {
		// The button sits at (10, 10) and is 48 wide, so x = 20 is over it and x = 100 is not.
		Button button = new Button(new Frame(new int[4], new int[4], 48, 48));
		button.setX(10);
		button.setY(10);
		button.update();
		// Released, pressed twice, then released again: one event, on the release.
		button.handleEvent(listener, 20, 20, false);
		button.handleEvent(listener, 20, 20, true);
		button.handleEvent(listener, 20, 20, true);
		button.handleEvent(listener, 20, 20, false);
		assertEquals(List.of(button), events);

		// A press followed by a release outside gives nothing, and a release with no press before
		// it gives nothing either.
		button.handleEvent(listener, 20, 20, true);
		button.handleEvent(listener, 100, 20, false);
		button.handleEvent(listener, 20, 20, false);
		assertEquals(1, events.size());

		// An inactive button ignores a full press and release.
		button.setActive(false);
		button.handleEvent(listener, 20, 20, true);
		button.handleEvent(listener, 20, 20, false);
		assertEquals(1, events.size());
	}

	@Test
	void choiceBoxStepsThroughItsItemsAndStopsAtTheEnds() {
		Frame frame = new Frame(new int[4], new int[4], 40, 40);
		ChoiceBox box = new ChoiceBox(frame, frame, font("font_dungeon_25.fnt"), 60);
		box.setItems(new String[] { "0", "5", "10" });
		box.update();
		// x = 120 falls in the last 40 pixels of the 140 and x = 10 in the first 40, the two ends
		// of the box.
		assertEquals(140f, box.getWidth());
		float next = 120f;
		// Three clicks at the right end step 0 to 1 to 2, and the third finds no further item, so
		// only two events arrive.
		for (int step = 0; step < 3; step++) {
			box.handleEvent(listener, next, 10, false);
			box.handleEvent(listener, next, 10, true);
			box.handleEvent(listener, next, 10, false);
		}
		assertEquals(2, box.getSelected());
		assertEquals(List.of(box, box), events);
		// One click at the left end steps back to 1.
		box.handleEvent(listener, 10, 10, true);
		box.handleEvent(listener, 10, 10, false);
		assertEquals(1, box.getSelected());
	}

	@Test
	void scrollBarDragsItsChildAndClamps() {
		Sprite content = new Sprite(new Bounds(0, 0, 100, 300));
		content.pack();
		ScrollBar bar = new ScrollBar(new ScrollBarStyle(), content);
		bar.setWidth(100);
		bar.setHeight(100);
		// Dragging from y 50 to 20 moves the 300-tall content by -30, and the offset is clamped
		// between -200, which is 100 - 300, and 0.
		bar.handleEvent(listener, 10, 50, true);
		bar.handleEvent(listener, 10, 20, true);
		assertEquals(-30f, content.getY());
		bar.handleEvent(listener, 10, -500, true);
		assertEquals(-200f, content.getY());
		bar.handleEvent(listener, 10, 500, true);
		assertEquals(0f, content.getY());
	}

	@Test
	void labelWrapsAtWordsWithTheFontsAdvances() {
		BitmapFont font = font("font_xirod_17.fnt");
		Label label = new Label(font);
		label.setText("AB");
		// 'A' and 'B' advance 9 pixels each in the descriptor; a line is 20 pixels
		assertEquals(18f, label.getWidth());
		assertEquals(20f, label.getHeight());

		// At the width of "AB AB" the text wraps to "AB AB", "AB" and "A", three lines; one pixel
		// less puts each "AB" on its own line, four lines.
		label.setText("AB AB AB\nA");
		label.setTextWidth(Math.round(font.getWidth("AB AB")));
		assertEquals(3 * 20f, label.getHeight());
		label.setTextWidth(Math.round(font.getWidth("AB AB")) - 1);
		assertEquals(4 * 20f, label.getHeight());

		// A label made with true stays on one line whatever its text width.
		Label single = new Label(font, true);
		single.setText("AB AB AB");
		single.setTextWidth(10);
		assertEquals(20f, single.getHeight());
	}

	@Test
	void textureComposesItsFilesAtTheOffsets() throws Exception {
		File root = Files.createTempDirectory("assets").toFile();
		Pixmap base = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
		base.setColor(0xff0000ff);
		base.fill();
		// Base is 8 by 8 red and part is 2 by 2 blue, both written under data/ in a temporary
		// folder.
		PixmapIO.writePNG(new FileHandle(new File(root, "data/base.png")), base);
		Pixmap part = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
		part.setColor(0x0000ffff);
		part.fill();
		PixmapIO.writePNG(new FileHandle(new File(root, "data/part.png")), part);

		// Set only while the texture is built and cleared in finally, so it does not carry into
		// other tests.
		System.setProperty("getdown.runner.install.path", root.getPath() + "/");
		try {
			new Texture(new com.elvovex.lib.base.files.GameFile[] {
					Settings.getAssets().assetFile("base.png"), Settings.getAssets().assetFile("part.png") },
					new int[] { 5 }, new int[] { 3 },
					GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_LINEAR, GL20.GL_LINEAR);
		} finally {
			System.clearProperty("getdown.runner.install.path");
		}
		// Part is placed at offset (5, 3), so it covers x 5 to 6 and y 3 to 4, and the points just
		// outside stay red.
		assertEquals(8, Headless.uploadWidth);
		assertEquals(0xff0000ff, Headless.uploadedPixel(4, 3));
		assertEquals(0x0000ffff, Headless.uploadedPixel(5, 3));
		assertEquals(0x0000ffff, Headless.uploadedPixel(6, 4));
		assertEquals(0xff0000ff, Headless.uploadedPixel(7, 4));
		assertEquals(0xff0000ff, Headless.uploadedPixel(5, 5));
	}
}
