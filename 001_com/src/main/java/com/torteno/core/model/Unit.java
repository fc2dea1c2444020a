package com.torteno.core.model;

import com.elvovex.lib.math.MathUtils;
import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.map.EntityPoint;

/**
 * a specific existing unit belonging to a player.
 */
public final strictfp class Unit implements Target {

	/** the unique unit index. */
	private int index;

	/** unit type for this unit. */
	private UnitType type;

	/** the sector the unit is currently in (the player owning the unit). */
	private Player sector;

	/** the current position of the unit. */
	private EntityPoint position;

	/** the current order for this unit. */
	private UnitOrder order;

	/** the current destination (if set). */
	private EntityPoint destination;

	/** flag indicating whether destination is set. */
	private boolean destinationSet;

	/** the current guard point (used when patrolling). */
	private EntityPoint guardPoint;

	/** flag indicating whether guard point is set. */
	private boolean guardSet;

	/** the angle the unit is facing. */
	private float angle;

	/** the heading direction derived from the angle. */
	private Direction heading;

	/** the speed at which the unit is currently operating. */
	private float speed;

	/** current state (0 at start, see isIdle and isFinalState). */
	private int state;

	/** current distance value, initialized from the type's speed. */
	private float distance;

	/** current amount of hit points. */
	private int hitPoints;

	/** current ammunition count. */
	private int ammo;

	/** the number of units it destroyed. */
	private int kills;

	/** the veteran level, from 0 to 3. */
	private int level;

	/** the units attached to this unit. */
	private UnitList neighbors;

	/** true if this unit is active. */
	private boolean active;

	/** flag indicating whether the retreat point is set. */
	private boolean routing;
	
	/** the retreat point (valid while routing is set). */
	EntityPoint retreatPoint;

	/** the attack sequence counter. */
	private int attackIndex;
	
	/** the target anchored to the unit's retreat point. */
	private final AbstractTarget anchor = new UnitTarget(this);
	
	/** the units following this unit. */
	private UnitList followers;

	/** the division (if set) connected to this unit. */
	private Division division;

	/** the shot of this unit. */
	private Shot shot;

	/** the shot object is launched?. */
	private boolean shotActive;

	/** the reload countdown to resetting a shot. */
	private float reloadTimer;

	/** the effect of this unit. */
	private Cooldown effect;

	/** the effect is currently running?. */
	private boolean effectActive;

	/**
	 * creates a new unit with the given unit type.
	 */
	static final strictfp Unit createUnit (final int index, final UnitType type, final Player player) {
		// Every point object is created fresh so no two units share position, destination, guard
		// or retreat storage; the setters further down replace these references outright.
		final Unit unit = new Unit();
		unit.setIndex(index);
		unit.setType(type);
		unit.setSector(player);

		unit.position = new EntityPoint();
		unit.destination = new EntityPoint();
		unit.destinationSet = false;
		unit.guardPoint = new EntityPoint();
		unit.guardSet = false;
		unit.retreatPoint = new EntityPoint();
		unit.routing = false;
		unit.attackIndex = 0;

		unit.setAngle(0.0f);
		unit.setOrder(UnitOrder.DIRECT);
		unit.setState(0);
		// Immobile types have speed 0, so they start with a distance of 0; canFire compares
		// against this starting value.
		unit.setDistance(type.getSpeed());		// note: only != 0 if the type is mobile
		// A zero-health type with no owning player starts at 0 hit points, which makes
		// isDead true for it unless the type is anti-submarine; every other unit starts at
		// the fixed maximum of 1000.
		unit.setHitPoints((type.isDestroyed()) && (player == null) ? 0 : type.getMaxOutput());
		unit.setAmmo(type.getAmmo());
		unit.setKills(0);
		unit.setLevel(0);

		// Both lists start with room for 8 entries; this is only an initial capacity and they can
		// grow past it.
		unit.setNeighborsInternal(new UnitList(8));
		unit.setActive(false);

		unit.setFollowersInternal(new UnitList(8));
		unit.setDivision(null);
		// The shot and the effect objects are created once here and reused; the active flags
		// decide whether their getters hand them out.
		unit.setShotInternal(Shot.create());
		unit.setReloadTimer(0.0f);
		unit.setEffectInternal(Cooldown.create());

		return unit;
	}

	/**
	 * returns the index (identifier) of this unit.
	 */
	public strictfp int getIndex() {
		return this.index;
	}

	public strictfp void setIndex (final int index) {
		this.index = index;
	}

	/**
	 * returns the unit type/profile this unit acts upon.
	 */
	public final strictfp UnitType getType() {
		return this.type;
	}

	public final strictfp void setType (final UnitType theType) {
		this.type = theType;
	}

	/**
	 * returns true if this unit or any of its neighbors (recursively) is an aircraft.
	 */
	public final strictfp boolean hasAircraftInFleet () {
		// The recursion descends through attached units; a cycle in the neighbor graph would
		// recurse without end.
		if (this.type.isAerial()) {
			return true;
		}

		for (int i = 0; i < this.neighbors.size(); i++) {
			final Unit unit = (Unit) this.neighbors.get(i);
			if (unit.hasAircraftInFleet()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * always false for units.
	 */
	@Override
	public final strictfp boolean isSolid() {
		return false;
	}

	/**
	 * returns true if the unit type has a health value of zero.
	 */
	public final strictfp boolean isStationaryType() {
		return this.type.isDestroyed();
	}

	/**
	 * not supported for units.
	 */
	@Override
	public final strictfp boolean isAirborne () {
		return false;
	}

	/**
	 * returns x + y.
	 */
	@Override
	public final strictfp float getSize() {
		// This is the sum of the coordinates, not a size; for example a position of (3, 4) gives
		// 7.
		return ((this.position.getX()) + (this.position.getY()));
	}

	/**
	 * returns the sector this unit is currently operating in.
	 */
	public final strictfp Player getSector() {
		return this.sector;
	}

	public final strictfp void setSector (final Player player) {
		this.sector = player;
	}

	/**
	 * returns the angle the unit is facing at the moment.
	 */
	public final strictfp float getAngle() {
		return this.angle;
	}

	public final strictfp void setAngle (final float theAngle) {
		this.angle = theAngle;
		// map the angle to one of the 8 directions
		this.heading = Direction.values()[(MathUtils.roundToInt((float) (theAngle * 4.0f / Math.PI)) + 8) & 7];
	}

	/**
	 * returns the heading, one of 8 directions derived from the angle.
	 */
	public final strictfp Direction getHeading() {
		return this.heading;
	}

	/**
	 * returns the current location of the unit.
	 */
	public final strictfp EntityPoint getPosition() {
		return this.position;
	}

	public final strictfp void attachToFleet (final Unit unit) {
		// un-attach first if necessary...
		if (this.position.getEntity() != null) {
			// Removal must happen before the entity is replaced, or the old host keeps this unit
			// in its neighbor list.
			this.position.getEntity().getNeighbors().remove(this);
		}

		// set up the new attachment...
		unit.getNeighbors().add(this);
		this.position.setEntity(unit);

		// update the distance...
		if (this.type.isMobile()) {
			// Mobile units attached to a fleet drop to a distance of 0.01, which stops canFire
			// from seeing full distance until it is restored.
			this.setDistance(0.01f);
		}

		// as we move, move with us!
		while (this.followers.size() > 0) {
			final Unit follower = (Unit) this.followers.get(0);
			follower.setDestinationUnit(unit);
		}
	}

	public final strictfp void placeAt (final float x, final float y) {
		// un-attach first if necessary...
		if (this.position.getEntity() != null) {
			// Setting x and y below also drops the old host from the position, so getEntity
			// returns null afterwards.
			this.position.getEntity().getNeighbors().remove(this);
		}

		// set up the new location...
		this.position.setX(x);
		this.position.setY(y);
	}

	/**
	 * returns true if where this unit is moving to has been set.
	 */
	public final strictfp boolean isDestinationSet() {
		return this.destinationSet;
	}

	/**
	 * returns the destination this entity is moving towards if set, otherwise null.
	 */
	public final strictfp EntityPoint getDestination() {
		if (this.destinationSet) {
			return this.destination;
		} else {
			return null;
		}
	}

	/**
	 * returns the guard point if set, otherwise null.
	 */
	public final strictfp EntityPoint getGuardPoint() {
		if (this.guardSet) {
			return this.guardPoint;
		} else {
			return null;
		}
	}

	/**
	 * sets the destination unit and removes any previous destination.
	 */
	public final strictfp void setDestinationUnit (final Unit unit) {
		// reset the formation...
		this.clearDestination();

		// set the destination unit...
		this.destinationSet = true;
		// Setting the entity leaves the old x and y in place; clearDestination has already zeroed
		// them.
		this.destination.setEntity(unit);

		// only formation peers are followed...
		if (this.isFormationPeer(unit) == false) {
			return;
		}

		// the destination unit itself follows a peer...
		if ((unit.getDestination() != null) && (unit.getDestination().getEntity() != null)) {
			if (unit.isFormationPeer(unit.getDestination().getEntity()) == true) {
				// check if the destination unit follows us...
				if (this == unit.getDestination().getEntity()) {
					// break the cycle...
					unit.clearDestination();
					while (this.followers.size() > 0) {
						final Unit follower = (Unit) this.followers.get(0);
						follower.setDestinationUnit(unit);
					}

					// follow the destination unit...
					unit.getFollowers().add(this);
				} else {
					// follow its leader instead...
					this.setDestinationUnit(unit.getDestination().getEntity());
				}
				return;
			}
		}

		// follow the destination unit...
		unit.getFollowers().add(this);

		// as we move, move with us!
		while (this.followers.size() > 0) {
			final Unit follower = (Unit) this.followers.get(0);
			follower.setDestinationUnit(unit);
		}
	}

	/**
	 * sets the destination point and removes any destination unit or previous destination.
	 */
	public final strictfp void setDestinationPosition (final float x, final float y) {
		// reset the formation...
		this.clearDestination();

		// set the new destination...
		this.destinationSet = true;
		this.destination.setX(x);
		this.destination.setY(y);
	}

	/**
	 * sets the guard unit.
	 */
	public final strictfp void setGuardUnit (final Unit unit) {
		// set the guard unit...
		this.guardSet = true;
		this.guardPoint.setEntity(unit);
	}

	/**
	 * sets the guard point position.
	 */
	public final strictfp void setGuardPosition (final float x, final float y) {
		// set the guard point...
		this.guardSet = true;
		this.guardPoint.setX(x);
		this.guardPoint.setY(y);
	}

	/**
	 * updates the guard and destination to reflect patrol mode as needed.
	 */
	public final strictfp void updateOrders() {
		// if patrolling, toggle destination and guard point..
		if (this.order == UnitOrder.PATROL) {
			final Unit guardU = this.guardPoint.getEntity();
			final float guardX = this.guardPoint.getX();
			final float guardY = this.guardPoint.getY();
			if (this.destination.getEntity() != null) {
				// setGuardUnit keeps the old x and y, which are not read while the entity is set;
				// setGuardPosition drops the entity.
				this.setGuardUnit(this.destination.getEntity());
			} else {
				this.setGuardPosition(this.destination.getX(), this.destination.getY());
			}
			if (guardU != null) {
				this.setDestinationUnit(guardU);
			} else {
				this.setDestinationPosition(guardX, guardY);
			}
		} else {
			// if a guard point is set, make it the new destination...
			if (this.guardSet == true) {
				if (this.guardPoint.getEntity() != null) {
					this.setDestinationUnit(this.guardPoint.getEntity());
				} else {
					this.setDestinationPosition(this.guardPoint.getX(), this.guardPoint.getY());
				}
				this.clearGuard();
			} else {
				// otherwise just clear the destination...
				this.clearDestination();
			}
		}
	}

	/**
	 * clears the currently set destination.
	 */
	public final strictfp void clearDestination() {
		// detach from whatever leader we may have...
		if ((this.destinationSet) && (this.destination.getEntity() != null)) {
			final Unit leader = this.destination.getEntity();
			if (this.isFormationPeer(leader)) {
				leader.getFollowers().remove(this);
			}
		}

		// clear...
		this.destinationSet = false;
		// Setting x and y also drops the destination unit.
		this.destination.setX(0.0f);
		this.destination.setY(0.0f);
	}

	/**
	 * clears the currently set guard point.
	 */
	public final strictfp void clearGuard() {
		// As with the destination, setting x and y also drops the guard unit, so updateOrders
		// never finds a unit from an earlier guard.
		this.guardSet = false;
		this.guardPoint.setX(0.0f);
		this.guardPoint.setY(0.0f);
	}

	/**
	 * returns true if travelling to this destination is not allowed.
	 */
	public final strictfp boolean isDestinationBlocked() {
		// check if the current destination point to is allowed...
		if ((this.destination != null) && (this.destination.getEntity() != null) && (this.isFormationPeer(this.destination.getEntity())) && (this.destination.getEntity().canJoin(this) == false)) {
			return true;
		}

		return false;
	}

	/**
	 * returns true if attacking a unit located at the destination point is/would be allowed.
	 */
	public final strictfp boolean isDestinationAttackable() {
		if ((this.destination != null) && (this.destination.getEntity() != null)) {
			// see if the destination is in range...
			return this.isInEngagementRange(this.destination.getEntity());
		}

		return false;
	}

	/**
	 * returns true if the current destination unit is hostile or not.
	 */
	public final strictfp boolean isDestinationHostile() {
		if ((this.destination != null) && (this.destination.getEntity() != null)) {
			return this.isHostileTo(this.destination.getEntity());
		}

		return false;
	}

	/**
	 * returns the standing order for the unit.
	 */
	public strictfp UnitOrder getOrder() {
		return this.order;
	}

	public strictfp void setOrder (final UnitOrder theOrder) {
		this.order = theOrder;
	}

	/**
	 * returns the speed at which this unit is currently moving.
	 */
	public final strictfp float getSpeed() {
		return this.speed;
	}

	public final strictfp void setSpeed (final float theSpeed) {
		this.speed = theSpeed;
	}

	/**
	 * returns true if the state is zero.
	 */
	public final strictfp boolean isIdle() {
		if (this.state == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns true if the state has reached the type's cost value.
	 */
	public final strictfp boolean isFinalState() {
		if (this.state == this.type.getCostValue()) {
			return true;
		} else {
			return false;
		}
	}

	public final strictfp int getState() {
		return this.state;
	}

	public final strictfp void setState (final int theState) {
		this.state = theState;
	}

	/**
	 * returns the distance value, initialized from the type's speed.
	 */
	public final strictfp float getDistance() {
		return this.distance;
	}

	public final strictfp void setDistance (final float theDistance) {
		this.distance = theDistance;
	}

	/**
	 * returns the current amount of hit points.
	 */
	public final strictfp int getHitPoints() {
		return this.hitPoints;
	}

	public final strictfp void setHitPoints (final int theHitPoints) {
		this.hitPoints = theHitPoints;
	}

	/**
	 * returns true if this unit is not attached to another unit, or has full hit points and (if mobile) full distance.
	 */
	public final strictfp boolean canFire() {
		// A unit that is not attached can always fire. An attached unit needs exactly 1000 hit
		// points and, if it is mobile, a distance exactly equal to its type speed; both are exact
		// comparisons.
		if ((this.position.getEntity() == null) || ((this.hitPoints == 1000) && ((this.type.isMobile() == false) || (this.distance == this.type.getSpeed())))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns true if the unit has no hit points left and its type is not anti-submarine.
	 */
	public final strictfp boolean isDead() {
		if ((this.hitPoints == 0) && (this.type.isAntiSubmarine() == false)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns the ammunition count left.
	 */
	public final strictfp int getAmmo() {
		return this.ammo;
	}

	public final strictfp void setAmmo (final int theAmmo) {
		this.ammo = theAmmo;
	}

	public strictfp int getKills () {
		return this.kills;
	}

	public strictfp void setKills(int value) {
		this.kills = value;
	}

	public strictfp int getLevel() {
		return this.level;
	}

	public strictfp void setLevel(int value) {
		this.level = value;
	}

	/**
	 * returns true if the given unit can join this one, is a formation peer, is hostile or is in engagement range.
	 */
	public final strictfp boolean canTarget (final Unit unit) {
		if ((unit.canJoin(this) == false) && (isFormationPeer(unit) == false) && (isHostileTo(unit) == false) && (isInEngagementRange(unit) == false)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * returns true if the given unit is allied and this unit has room for another neighbor.
	 */
	public final strictfp boolean canJoin (final Unit unit) {
		if ((this.isAllied(unit) == false) || (this.neighbors.size() >= this.type.getAircraftCount())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * returns true if this unit is allied to the unit.
	 */
	public final strictfp boolean isAllied (final Unit unit) {
		// A dead unit is never allied. Otherwise a current neighbor is always allied. Any
		// other unit is allied only if it is in the same sector, its type is among this type's
		// counters, and this unit is not itself attached.
		if ((this.isDead() == true) || ((this.neighbors.contains(unit) == false) && ((this.sector != unit.getSector()) || ((this.type.getCounters().contains(unit.getType()) == false) || (this.position.getEntity() != null))))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * returns true if both units share sector and domain and neither type is mobile.
	 */
	public final strictfp boolean isFormationPeer (final Unit unit) {
		// Both units must be immobile, and the other unit's type must have nonzero health. The
		// stationary check is applied only to the argument, so the relation is not symmetric.
		if ((this.sector == unit.getSector()) && (this.type.getDomain() == unit.getType().getDomain()) && (this.type.isMobile() == false) && (unit.getType().isMobile() == false) && (unit.isStationaryType() == false)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns true if the unit belongs to another sector, this is a submarine and the unit is anti-submarine.
	 */
	public final strictfp boolean isHostileTo (final Unit unit) {
		if ((this.sector != unit.getSector()) && (this.type.isSubmarine()) && (unit.getType().isAntiSubmarine())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns true if this unit is an in-range possible target of this unit's player.
	 */
	public final strictfp boolean isInEngagementRange (final Unit unit) {
		// A unit without a sector has no grid to see with, so it engages nothing. A null nation on
		// this side counts as a different nation. The distance lookup is indexed from the other type
		// to this type, and only a positive entry qualifies.
		if ((this.sector != null) && (this.sector != unit.getSector()) && (unit.getSector() != null) && (unit.isDead() == false) && ((this.sector.getNation() == null) || (this.sector.getNation() != unit.getSector().getNation())) && (this.sector.getGrid().canSee(unit)) && (unit.getPosition().getEntity() == null) && (this.type.getDistanceTo(unit.getType()) > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns the units attached to this unit.
	 */
	public final strictfp UnitList getNeighbors() {
		return this.neighbors;
	}

	/**
	 * setter for internal use only!
	 */
	private final strictfp void setNeighborsInternal (final UnitList unitList) {
		this.neighbors = unitList;
	}

	/**
	 * returns true if this unit is active.
	 */
	public strictfp boolean isActive () {
		return this.active;
	}

	public strictfp void setActive (final boolean value) {
		this.active = value;
	}

	/**
	 * returns true if a retreat point is set.
	 */
	public strictfp boolean isRouting() {
		return this.routing;
	}

	/**
	 * returns the retreat point.
	 */
	public strictfp EntityPoint getRetreatPoint() {
		return this.retreatPoint;
	}

	/**
	 * sets the retreat point and marks routing as set.
	 */
	public strictfp void setRetreatPosition (float x, final float y) {
		this.retreatPoint.setX(x);
		this.retreatPoint.setY(y);
		this.routing = true;
	}

	/**
	 * resets the routing state.
	 */
	public strictfp void clearRouting() {
		this.routing = false;
	}

	/**
	 * returns the attack sequence counter.
	 */
	 public strictfp int getAttackIndex() {
		return this.attackIndex;
	}

	 /**
	  * sets the attack sequence counter.
	  */
	public strictfp void setAttackIndex(final int value) {
		this.attackIndex = value;
	}

	/**
	 * the target anchored to the unit's retreat point.
	 */
	public strictfp Target getAnchor() {
		return this.anchor;
	}

	/**
	 * returns true if a destination unit is set and is a formation peer.
	 */
	public final strictfp boolean isDestinationPeer () {
		if ((this.destination != null) && (this.destination.getEntity() != null) && (this.isFormationPeer(this.destination.getEntity()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns the units following this unit.
	 */
	public final strictfp UnitList getFollowers() {
		return this.followers;
	}

	/**
	 * setter for internal use only!
	 */
	private final strictfp void setFollowersInternal (final UnitList unitList) {
		this.followers = unitList;
	}

	/**
	 * returns the division (may be null).
	 */
	public strictfp Division getDivision () {
		return this.division;
	}

	public strictfp void setDivision (final Division division) {
		this.division = division;
	}

	/**
	 * returns the shot if active, otherwise null.
	 */
	public final strictfp Shot getShot() {
		if (this.shotActive == true) {
			return this.shot;
		} else {
			return null;
		}
	}

	/**
	 * internal setter for the shot.
	 */
	private final strictfp void setShotInternal (final Shot unitShot) {
		this.shot = unitShot;
		this.shotActive = false;
	}

	/**
	 * return true if the current shot's active.
	 */
	public final strictfp boolean isShotActive() {
		return this.shotActive;
	}

	/**
	 * fires the shot at the given unit.
	 */
	public final strictfp void fireAt (final Unit unit) {
		// torpedoes against units under water...
		WeaponType weaponType = this.type.getRole();
		// Targets below the surface are always hit with torpedoes, whatever weapon the type
		// normally uses.
		if (unit.getType().getDepth() == Layer.UNDER) {
			weaponType = WeaponType.TORPEDO;
		}

		// set the shot origin and target...
		final float angle = this.heading.getAngle();
		// The shot starts at sensor range along the heading, not along the exact angle, so its
		// direction snaps to one of the 8 directions.
		final float startX = this.position.getX() + (MathUtils.cos(angle) * this.type.getSensorRange());
		final float startY = this.position.getY() + (MathUtils.sin(angle) * this.type.getSensorRange());
		// The starting height is the type's max range value.
		final float startZ = this.type.getMaxRange();
		this.shot.setType(weaponType);
		this.shot.setLeader(unit);
		this.shot.getHome().set(startX, startY, startZ);
		this.shot.getTarget().set(MathUtils.cos(angle), MathUtils.sin(angle), 0.0f);
		this.shot.setSpeed(0.0f);

		// tell the projectile(s) to begin...
		this.shot.getEmitters().resetAll();
		// The flag is raised last, so getShot returns the shot only after it has been fully set
		// up.
		this.shotActive = true;
	}

	/**
	 * cancels the outstanding firing order.
	 */
	public final strictfp void cancelShot() {
		this.shot.setLeader((Unit)null);
		this.shotActive = false;
	}

	/**
	 * returns the reload timer.
	 */
	public final strictfp float getReloadTimer () {
		return this.reloadTimer;
	}

	public final strictfp void setReloadTimer (final float theReload) {
		this.reloadTimer = theReload;
	}

	/**
	 * returns the effect if active, otherwise null.
	 */
	public final strictfp Cooldown getEffect() {
		if (this.effectActive == true) {
			return this.effect;
		} else {
			return null;
		}
	}

	/**
	 * internal setter for the effect.
	 */
	private final strictfp void setEffectInternal (final Cooldown unitEffect) {
		this.effect = unitEffect;
		this.effectActive = false;
	}

	/**
	 * return true if the current effect's in place.
	 */
	public final strictfp boolean isEffectActive() {
		return this.effectActive;
	}

	/**
	 * starts the effect for the unit.
	 */
	public final strictfp void startEffect() {
		// Starting the effect sets the remaining value to 0, whatever the previous run left
		// behind.
		this.effect.setRemaining(0.0f);
		this.effectActive = true;
	}

	/**
	 * stops the effect for the unit.
	 */
	public final strictfp void stopEffect() {
		this.effectActive = false;
	}

	/**
	 * returns the name of the unit.
	 */
	@Override
	public final strictfp String toString() {
		return this.type.toString();
	}

	/**
	 * The raw accessors below bypass the set flags and the follower bookkeeping; they read and
	 * write the fields directly.
	 */
	public final strictfp EntityPoint getLocation() {
		return this.position;
	}

	public final strictfp void setLocation (final EntityPoint thePosition) {
		this.position = thePosition;
	}

	public final strictfp boolean isDestinationSetRaw() {
		return this.destinationSet;
	}

	public final strictfp void setDestinationSet (final boolean theDestinationSet) {
		this.destinationSet = theDestinationSet;
	}

	public final strictfp EntityPoint getDestinationRaw() {
		return this.destination;
	}

	public final strictfp void setDestination (final EntityPoint theDestination) {
		this.destination = theDestination;
	}

	public final strictfp boolean isGuardSet() {
		return this.guardSet;
	}

	public final strictfp void setGuardSet (final boolean theGuardSet) {
		this.guardSet = theGuardSet;
	}

	public final strictfp EntityPoint getGuardPointRaw() {
		return this.guardPoint;
	}

	public final strictfp void setGuardPoint (final EntityPoint theGuardPoint) {
		this.guardPoint = theGuardPoint;
	}

	public final strictfp UnitList getNeighborsRaw() {
		return this.neighbors;
	}

	public final strictfp void setNeighbors (final UnitList unitList) {
		this.neighbors = unitList;
	}

	public strictfp boolean isRoutingSet() {
		return this.routing;
	}

	public strictfp void setRoutingSet (final boolean routingState) {
		this.routing = routingState;
	}

	public strictfp EntityPoint getRetreatPointRaw() {
		return this.retreatPoint;
	}

	public strictfp void setRetreatPointRaw (final EntityPoint routePoint) {
		this.retreatPoint = routePoint;
	}

	public final strictfp UnitList getFollowersRaw() {
		return this.followers;
	}

	public final strictfp void setFollowersRaw (final UnitList unitList) {
		this.followers = unitList;
	}

	public final strictfp Shot getShotRaw() {
		return this.shot;
	}

	public final strictfp void setShotRaw (final Shot theShot) {
		this.shot = theShot;
	}

	public final strictfp boolean isShotActiveRaw() {
		return this.shotActive;
	}

	public final strictfp void setShotActive (final boolean theShotActive) {
		this.shotActive = theShotActive;
	}

	public final strictfp Cooldown getEffectRaw() {
		return this.effect;
	}

	public final strictfp void setEffectRaw (final Cooldown theEffect) {
		this.effect = theEffect;
	}

	public final strictfp boolean isEffectFlag() {
		return this.effectActive;
	}

	public final strictfp void setEffectFlag (final boolean theEffectActive) {
		this.effectActive = theEffectActive;
	}
}
