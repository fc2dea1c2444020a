package com.torteno.core.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.torteno.core.battle.Player;
import com.torteno.core.command.OrderRules;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.TileMap;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

/**
 * The minimap inside the MinimapFrame: every unit as a dot in its owner's color and the part of
 * the map in view as a frame, on a 220 x 110 diamond whose top corner lies 123 pixels left of the
 * view's right edge and 10 below its top.
 */
public final class Minimap {

	private static final int WIDTH = 220;
	private static final int HEIGHT = 110;

	private final OrderRules world;
	private ShapeRenderer shapes;

	private boolean active;
	private int offsetX, offsetY;
	private int viewWidth, viewHeight, mapWidth, mapHeight;
	private float scale = 1f;

	public Minimap(OrderRules world) {
		this.world = world;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Sets the camera offset in map pixels.
	 */
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * Sets the view size in screen pixels and the map's extent in map pixels.
	 */
	public void setBounds(int viewWidth, int viewHeight, int mapWidth, int mapHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
	}

	/**
	 * Sets how many screen pixels one map pixel takes.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Draws the minimap over the view; call once per frame after the map.
	 */
	public void refresh() {
		// A mapWidth of 0 means no bounds yet and would make the horizontal scale below infinite.
		if (!active || mapWidth == 0) {
			return;
		}
		if (shapes == null) {
			// Created on first draw; dispose clears it, so a later draw creates a new one.
			shapes = new ShapeRenderer();
		}
		// Y grows downward as on screen, so the minimap's 10 is measured from the view's top.
		shapes.getProjectionMatrix().setToOrtho(0, viewWidth, viewHeight, 0, -1, 1);
		// 255 - 22 - 110 puts the top corner 123 pixels left of the right edge: x 677 on an 800
		// wide view.
		float top = viewWidth - 255 + 22 + WIDTH / 2;

		shapes.begin(ShapeRenderer.ShapeType.Filled);
		Player player = world.getEntity();
		TileMap grid = world.getState().getGrid();
		UnitList units = world.getState().getUnits();
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			Player owner = unit.getSector();
			shapes.setColor(owner == null ? Color.GRAY : owner == player ? Color.GREEN
					: owner.isOpponent(player) ? Color.RED : Color.BLUE);
			EntityPoint position = unit.getPosition();
			// Positions are normalised to 0 to 1 of the tile grid; the centre, 0.5 and 0.5, draws
			// straight under the top corner, 65 pixels from the view's top.
			float x = position.getX() / grid.getWidth();
			float y = position.getY() / grid.getHeight();
			// Grid x runs down-right and grid y down-left from the top corner; the -1 centres the
			// 2 x 2 dot.
			shapes.rect(top + (x - y) * WIDTH / 2 - 1, 10 + (x + y) * HEIGHT / 2 - 1, 2, 2);
		}
		shapes.end();

		// the view, from map pixels to minimap pixels
		float sx = (float) WIDTH / mapWidth;
		float sy = (float) HEIGHT / mapHeight;
		shapes.begin(ShapeRenderer.ShapeType.Line);
		shapes.setColor(Color.WHITE);
		// The view size is divided by scale to get map pixels, then shrunk by sx and sy to minimap
		// pixels.
		shapes.rect(top - offsetX * sx, 10 - offsetY * sy, viewWidth / scale * sx, viewHeight / scale * sy);
		shapes.end();
	}

	public void dispose() {
		if (shapes != null) {
			shapes.dispose();
			shapes = null;
		}
	}
}
