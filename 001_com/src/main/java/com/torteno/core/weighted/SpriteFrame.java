package com.torteno.core.weighted;

/**
 * One frame of a sprite sheet: its source rectangle in the atlas and the offset at which it is
 * drawn from the object's screen position.
 */
public final class SpriteFrame {
	
	/**
	 * All fields are final, so one frame can be shared by every object that shows it. The offset
	 * is added to the object's screen position, and source and size pick the atlas rectangle.
	 */
	private final int offsetX;
	private final int offsetY;
	private final int sourceX;
	private final int sourceY;
	private final int width;
	private final int height;
	
	public SpriteFrame(int offsetX, int offsetY, int sourceX, int sourceY, int width, int height) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.sourceX = sourceX;
		this.sourceY = sourceY;
		this.width = width;
		this.height = height;
	}
	
	public int getOffsetX() {
		return offsetX;
	}
	
	public int getOffsetY() {
		return offsetY;
	}
	
	public int getSourceX() {
		return sourceX;
	}
	
	public int getSourceY() {
		return sourceY;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
}
