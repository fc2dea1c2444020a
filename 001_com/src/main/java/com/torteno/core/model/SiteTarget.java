/*
 * Immutable Target for one numbered site of a StructureType at a 2D point; it is always solid,
 * never airborne, and its size is the point's x plus y, fixed at construction.
 */
package com.torteno.core.model;

import com.esotericsoftware.minlog.Log;
import com.torteno.core.map.Point2F;

public final class SiteTarget implements Target {

	private final StructureType site;
	private final int index;
	private final Point2F position;
	
	private final float size;
	
	
	private SiteTarget(StructureType site, int index, Point2F position) {
		this.site = site;
		// Index is reduced modulo the site count, e.g. 5 with 4 sites becomes 1, while the log
		// line below reports the original 5.
		this.index = index % site.getSiteCount();
		this.position = position;
		
		this.size = position.getX() + position.getY();

		if (index >= site.getSiteCount()) {
			Log.error("Site index is too big for " + site.getLabel() + ": " + index);
		}
	}

	public final static SiteTarget create(StructureType site, int index, Point2F position) {
		return new SiteTarget(site, index, position);
	}
	
	
	public final StructureType getSite() {
		return site;
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final Point2F getPosition() {
		return position;
	}


	public final boolean isSolid() {
		return true;
	}

	public final boolean isAirborne() {
		return false;
	}


	public final float getSize() {
		return size;
	}
	
	
}
