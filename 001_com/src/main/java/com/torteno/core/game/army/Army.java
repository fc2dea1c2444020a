package com.torteno.core.game.army;

import com.torteno.core.battle.Faction;
import com.torteno.core.battle.FactionList;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.map.HexDigit;
import com.torteno.core.map.Tile;
import com.torteno.core.map.TileMap;
import com.torteno.core.model.Layer;
import com.torteno.core.model.SiteList;
import com.torteno.core.model.StructureType;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;
import com.torteno.core.model.UnitTypeList;
import com.torteno.core.model.WeaponType;

/**
 * The army a battle is fought with: the factions, the unit types with the roles they play, the
 * map structures, and the pieces random maps are built from.
 * <p>
 * A piece is read by MapParser. In its odd rows each cell has three characters: a unit type
 * symbol (or a space), a hexadecimal tile id (or a space) and a structure code (or a space).
 */
public final strictfp class Army {

	private String id;

	private FactionList factions;
	private UnitTypeList unitTypes;
	private SiteList sites;

	private Types types;
	private FactionRoles faction;
	private Capital capital;
	private Doctrine doctrine;
	private Roster roster;
	private HostTypes hostTypes;

	/**
	 * Builds the army with its data.
	 */
	public static Army create() {
		Army army = new Army();
		army.id = "tsf";

		army.factions = new FactionList();
		// Ten factions; each faction's id is its index in this array.
		String[] names = {"Red", "Blue", "Green", "Yellow", "Purple", "Orange", "Cyan", "White", "Black", "Grey"};
		for (int i = 0; i < names.length; i++) {
			army.factions.add(new Faction(i, names[i], names[i] + "[i18n]: " + names[i]));
		}

		army.sites = new SiteList();
		// The last argument is the variant count that placeTile's mirroring value is taken modulo;
		// Rocks and Trees have 4.
		army.sites.add(new StructureType(0, "Rocks", "Rocks[i18n]: Rocks", 'r', 'R', 4));
		army.sites.add(new StructureType(1, "Trees", "Trees[i18n]: Trees", 'w', 'W', 4));
		// buildings take one of 16 variants, see MapGenerator.create
		army.sites.add(new StructureType(2, "Buildings", "Buildings[i18n]: Buildings", 'x', 'X', 16));

		// what each type builds (targets) and hosts (counters), filled once all types exist
		UnitTypeList[] builds = new UnitTypeList[10];
		// One list per unit type id, 0 to 9. They are made before the types because each type
		// takes its own two lists when it is built.
		UnitTypeList[] hosts = new UnitTypeList[10];
		// Every type gets a list, so a type that builds or hosts nothing holds an empty list, not
		// null.
		for (int i = 0; i < builds.length; i++) {
			builds[i] = new UnitTypeList();
			hosts[i] = new UnitTypeList();
		}

		// Columns: id, name, code, symbol, cost, captures (submersible), layer, terrain, collision
		// radius, height, movement speed (0 for structures), fuel range (0 without fuel), keeps
		// closing in on its target (spotter), faces its target to fire (carrier), weapon, shot
		// start offset, shot start height, ammo (0 for no limit), reload time, aerial, captures
		// (submarine), capturable (anti-submarine), repairs (heavy), escort, sight radius, attack
		// range, shot range, builds, hosts, host slots, armored.
		UnitType fort = new UnitType(0, "Fort", "fort", 'H', 2000, false, Layer.BASE, Terrain.GROUND, 0F, 0F, 0F, 0F,
				false, true, WeaponType.SHELL, 0.3F, 0.5F, 0, 2.5F, false, false, true, false, false, 5, 5, 8F, builds[0], hosts[0], 6, true);
		UnitType port = new UnitType(1, "Port", "port", 'P', 1500, false, Layer.BASE, Terrain.WATER, 0F, 0F, 0F, 0F,
				false, true, WeaponType.SHELL, 0.3F, 0.5F, 0, 2.5F, false, false, true, false, false, 5, 5, 8F, builds[1], hosts[1], 4, true);
		UnitType airfield = new UnitType(2, "Airfield", "airfield", 'A', 1500, false, Layer.BASE, Terrain.GROUND, 0F, 0F, 0F, 0F,
				false, true, WeaponType.MISSILE, 0.3F, 0.5F, 0, 3F, false, false, true, false, false, 4, 4, 8F, builds[2], hosts[2], 6, false);
		UnitType infantry = new UnitType(3, "Infantry", "infantry", 'i', 100, true, Layer.BASE, Terrain.GROUND, 0.8F, 0.2F, 0.6F, 0F,
				false, true, WeaponType.SHELL, 0.2F, 0.3F, 0, 2F, false, true, false, false, false, 4, 3, 6F, builds[3], hosts[3], 0, false);
		UnitType tank = new UnitType(4, "Tank", "tank", 't', 300, false, Layer.BASE, Terrain.GROUND, 1F, 0.2F, 0.9F, 0F,
				false, true, WeaponType.CANNONBALL, 0.3F, 0.4F, 0, 2.5F, false, false, false, true, false, 4, 4, 7F, builds[4], hosts[4], 0, true);
		UnitType transport = new UnitType(5, "Transport", "transport", 'T', 250, false, Layer.BASE, Terrain.AMPHIBIAN, 1.2F, 0.3F, 1F, 0F,
				false, true, WeaponType.SHELL, 0.4F, 0.5F, 0, 3F, false, false, false, false, false, 5, 3, 6F, builds[5], hosts[5], 4, false);
		UnitType cruiser = new UnitType(6, "Cruiser", "cruiser", 'C', 600, false, Layer.BASE, Terrain.AMPHIBIAN, 1.4F, 0.3F, 1.2F, 0F,
				false, true, WeaponType.ARTILLERY, 0.5F, 0.6F, 0, 3F, false, false, false, true, true, 6, 6, 10F, builds[6], hosts[6], 2, true);
		UnitType carrier = new UnitType(7, "Carrier", "carrier", 'K', 800, false, Layer.BASE, Terrain.WATER, 1.6F, 0.3F, 0.8F, 0F,
				false, true, WeaponType.AIR_MISSILE, 0.5F, 0.6F, 0, 3F, false, false, false, false, false, 6, 4, 8F, builds[7], hosts[7], 4, false);
		// Only the two aircraft carry fuel (60 and 80) and a limited ammo count (4 and 2 shots);
		// every other type has 0 for both.
		UnitType fighter = new UnitType(8, "Fighter", "fighter", 'f', 400, false, Layer.UPPER, Terrain.AIR, 0F, 2F, 3F, 60F,
				false, false, WeaponType.AIR_MISSILE, 0.3F, 2F, 4, 1.5F, true, false, false, false, false, 6, 4, 8F, builds[8], hosts[8], 0, false);
		UnitType seaplane = new UnitType(9, "Seaplane", "seaplane", 's', 300, false, Layer.UPPER, Terrain.AIR, 0F, 2F, 2.2F, 80F,
				true, false, WeaponType.GLIDE_BOMB, 0.3F, 2F, 2, 2F, true, false, false, false, false, 6, 3, 7F, builds[9], hosts[9], 0, false);

		// The order must match the ids 0 to 9, because the unit type list, the damage table and
		// the builds and hosts arrays are all indexed by id.
		UnitType[] all = {fort, port, airfield, infantry, tank, transport, cruiser, carrier, fighter, seaplane};
		army.unitTypes = new UnitTypeList();
		add(army.unitTypes, all);
		// Only the fort, port, airfield and carrier build; the builds of every other type stay
		// empty.
		add(builds[0], infantry, tank, transport);
		add(hosts[0], infantry, tank);
		add(builds[1], transport, cruiser, carrier);
		add(hosts[1], transport, cruiser, carrier);
		add(builds[2], fighter, seaplane);
		add(hosts[2], fighter, seaplane);
		// The transport hosts ground units, and the cruiser and the carrier host the two aircraft.
		add(hosts[5], infantry, tank);
		add(hosts[6], fighter, seaplane);
		add(builds[7], fighter, seaplane);
		add(hosts[7], fighter, seaplane);

		// Damage of one hit, by target (row) and attacker (column), both in id order; 0 means the
		// attacker cannot engage the target. Every unit has 1000 hit points.
		int[][] damage = {
			{  0,   0,   0,  40, 120,   0, 150,   0,  60, 150},
			{  0,   0,   0,  40, 120,   0, 150,   0,  60, 150},
			{  0,   0,   0,  40, 120,   0, 150,   0,  60, 150},
			{100,  60,   0, 120, 150,   0, 100,   0, 100, 120},
			{ 80,  60,   0,  60, 120,   0, 100,   0,  80, 150},
			{ 80, 100,   0,   0,  60,  60, 200,   0, 100, 200},
			{ 60, 100,   0,   0,  60,  40, 150,   0,  80, 200},
			{ 60, 100,   0,   0,  60,  40, 150,   0,  80, 200},
			{ 60,  60,  60,  20,   0,   0,  80, 100, 150,  40},
			{ 60,  60,  60,  20,   0,   0,  80, 100, 200,  60},
		};
		// Types are initialized only after all ten are listed and every list is filled, since each
		// gets the full list and table. For example, a seaplane (column 9) hits a transport (row
		// 5) for 200, so five hits destroy it.
		for (int i = 0; i < all.length; i++) {
			all[i].initialize(army.unitTypes, damage);
		}

		// no structure is turned to the sea: the port faces the shore by it, where infantry takes it
		army.types = new Types(infantry, fighter, null);
		army.faction = new FactionRoles(transport, fighter, fort, airfield, port);
		army.capital = new Capital(infantry);
		// One type may fill several roles: the port and the transport each take two here.
		army.doctrine = new Doctrine(infantry, port, transport, port, transport, carrier);
		// the hosts LoadUnitsIntoHost sends to their units: the transport (jet fighter role) to the
		// shore by them, the cruiser under its aircraft, the carrier (floatplane role) off the shore
		army.roster = new Roster(airfield, carrier, fighter, seaplane, fighter, transport, cruiser, carrier, new Tuning(12F));
		army.hostTypes = new HostTypes(transport, carrier, cruiser);
		return army;
	}

	private static void add(UnitTypeList list, UnitType... types) {
		for (int i = 0; i < types.length; i++) {
			list.add(types[i]);
		}
	}

	public final String getId() {
		return id;
	}

	public final FactionList getFactions() {
		return factions;
	}

	/**
	 * The structure types in id order.
	 */
	public final SiteList getSites() {
		return sites;
	}

	/**
	 * The unit types in id order.
	 */
	public final UnitTypeList getUnitTypes() {
		return unitTypes;
	}

	public final Types getTypes() {
		return types;
	}

	public final FactionRoles getFaction() {
		return faction;
	}

	public final Capital getCapital() {
		return capital;
	}

	public final Doctrine getDoctrine() {
		return doctrine;
	}

	public final Roster getRoster() {
		return roster;
	}

	public final HostTypes getHostTypes() {
		return hostTypes;
	}

	/**
	 * Sets the tile and the structure of a cell. The structure shows the variant of the piece's
	 * mirroring.
	 */
	public final void placeTile(MapGenerator map, int x, int y, boolean flipX, boolean flipY, char base, char upper) {
		TileMap grid = map.getGrid();
		// Character.digit gives -1 for a space or a non-hex character, which leaves the cell's
		// tile unchanged. 0 to 15 index HexDigit.values(), so it needs at least 16 constants.
		int tile = Character.digit(base, 16);
		if (tile >= 0) {
			grid.setCell(x, y, Tile.create(HexDigit.values()[tile], grid.isFullSquare(x, y)));
		}
		// A space or an unknown code gives null, so the cell gets no structure.
		StructureType site = sites.findByCode(upper);
		if (site != null) {
			// flipX adds 1 and flipY adds 2, giving 0 to 3. Rocks and Trees (4 variants) get one
			// per mirroring, while Buildings (16) use only variants 0 to 3 here.
			grid.placeStructure(x, y, site, ((flipX ? 1 : 0) + (flipY ? 2 : 0)) % site.getSiteCount());
		}
	}

	/**
	 * Sets the cell like {@link #placeTile} and places an unowned unit of the type with the given
	 * symbol in its centre; returns null for a symbol no type has.
	 */
	public final Unit placeUnit(MapGenerator map, int x, int y, boolean flipX, boolean flipY, char under, char base, char upper) {
		// The tile is set first, so the unit spawns on the updated cell.
		placeTile(map, x, y, flipX, flipY, base, upper);
		// The first type with the symbol wins, so symbols should be unique.
		for (int i = 0; i < unitTypes.size(); i++) {
			UnitType type = unitTypes.get(i);
			if (type.getSymbol() == under) {
				// Adding 0.5 puts the unit at the centre of the cell; the null owner leaves it
				// unowned.
				return map.spawnUnit(type, x + 0.5F, y + 0.5F, null);
			}
		}
		return null;
	}

	/**
	 * Pieces of 8x8 tiles with the neutral structure to capture in the mission mode.
	 */
	public final String[][] getMissionPieces() {
		return MISSION_PIECES;
	}

	/**
	 * Pieces of 16x16 tiles with up to three forts for the players that start there.
	 */
	public final String[][] getBasePieces() {
		return BASE_PIECES;
	}

	/**
	 * Pieces of 8x8 tiles with one fort for a player.
	 */
	public final String[][] getSectorPieces() {
		return SECTOR_PIECES;
	}

	/**
	 * Pieces of 8x8 tiles whose units all go to one player of a team game.
	 */
	public final String[][] getTeamPieces() {
		return TEAM_PIECES;
	}

	public final String[][] getObstaclePieces() {
		return OBSTACLE_PIECES;
	}

	public final String[][] getPlainPieces() {
		return PLAIN_PIECES;
	}

	/** The unit types MapGenerator places and arms. */
	public static final class Types {

		private final UnitType base;
		private final UnitType aerialType;
		private final UnitType alignedType;

		Types(UnitType base, UnitType aerialType, UnitType alignedType) {
			this.base = base;
			this.aerialType = aerialType;
			this.alignedType = alignedType;
		}

		/** A type built at the players' base; its parent is the base structure. */
		public final UnitType getBase() {
			return base;
		}

		/** The aircraft a player without any is given. */
		public final UnitType getAerialType() {
			return aerialType;
		}

		/** The structure turned to face the sea. */
		public final UnitType getAlignedType() {
			return alignedType;
		}
	}

	/** The unit types of the roles the world and the computer players look for. */
	public static final class FactionRoles {

		private final UnitType scoutType;
		private final UnitType carrierType;
		private final UnitType headquartersType;
		private final UnitType airBaseType;
		private final UnitType portType;

		FactionRoles(UnitType scoutType, UnitType carrierType, UnitType headquartersType, UnitType airBaseType, UnitType portType) {
			this.scoutType = scoutType;
			this.carrierType = carrierType;
			this.headquartersType = headquartersType;
			this.airBaseType = airBaseType;
			this.portType = portType;
		}

		public final UnitType getScoutType() {
			return scoutType;
		}

		public final UnitType getCarrierType() {
			return carrierType;
		}

		public final UnitType getHeadquartersType() {
			return headquartersType;
		}

		public final UnitType getAirBaseType() {
			return airBaseType;
		}

		public final UnitType getPortType() {
			return portType;
		}
	}

	/** The capital's unit type; its parent is the base structure. */
	public static final class Capital {

		private final UnitType type;

		Capital(UnitType type) {
			this.type = type;
		}

		public final UnitType getType() {
			return type;
		}
	}

	/** The unit types the computer players capture and transport with. */
	public static final class Doctrine {

		private final UnitType leadUnit;
		private final UnitType supportUnit;
		private final UnitType primaryTransport;
		private final UnitType secondaryTransport;
		private final UnitType tertiaryTransport;
		private final UnitType airTransport;

		Doctrine(UnitType leadUnit, UnitType supportUnit, UnitType primaryTransport, UnitType secondaryTransport,
				UnitType tertiaryTransport, UnitType airTransport) {
			this.leadUnit = leadUnit;
			this.supportUnit = supportUnit;
			this.primaryTransport = primaryTransport;
			this.secondaryTransport = secondaryTransport;
			this.tertiaryTransport = tertiaryTransport;
			this.airTransport = airTransport;
		}

		public final UnitType getLeadUnit() {
			return leadUnit;
		}

		public final UnitType getSupportUnit() {
			return supportUnit;
		}

		public final UnitType getPrimaryTransport() {
			return primaryTransport;
		}

		public final UnitType getSecondaryTransport() {
			return secondaryTransport;
		}

		public final UnitType getTertiaryTransport() {
			return tertiaryTransport;
		}

		public final UnitType getAirTransport() {
			return airTransport;
		}
	}

	/** The unit types the computer players explore and move with. */
	public static final class Roster {

		private final UnitType groundBase;
		private final UnitType navalBase;
		private final UnitType carrier;
		private final UnitType seaplane;
		private final UnitType fighter;
		private final UnitType jetFighter;
		private final UnitType cruiser;
		private final UnitType floatplane;
		private final Tuning tuning;

		Roster(UnitType groundBase, UnitType navalBase, UnitType carrier, UnitType seaplane, UnitType fighter,
				UnitType jetFighter, UnitType cruiser, UnitType floatplane, Tuning tuning) {
			this.groundBase = groundBase;
			this.navalBase = navalBase;
			this.carrier = carrier;
			this.seaplane = seaplane;
			this.fighter = fighter;
			this.jetFighter = jetFighter;
			this.cruiser = cruiser;
			this.floatplane = floatplane;
			this.tuning = tuning;
		}

		public final UnitType getGroundBase() {
			return groundBase;
		}

		public final UnitType getNavalBase() {
			return navalBase;
		}

		public final UnitType getCarrier() {
			return carrier;
		}

		public final UnitType getSeaplane() {
			return seaplane;
		}

		public final UnitType getFighter() {
			return fighter;
		}

		public final UnitType getJetFighter() {
			return jetFighter;
		}

		public final UnitType getCruiser() {
			return cruiser;
		}

		public final UnitType getFloatplane() {
			return floatplane;
		}

		public final Tuning getTuning() {
			return tuning;
		}
	}

	/** The values the computer players plan with. */
	public static final class Tuning {

		private final float searchRange;

		Tuning(float searchRange) {
			this.searchRange = searchRange;
		}

		/** How far, in tiles, a carrier and its aircraft may go to meet. */
		public final float getSearchRange() {
			return searchRange;
		}
	}

	/**
	 * The hosts whose units leave them for a mission: from a garrison they step ashore around it,
	 * from a mobile host they head for the target.
	 */
	public static final class HostTypes {

		private final UnitType garrisonType;
		private final UnitType mobileType;
		private final UnitType secondaryMobileType;

		HostTypes(UnitType garrisonType, UnitType mobileType, UnitType secondaryMobileType) {
			this.garrisonType = garrisonType;
			this.mobileType = mobileType;
			this.secondaryMobileType = secondaryMobileType;
		}

		public final UnitType getGarrisonType() {
			return garrisonType;
		}

		public final UnitType getMobileType() {
			return mobileType;
		}

		public final UnitType getSecondaryMobileType() {
			return secondaryMobileType;
		}
	}

	/**
	 * Each 8x8 piece is 17 rows of 33 characters; the 16x16 base piece is 33 rows of 65.
	 */
	private static final String[][] MISSION_PIECES = {
		{
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"        #   #   #   #   #        ",
			"                                 ",
			"        #   #   #   #   #        ",
			"             H                   ",
			"        #   #   #   #   #        ",
			"                                 ",
			"        #   #   #   #   #        ",
			"                       w         ",
			"        #   #   #   #   #        ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
		},
	};

	private static final String[][] BASE_PIECES = {
		{
			"                                                                 ",
			"                                                                 ",
			"                                                                 ",
			"                                                                 ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                                           w                     ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                                                                 ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                 H                           H                   ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                                                                 ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                                                                 ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"           w                   x   x                             ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                               x                                 ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                                                                 ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                                                                 ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                 H                   A                           ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                                                                 ",
			"        #   #   #   #   #   #   #   #   #   #   #   #            ",
			"                           r                 P                   ",
			"                                                                 ",
			"                                                                 ",
			"                                                                 ",
			"                                                                 ",
			"                                                                 ",
		},
	};

	private static final String[][] SECTOR_PIECES = {
		{
			"                                 ",
			"                                 ",
			"    #   #   #   #   #   #        ",
			"                                 ",
			"    #   #   #   #   #   #        ",
			"                                 ",
			"    #   #   #   #   #   #        ",
			"             H                   ",
			"    #   #   #   #   #   #        ",
			"                                 ",
			"    #   #   #   #   #   #        ",
			"           w                     ",
			"    #   #   #   #   #   #        ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
		},
	};

	private static final String[][] TEAM_PIECES = {
		{
			"                                 ",
			"                                 ",
			"    #   #   #   #   #            ",
			"                                 ",
			"    #   #   #   #   #            ",
			"         H                       ",
			"    #   #   #   #   #            ",
			"                 t               ",
			"    #   #   #   #   #            ",
			"             i                   ",
			"    #   #   #   #   #            ",
			"                                 ",
			"                                 ",
			"                         T       ",
			"                                 ",
			"                                 ",
			"                                 ",
		},
	};

	private static final String[][] OBSTACLE_PIECES = {
		{
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"            #   #   #            ",
			"               r                 ",
			"            #   #   #            ",
			"                   w             ",
			"            #   #   #            ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
		},
	};

	private static final String[][] PLAIN_PIECES = {
		{
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
			"                                 ",
		},
	};
}
