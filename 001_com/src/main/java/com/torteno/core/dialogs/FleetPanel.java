/*
 * Draws a strip of eight division slots plus a selector button, and keeps them in step with the
 * current entity's divisions. update() re-reads each division every call, setting its slot frame,
 * icon and unit count, and animates a marker from the clock. The shared active and selected state
 * decides which marker animates.
 */
package com.torteno.core.dialogs;

import com.torteno.core.battle.Division;
import com.torteno.core.battle.DivisionList;
import com.torteno.core.command.OrderRules;
import com.torteno.core.config.AppConfig;
import com.torteno.core.config.UserConfig;
import com.torteno.core.model.Terrain;
import com.torteno.core.ui.Align;
import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Frame;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.Sprite;

public final class FleetPanel extends Container {

	private final Frame emptyFrame = new Frame(
			new int[] { 452, 452, 452, -1},
			new int[] { 0, 71, 142, -1}, 58, 70);

	/**
	 * Indexed by terrain ordinal in update, with AMPHIBIAN mapped to index 1, so only domains with
	 * ordinal 0 to 2 or AMPHIBIAN get a frame.
	 */
	private final Frame[] ownerFrames = new Frame[] {
			new Frame(new int[] { 275, 275, 275, -1},
					new int[] { 0, 71, 142, -1}, 58, 70),
			new Frame(new int[] { 334, 334, 334, -1},
					new int[] { 0, 71, 142, -1}, 58, 70),
			new Frame(new int[] { 393, 393, 393, -1},
					new int[] { 0, 71, 142, -1}, 58, 70),
	};

	private Button selector;
	private Sprite selectorSprite;

	/**
	 * Parallel arrays indexed by slot number 0 to 7.
	 */
	private Button[] slots;
	private Bounds[] slotImages;
	private Sprite[] slotMarkers;
	private Label[] slotLabels;
	/**
	 * Last count written to each label; -1 means no text yet, so the first non-empty division
	 * always sets its label.
	 */
	private int[] slotCounts;
	
	private OrderRules game;
	private boolean active;
	/**
	 * -1 means no slot is selected.
	 */
	private int selected;

	public FleetPanel(OrderRules game) {
		this.game = game;
		active = false;
		selected = -1;

		// cursor
		selector = new Button(new Frame(new int[] { 625, 625, 625, -1},
				new int[] { 604, 669, 734, -1}, 64, 64));
		// Value -1 keeps the selector apart from slots, whose values are 0 to 7.
		selector.setValue(-1);
		selector.setX(0);
		selector.setY(8); // initial inactive
		selectorSprite = new Sprite(new Bounds(711, 0, 58, 58));
		selectorSprite.setX(3);
		selectorSprite.setY(3);
		selectorSprite.setEnabled(false); // initial inactive
		Container container = new Container();
		container.add(selectorSprite);
		selector.setContent(container);
		add(selector);

		// slots
		slots = new Button[8];
		slotImages = new Bounds[slots.length];
		slotMarkers = new Sprite[slots.length];
		slotLabels = new Label[slots.length];
		slotCounts = new int[slots.length];
		for (int i = 0; i < slots.length; i++) {
			Button slot = new Button(emptyFrame);
			slot.setValue(i);
			// Slots sit 60 px apart, so slot 0 is at x 63 and slot 7 at x 483.
			slot.setX(63 + 60 * i);
			slot.setY(11); // initial inactive
			Container container2 = new Container();
			
			Sprite marker = new Sprite(new Bounds(711, 0, 58, 58));
			slotMarkers[i] = marker;
			marker.setX(0);
			marker.setY(0);
			marker.setEnabled(false); // initial inactive
			container2.add(marker);
			
			Sprite sprite = new Sprite(new Bounds(0, 400, 32, 32));
			// update changes this Bounds' x in place to pick the division icon.
			slotImages[i] = sprite.getRegion();
			sprite.setX(13);
			sprite.setY(12);
			container2.add(sprite);
			
			Label label = new Label(Resources.getLabelFont());
			slotLabels[i] = label;
			slotCounts[i] = -1;
			label.setX(0);
			label.setY(31);
			label.setTextWidth(50);
			label.setAlign(Align.RIGHT);
			label.setColor(0xFFFEFF00); // yellow
			container2.add(label);
			
			slot.setContent(container2);
			add(slot);
			slots[i] = slot;
		}
		
		// layout
		pack();
	}

	/**
	 * select(-1) matches no slot index, so every slot drops back to y 11 with its marker hidden.
	 */
	public void deactivate() {
		active = false;
		selector.setY(8);
		selectorSprite.setEnabled(false);
		
		// remove selection
		select(-1);
	}
	
	public void activate() {
		active = true;
		selector.setY(0);
		selectorSprite.setEnabled(true);
	}
	
	/**
	 * Any value outside 0 to 7 deselects every slot, but it is stored unchecked; update later
	 * indexes slotMarkers with any value of 0 or more while inactive.
	 */
	public void select(int slot) {
		for (int i = 0; i < slots.length; i++) {
			Button b = slots[i];
			if (i == slot) {
				b.setY(3); // active
				slotMarkers[i].setEnabled(true); // active
			} else {
				b.setY(11); // inactive
				slotMarkers[i].setEnabled(false); // inactive
			}
		}
		selected = slot;
	}
	
	public int getSelected() {
		return selected;
	}
	
	public void update() {
		// sizes the buttons from their frames and the strip from its buttons
		super.update();
		// The selector is hidden only when the app is limited and the user has turned it off.
		selector.setEnabled(!AppConfig.isLimited() || UserConfig.isSelectorEnabled());
		if (game.getEntity() == null) {
			// a network game's player is given once picked
			return;
		}
		DivisionList divisions = game.getEntity().getDivisions();
		for (int i = 0; i < slots.length; i++) {
			Division division = divisions.getDivision(i);
			int size = division.getBuffer().size();
			
			// update division details
			Bounds image = slotImages[i];
			// The cached count is kept, so a division refilled to its old size still shows correct
			// text.
			if (size == 0) {
				image.x = 0;
				slots[i].setFrame(emptyFrame);
				slotLabels[i].setEnabled(false);
			} else {
				// Icons are 33 px apart: division id 0 uses x 33 and id 2 uses x 99.
				image.x = 33 * (division.getId() + 1);
				// The slot frame follows the domain of the division's first unit only.
				Terrain type = division.getBuffer().get(0).getType().getDomain();
				// amphibians share the frame at index 1
				int frame = type == Terrain.AMPHIBIAN ? 1 : type.ordinal();
				slots[i].setFrame(ownerFrames[frame]);

				// update label
				if (slotCounts[i] != size) {
					// cache
					slotCounts[i] = size;
					String s = String.valueOf(size);
					slotLabels[i].setText(s);
				}
				slotLabels[i].setEnabled(true);
			}
		}
		
		// animate marker
		if (active) {
			// Frame index is (ms / 100) % 4, a 400 ms cycle over y 604, 663, 722 and 781; at 1350
			// ms, 13 % 4 = 1 gives 663. The selector animates while active, otherwise the selected
			// slot's marker does.
			selectorSprite.getRegion().y = (int) (604 + 59 * ((System.currentTimeMillis() / 100) % 4));
		} else if (selected >= 0) {
			slotMarkers[selected].getRegion().y = (int) (604 + 59 * ((System.currentTimeMillis() / 100) % 4));
		}
	}

}
