package com.torteno.core.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Text in one font and color. With a text width the text wraps at word boundaries to that width
 * and each line is aligned within it; without one the label is as wide as its widest line.
 */
public class Label extends Widget {

	private final BitmapFont font;
	private final boolean singleLine;

	private String text = "";
	private int color = -1;
	private int textWidth;
	private Align align = Align.LEFT;

	private final List<String> lines = new ArrayList<String>();

	public Label(BitmapFont font) {
		this(font, false);
	}

	/**
	 * A single-line label breaks only at line feeds; its text width still aligns it.
	 */
	public Label(BitmapFont font, boolean singleLine) {
		this.font = font;
		this.singleLine = singleLine;
	}

	public void setText(String text) {
		// Null becomes empty, so update() can always split the text.
		this.text = (text != null) ? text : "";
		// Wraps again at once so the size stays current. setColor and setAlign leave the layout as
		// it is and skip this.
		update();
	}

	/**
	 * Sets the color as ARGB, such as 0xff000000 for opaque black.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public int getTextWidth() {
		return textWidth;
	}

	public void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
		update();
	}

	public void setAlign(Align align) {
		this.align = align;
	}

	/**
	 * Breaks the text into lines; the height is one line height per line.
	 */
	@Override
	public void update() {
		lines.clear();
		float widest = 0f;
		// Empty text gives no lines and a height of 0. The limit of -1 keeps empty paragraphs, so
		// "a\n\nb" gives three lines.
		String[] paragraphs = text.isEmpty() ? new String[0] : text.split("\n", -1);
		for (String paragraph : paragraphs) {
			String line = null;
			// Splitting on single spaces keeps empty words, so runs of spaces stay in the line.
			for (String word : paragraph.split(" ", -1)) {
				String longer = (line == null) ? word : line + " " + word;
				// The first word of a line is never broken off, so a word wider than the text
				// width gets a line of its own and overflows.
				if (line != null && !singleLine && textWidth > 0
						&& font.getWidth(longer) > textWidth) {
					lines.add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			lines.add(line);
		}
		for (String line : lines) {
			widest = Math.max(widest, font.getWidth(line));
		}
		// With a text width the label is that wide even when every line is shorter.
		setWidth(textWidth > 0 ? textWidth : widest);
		setHeight(lines.size() * font.getHeight());
	}

	@Override
	public boolean handleEvent(WidgetListener listener, float localX,
			float localY, boolean isPressed) {
		return false;
	}

	@Override
	public void drawAt(Canvas g, float deltaX, float deltaY) {
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			float offset = 0f;
			if (align != Align.LEFT && textWidth > 0) {
				// Right alignment shifts a line by the spare width and centering by half of it: a
				// 40-pixel line in a 100-pixel width moves 60 or 30.
				offset = textWidth - font.getWidth(line);
				if (align == Align.CENTER) {
					offset /= 2f;
				}
			}
			// Line i sits i line heights below the top.
			font.draw(g, line, getX() + deltaX + offset,
					getY() + deltaY + i * font.getHeight(), color, getZOrder());
		}
	}
}
