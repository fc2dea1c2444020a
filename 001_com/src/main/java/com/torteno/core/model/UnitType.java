package com.torteno.core.model;

public strictfp class UnitType {

	private UnitTypeList units;
	private int[][] distances;

	private int id;
	private String name;
	private String code;
	private char symbol;

	private long cost;
	private boolean submersible;

	private Layer depth;
	private Terrain domain;

	private float collisionRadius;
	private float height;
	private float moveSpeed;

	private float speed;
	private float threat;

	private boolean spotter;
	private boolean carrier;

	private WeaponType role;
	private float sensorRange;
	private float maxRange;
	private int ammo;
	private float reloadTime;
	private boolean aerial;

	private boolean submarine;
	private boolean antiSubmarine;

	private boolean heavy;
	private boolean escort;

	private int sightRadius;
	private int attackRange;
	private float shotRange;

	private UnitType parent;
	private UnitTypeList targets;
	private UnitTypeList counters;

	private int aircraftCount;
	private boolean armored;

	private int priority;

	public UnitType(final int id, final String name, final String code, final char symbol, final long cost, final boolean submersible, final Layer depth, final Terrain domain, final float collisionRadius, final float height, final float moveSpeed, final float speed, final boolean spotter, final boolean carrier, final WeaponType role, final float sensorRange, final float maxRange, final int ammo, final float reloadTime, final boolean aerial, final boolean submarine, final boolean antiSubmarine, final boolean heavy, final boolean escort, int sightRadius, int attackRange, float shotRange, final UnitTypeList targets, final UnitTypeList counters, final int aircraftCount, final boolean armored) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.symbol = symbol;

		this.cost = cost;
		this.submersible = submersible;

		this.depth = depth;
		this.domain = domain;
		this.moveSpeed = moveSpeed;
		// The stored collision radius is 35% of the value passed in; for example 10 is stored as 3.5.
		this.collisionRadius = collisionRadius * 0.35f;
		this.height = height;

		this.speed = speed;
		
		this.spotter = spotter;
		this.carrier = carrier;

		this.role = role;
		this.sensorRange = sensorRange;
		this.maxRange = maxRange;
		this.ammo = ammo;
		this.reloadTime = reloadTime;
		this.aerial = aerial;

		this.submarine = submarine;
		this.antiSubmarine = antiSubmarine;

		this.heavy = heavy;
		this.escort = escort;

		this.sightRadius = sightRadius;
		this.attackRange = attackRange;
		this.shotRange = shotRange;
		
		this.targets = targets;
		this.counters = counters;

		this.aircraftCount = aircraftCount;
		this.armored = armored;
		
		// The move speed is assigned a second time with the same value.
		this.moveSpeed = moveSpeed;
	}

	/**
	 * This must run after every type in the list has been constructed, because it reads the other
	 * types' target and counter lists and move speeds. The distances table must hold rows and columns
	 * for every id.
	 */
	public void initialize(final UnitTypeList units, final int[][] distances) {
		this.units = units;
		this.distances = distances;

		// the parent is the first type that lists this type as a target...
		this.parent = null;
		for (int i = 0; i < units.size(); i++) {
			final UnitType unit = (UnitType) units.get(i);
			// When several types list this one as a target, the first in list order becomes the
			// parent.
			if (unit.getTargets().contains(this)) {
				this.parent = unit;
				break;
			}
		}

		// compute the current threat factor...
		if (isMobile() == true) {
			// determine the highest move speed among the types countering this one...
			float s = 0.0f;
			for (int i = 0; i < units.size(); i++) {
				final UnitType unit = (UnitType) units.get(i);
				if ((unit.getCounters().contains(this)) && (unit.getMoveSpeed() > s)) {
					s = unit.getMoveSpeed();
				}
			}
			
			// ...and scale the speed by it...
			final float relativeSpeed = (this.moveSpeed + s) / (2.0f * this.moveSpeed);
			this.threat = (relativeSpeed * this.speed) + 0.04f;
		} else {
			this.threat = 0.0f;
		}

		// prioritize...
		this.priority = 0;
		
		if (this.aircraftCount > 0) {
			// Carrier types rank highest: 200000 if any counter type is aircraft, plus 20000 per
			// aircraft. For example, 2 aircraft with an aircraft counter give 240000.
			this.priority += (this.counters.containsAircraft() ? 200000 : 0);
			this.priority += 20000 * this.aircraftCount;
		}
		
		if (this.aerial) {
			this.priority += 15000;
		}
		
		if (this.escort) {
			this.priority += 14000;
		}
		
		if (this.heavy) {
			this.priority += 13000;
		}

		switch (this.domain) {
		case GROUND:
			this.priority += 5000;
			break;
		case WATER:
			this.priority += 10000;
			break;
		default:
			break;
		}
		
		// The long cost is added to an int; priority += cost narrows the sum back to int, so a
		// large cost can overflow it.
		this.priority += this.cost;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final String getCode() {
		return this.code;
	}

	public final char getSymbol() {
		return this.symbol;
	}

	public final long getCost() {
		return this.cost;
	}

	public final boolean isSubmersible() {
		return this.submersible;
	}

	public final static int getBuildRate() {
		return 24;
	}
	
	/**
	 * returns the cost as an int.
	 */
	public final int getCostValue() {
		// The cast keeps only the low 32 bits of the cost; isFinalState compares the state against
		// this value.
		return (int)this.cost;
	}

	public final Layer getDepth() {
		return this.depth;
	}
	
	public final Terrain getDomain() {
		return this.domain;
	}

	/**
	 * returns true if the move speed is zero.
	 */
	public final boolean isDestroyed() {
		if (this.moveSpeed == 0.0f) {
			return true;
		} else {
			return false;
		}
	}

	public final float getMoveSpeed() {
		return this.moveSpeed;
	}

	public final float getCollisionRadius() {
		return this.collisionRadius;
	}

	public final float getHeight() {
		return this.height;
	}

	public final boolean isMobile() {
		if (this.speed != 0.0f) {
			return true;
		} else {
			return false;
		}
	}

	public final float getSpeed() {
		return this.speed;
	}

	/**
	 * returns the threat factor (0 for immobile types).
	 */
	public final float getThreat() {
		return this.threat;
	}

	public final boolean isSpotter() {
		return this.spotter;
	}

	public final boolean isCarrier() {
		return this.carrier;
	}

	public final WeaponType getRole() {
		return this.role;
	}

	public final float getSensorRange() {
		return this.sensorRange;
	}

	public final float getMaxRange() {
		return this.maxRange;
	}

	/**
	 * returns true if this unit type has an ammo count.
	 */
	public final boolean hasAmmo() {
		if (this.ammo != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns the ammo count of the unit type.
	 */
	public final int getAmmo() {
		return this.ammo;
	}

	/**
	 * returns the seconds a unit of this type takes to reload.
	 */
	public final float getReloadTime() {
		return this.reloadTime;
	}

	/**
	 * returns the maximum hit points (always 1000).
	 */
	public final int getMaxOutput() {
		return 1000;
	}

	/**
	 * returns true if this is an aircraft type.
	 */
	public final boolean isAerial() {
		return this.aerial;
	}

	/**
	 * returns true if this is a submarine type.
	 */
	public final boolean isSubmarine() {
		return this.submarine;
	}

	/**
	 * returns true if this unit was designed for anti-submarine warfare.
	 */
	public final boolean isAntiSubmarine() {
		return this.antiSubmarine;
	}

	/**
	 * returns true if units of this type bring their owner income: the sites that can be captured.
	 */
	public final boolean hasIncome() {
		return this.antiSubmarine;
	}

	public final boolean isHeavy() {
		return this.heavy;
	}

	public final boolean isEscort() {
		return this.escort;
	}

	public final int getSightRadius() {
		return this.sightRadius;
	}

	public final int getAttackRange() {
		return this.attackRange;
	}

	/**
	 * returns how far the shots of this type fly.
	 */
	public final float getShotRange() {
		return this.shotRange;
	}

	/**
	 * returns the average distance value from the types of the given domain and depth to this type.
	 */
	public final int averageDistanceFrom(final Terrain domain, final Layer depth) {
		int result = 0;
		int count = 0;
		
		for (int i = 0; i < this.units.size(); i++) {
			final UnitType unit = (UnitType) this.units.get(i);
			if ((unit.getDomain() == domain) && (unit.getDepth() == depth)) {
				// An entry is indexed by [from][to], here from each matching type to this type.
				result += this.distances[unit.getId()][getId()];
				count += 1;
			}
		}

		// Integer division truncates the average. When no type matches, count is 0 and this throws
		// ArithmeticException.
		return (result / count);
	}

	/**
	 * returns the average distance value from this type to the types of the given domain and depth.
	 */
	public final int averageDistanceTo(final Terrain domain, final Layer depth) {
		int result = 0;
		int count = 0;
		
		for (int i = 0; i < this.units.size(); i++) {
			final UnitType unit = (UnitType) this.units.get(i);
			if ((unit.getDomain() == domain) && (unit.getDepth() == depth)) {
				result += this.distances[getId()][unit.getId()];
				count += 1;
			}
		}

		// Same truncation applies, and the same exception is thrown when no type matches.
		return (result / count);
	}

	/**
	 * returns true if the value from the given type to this one exceeds the reverse value by at least 200.
	 */
	public final boolean hasAdvantageOver(final UnitType unit) {
		// Both directions of the table are compared; for example 500 against 250 gives 250, which
		// meets the 200 threshold.
		if (((this.distances[unit.getId()][getId()]) - (this.distances[getId()][unit.getId()])) >= 200) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns true if the value from this type to the given one exceeds the reverse value by at least 200.
	 */
	public final boolean hasDisadvantageAgainst(final UnitType unit) {
		if (((this.distances[getId()][unit.getId()]) - (this.distances[unit.getId()][getId()])) >= 200) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns the distance value from the given type to this type.
	 */
	public final int getDistanceTo(final UnitType unit) {
		// The table is read from the given type to this type, despite the method name.
		return this.distances[unit.getId()][getId()];
	}

	/**
	 * returns the first type that lists this type as a target, or null if there is none.
	 */
	public final UnitType getParent() {
		return this.parent;
	}
	
	public final UnitTypeList getTargets() {
		return this.targets;
	}

	/**
	 * returns true if this unit operates one or more aircraft.
	 */
	public final boolean hasAircraft() {
		if (this.aircraftCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	public final UnitTypeList getCounters() {
		return this.counters;
	}
	
	public final int getAircraftCount() {
		return this.aircraftCount;
	}

	public final boolean isArmored() {
		return this.armored;
	}
	
	public final int getPriority() {
		return this.priority;
	}

	/**
	 * returns the name of the unit.
	 */
	@Override
	public final String toString() {
		return this.name;
	}
}
