/*
 * Builds a random battle map and then holds its mutable game state: players, units, tile grid,
 * generator, random source and view values. The create method makes one player per requested
 * faction and picks a generator for the game mode. It then fills a grid of 8-tile cells with
 * pieces from the army: a centre piece for some modes, bases and sectors per map quarter, and
 * plain or obstacle pieces in every cell left over. configure and applyDifficulty then reset
 * players, units and difficulty, and rebuild each player's walkable and visible areas. spawnUnit,
 * createUnitFrom and removePlayer keep the unit list and the tile grid in step.
 */
package com.torteno.core.game;

import com.esotericsoftware.minlog.Log;
import com.elvovex.lib.hash.Hash;
import com.elvovex.lib.random.LcgRandom;
import com.torteno.core.config.Settings;
import com.torteno.core.game.army.Army;
import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.battle.Difficulty;
import com.torteno.core.battle.Faction;
import com.torteno.core.battle.Nation;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.battle.PlayerType;
import com.torteno.core.game.generator.Generator;
import com.torteno.core.game.generator.Mission;
import com.torteno.core.game.generator.RandomGenerator;
import com.torteno.core.game.generator.TeamGenerator;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.TileMap;
import com.torteno.core.model.ActorList;
import com.torteno.core.model.SiteTarget;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;
import com.torteno.core.model.UnitTypeList;
import com.torteno.core.ui.ProgressListener;

/**
 * A game map with its players, units and generator.
 * {@link #create} builds a random map from the pieces of an army.
 */
public final strictfp class MapGenerator {
  
  /**
   * Army whose factions, unit types and map pieces this map was built from; configure reads its
   * aerial and base types again.
   */
  private Army scenario;
  
  private String name;
  private String label;
  
  private LcgRandom random;
  
  private Generator generator;
  /**
   * Game time, read and written only through its accessors here.
   */
  private float time;
  
  private float zoom = 1F;
  
  private int frame;
  
  private TileMap grid;
  
  private PlayerList players;
  
  private UnitList units;
  private ActorList terrain;

  /**
   * Two-element float array returned directly by getOffset, so callers change it in place; the
   * field itself is never reassigned.
   */
  private final float[] offset = new float[2];
  
  /**
   * Scratch unit list with an initial capacity of 32, handed out as is by getBuffer.
   */
  private final UnitList buffer = new UnitList(32);
  
  /**
   * Seeds the random source with System.nanoTime, so two calls almost never build the same map.
   */
  public static final MapGenerator create(Army army, String name, GameMode mode, 
      int mapWidth, int mapHeight, int numPlayers) {
    return create(army, name, mode, mapWidth, mapHeight, numPlayers, System.nanoTime());
  }

  /**
   * Builds the map from the given seed of its random numbers, so that every client of a network
   * game that gets the same seed builds the same map.
   */
  public static final MapGenerator create(Army army, String name, GameMode mode, 
      int mapWidth, int mapHeight, int numPlayers, long seed) {
    // The 32-tile minimum gives at least 4 by 4 cells of 8 tiles, so each quarter holds the 2 by 2
    // cell block that a base piece needs.
    if (mapWidth < 32 || mapHeight < 32) throw new RuntimeException("Map is too small.");
    
    MapGenerator map = new MapGenerator();
    
    map.setScenario(army);
    map.setName(name);
    
    map.setLabel(null);
    // Every later random choice is drawn from this one source in a fixed order, so adding,
    // removing or reordering a draw changes the map built from a given seed.
    map.setRandom(new LcgRandom(seed));
    
    map.setUnits(new UnitList(2048));
    map.setTerrain(new ActorList(16));
    
    PlayerList players = new PlayerList();
    map.setPlayers(players);
    // Faction i is taken from the army by index, so the army needs at least numPlayers factions.
    for (int i = 0; i < numPlayers; i++) {
      Faction faction = army.getFactions().get(i);
      Nation nation = null;
      // Each player gets its own copy of the unit type list and its own collision grid of the full
      // map size, so per-player changes to either stay with that player.
      UnitTypeList unitTypes = new UnitTypeList(army.getUnitTypes());
      CollisionGrid grid = new CollisionGrid(mapWidth, mapHeight);

      Player player = Player.create(players.size(), faction, nation, 5000L, 100L, false, true, unitTypes, grid);
      
      players.add(player);
    }
    
    Generator generator;
    switch (mode) {
    // Supremacy marks every player ready up front; applyDifficulty keeps that flag because it
    // passes keepReady as true.
    case SUPREMACY:
      generator = RandomGenerator.create();
      for (int i = 0; i < players.size(); i++) {
        Player player = players.get(i);
        player.setReady(true);
      }
      
      break;
    case SURVIVAL:
      TeamGenerator team = TeamGenerator.create();
      team.setTeam(new PlayerList());
      for (int i = 0; i < players.size(); i++) {
        Player player = players.get(i);
        // Every fourth player, starting at index 0, joins team A and the generator's team; the
        // rest get team B and a score of (i - i/4) * 67. With six players, indices 0 and 4 form
        // team A, and indices 1, 2, 3 and 5 score 67, 134, 201 and 268.
        if (i % 4 == 0) {
          player.setNation(Nation.TEAM_A);
          team.getTeam().add(player);
        } else {
          player.setNation(Nation.TEAM_B);
          player.setScore((i-(i/4))*67);
        }
      }
      generator = team;
      
      break;
    case CAPTURE_FLAG:
      generator = Mission.create();
      
      break;
    // Modes without their own generator fall back to the random generator, with a logged warning.
    default:
      Log.warn("Generator not implemented: " + mode);
      generator = RandomGenerator.create();
    }
    map.setGenerator(generator);
    
    // Runs before setGrid and before any piece is placed. This works because applyDifficulty keeps
    // units and skips scaling, so nothing here touches the tile grid, and revealAround still finds
    // an empty unit list.
    map.applyDifficulty(Settings.getDifficulty());

    TileMap grid = new TileMap(mapWidth, mapHeight);
    map.setGrid(grid);

    // Pieces are placed on cells of 8 by 8 tiles. A 64-tile map gives 8 columns and rows with midX
    // and midY of 4, splitting it into quarters of 4 by 4 cells.
    int cellWidth = 8;
    int cols = mapWidth / cellWidth;
    int rows = mapHeight / cellWidth;
    int midX = cols / 2;
    int midY = rows / 2;
    
    // Marks cells that already hold a piece. Each later placement step checks it so that no two
    // pieces overlap.
    boolean[][] usage = new boolean[rows][cols];
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        usage[y][x] = false;
      }
    }

    MapParser parser = new MapParser(map);

    if (generator instanceof Mission) {
      // Picks one of the two central cells on each axis. With 8 columns, xCell is 3 or 4.
      int xCell = (int) (cols / 2 - 1 + (map.getRandom().nextBoolean() ? 1 : 0));
      int yCell = (int) (rows / 2 - 1 + (map.getRandom().nextBoolean() ? 1 : 0));
      usage[yCell][xCell] = true;
      UnitList units = parser.parseRows(xCell * cellWidth, yCell * cellWidth,
          army.getMissionPieces()[map.getRandom().nextInt(army.getMissionPieces().length)]);
      
      // The first unit whose type reports isDestroyed becomes the mission target; if the piece has
      // none, the mission is left without a target.
      for (int i = 0; i < units.size(); i++) {
        Unit unit = units.get(i);
        if (unit.getType().isDestroyed()) {
          Mission mission = (Mission) generator;
          mission.setTarget(unit);
          break;
        }
      }
    }
    if (generator instanceof TeamGenerator) {
      // The team base takes the 2 by 2 block of cells around the map centre. For 8 columns these
      // are cells 3 and 4 on each axis.
      int x = midX-1;
      int y = midY-1;
      usage[y][x] = true;
      usage[y][x+1] = true;
      usage[y+1][x] = true;
      usage[y+1][x+1] = true;
      UnitList units = parser.parseRows(x * cellWidth, y * cellWidth,
          army.getBasePieces()[map.getRandom().nextInt(army.getBasePieces().length)]);
      
      PlayerList teamPlayers = ((TeamGenerator) generator).getTeam();
      // Units of the base type's parent are the cores of the piece. The piece needs at least as
      // many of them as there are team players, since each player removes one at random.
      UnitList cores = units.filterByType(army.getTypes().getBase().getParent());
      UnitList spawners = new UnitList();
      for (int i = 0; i < teamPlayers.size(); i++) {
        Player player = teamPlayers.get(i);
        
        // Removing the chosen core keeps two team players from getting the same one. spawners is
        // filled in team order, so spawners.get(j) is the core of teamPlayers.get(j).
        Unit oldBase = cores.remove(map.getRandom().nextInt(cores.size()));
        oldBase.setSector(player);
        oldBase.setHitPoints(oldBase.getType().getMaxOutput());
        UnitList neighbors = oldBase.getNeighbors();
        for (int j = 0; j < neighbors.size(); j++) {
          Unit barrier = neighbors.get(j);
          barrier.setSector(player);
        }
        spawners.add(oldBase);
      }
      
      for (int i = 0; i < units.size(); i++) {
        Unit unit = units.get(i);
        
        // Units still without an owner go to the team player whose core is nearest. Squared
        // distances are compared, which gives the same order as true distances without a square
        // root.
        if (unit.getSector() == null) {
          Player closePlayer = teamPlayers.get(0);
          float closeDist = unit.getPosition().distanceSquaredTo(spawners.get(0).getPosition());
          for (int j = 1; j < teamPlayers.size(); j++) {
            Player tempPlayer = teamPlayers.get(j);
            float tempDist = unit.getPosition().distanceSquaredTo(spawners.get(j).getPosition());
            if (tempDist < closeDist) {
              closePlayer = tempPlayer;
              closeDist = tempDist;
            }
          }
          unit.setSector(closePlayer);
          unit.setHitPoints(unit.getType().getMaxOutput());
          UnitList neighbors = unit.getNeighbors();
          for (int j = 0; j < neighbors.size(); j++) {
            Unit barrier = neighbors.get(j);
            barrier.setSector(closePlayer);
          }
        }
      }
    }
    
    // Players are drawn from this copy, so removing them does not shrink the map's own list.
    PlayerList randomPlayers = new PlayerList(players);
    
    // The two flags mirror the visiting order of the quarters left to right and top to bottom,
    // which changes which quarters get the extra players.
    boolean swapLeftRight = map.getRandom().nextBoolean();
    boolean swapTopBottom = map.getRandom().nextBoolean();
    
    int playersUsed = 0;
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 2; j++) {
        int startX, endX, startY, endY;
        int randomX = swapLeftRight ? 1 - j : j;
        int randomY = swapTopBottom ? 1 - i : i;

        // In quarter coordinates, x runs from 0 to midX - 1 on the left and from midX to cols - 1
        // on the right; y is split the same way.
        if (randomX == 0) {
          startX = 0;
        } else {
          startX = midX;
        }
        if (startX == 0) {
          endX = midX - 1;
        } else {
          endX = cols - 1;
        }
        
        if (randomY == 0) {
          startY = 0;
        } else {
          startY = midY;
        }
        if (startY == 0) {
          endY = midY - 1;
        } else {
          endY = rows - 1;
        }
        
        // Spreads the players over the four quarters, with the first players % 4 quarters visited
        // getting one more. With 6 players the first two quarters get 2 each and the last two get
        // 1 each, so every player is drawn exactly once.
        int localPlayers = players.size() / 4 + (playersUsed < players.size() % 4 ? 1 : 0);

        PlayerList quarterPlayers = new PlayerList();
        for (int k = 0; k < localPlayers; k++) {
          Player quarterPlayer = randomPlayers.remove(map.getRandom().nextInt(randomPlayers.size()));
          // In team mode the team players are still drawn, which keeps the count and the random
          // sequence in step. They are not added here, because they already own the central base.
          if (generator instanceof TeamGenerator == false || !((TeamGenerator) generator).getTeam().contains(quarterPlayer)) {
            quarterPlayers.add(quarterPlayer);
          }
        }
        
        if (generator instanceof TeamGenerator == false) {
          int corners = 0;
          for (int y = startY; y < endY; y++) {
            for (int x = startX; x < endX; x++) {
              // Bases are only tried at quarter corners on the map's first or the quarter's last
              // row and column, so each quarter tries the map's own corner first, whose base piece
              // has forts for up to three players.
              if (((x == 0 && y == 0) || (x == 0 && y == endY - 1) || (x == endX - 1 && y == 0) || (x == endX - 1 && y == endY - 1))) {
                if (corners >= quarterPlayers.size()) {
                  break;
                } else if (!usage[y][x] && !usage[y][x + 1] && !usage[y + 1][x] && !usage[y + 1][x + 1]) {
                  usage[y][x] = true;
                  usage[y][x + 1] = true;
                  usage[y + 1][x] = true;
                  usage[y + 1][x + 1] = true;
                  
                  UnitList units = parser.parseRows(x * cellWidth, y * cellWidth,
                      army.getBasePieces()[map.getRandom().nextInt(army.getBasePieces().length)]);
                  
                  // One base piece serves at most three players. For each of them, the first
                  // unowned unit of the base type becomes that player's core, with full hit points
                  // and its neighbours claimed.
                  int numberOfBases = quarterPlayers.size() - corners;
                  if (numberOfBases > 3) numberOfBases = 3;
                  for (int k = 0; k < numberOfBases; k++) {
                    Player player = quarterPlayers.get(corners % quarterPlayers.size());
                    for (int m = 0; m < units.size(); m++) {
                      Unit unit = units.get(m);
                      if (unit.getSector() == null && unit.getType() == army.getTypes().getBase().getParent()) {
                        unit.setSector(player);
                        unit.setHitPoints(unit.getType().getMaxOutput());
                        UnitList neighbors = unit.getNeighbors();
                        for (int n = 0; n < neighbors.size(); n++) {
                          Unit barrier = neighbors.get(n);
                          barrier.setSector(player);
                        }
                        break;
                      }
                    }
                    corners++;
                  }
                }
              }
            }
          }
          
          // place sectors along the quarter's edges, continuing the player count of the corners
          int randomSectors = corners;
          for (int i2 = startY; i2 <= endY; i2++) {
            for (int j2 = startX; j2 <= endX; j2++) {
              if ((j2 == 0 || i2 == 0 || j2 == endX || i2 == endY)) {
                if (randomSectors >= quarterPlayers.size()) {
                  break;
                } else if (!usage[i2][j2]) {
                  usage[i2][j2] = true;
                  
                  UnitList units = parser.parseRows(j2 * cellWidth, i2 * cellWidth,
                      army.getSectorPieces()[map.getRandom().nextInt(army.getSectorPieces().length)]);
                  
                  Player player = quarterPlayers.get(randomSectors % quarterPlayers.size());
                  for (int k = 0; k < units.size(); k++) {
                    Unit unit = units.get(k);
                    if (unit.getType() == army.getTypes().getBase().getParent()) {
                      unit.setSector(player);
                      unit.setHitPoints(unit.getType().getMaxOutput());
                      UnitList neighbors = unit.getNeighbors();
                      for (int n = 0; n < neighbors.size(); n++) {
                        Unit barrier = neighbors.get(n);
                        barrier.setSector(player);
                      }
                      break;
                    }
                  }
                  randomSectors++;
                }
              }
            }
          }
        } else {
          // place sectors along the quarter's edges, all units owned by the player
          int randomSectors = 0;
          for (int i2 = startY; i2 <= endY; i2++) {
            for (int j2 = startX; j2 <= endX; j2++) {
              if ((j2 == 0 || i2 == 0 || j2 == endX || i2 == endY)) {
                if (randomSectors >= quarterPlayers.size()) {
                  break;
                } else if (!usage[i2][j2]) {
                  usage[i2][j2] = true;
                  
                  UnitList units = parser.parseRows(j2 * cellWidth, i2 * cellWidth,
                      army.getTeamPieces()[map.getRandom().nextInt(army.getTeamPieces().length)]);
                  
                  Player player = quarterPlayers.get(randomSectors % quarterPlayers.size());
                  for (int k = 0; k < units.size(); k++) {
                    Unit unit = units.get(k);
                    unit.setSector(player);
                    unit.setHitPoints(unit.getType().getMaxOutput());
                    UnitList neighbors = unit.getNeighbors();
                    for (int n = 0; n < neighbors.size(); n++) {
                      Unit barrier = neighbors.get(n);
                      barrier.setSector(player);
                    }
                  }
                  randomSectors++;
                }
              }
            }
          }
        }
        // Counts visited quarters, which is what the extra-player share above compares against.
        playersUsed++;
      }
    }
    
    // Every cell still free gets a filler piece. The chance of an obstacle is 1 in 28 for team
    // games, 1 in 12 for missions and 1 in 5 otherwise; any other cell gets a plain piece.
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        boolean free = usage[y][x] == false;
        if (free) {
          usage[y][x] = true;
          
          boolean obstacle = false;
          if (generator instanceof TeamGenerator) {
            obstacle = map.getRandom().nextInt(28) == 0;
          } else if (generator instanceof Mission) {
            obstacle = map.getRandom().nextInt(12) == 0;
          } else {
            obstacle = map.getRandom().nextInt(5) == 0;
          }
          
          if (obstacle) {
            parser.parseRows(x * cellWidth, y * cellWidth,
              army.getObstaclePieces()[map.getRandom().nextInt(army.getObstaclePieces().length)]);
          } else {
            parser.parseRows(x * cellWidth, y * cellWidth,
              army.getPlainPieces()[map.getRandom().nextInt(army.getPlainPieces().length)]);
          }
        }
      }
    }

    // pick a variant for each building part
    if (army.getId().equals("tsf")) {
      // Only sites with the symbol 'X' are re-placed. The variant is derived from a hash of the
      // tile position: masking the sign bit keeps the remainder from 0 to 7, and edge tiles add 8,
      // giving 8 to 15. The same position always gets the same variant.
      for (int y = 0; y < mapHeight; y++) {
        for (int x = 0; x < mapWidth; x++) {
          SiteTarget buildingPart = grid.getStructure(x, y);
          if (buildingPart != null) {
            if (buildingPart.getSite().getSymbol() == 'X') {
              grid.placeStructure(x, y, buildingPart.getSite(), (Hash.mixPair(x, y) & 0x7FFFFFFF) % 8 + (grid.isEdge(x, y) ? 8 : 0));
            }
          }
        }
      }
    }
    
    return map;
  }

  /**
   * Passes null, which makes the first non-human player human rather than clearing any human.
   */
  public final void clearHumanPlayer() {
    applyCommand((Faction)null);
  }
  
  /**
   * With a null faction the first non-human player becomes human. Otherwise the player holding
   * that faction becomes human; if none holds it, the first non-human player becomes human and
   * takes the faction.
   */
  public final void applyCommand(Faction faction) {
    if (faction == null) {
      for (int i = 0; i < players.size(); i++) {
        Player player = players.get(i);
        if (player.getType() != PlayerType.HUMAN) {
          player.setType(PlayerType.HUMAN);
          break;
        }
      }
    } else {
      // make the player of this faction human, else take over the first non-human player
      boolean processed = false;
      for (int i = 0; i < players.size(); i++) {
        Player player = players.get(i);
        if (player.getFaction() == faction) {
          player.setType(PlayerType.HUMAN);
          processed = true;
          break;
        }
      }
  
      if (!processed) {
        for (int i = 0; i < players.size(); i++) {
          Player player = players.get(i);
          if (player.getType() != PlayerType.HUMAN) {
            player.setType(PlayerType.HUMAN);
            player.setFaction(faction);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Every keep flag is true and scaling is skipped, so only the difficulty-based player types,
   * income and upkeep rescaling, and grid refresh take effect.
   */
  public final void applyDifficulty(Difficulty difficulty) {
    this.configure(true, 0, true, 0, true, false, true, 0L, true, 0L, true, false, true, false, true, null, true, 0.0F, difficulty);
  }
  
  /**
   * Each keep flag set to true skips its part and leaves the paired value unused. Team generators
   * keep their humans and nations regardless of keepHumans and keepTeams.
   */
  public final void configure(boolean keepHumans, int humanPlayerCount, boolean keepTeams,
      int teamCount, boolean keepUnits, boolean randomRespawnUnits, boolean keepIncome, long income,
      boolean keepUpkeep, long upkeep, boolean keepReady, boolean playerReady,
      boolean keepLocked, boolean playerLocked, boolean keepRuleset, UnitTypeList ruleset,
      boolean skipScaling, float scaling, Difficulty difficulty) {
    if (!keepHumans && !(generator instanceof TeamGenerator)) {
      int removedHumans = 0;
      
      // Without nations, players are removed from the end of the list until humanPlayerCount
      // remain.
      if (players.get(0).getNation() == null) {
        int removeCount = players.size() - humanPlayerCount;
        for (int i = 0; i < removeCount; i++) {
          Player player = players.get(players.size() - 1);
          this.removePlayer(player);
          if (player.getType() == PlayerType.HUMAN) {
            removedHumans++;
          }
        }   
          
      } else {
        // apply human count
        int removeCount = players.size() - humanPlayerCount;
        while (removeCount > 0) {
          for (int i = 0; i < Nation.values().length; i++) {
            if (removeCount > 0) {
              Nation nation = Nation.values()[i];
              for (int j = 0; j < players.size(); j++) {
                Player player = players.get(j);
                if (player.getNation() == nation) {
                  this.removePlayer(player);
                  if (player.getType() == PlayerType.HUMAN) {
                    removedHumans++;
                  }
                  removeCount--;
                  break;
                }
              }
            }
          }
        }
      }

      // Each removed human is replaced by turning one remaining non-human player human, in list
      // order, so the number of humans survives the removal where enough players remain.
      for (int i = 0; i < players.size(); i++) {
        Player player = players.get(i);
        if (removedHumans > 0 && player.getType() != PlayerType.HUMAN) {
          player.setType(PlayerType.HUMAN);
          removedHumans--;
        }
      }
    }
    
    if (!keepTeams && !(generator instanceof TeamGenerator)) {
      for (int i = 0; i < players.size(); i++) {
        Player player = players.get(i);
        if (teamCount == 0) {
          player.setNation(null);
        } else {
          // Nations are assigned in turn from TEAM_A onward. With teamCount 2, players alternate
          // between TEAM_A and the nation that follows it.
          player.setNation(Nation.values()[Nation.TEAM_A.ordinal() + (i % teamCount)]);
        }
      }
    }
    
    if (!keepUnits) {
      // remove all aerial units
      if (!randomRespawnUnits) {
        // The index advances only when no unit was removed, so the unit that slides into slot i is
        // checked too.
        for (int i = 0; i < units.size();) {
          Unit unit = units.get(i);
          if (unit.getType().isAerial()) {
            units.remove(i);
            grid.removeUnit(unit);
          } else {
            i++;
          }
        }
      } else {
        UnitType aerialType = getScenario().getTypes().getAerialType();
        if (aerialType != null) {
          for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            
            boolean hasAerial = false;
            Unit commandUnit = null;
            // Stops at the player's first aerial unit. The command unit is the last unit of the
            // base type seen before that point, and an aerial unit is only attached to it when the
            // player had none.
            for (int j = 0; j < units.size(); j++) {
              Unit test = units.get(j);
              if (test.getSector() == player) {
                if (test.getType() == getScenario().getTypes().getBase().getParent()) {
                  commandUnit = test;
                }
                if (test.getType().isAerial()) {
                  hasAerial = true;
                  break;
                }
              }
            }
            if (!hasAerial && commandUnit != null) {
              createUnitFrom(aerialType, commandUnit, player);
            }
          }
        }
      }
    }
    
    // configure player(s)
    for (int i = 0; i < players.size(); i++) {
      Player player = players.get(i);
      
      if (keepIncome == false) {
        player.setIncome(income);
      }
      if (keepUpkeep == false) {
        player.setUpkeep(upkeep);
      }
      if (keepReady == false) {
        player.setReady(playerReady);
      }
      if (keepLocked == false) {
        player.setLocked(playerLocked);
      }
      if (keepRuleset == false) {
        player.setRuleset(ruleset);
      }
    }
    
    // apply scaling to the generator
    if (skipScaling == false) {
      // Missions always take scaling as their delay. Team generators take it as respawn delay only
      // when it is positive, and every other generator always takes it.
      if (this.generator instanceof Mission) {
        Mission mission = (Mission) this.generator;
        mission.setDelay(scaling);
      } else if (this.generator instanceof TeamGenerator) {
        if (scaling > 0) {
          this.generator.setRespawnDelay(scaling);
        } 
      } else {
        this.generator.setRespawnDelay(scaling);
      }
    }
    
    // AI players with no human in their nation get the chosen difficulty. AI teammates of a human
    // get the opposite one, so EASY gives them HARD, and HARD or EXTREME give them EASY.
    Difficulty ai = difficulty;
    Difficulty opposite = Difficulty.NORMAL;
    switch (difficulty) {
    case EASY:
      opposite = Difficulty.HARD;
      break;
    case NORMAL:
      opposite = Difficulty.NORMAL;
      break;
    case HARD:
      opposite = Difficulty.EASY;
      break;
    case EXTREME:
      opposite = Difficulty.EASY;
      break;
    default:
      opposite = Difficulty.NORMAL;
      Log.warn("Opposite difficulty not defined for: " + difficulty);
    }
    
    for (int i = 0; i < players.size(); i++) {
      Player notHuman = players.get(i);
      
      if (notHuman.getType() != PlayerType.HUMAN) {
        boolean hasHuman = false;
        if (notHuman.getNation() != null) {
          for (int j = 0; j < players.size(); j++) {
            if (players.get(j).getType() == PlayerType.HUMAN) {
              if (players.get(j).getNation() == notHuman.getNation()) {
                hasHuman = true;
                break;
              };
            }
          }
        }
        
        if (hasHuman == false) {
          notHuman.setType(PlayerType.fromDifficulty(ai));
        } else {
          notHuman.setType(PlayerType.fromDifficulty(opposite));
        }
      }
    }
    
    // rescale income and upkeep (extra for higher difficulties)
    for (int i = 0; i < players.size(); i++) {
      Player notHuman = players.get(i);
      
      // apply AI difficulty settings
      if (notHuman.getType() == PlayerType.HUMAN) {
        // human players get some cash for
        // easy difficulty mode
        if (difficulty == Difficulty.EASY) {
          notHuman.setIncome((long)(notHuman.getIncome() * 2.0f));
          notHuman.setUpkeep((long)(notHuman.getUpkeep() * 2.0f));
        }
        
      } else {
        switch (notHuman.getType().getDifficulty()) {
        case EASY:
          notHuman.setIncome((long)(notHuman.getIncome() * 0.5f));
          notHuman.setUpkeep((long)(notHuman.getUpkeep() * 0.5f));
          break;
        case NORMAL:
          // normal difficulty mode matches
          // normal income and upkeep rate
          break;
        case HARD:
          notHuman.setIncome((long)(notHuman.getIncome() * 1.5f));
          notHuman.setUpkeep((long)(notHuman.getUpkeep() * 1.5f));
          break;
        case EXTREME:
          notHuman.setIncome((long)(notHuman.getIncome() * 2.0f));
          notHuman.setUpkeep((long)(notHuman.getUpkeep() * 2.0f));
          break;
        default:
          Difficulty def = Difficulty.NORMAL;
          Log.warn("Difficulty not defined for: " + difficulty);
        }
      }
    }

    // filling walkable with data
    for (int i = 0; i < players.size(); i++) {
      Player player = players.get(i);
      
      CollisionGrid grid = player.getGrid();
      
      // Players who are not ready start fully walkable and unlocked players fully visible.
      // revealAround then opens the area around their units.
      grid.fillWalkable(player.isReady() == false);
      grid.fillVisible(player.isLocked() == false);
      
      revealAround(player);
    }
  }
  
  public final void generateRoutes(ProgressListener progress) {
    // Route data is built by the tile grid itself, which reports to the given progress listener.
    this.grid.generate(progress);
  }

  public final void copyGridFrom(MapGenerator map) {
    grid.copyFrom(map.getGrid());
  }
  
  /**
   * A locked player's visible area is cleared first. Players that are neither ready nor locked
   * keep the fill from configure and get nothing added.
   */
  public final void revealAround(Player player) {    
    CollisionGrid gridOther = player.getGrid();
    
    if (player.isLocked()) {
      // visible tiles empty for locked
      gridOther.fillVisible(false);
    }
    
    if (!player.isReady() && !player.isLocked()) {
      return;
    }
    
    Nation nation = player.getNation();
    
    // check the units of the player and its team
    for (int i = 0; i < units.size(); i++) {
      Unit unit = units.get(i);
      Player sector = unit.getSector();
      
      // Reveals around the player's own units and around any unit of a player in the same nation.
      if (sector == player || (nation != null && sector != null && nation == sector.getNation())) {
        
        // mark everything around the units
        // as not obscured
        
        int mapX = gridOther.getMaxX();
        int mapY = gridOther.getMaxY();
        EntityPoint unitPos = unit.getPosition();
        
        int unitX = (int) unitPos.getX();
        int unitY = (int) unitPos.getY();
        int radius = unit.getType().getSightRadius();
        
        // mark tiles around unit as visible
        for (int y = unitY - radius; y <= unitY + radius; y++) {
          for (int x = unitX - radius; x <= unitX + radius; x++) {
            
            if (x < 0 || y < 0 || x >= mapX || y >= mapY) {
              continue;
            }
            
            int diffX = Math.abs(x-unitX);
            int diffY = Math.abs(y-unitY);
            // Skips only the four corners of the square, where both offsets equal the radius. With
            // radius 2 around (10,10), 21 of the 25 tiles are marked, leaving out (8,8), (12,8),
            // (8,12) and (12,12).
            if (diffX != diffY || diffX != radius) {
              gridOther.setWalkableArea(x, y, true);
              gridOther.setVisibleArea(x, y, true);
            }
          }
        }
      }
    }
  }
  
  public Army getScenario() {
    return scenario;
  }

  public void setScenario(Army scenario) {
    this.scenario = scenario;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public LcgRandom getRandom() {
    return random;
  }

  public void setRandom(LcgRandom random) {
    this.random = random;
  }

  public final Generator getGenerator() {
    return generator;
  }
  
  /**
   * The generator is attached to this map before it is stored. A null value is stored without any
   * attach.
   */
  public final void setGenerator(Generator generator) {
    if (generator != null) {
      generator.attach(this);
    }
    this.generator = generator;
  }

  public float getZoom() {
    return zoom;
  }

  public void setZoom(float zoom) {
    this.zoom = zoom;
  }

  public final float getTime() {
    return time;
  }

  public final void setTime(float time) {
    this.time = time;
  }

  public final int getFrame() {
    return frame;
  }

  public final void setFrame(int frame) {
    this.frame = frame;
  }
  
  public final TileMap getGrid() {
    return grid;
  }

  public final void setGrid(TileMap grid) {
    this.grid = grid;
  }

  /**
   * This is the list of player's that
   * still associated with this game.
   */
  public final PlayerList getPlayers() {
    return players;
  }
  
  /**
   * This is the list of player's that
   * still associated with this game.
   */
  public final void setPlayers(PlayerList players) {
    this.players = players;
  }
  
  /**
   * Removes the player; its stationary units become neutral,
   * its other units are removed.
   */
  public final void removePlayer(Player player) {
    // remove player's units
    for (int i = 0; i < units.size();) {
      Unit unit = units.get(i);
      
      if (unit.getSector() == player) {
        if (unit.isStationaryType()) {
          unit.setSector(null);
          unit.setHitPoints(0);
          
          UnitList neighbors = unit.getNeighbors();
          for (int j = 0; j < neighbors.size(); j++) {
            Unit barrier = neighbors.get(j);
            barrier.setHitPoints(0);
          }
          neighbors.clear();

          i++;
        } else {
          units.remove(i);
          grid.removeUnit(unit);
        }
      } else {
        i++;
      }
    }

    players.remove(player);
  }
  
  /**
   * List of player units as well as any neutral
   * units found on the map or in the game.
   */
  public final UnitList getUnits() {
    return units;
  }

  /**
   * List of player units as well as any neutral
   * units found on the map or in the game.
   */
  public final void setUnits(UnitList units) {
    this.units = units;
  }
  
  /**
   * Units of a type that reports isDestroyed are put into a grid tile and turned towards a
   * neighbour. All other units are added to the grid as free units.
   */
  public final Unit spawnUnit(UnitType type, float x, float y, Player sector) {
    Unit unit = units.createAndAdd(type, sector);
    unit.placeAt(x, y);
    // Mobile units start with the full range of their type.
    if (type.isMobile()) {
      unit.setDistance(type.getSpeed());
    }
    
    if (type.isDestroyed()) {
      grid.setUnitAt(unit.getPosition(), unit);
      
      int ix = (int) x;
      int iy = (int) y;
      
      // turn the unit towards a free neighbouring tile
      if (type == getScenario().getTypes().getAlignedType()) {
        if (grid.isInside((float) (ix + 1), (float) iy) && !grid.isBlockedAt((float) (ix + 1), (float) iy) && grid.isEmptySquare(ix + 1, iy) && grid.isFullSquare(ix - 1, iy)) {
          unit.setAngle(0.0f);
        } else if (grid.isInside((float) ix, (float) (iy + 1)) && !grid.isBlockedAt((float) ix, (float) (iy + 1)) && grid.isEmptySquare(ix, iy + 1) && grid.isFullSquare(ix, iy - 1)) {
          unit.setAngle(0.5f * (float) Math.PI);
        } else if (grid.isInside((float) (ix - 1), (float) iy) && !grid.isBlockedAt((float) (ix - 1), (float) iy) && grid.isEmptySquare(ix - 1, iy) && grid.isFullSquare(ix + 1, iy)) {
          unit.setAngle(1.0f * (float) Math.PI);
        } else if (grid.isInside((float) ix, (float) (iy - 1)) && !grid.isBlockedAt((float) ix, (float) (iy - 1)) && grid.isEmptySquare(ix, iy - 1) && grid.isFullSquare(ix, iy + 1)) {
          unit.setAngle(1.5f * (float) Math.PI);
        }
        
      } else {
        // Other types face the first neighbour, in the same order, that is inside the map,
        // unblocked and not empty.
        if (grid.isInside((float) (ix + 1), (float) iy) && !grid.isBlockedAt((float) (ix + 1), (float) iy) && !grid.isEmptySquare(ix + 1, iy)) {
          unit.setAngle(0.0f);
        } else if (grid.isInside((float) ix, (float) (iy + 1)) && !grid.isBlockedAt((float) ix, (float) (iy + 1)) && !grid.isEmptySquare(ix, iy + 1)) {
          unit.setAngle(0.5f * (float) Math.PI);
        } else if (grid.isInside((float) (ix - 1), (float) iy) && !grid.isBlockedAt((float) (ix - 1), (float) iy) && !grid.isEmptySquare(ix - 1, iy)) {
          unit.setAngle(1.0f * (float) Math.PI);
        } else if (grid.isInside((float) ix, (float) (iy - 1)) && !grid.isBlockedAt((float) ix, (float) (iy - 1)) && !grid.isEmptySquare(ix, iy - 1)) {
          unit.setAngle(1.5f * (float) Math.PI);
        }        
      }
       
    } else {
      grid.addUnit(unit);
    }
    return unit;
  }
  
  /**
   * Same as createUnitFrom, then sets the unit's state to the type's cost value.
   */
  public final void spawnUnitFrom(UnitType type, Unit parent, Player sector) {
    Unit unit = createUnitFrom(type, parent, sector);
    unit.setState(type.getCostValue());
  }

  public final void removeUnit(Unit unit) {
    // Moves the unit to the origin before removing it from the unit list; the tile grid is not
    // changed here.
    unit.placeAt(0.0f, 0.0f);
    units.remove(unit);
  }
  
  /**
   * The new unit is attached to the parent's fleet instead of being placed on the grid. Mobile
   * units start with their type's speed as distance, as in spawnUnit.
   */
  public final Unit createUnitFrom(UnitType type, Unit parent, Player sector) {
    Unit unit = units.createAndAdd(type, sector);
    unit.attachToFleet(parent);
    if (type.isMobile()) {
      unit.setDistance(type.getSpeed());
    }
    
    return unit;
  }

  public final ActorList getTerrain() {
    return terrain;
  }

  public final void setTerrain(ActorList terrain) {
    this.terrain = terrain;
  }
  
  public float[] getOffset() {
    return offset;
  }
  
  public UnitList getBuffer() {
    return buffer;
  }
}
