package com.torteno.core.model;

import com.torteno.core.battle.Player;
import java.util.ArrayList;
import java.util.Collection;

/**
 * List holding Unit objects. nextId hands out unit indices and counts separately from size.
 */
public final strictfp class UnitList extends ArrayList<Unit> {
	
	/**
	 * id of next unit created.
	 */
	private int nextId;
	
	public UnitList() {
		this.nextId = 0;
	}

	public UnitList(final int size) {
		super(size);
		this.nextId = 0;
	}

	@Override
	public boolean addAll(Collection collection) {
		// The argument must be a UnitList; any other collection causes a ClassCastException. The
		// method always reports true, even when nothing was added.
		final UnitList other = (UnitList) collection;
		final int size = other.size();
		for (int i = 0; i < size; i++) {
			add((Unit) other.get(i));
		}
		return true;
	}
	
	/**
	 * returns the next new unit index.
	 */
	public int getNextId () {
		return this.nextId;
	}

	/**
	 * sets the next new unit index.
	 */
	public void setNextId (final int value) {
		this.nextId = value;
	}

	/** 
	 * creates and adds a new instance of this unit type.
	 */
	public final Unit createAndAdd(final UnitType type, final Player player) {
		// The index is taken and then incremented, so each call gets a new index. Removing units
		// never reuses an index unless setNextId resets the counter.
		final Unit unit = Unit.createUnit(this.nextId++, type, player);
		add(unit);
		return unit;
	}
	
	/**
	 * returns true if this list has any aircraft unit for the given player.
	 */
	public final boolean hasAircraftIn(final Player player) {
		for (int i = 0; i < size(); i++) {
			if (((Unit) get(i)).getType().isAerial()) {
				if (((Unit) get(i)).getSector() == player) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * returns true if this list has any submarines.
	 */
	public final boolean hasSubmarine() {
		for (int i = 0; i < size(); i++) {
			if (((Unit) get(i)).getType().isSubmarine()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * returns true if this force has the unit type.
	 */
	public final boolean containsType (final UnitType type) {
		for (int i = 0; i < size(); i++) {
			if (((Unit) get(i)).getType() == type) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * returns true if this list has any unit of a submersible type for the given player.
	 */
	public final boolean hasSurfaceIn(final Player player) {
		for (int i = 0; i < size(); i++) {
			// The check is for submersible types, although the name suggests surface units.
			if (((Unit) get(i)).getType().isSubmersible()) {
				if (((Unit) get(i)).getSector() == player) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * returns the number of units that are not idle or cannot fire.
	 */
	public final int countActive() {
		int result = 0;
		for (int i = 0; i < size(); i++) {
			// A unit counts when it is either not idle or not able to fire.
			if ((((Unit) get(i)).isIdle() == false) || (((Unit) get(i)).canFire() == false)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * returns the sum of all unit costs.
	 */
	public final long sumCost() {
		long result = 0;
		for (int i = 0; i < size(); i++) {
			result += ((Unit) get(i)).getType().getCost(); 
		}
		return result;
	}

	/**
	 * returns the number of aircraft.
	 */
	public final int countAerial() {
		int result = 0;
		for (int i = 0; i < size(); i++) {
			if (((Unit) get(i)).getType().isAerial()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * returns the number of submersibles.
	 */
	public final int countSubmersible() {
		int result = 0;
		for (int i = 0; i < size(); i++) {
			if (((Unit) get(i)).getType().isSubmersible()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * returns the number of this unit type in the list.
	 */
	public final int countOfType(final UnitType type) {
		int result = 0;
		for (int i = 0; i < size(); i++) {
			if (((Unit) get(i)).getType() == type) {
				result++;
			}
		}
		return result;
	}
	
	/**
	 * filters this unit list to the given unit type and returns a new copy.
	 * @return
	 * a new instance of the list with the chosen type only.
	 */
	public final UnitList filterByType(final UnitType type) {
		final UnitList result = new UnitList();
		for (int i = 0; i < size(); i++) {
			if (((Unit) get(i)).getType() == type) {
				result.add((Unit) get(i));
			}
		}
		return result;
	}
	
	/**
	 * This is a linear search that returns the first match, or null when no unit has the index.
	 */
	public Unit findByIndex(final int index) {
		for (int i = 0; i < size(); i++) {
			if (((Unit) get(i)).getIndex() == index) {
				return (Unit) get(i);
			}
		}
		return null;
	}
}
