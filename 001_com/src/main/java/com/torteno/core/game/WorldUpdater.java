/*
 * Advances the whole battle by one frame. The clock moves first. Then one walk over the unit list
 * ticks hit effects, flies shots, moves units and re-plans their orders. After that, staggered
 * passes handle auto-targeting, automatic fire, fog reveal, regeneration, income, player
 * elimination, bird props and repair. The MapGenerator is the state every step shares: it holds
 * the clock, frame counter, grid, unit list, players, scratch buffers and random source, and the
 * helpers below read or change it. Work is spread over time by tenth-second triggers taken from
 * the clock and by masking unit indices against the frame counter, while units leave the tile grid
 * before they move and rejoin it afterwards so later passes query cells that match the new
 * positions.
 */
package com.torteno.core.game;

import com.esotericsoftware.minlog.Log;
import com.elvovex.lib.math.MathUtils;
import com.torteno.core.config.Options;
import com.torteno.core.config.Settings;
import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.battle.Ratings;
import com.torteno.core.map.Direction;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.Point2F;
import com.torteno.core.map.TileMap;
import com.torteno.core.map.Vector3F;
import com.torteno.core.game.generator.Generator;
import com.torteno.core.game.generator.Mission;
import com.torteno.core.model.Actor;
import com.torteno.core.model.ActorList;
import com.torteno.core.model.BirdType;
import com.torteno.core.model.Cooldown;
import com.torteno.core.model.Emitter;
import com.torteno.core.model.EmitterList;
import com.torteno.core.model.Shot;
import com.torteno.core.model.Layer;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitOrder;
import com.torteno.core.model.UnitType;
import com.torteno.core.model.WeaponType;
import com.torteno.core.game.army.Army;

public final class WorldUpdater {
  
  /**
   * Used by the two-argument overload when the caller supplies no listener, so the callbacks below
   * are never called on a null listener.
   */
  private static final GameListener DEFAULT_LISTENER = new GameListenerAdapter();
  
  /**
   * Offsets of the eight neighbouring cells, the four orthogonal ones first and then the four
   * diagonals; spawnBirds searches them in this order and uses the first cell that holds a
   * structure.
   */
  private static final int[][] DIRECTIONS = new int[][] {
    {-1,0}, {1,0}, {0,-1}, {0,1}, {-1,-1}, {1,1}, {-1,1}, {1,-1}
  };
  /**
   * Formation slots around a fleet leader as (radius, angle in radians) pairs, the angle being
   * added to the leader's own angle: four orthogonal slots at 1.5, four diagonal ones at 2.12,
   * then the same pattern at 3 and 4.24. A follower's index in the leader's follower list picks
   * the slot modulo 16, so a seventeenth follower shares the first slot.
   */
  private static final float[][] FORMATION_OFFSETS = new float[][] {
    {1.5F, 1.5707964F}, {1.5F, 4.712389F}, {1.5F, 0F}, {1.5F, 3.1415927F}, 
    {2.12F, 0.7853982F}, {2.12F, 5.4977875F}, {2.12F, 2.3561945F}, {2.12F, 3.926991F}, 
    {3F, 1.5707964F}, {3F, 4.712389F}, {3F, 0F}, {3F, 3.1415927F}, 
    {4.24F, 0.7853982F}, {4.24F, 5.4977875F}, {4.24F, 2.3561945F}, {4.24F, 3.926991F}, 
  };
  /**
   * Spread positions around a routing fleet's retreat point, in the same (radius, angle) form:
   * four diagonal slots at 0.4 and eight at 1.2. The fleet's attack index, incremented for each
   * evacuating unit, picks a slot modulo 12.
   */
  private static final float[][] SPAWN_OFFSETS = new float[][] {
    {0.4F, 0.7853982F}, {0.4F, 3.926991F}, {0.4F, 2.3561945F}, {0.4F, 5.4977875F}, 
    {1.2F, 0F}, {1.2F, 3.1415927F}, {1.2F, 1.5707964F}, {1.2F, 4.712389F}, 
    {1.2F, 0.7853982F}, {1.2F, 3.926991F}, {1.2F, 2.3561945F}, {1.2F, 5.4977875F}, 
  };
  
  /**
   * Uses the default listener and treats the integer as milliseconds.
   */
  public static final strictfp void update(MapGenerator generator, int elapsedTime) {
    update(generator, DEFAULT_LISTENER, elapsedTime);
  }

  /**
   * Converts milliseconds to seconds before the main step; for example 16 becomes 0.016.
   */
  public static final strictfp void update(MapGenerator generator, GameListener listener, int elapsedTime) {
    update(generator, listener, elapsedTime / 1000F);
  }
  
  /**
   * elapsedTime is in seconds, and every rate below (move speed, weapon speed, turn rate, effect
   * length) is multiplied by it.
   */
  public static final strictfp void update(MapGenerator generator, GameListener listener, float elapsedTime) {
    long start = System.nanoTime();
    
    // time increment
    float beforeTime = generator.getTime();
    float afterTime = beforeTime + elapsedTime;
    // The clock is advanced before anything else, so reload timers, emitter times and the patrol
    // angle below all compare against afterTime, the time at the end of this frame.
    generator.setTime(afterTime);
    
    // animation step (infinite)
    int frame = generator.getFrame() + 1;
    // The frame counter drives the staggered passes: auto-targeting and automatic fire each visit
    // a unit once every 32 frames, and fog reveal runs every eighth frame.
    generator.setFrame(frame);
    
    // periodic triggers: each fires at most once per frame
    boolean hasTenth = false;
    boolean hasOne = false;
    boolean hasFive = false;
    boolean hasEighty = false;
    // The triggers compare the tenth-of-a-second count before and after the step and test only the
    // tenth reached at the end. hasTenth fires on even tenths (every 0.2 s), hasOne on whole
    // seconds, hasFive every 5 s and hasEighty every 80 s; the last two sit under hasOne because
    // 50 and 800 are multiples of 10. For example, going from 0.95 s to 1.02 s moves from tenth 9
    // to tenth 10, which sets hasTenth and hasOne but not hasFive.
    int beforeTenth = (int) (beforeTime * 10F);
    int afterTenth = (int) (afterTime * 10F);
    if (beforeTenth != afterTenth) {
      if (afterTenth % 2 == 0) {
        hasTenth = true;
        if (afterTenth % 10 == 0) {
          hasOne = true;
          if (afterTenth % 50 == 0) {
            hasFive = true;
          }
          if (afterTenth % 800 == 0) {
            hasEighty = true;
          }
        }
      }
    }
    
    // for readability local variables
    float zoom = generator.getZoom();
    // The army supplies the faction whose scout and carrier types get special handling in the
    // movement and auto-targeting code.
    Army army = generator.getScenario();
    TileMap grid = generator.getGrid();
    UnitList units = generator.getUnits();
    
    // units
    int i = 0;
    // The index advances only at the bottom of the body; a removed unit leaves i unchanged, so the
    // unit shifted into that slot is processed next.
    while (i < units.size()) {
      Unit unit = units.get(i);
      // A free non-stationary unit is taken off the tile grid here and re-added at the end of the
      // loop body, so its grid cell matches the position reached after this frame's movement.
      UnitType type = unit.getType();

      // GC
      if (!unit.isStationaryType() && unit.getPosition().getEntity() == null) {
        // need to remove unit
        grid.removeUnit(unit);
      }
      // Dead units with no running effect and no shot in flight are dropped from the list
      // this frame.
      if (unit.isDead() && !unit.isEffectActive() && !unit.isShotActive()) {
        // mark for removal
        units.remove(i);
        // mark aircraft down sortie
        if (unit.getType().isAerial()) {
          // When the dead unit was aerial and its owner now has no aircraft left in the list,
          // every unit of that owner is taken down with removeUnit, and any anti-submarine unit
          // among them becomes neutral instead of staying owned.
          Player sector = unit.getSector();
          if (!units.hasAircraftIn(sector)) {  // all down
            for (int k=0; k<units.size(); k++) {
              if (units.get(k).getSector() == sector) {  // abandon asset
                removeUnit(units.get(k));
                // transfer ownership
                if (units.get(k).getType().isAntiSubmarine()) {
                  units.get(k).setSector(null);
                }
              }
            }
          }
        }
        // Skips the index increment, since the removal shifted the next unit into slot i.
        continue;
      }
      
      // update shot effect
      if (unit.isEffectActive()) {
        // The hit effect counts up by elapsed seconds and stops past 1.5 s; for example, at 1.48 s
        // a 0.05 s step gives 1.53 and ends it.
        Cooldown effect = unit.getEffect();
        float remaining = effect.getRemaining() + elapsedTime;
        if (remaining > 1.5F) {
          // stop effect
          unit.stopEffect();
        }
        else {
          // set remaining
          effect.setRemaining(remaining);
        }
      }
      
      // update shot
      if (unit.isShotActive()) {
        // A shot in flight is cancelled, in this order, when its leader has the same owner, when
        // the leader is dead or either side has no owner, when the leader is embarked on another
        // unit, or when the distance kept in the shot's speed field has reached the firing type's
        // shot range.
        Shot shot = unit.getShot();
        Unit target = shot.getLeader();
        if (unit.getSector() == target.getSector()) {
          // mistargeted unit - can't hit own units
          unit.cancelShot();
        }
        else if (target.isDead() || target.getSector() == null || unit.getSector() == null) {
          // cancel shot, also the one of a site lost while its shot flew
          unit.cancelShot();
        }
        else {
          // An embarked target cannot be reached by a shot, which is cancelled rather than
          // redirected.
          if (target.getPosition().getEntity() != null) {
            // cancel shot
            unit.cancelShot();
          }
          else {
            // check if missile lost pursuit
            if (shot.getSpeed() >= type.getShotRange()) {
              // cancel shot
              unit.cancelShot();
            }
            else {
              // get data
              WeaponType weapon = shot.getType();
              
              // calc change in distance
              float difference = weapon.getSpeed() * elapsedTime;
              float diffSq = difference * difference;
              // The shot's speed field accumulates the distance flown; setting it to the shot
              // range is how the code below ends a flight, since the range check cancels the shot
              // on the next frame.
              shot.setSpeed(shot.getSpeed() + difference);

              // check hit
              float atX = shot.getHome().getX();
              float atY = shot.getHome().getY();
              float goalX = target.getPosition().getX();
              float goalY = target.getPosition().getY();
              // The target counts as hit when it lies within this frame's travel distance,
              // squared, plus 0.12. With a weapon speed of 10 and a 0.05 s step the travel is 0.5,
              // so the threshold is 0.25 + 0.12 = 0.37, a distance of about 0.61 units.
              float distanceSq = (atX-goalX)*(atX-goalX) + (atY-goalY)*(atY-goalY);  // Euclidean distance
              if (distanceSq <= diffSq + 0.12F) {
                // hit (fudge factor for rounding issues)
                unit.cancelShot();

                // damage
                int health = target.getHitPoints();
                // Base damage is the firing type's getDistanceTo value against the target's type.
                // It is scaled up by the attacker's level and down by the target's level, using
                // integer division. For example, 20 at attacker level 2 gives 30, and a level 1
                // target then takes 30 * 3 / 4 = 22. Levels outside 1 to 3 leave the value
                // unchanged.
                int damage = type.getDistanceTo(target.getType());
                switch (unit.getLevel()) {
                  case 1:
                    damage = damage * 5 / 4;  // 25% more
                    break;
                  case 2:
                    damage = damage * 6 / 4;  // 50% more
                    break;
                  case 3:
                    damage = damage * 7 / 4;  // 75% more
                    break;
                }
                switch (target.getLevel()) {
                  case 1:
                    damage = damage * 3 / 4;  // 25% less
                    break;
                  case 2:
                    damage = damage * 2 / 4;  // 50% less
                    break;
                  case 3:
                    damage = damage * 1 / 4;  // 75% less
                    break;
                }
                // At least one point is always dealt, so even a level 3 target hit by a weak
                // weapon loses health.
                if (damage <= 0) {
                  damage = 1;
                }
                // deal damage
                health -= damage;
                
                // add stats
                Ratings attackerStats = unit.getSector().getStats();
                Ratings defenderStats = target.getSector().getStats();
                // Kills and deaths in the ratings are counted in damage points, not in units.
                attackerStats.setKills(attackerStats.getKills() + damage);
                defenderStats.setDeaths(defenderStats.getDeaths() + damage);

                if (health <= 0) {
                  Player owner = target.getSector();
                  
                  // update stats
                  int wrecks = (target.isStationaryType() ? 0 : 1) + target.getNeighbors().size(); 
                  attackerStats.setWins(attackerStats.getWins() + wrecks);
                  defenderStats.setLosses(defenderStats.getLosses() + wrecks);
                    
                  // mark attacker
                  int kills = unit.getKills() + 1;
                  unit.setKills(kills);
                  switch (unit.getLevel()) {
                    case 0:
                      if (kills >= 4) {
                        unit.setLevel(1);
                      }
                      break;
                    case 1:
                      if (kills >= 9) {
                        unit.setLevel(2);
                      }
                      break;
                    case 2:
                      if (kills >= 15) {
                        unit.setLevel(3);
                      }
                      break;
                  }
                  
                  // kill or capture
                  removeUnit(target);
                  if (target.getType().isAntiSubmarine()) {
                    // becomes neutral
                    target.setSector(null);
                    // add stats
                    defenderStats.setCaptureFails(defenderStats.getCaptureFails() + 1);
                  }
                  else {
                    // eliminate
                    target.startEffect();
                  }
                  spawnBirds(generator, target.getPosition());
                  listener.onUnitDestroyed(target, unit.getSector(), owner);
                  
                  // special case for mission
                  Generator mapGenerator = generator.getGenerator();
                  if (mapGenerator instanceof Mission) {
                    Unit mt = ((Mission)mapGenerator).getTarget();
                    if (mt == target) {
                      // mission target destroyed
                      listener.onTargetDestroyed(owner);
                    }
                  }
                }
                else {
                  // set remaining health
                  target.setHitPoints(health);
                  // A surviving target shows the hit effect and spawns birds, just like a
                  // destroyed one.
                  target.startEffect();
                  spawnBirds(generator, target.getPosition());
                  listener.onUnitHit(target, unit.getSector());
                }
              }
              else {
                // trail for guided weapons
                if (Options.isDetailEnabled() && (weapon.isGuided())) {
                  // update emitters
                  EmitterList emitters = shot.getEmitters();
                  // Guided weapons leave a trail of emitters used as a ring of weapon.getLength()
                  // slots. The first slot is lit at once. Each following slot is lit once the
                  // weapon's spacing has passed since the previous one was lit. When all are lit,
                  // the oldest is moved to the end and relit at the missile's current position.
                  if (!emitters.get(0).isActive()) {
                    // add first emitter
                    Emitter emitter = emitters.get(0);
                    emitter.setElapsed(afterTime);
                    emitter.getPosition().copyFrom(shot.getHome());
                    emitter.setActive(true);
                  }
                  else if (!emitters.get(weapon.getLength()-1).isActive()) {
                    // add next emitter
                    for (int k=1; k<emitters.size(); k++) {
                      Emitter emitter = emitters.get(k);
                      if (!emitter.isActive()) {
                        // Only the first inactive slot is considered; the break ends the search
                        // whether or not enough time has passed.
                        if (afterTime - emitters.get(k-1).getElapsed() > weapon.getSpacing()) {
                          emitter.setElapsed(afterTime);
                          emitter.getPosition().copyFrom(shot.getHome());
                          emitter.setActive(true);
                        }
                        break;
                      }
                    }
                  }
                  else {
                    // recycle released emitter
                    if (afterTime - emitters.get(weapon.getLength()-1).getElapsed() > weapon.getSpacing()) {
                      // Moving the head to the end keeps the list ordered from the oldest lit time
                      // to the newest, so the last slot is the one the spacing check compares
                      // against.
                      Emitter last = emitters.remove(0);
                      emitters.add(weapon.getLength()-1, last);
                      last.setElapsed(afterTime);
                      last.getPosition().copyFrom(shot.getHome());
                    }
                  }
                }

                // check turning
                Vector3F direction = shot.getTarget();
                // correct is the current flight heading and heading points from the missile to the
                // target; the signed difference between them is clamped to the turn rate times the
                // step. With a turn rate of 3 rad/s and a 0.05 s step, the missile turns at most
                // 0.15 rad this frame.
                float correct = MathUtils.atan2(direction.getY(), direction.getX());
                float heading = MathUtils.atan2(goalY-atY, goalX-atX);
                float torque = MathUtils.normalizeAngle(heading, correct);
                if (MathUtils.absFloat(torque) > weapon.getTurnRate() * elapsedTime) {
                  torque = (torque >= 0F ? weapon.getTurnRate() : -weapon.getTurnRate()) * elapsedTime;
                }
                float theta = correct + torque;
                
                // calc slope
                float distance = MathUtils.sqrt(distanceSq);
                // The vertical slope steers toward the target's height.
                float gamma = (target.getType().getHeight() - shot.getHome().getZ()) / distance;
                
                // set new vector
                direction.setX(MathUtils.cos(theta)); 
                direction.setY(MathUtils.sin(theta));
                direction.setZ(gamma);
                // Normalizing makes the vector unit length, so the translation below moves the
                // missile exactly this frame's travel distance, split between the clamped
                // horizontal heading and the slope toward the target's height.
                direction.normalize();

                // move missile
                shot.getHome().translate(direction.getX()*difference, direction.getY()*difference, direction.getZ()*difference);
                
                // check missile position
                float posX = shot.getHome().getX();
                float posY = shot.getHome().getY();
                // A missile that leaves the map is put back at its previous position, and its
                // travelled distance is set to the shot range, so the range check cancels the shot
                // on the next frame.
                if (!grid.isInside(posX, posY)) {
                  shot.getHome().setX(atX);
                  shot.getHome().setY(atY);
                  shot.setSpeed(type.getShotRange());
                }
                else {
                  // check island collisions
                  if (weapon == WeaponType.TORPEDO) {
                    // Torpedoes stop the same way when they enter a full land square, or the
                    // outside of the curve in an edge cell.
                    if ((grid.isFullSquare((int)posX, (int)posY)) || (grid.isEdge((int)posX, (int)posY) && grid.isOutsideCurve(posX, posY))) {
                      shot.setSpeed(type.getShotRange());
                    }
                  }
                }
              }
            }
          }
        }
      }
      
      // move unit
      if (!unit.isDead()) {
        // get old position
        EntityPoint position = unit.getPosition();
        Unit fleetLeader = position.getEntity();
        // The step length is move speed times zoom, made 1.7 times larger for amphibians on an
        // empty square, then scaled by 0.75 at 250 hit points or fewer. For example, speed 2, zoom
        // 1, a 0.05 s step and 200 hit points give 0.075.
        float speed = type.getMoveSpeed() * zoom;
        if (type.getDomain() == Terrain.AMPHIBIAN && grid.isEmptySquareAt(position)) {
          speed = speed * 1.7F;
        }
        
        // calc displacement
        float scale = (unit.getHitPoints() <= 250 ? 0.75F : 1F);  // displacement factor
        float offset = (fleetLeader != null ? 0.84F : speed * elapsedTime * scale);  // displacement
        // A unit embarked in a fleet gets a fixed step of 0.84, matching the radius of the arrival
        // check below. It only moves once its hit points, distance and ammo reach the type's max
        // output, speed and ammo values; until then it stays put while the embarked regeneration
        // below refills it.
        if (fleetLeader != null) {
          // part of a fleet: stay until fully restored
          if (unit.getHitPoints() < type.getMaxOutput() || unit.getDistance() < type.getSpeed() || unit.getAmmo() < type.getAmmo()) {
            offset = 0F;
          }
        }
        
        // Movement and destination handling run only for a unit that has a destination and a
        // positive step.
        if (offset > 0F && unit.getDestination() != null) {
          // check destination
          float targetDistance = position.distanceTo(unit.getDestination());
          int attackRange = type.getAttackRange();
          // check if attackable
          if ((unit.isDestinationAttackable()) || (unit.isDestinationHostile() && unit.getDestination().getEntity().getSector() != null)) {
            // When the destination is attackable, or hostile with an owner, and lies within attack
            // range, the step is trimmed so the unit halts inside the range. The unit then fires
            // at the destination itself when it is free, has no shot in flight, has reloaded, and
            // either has ammo or does not use any.
            if (targetDistance <= attackRange) {
              // halt for spotters which wont disembark
              if (!type.isSpotter() && unit.getPosition().getEntity() == null) {
                // allow for some padding
                float PADDING = 0.5F;
                // The unit halts inside a band half a unit wide just inside the attack range. For
                // example, with a range of 4 and a distance of 3.8, the step is clamped to 0.3.
                // Below 3.5 the unit stops moving.
                if (targetDistance > attackRange-PADDING) {
                  // snap
                  if (offset > targetDistance-(attackRange-PADDING)) {
                    offset = targetDistance-(attackRange-PADDING);
                  }
                }
                else {
                  // cancel
                  offset = 0F;
                }
              }

              // attack destination if no shot
              if (unit.getPosition().getEntity() == null && !unit.isShotActive() && unit.getReloadTimer() < afterTime && (unit.getAmmo() > 0 || !type.hasAmmo())) {
                // Firing sets the next allowed shot time from the type's reload time, and ammo is
                // clamped so it does not go below zero.
                unit.fireAt(unit.getDestination().getEntity());
                unit.setReloadTimer(afterTime + unit.getType().getReloadTime());
                if (type.hasAmmo()) {
                  // consume ammo
                  int ammo = unit.getAmmo();
                  ammo--;
                  if (ammo < 0) {
                    ammo = 0;
                  }
                  unit.setAmmo(ammo);
                }
                spawnBirds(generator, unit.getPosition());
                listener.onUnitFired(unit);
              }
            }
          }

          float atX = position.getX();
          float atY = position.getY();
          float goalX = atX;
          float goalY = atY;
          
          // move
          float POS_DELTA = 0.0001F;  // not precise position
          // findSpot marks a follower that is close to its formation slot, which then takes the
          // leader's angle instead of its travel heading. Moves shorter than POS_DELTA count as no
          // move in the scaling and collision steps.
          boolean findSpot = false;
          // There are three goal choices. A formation peer that cannot join the leader heads for
          // its formation slot. A unit whose allied destination fleet already has as many
          // neighbours as its type's aircraft count keeps its goal at its own position and does
          // not move toward the fleet. Any other unit heads for the destination point.
          if (unit.getDestination().getEntity() != null && unit.isFormationPeer(unit.getDestination().getEntity()) && !unit.getDestination().getEntity().canJoin(unit)) {
            // set position around fleet as destination
            int fleetIndex = unit.getDestination().getEntity().getFollowers().indexOf(unit);
            float[][] offsets = FORMATION_OFFSETS;
            float[] off = offsets[fleetIndex % offsets.length];
            // For example, follower index 4 uses radius 2.12 at 45 degrees past the leader's
            // angle; on the ground the radius shrinks to 2.12 * 0.7, about 1.48.
            float misalign = (type.getDomain() == Terrain.GROUND ? 0.7F : 1.0F);  // tighter formation on ground
            float radius = off[0] * misalign;
            float radian = unit.getDestination().getEntity().getAngle() + off[1];
            float diffX = radius * MathUtils.cos(radian); 
            float diffY = radius * MathUtils.sin(radian);
            EntityPoint leader = unit.getDestination().getEntity().getPosition();
            goalX = leader.getX() + diffX;
            goalY = leader.getY() + diffY;
            // A slot that lies outside the map or cannot be reached falls back to the leader's own
            // position.
            if (!grid.isInside((float)(int)goalX, (float)(int)goalY) || !grid.canReachPoint(unit, goalX, goalY)) {
              // don't go to crazy places
              goalX = leader.getX();
              goalY = leader.getY();
            }
            // Within the square root of 3, about 1.73 units, of its slot, the follower aligns with
            // the leader.
            findSpot = (unit.getPosition().distanceSquaredTo(goalX, goalY) < 3F);  // allow leeway
          }
          else if (unit.getDestination().getEntity() != null && unit.getDestination().getEntity().isAllied(unit) && unit.getDestination().getEntity().getNeighbors().size() >= unit.getDestination().getEntity().getType().getAircraftCount()) {
            // fleet already full - no reason to follow
            findSpot = false;
          }
          else {
            // gather destination position
            goalX = unit.getDestination().getX();
            goalY = unit.getDestination().getY();
          }
          
          // find next valid spot - if possible
          Direction route = grid.findRouteOrNear(type.getDomain(), atX, atY, goalX, goalY);
          float nextX;
          float nextY;
          // The route gives one grid step toward the goal, or toward a reachable cell near it. An
          // invalid route leaves the unit in place. Y0X0 means the unit is already in the goal's
          // cell, so it heads straight for the goal point.
          if (!route.isValid()) {
            // can't reach destination
            nextX = atX;
            nextY = atY;
          }
          else {
            if (route == Direction.Y0X0) {
              // reached goal already
              nextX = goalX;
              nextY = goalY;
            }
            else {
              // reset to new center
              nextX = (int)atX + route.getDx() + 0.5F;
              nextY = (int)atY + route.getDy() + 0.5F;
              
              // check if we don't overshoot our target
              if ((int)nextX != (int)goalX || (int)nextY != (int)goalY) {
                // look ahead
                Direction advance = grid.findRouteOrNear(type.getDomain(), nextX, nextY, goalX, goalY);
                // Otherwise the aim is the centre of the neighbouring cell. If that cell is not
                // the goal's, a second route query from there moves the aim on into the following
                // cell by the fraction that direction supplies, so the unit cuts toward the goal
                // instead of stopping at each centre. When the second query reports Y0X0, the aim
                // moves into the goal's cell only if that cell is at most one step away.
                if (advance != Direction.Y0X0) {
                  // reset to far center
                  nextX = (int)nextX + advance.getFractionX();
                  nextY = (int)nextY + advance.getFractionY();
                }
                else {
                  // look ahead manually: goal is in a neighboring cell
                  if (MathUtils.absInt((int) goalX - (int) nextX) <= 1 && MathUtils.absInt((int) goalY - (int) nextY) <= 1) {
                    // move in target directly
                    Direction last = Direction.fromOffset((int) goalX - (int) nextX, (int) goalY - (int) nextY);
                    nextX = (int)nextX + last.getFractionX();
                    nextY = (int)nextY + last.getFractionY();
                  }
                }
              }
              else {
                // set actual goal
                nextX = goalX;
                nextY = goalY;
              }
            }
          }
          
          // calc difference vector
          float distance = position.distanceTo(nextX, nextY);  // full distance
          float difference;  // difference this move
          float diffX = nextX - atX;
          float diffY = nextY - atY;
          
          // calculate facing angle
          float average;
          // A follower near its slot takes the leader's angle. The faction's scout type, arriving
          // without a target unit in the goal's cell when that cell is an edge, takes the cell's
          // corner angle. Any other unit faces along its step.
          if (findSpot) {
            average = unit.getDestination().getEntity().getAngle();
          }
          else if (type == army.getFaction().getScoutType() && unit.getDestination().getEntity() == null && (int)nextX == (int)goalX && (int)nextY == (int)goalY && grid.isEdge((int)nextX, (int)nextY)) {
            // scout located on an edge tile: use the corner angle
            average = grid.getCornerAngle((int)nextX, (int)nextY);
          }
          else {
            float theta = MathUtils.atan2(diffY, diffX);
            average = theta;
          }
          
          // scale difference vector to fit offset
          if (offset < distance) {
            // The step vector is shortened to the step length when the next point is farther away;
            // for example, with 2 units to go and a step of 0.1 it is scaled by 0.05. A closer
            // next point is reached exactly this frame.
            difference = offset;
            if (distance > POS_DELTA) {
              diffX = diffX * difference / distance;
              diffY = diffY * difference / distance;
            }
          }
          else {
            // reached destination: snap to newly calc position
            difference = distance;
          }
          
          // manage collisions with other units
          if (difference > POS_DELTA && type.getCollisionRadius() > 0F) {
            // only units with a collision radius bounce off other units
            UnitList buffer = generator.getBuffer();
            // The generator's shared buffer is cleared and then filled with the units of the 3x3
            // cells around the current cell, and the moving unit itself is taken out. Only units
            // on the same depth layer that lie within the summed collision radii of the end point
            // push back.
            buffer.clear();
            UnitList others = gatherUnits(buffer, grid, (int)atX, (int)atY);
            others.remove(unit);
            
            // check for every other unit our movement would collide with
            Layer unitLayer = type.getDepth();
            
            float angle = MathUtils.atan2(diffY, diffX);
            float distanceMoved = difference;
            float radius = type.getCollisionRadius();
            float nearX = atX + diffX;
            float nearY = atY + diffY;
            for (int j=0, count=others.size(); j<count; j++) {
              Unit unit2 = others.get(j);
              UnitType type2 = unit2.getType();
              
              // skip all other layers
              if (unitLayer != type2.getDepth()) {
                continue;
              }
              
              // get position data
              float range = radius + type2.getCollisionRadius();
              float rangeSq = range * range;
              EntityPoint pos2 = unit2.getPosition();
              // A unit out of reach of the end point is ignored. An immobile unit that overlaps
              // the goal zeroes the move, so the unit stops short of a building sitting on its
              // goal, although later neighbours in the loop can still add a push.
              if (pos2.distanceSquaredTo(nearX, nearY) >= rangeSq) {
                // definitely not in range: skip unit
                continue;
              }
              
              // if it's a building compute differently
              if (!type2.isMobile() && pos2.distanceSquaredTo(goalX, goalY) < rangeSq) {
                // get as close as possible
                diffX = 0F;
                diffY = 0F;
                continue;
              }
              
              // compute collision effects as if a particle hits a circle
              float dx = (pos2.getX() - atX);
              float dy = (pos2.getY() - atY);
              float dis = MathUtils.sqrt(dx*dx + dy*dy);
              float th = MathUtils.atan2(dy, dx) - angle;
              
              // position along trajectory
              float px = MathUtils.cos(th) * dis;
              if (px <= 0F) {
                // uninteresting (pointing backwards)
                continue;
              }
              // orthogonal distance to trajectory
              float py = MathUtils.sin(th) * dis;
              if (MathUtils.absFloat(py) >= range) {
                // same orthogonal trajectory not hit
                continue;
              }
              // distance along trajectory
              float pc = MathUtils.sqrt(rangeSq - py*py);
              float p1 = px - pc;
              if (p1 <= 0F) {
                p1 = px + pc;
              }
              
              // adjust slightly (so units push each other - even stuck ones)
              if (py >= 0F) {
                // The 0.25 bias away from the trajectory gives a sideways push even in a head-on
                // contact, so units that block each other slide apart.
                py += 0.25F;
              }
              else {
                py -= 0.25F;
              }
              
              // push-back vector
              float degree = 0.8F;
              // The push-back scales with the step length d: it is (range + p1) * 0.8 back along
              // the path and py * 2.5 across it. Continuing the example, the push is (-2.24d,
              // -0.625d); it is rotated back into map coordinates by the travel angle and added to
              // the step.
              px = distanceMoved * (-range - p1) * degree;
              py = distanceMoved * (-py) * 2.5F;

              // use vector length to calculate
              float vmag = MathUtils.sqrt(px * px + py * py);
              if (vmag > POS_DELTA) {
                // rotate vector and adjust
                float vangle = MathUtils.atan2(py, px) + angle;
                diffX += MathUtils.cos(vangle) * vmag;
                diffY += MathUtils.sin(vangle) * vmag;
              }
            }
          }
          
          // check valid movement
          float setX = atX + diffX;
          float setY = atY + diffY;
          // The move is applied only when the end point lies inside the map on a cell passable for
          // the unit's domain; otherwise the unit stays where it is this frame. On an edge cell,
          // the end point becomes a weighted average with the values snapToBoundary writes into
          // the generator's shared offset array: (x + 0.01 * a) / 1.01.
          if (grid.isInside(setX, setY) && grid.isPassable(type.getDomain(), (int) setX, (int) setY)) {
            // snap to edge
            if (grid.isEdge((int) setX, (int) setY)) {
              float[] angles = generator.getOffset();
              
              // get angle offset
              grid.snapToBoundary(angles, unit.getType().getDomain(), setX, setY);
              
              // shift angle
              final float BOUNCE_FACTOR = 0.01F;
              setX = (setX + BOUNCE_FACTOR * angles[0]) / (1F + BOUNCE_FACTOR);  // adjust
              setY = (setY + BOUNCE_FACTOR * angles[1]) / (1F + BOUNCE_FACTOR);  // adjust
            }
            // The unit's speed field accumulates the distance moved, using the planned step length
            // rather than the length after the collision push.
            unit.setSpeed(unit.getSpeed() + difference);
            unit.placeAt(setX, setY);
            
            // The facing changes only when the actual move is longer than about 95% of the planned
            // step (0.9 in squared terms), so a unit that is pushed aside or blocked keeps its
            // facing. A free unit turns at most a full circle per second, for example 0.314 rad in
            // a 0.05 s step, while an embarked one takes the new angle at once.
            if (diffX * diffX + diffY * diffY > offset * offset * 0.9F) {
              // set angle
              float old = unit.getAngle();
              if (fleetLeader != null) {
                // just set the angle and be done
                unit.setAngle(average);
              }
              else {
                // set proper angle
                old = MathUtils.normalizeAngle(average, old);
                // limit the turn per interval
                float rotation = 6.2831855F * elapsedTime;
                if (MathUtils.absFloat(old) > rotation) {
                  // shift
                  average = unit.getAngle() + (old>0F ? rotation : -rotation);
                }
                unit.setAngle(average);
              }  
            }
          }
          
          // check destination
          EntityPoint position2 = unit.getDestination();
          Unit destination = position2.getEntity();
          // Arrival means coming within 0.84 units (0.7056 squared) of a destination unit. A
          // mobile destination counts as reached at once; a stationary one only when the unit
          // stands in the cell that getTargetAt gives for the unit's domain. The unit then joins
          // if allowed; otherwise a submersible that reaches a neutral anti-submarine unit
          // captures it.
          if (position2.distanceSquaredTo(position) <= 0.70559996F && destination != null) {
            // is at a fleet: check if reachable anyway (e.g. harbor)
            Point2F spot = grid.getTargetAt(destination.getPosition(), unit.getType().getDomain());
            if (!destination.isStationaryType() || (spot != null && spot.isSameCell(unit.getPosition()))) {
              if (destination.canJoin(unit)) {
                // join
                unit.attachToFleet(unit.getDestination().getEntity());
                unit.updateOrders();
              }
              else if (destination.getType().isAntiSubmarine() && type.isSubmersible() && destination.getSector() == null) {
                // capture
                destination.setSector(unit.getSector());
                // The captured unit restarts at a third of its maximum output. The capturing unit
                // is spent through removeUnit, but it keeps its owner, which the ratings below
                // still need.
                destination.setHitPoints(destination.getType().getMaxOutput() / 3);
                removeUnit(unit);
                
                // add score
                Ratings stats = unit.getSector().getStats();
                stats.setCaptures(stats.getCaptures() + 1);
                
                // UI
                listener.onUnitCaptured(destination);
                
                // special case for mission target
                Generator mapGenerator = generator.getGenerator();
                if (mapGenerator instanceof Mission) {
                  Mission mission = (Mission)mapGenerator;
                  // In a mission, capturing the target records the capture time from the
                  // generator's clock.
                  if (mission.getTarget() == destination) {
                    // mission target captured
                    mission.setCaptureTime(generator.getTime());
                    listener.onTargetCaptured(destination.getSector());
                  }
                }
              }
            }
          }
          
          // update orders
          if (!unit.isDead()) {
            // If the destination unit died or can no longer be targeted, a patrol falls back to a
            // direct order, a repair order looks for the nearest ally that can take the unit in,
            // and any other order re-plans. An immobile unit keeps an allied destination.
            if (destination != null && (destination.isDead() || !unit.canTarget(destination))) {
              // unable to attack / join
              if (type.isMobile() || !destination.isAllied(unit)) {
                if (unit.getOrder() == UnitOrder.PATROL) {
                  // update to new direct order
                  unit.setOrder(UnitOrder.DIRECT);
                  unit.updateOrders();
                }
                else if (unit.getOrder() == UnitOrder.REPAIR) {
                  // find next place to repair
                  Unit anchor = findNearestAlly(generator, unit);
                  if (anchor != null) {
                    unit.setDestinationUnit(anchor);
                  }
                  else {
                    // disable flag - can't repair
                    unit.setOrder(UnitOrder.DIRECT);
                    unit.clearDestination();
                    unit.clearGuard();
                  }
                }
                else {
                  // check and perform other order
                  unit.updateOrders();
                }
              }
            }
            else {
              // When the unit stands exactly on a destination that is neither attackable nor
              // hostile and not blocked, it takes its next order; a repair order left with nothing
              // to do returns to direct.
              if (position.equals(unit.getDestination()) && !unit.isDestinationBlocked()) {
                // check if current destination reached
                if (!unit.isDestinationAttackable() && !unit.isDestinationHostile()) {
                  // update order
                  unit.updateOrders();
                  if (!unit.isDestinationSet() && unit.getOrder() == UnitOrder.REPAIR) {
                    // disable flag - repaired
                    unit.setOrder(UnitOrder.DIRECT);
                  }
                }
              }
            }
          }
        }
        
        // check if mobile
        if (!unit.isDead() && type.isMobile() && unit.getPosition().getEntity() == null) {
          // update distance
          float distance = unit.getDistance() - offset;
          // A free mobile unit burns its distance reserve by the final step length each frame,
          // while embarked units are skipped. When the reserve reaches zero, the unit is taken
          // down with removeUnit and starts its effect.
          if (distance < 0F) {
            distance = 0F;
          }
          unit.setDistance(distance);
          
          // check fuel
          if (distance == 0F) {
            // out of fuel: crash and burn
            removeUnit(unit);
            unit.startEffect();
          }
          else {
            // check if should return
            if (unit.getDestination() != null) {
              // is in need of resupply / retreat?
              if ((type.hasAmmo() && unit.getAmmo() == 0) || unit.getDistance() < type.getThreat() || unit.getPosition().isSameCell(unit.getDestination())) {
                // A return is needed when ammo is empty, when the distance reserve falls below the
                // type's threat value, or when the unit stands in its destination's cell. It is
                // acted on only when the destination is not a unit that can take it in.
                Unit destination = unit.getDestination().getEntity();
                if (destination == null || !destination.canJoin(unit)) {
                  // check if we should guard a point
                  if (unit.getGuardPoint() != null) {
                    // With a guard point, the unit re-plans; a patrol is first turned into a
                    // direct order unless the guard point is a unit that can take it in. Without a
                    // guard point, a unit heading for another unit drops its destination and
                    // guard.
                    Unit old = unit.getGuardPoint().getEntity();
                    if (old != null && old.canJoin(unit)) {
                      // update orders
                      unit.updateOrders();
                    }
                    else {
                      if (unit.getOrder() == UnitOrder.PATROL) {
                        unit.setOrder(UnitOrder.DIRECT);
                      }
                      unit.updateOrders();
                    }
                  }
                  else {
                    if (destination != null) {
                      if (unit.getOrder() == UnitOrder.PATROL) {
                        unit.setOrder(UnitOrder.DIRECT);
                      }
                      unit.clearDestination();
                      unit.clearGuard();
                    }
                  }
                }
              }
            }
            
            // check if has destination
            if (!unit.isDestinationSet()) {
              // A unit left without a destination heads for the nearest reachable ally that can
              // take it in. If there is none, it picks a random point 3 units away that is inside
              // the map and reachable, drawing new angles from the generator's random source until
              // one passes.
              Unit carrier = findNearestAlly(generator, unit);
              if (carrier != null) {
                // recover on carrier
                unit.setDestinationUnit(carrier);
              }
              else {
                EntityPoint position2 = unit.getPosition();
                float atX = position2.getX();
                float atY = position2.getY();
                
                // find new spot
                do {
                  // make a wide circle
                  float angle = generator.getRandom().nextFloat() * 6.2831855F;
                  float range = 3F;
                  float nearX = atX + range * MathUtils.cos(angle);
                  float nearY = atY + range * MathUtils.sin(angle);
                  if (grid.isInside(nearX, nearY) && grid.canReachPoint(unit, nearX, nearY)) {
                    unit.setDestinationPosition(nearX, nearY);
                    break;
                  }
                } while (true);
              }
            }
          }
        }
      }

      // re-add to map
      if (!unit.isStationaryType() && unit.getPosition().getEntity() == null) {
        // need to make sure in map
        grid.addUnit(unit);
      }
      
      // increment
      i++;
    }

    // auto targeting
    int count = units.size();
    // Auto-targeting visits a unit when the low five bits of its index equal (frame + 16) masked
    // to 31, so each unit is handled once per 32 frames, 16 frames apart from the fire pass below;
    // for example, at frame 5 the units whose index bits equal 21 are handled. count is fixed
    // here, so the following passes cover the list as it stands after the unit loop.
    final int MASK = 31;
    int on = (frame + 16) & MASK;
    for (int j=0; j<count; j++) {
      Unit unit = units.get(j);
      
      // perform only at certain frames
      if ((unit.getIndex() & MASK) == on) {
        // Only idle AUTO units with no destination, that can fire and sit in a fleet whose leader
        // is itself free, pick targets. The search radius is the type's speed minus its threat,
        // truncated and then squared; for example, (10 - 4) squared is 36.
        if (unit.getOrder() == UnitOrder.AUTO && unit.getDestination() == null && unit.isIdle() && unit.canFire()) {
          // update auto attack
          EntityPoint position = unit.getPosition();
          if (position.getEntity() != null && position.getEntity().getPosition().getEntity() == null) {
            // find good target
            CollisionGrid grid2 = unit.getSector().getGrid();
            UnitType type = unit.getType();
            Unit bestTarget = null;
            int bestDamage = 0;
            int current = (int)(type.getSpeed() - type.getThreat());
            int maxDistance = current*current;
            int shortest = maxDistance;
            for (int k=0; k<count; k++) {
              Unit target = units.get(k);
              int distance = (int)position.distanceSquaredTo(target.getPosition());
              if (distance <= maxDistance) {
                int otherDamage = unit.getType().getDistanceTo(target.getType());
                // The best target has the highest getDistanceTo value, and ties go to the nearer
                // or equally near candidate. A candidate must also pass the owner's collision grid
                // check and the engagement range check.
                if (otherDamage > bestDamage || (otherDamage == bestDamage && distance <= shortest)) {
                  if (grid2.canMove(target) && unit.isInEngagementRange(target)) {
                    bestTarget = target;
                    bestDamage = otherDamage;
                    shortest = distance;
                  }
                }
              }
            }
            // A target of the faction's carrier type is approached as a point rather than followed
            // as a unit. In both cases the unit's fleet becomes its guard unit.
            if (bestTarget != null) {
              // set target
              if (bestTarget.getType() == army.getFaction().getCarrierType()) {
                // move to the position only
                EntityPoint point = bestTarget.getPosition();
                unit.setDestinationPosition(point.getX(), point.getY());
                unit.setGuardUnit(position.getEntity());
              }
              else {
                unit.setDestinationUnit(bestTarget);
                unit.setGuardUnit(position.getEntity());
              }
            }
            else if (type == army.getFaction().getCarrierType()) {
              // no target - just move around
              Player sector = unit.getSector();
              // With no target, a carrier-type unit whose owner is ready or locked patrols to a
              // point on a circle of the search radius. The angle comes from whole degrees of
              // afterTime * 10000; for example, afterTime 1.5 gives 15000 % 360 = 240 degrees,
              // about 4.19 rad.
              if (sector.isReady() || sector.isLocked()) {
                // patrol area
                EntityPoint position2 = unit.getPosition();
                float atX = position2.getX();
                float atY = position2.getY();
                float radius = current;
                float angle = (int)(afterTime * 10000F) % 360 / 360F * 6.2831855F;
                float diffX = MathUtils.cos(angle) * radius;
                float diffY = MathUtils.sin(angle) * radius;
                float nearX = atX + diffX;
                float nearY = atY + diffY;
                if (grid.isInside(nearX, nearY)) {
                  unit.setDestinationPosition(nearX, nearY);
                  unit.setGuardUnit(unit.getPosition().getEntity());
                }
              }
            }
          }
        }
        else {
          // set idle followers to auto
          if (unit.isActive()) {
            // When the unit does not qualify for auto-targeting but is active, its idle followers
            // are switched to AUTO.
            UnitList followers = unit.getNeighbors();
            for (int k=0; k<followers.size(); k++) {
              Unit follower = followers.get(k);
              if (follower.getOrder() != UnitOrder.AUTO) {
                if (follower.isIdle()) {
                  // set auto
                  follower.setOrder(UnitOrder.AUTO);
                }
              }
            }
          }
        }
        
        // evacuate from a routing fleet
        if (unit.getPosition().getEntity() != null && unit.getPosition().getEntity().isRouting() && unit.getDestination() == null && unit.isIdle() && unit.canFire()) {
          // go to fleet's retreat point
          EntityPoint position = unit.getPosition().getEntity().getRetreatPoint();
          // A retreat point that holds a unit is followed. Otherwise each evacuee takes the next
          // SPAWN_OFFSETS slot from the fleet's attack index, widened by 30% off the ground, and
          // falls back to the retreat point itself when the slot is off the map or unreachable.
          // For example, an air unit given index 4 moves 1.2 * 1.3 = 1.56 units along +x.
          if (position.getEntity() != null) {
            // follow
            unit.setDestinationUnit(position.getEntity());
          }
          else {
            // spread around the retreat point
            int index = unit.getPosition().getEntity().getAttackIndex();
            unit.getPosition().getEntity().setAttackIndex(index+1);
            float[] offset = SPAWN_OFFSETS[index % SPAWN_OFFSETS.length];
            float misalign = (unit.getType().getDomain() == Terrain.GROUND ? 1.0F : 1.3F);  // 30% wider off ground
            float radius = offset[0] * misalign;
            float radian = offset[1];
            float diffX = radius * MathUtils.cos(radian); 
            float diffY = radius * MathUtils.sin(radian);
            EntityPoint leader = position;
            float goalX = leader.getX() + diffX;
            float goalY = leader.getY() + diffY;
            if (!grid.isInside((float)(int)goalX, (float)(int)goalY) || !grid.canReachPoint(unit, goalX, goalY)) {
              goalX = leader.getX();
              goalY = leader.getY();
            }
            // set final destination
            unit.setDestinationPosition(goalX, goalY);
          }
        }
      }
    }
    
    // fire shots
    final int MASK2 = 31;
    // The fire pass uses the same 32-frame stagger without the offset. The checks below skip units
    // that are out of ammo, heading for a unit of another owner, dead, busy, ownerless, mid-shot,
    // reloading or embarked. Ground shell or cannonball units embarked on a stationary unit are
    // exempt from the embarked rule.
    for (int j=0; j<count; j++) {
      Unit unit = units.get(j);
      
      // perform only at certain frames
      if ((unit.getIndex() & MASK2) == (frame & MASK2)) {
        UnitType type = unit.getType();
        
        // check if can fire
        if (type.hasAmmo() && unit.getAmmo() <= 0) {
          // out of ammo
          continue;
        }
        if (unit.getDestination() != null && unit.getDestination().getEntity() != null && unit.getDestination().getEntity().getSector() != unit.getSector()) {
          // heading for a foreign unit: no automatic fire
          continue;
        }
        if (unit.isDead()) {
          // can't fire anymore
          continue;
        }
        if (!unit.isIdle()) {
          // need to wait for some animation to play out
          continue;
        }
        if (unit.getSector() == null) {
          // can't defend a nobody
          continue;
        }
        if (unit.isShotActive()) {
          // already fired
          continue;
        }
        if (unit.getReloadTimer() >= afterTime) {
          // still reloading
          continue;
        }
        if (unit.getPosition().getEntity() != null) {
          // skip units which are embarked (with exception of naval artillery)
          if (unit.getPosition().getEntity().isStationaryType() && type.getDomain() == Terrain.GROUND && (type.getRole() == WeaponType.SHELL || type.getRole() == WeaponType.CANNONBALL)) {
            // continue - exception is naval artillery
          }
          else {
            // skip unit
            continue;
          }
        }
        
        // find target
        Unit shootTo = findTarget(generator, unit);
        if (shootTo != null) {
          boolean canMoveSquare;
          
          // Carrier types must face their target. Without a destination they turn toward it at up
          // to 2 pi rad per second, multiplied by 32 because this check runs once per 32 frames,
          // and they fire only when within 45 degrees of the target's bearing; with a 0.02 s step
          // the turn limit is about 4.02 rad.
          if (type.isCarrier()) {
            // need to face the target
            EntityPoint position = unit.getPosition();
            EntityPoint targetPos = shootTo.getPosition();
            float deltaX = targetPos.getX() - position.getX();
            float correct = MathUtils.atan2(targetPos.getY() - position.getY(), deltaX);
            if (!unit.isDestinationSet()) {
              // turn the ship proper way
              float old = unit.getAngle();
              old = MathUtils.normalizeAngle(correct, old);
              // limit the turn per interval
              float rotation = 6.2831855F * elapsedTime * (MASK2 + 1);
              if (MathUtils.absFloat(old) > rotation) {
                // shift
                old = (old > 0F ? rotation : -rotation);
              }
              // rotate
              unit.setAngle(unit.getAngle() + old);
            }
            // check if facing the proper direction
            if (Math.abs(MathUtils.normalizeAngle(correct, unit.getAngle())) < 0.7853982F) {
              canMoveSquare = true;
            }
            else {
              canMoveSquare = false;
            }
          }
          else {
            // units with ammo that head for a target keep their ammo
            canMoveSquare = !type.hasAmmo() || !(unit.isDestinationAttackable() || unit.isDestinationHostile());
          }
          if (canMoveSquare) {
            // shoot
            unit.fireAt(shootTo);
            // This shot sets the reload time and spends ammo just like the in-range attack in the
            // movement code.
            unit.setReloadTimer(afterTime + type.getReloadTime());
            if (type.hasAmmo()) {
              // consume ammo
              int ammo = unit.getAmmo() - 1; 
              if (ammo < 0) {
                ammo = 0;
              }
              unit.setAmmo(ammo);
            }
            spawnBirds(generator, unit.getPosition());
            listener.onUnitFired(unit);
          }
        }
      }
    }
    
    // reveal around one player per 8 frames
    if (frame % 8 == 0) {
      PlayerList players = generator.getPlayers();
      // Fog reveal cycles through the players, one on every eighth frame; for example, frame 24
      // reveals around player 3 modulo the player count.
      Player operator = players.get((frame/8) % players.size());
      generator.revealAround(operator);
    }
    
    // regen
    if (hasTenth) {
      // Every 0.2 s, a free unit advances the build of its first non-idle follower. An embarked
      // unit instead regains 15 hit points and 0.5 distance, each capped at its type's maximum,
      // and has its ammo refilled.
      for (int j=0; j<count; j++) {
        Unit unit = units.get(j);
        
        // check regeneration
        if (!unit.isDead()) {
          if (unit.getPosition().getEntity() == null) {
            // recruiting: advance the first follower that is not idle
            UnitList followers = unit.getNeighbors();
            for (int k=0; k<followers.size(); k++) {
              Unit follower = followers.get(k);
              if (!follower.isIdle()) {
                // Every 0.2 s tick, the first non-idle follower's state drops by a fifth of the
                // build rate. When it reaches 0 the follower is reported as built.
                int time = follower.getState() - (UnitType.getBuildRate() / 5);
                // For example, with a build rate of 100 each tick removes 20, so a state of 50
                // goes to 30, then 10, then 0.
                if (time <= 0) {
                  time = 0;
                  listener.onUnitBuilt(follower);
                }
                follower.setState(time);
                break;
              }
            }
          }
          else {
            // health regen
            UnitType type = unit.getType();
            int maxHealth = type.getMaxOutput();
            int health = unit.getHitPoints() + 15;
            if (health > maxHealth) {
              health = maxHealth;
            }
            unit.setHitPoints(health);
            
            // distance regen
            if (type.isMobile()) {
              float maxDistance = type.getSpeed();
              float distance = unit.getDistance() + 0.5F;
              if (distance > maxDistance) {
                distance = maxDistance;
              }
              unit.setDistance(distance);
            }
            
            // cooldown regen
            if (type.hasAmmo()) {
              unit.setAmmo(type.getAmmo());
            }
          }
        }
      }
    }

    // regen stationary units
    if (hasFive) {
      // Every 5 s, owned stationary units regain 25 hit points, capped at their type's maximum
      // output.
      for (int j=0; j<count; j++) {
        Unit unit = units.get(j);
        
        if (unit.isStationaryType() && unit.getSector() != null) {
          int health = unit.getHitPoints() + 25;
          if (health > unit.getType().getMaxOutput()) {
            health = unit.getType().getMaxOutput();
          }
          unit.setHitPoints(health);
        }
      }
    }
    
    // income
    if (hasEighty) {
      // Every 80 s, each owned unit whose type has income adds its owner's upkeep value to that
      // owner's income, once per such unit, and then the turn end is reported.
      for (int j=0; j<count; j++) {
        Unit unit = units.get(j);
        
        // check income
        if (unit.getType().hasIncome() && unit.getSector() != null) {
          unit.getSector().setIncome(unit.getSector().getIncome() + unit.getSector().getUpkeep());
        }
      }
      
      // callback
      listener.onTurnEnd();
    }
    
    // check players
    if (hasOne) {
      // Every second, an active player that owns no unit in the list is marked inactive, loses its
      // income and is reported as eliminated.
      PlayerList players = generator.getPlayers();
      for (int j=0, size=players.size(); j<size; j++) {
        Player player = players.get(j);
        if (player.isActive()) {
          // check if owns some units
          boolean stillActive = false;
          for (int k=0; k<count; k++) {
            if (units.get(k).getSector() == player) {
              stillActive = true;
              break;
            }
          }
          
          // update status
          if (!stillActive) {
            // no longer active
            player.setActive(false);
            player.setIncome(0L);
            
            // callback
            listener.onPlayerEliminated(player);
          }
        }
      }
    }
    
    // move birds
    ActorList birds = generator.getTerrain();
    // Bird props are kept while they stay within one unit outside the map bounds. Each one moves
    // its weight times the elapsed seconds along the heading stored in its X field, and its Y
    // field grows by the same amount; spawnBirds reads that Y value to decide when another flock
    // may appear.
    float leftX = -1F;
    float leftY = -1F;
    float rightX = grid.getWidth() + 1F;
    float rightY = grid.getHeight() + 1F;
    for (int j=0; j<birds.size(); ) {
      // get a bird
      Actor prop = birds.get(j);
      Vector3F position = prop.getPosition();
      
      // compute movement
      float scale = prop.getBirdType().getWeight();
      float distance = scale * elapsedTime;
      float angle = prop.getX();
      
      // calculate new position
      float birdX = position.getX() + distance * MathUtils.cos(angle);
      float birdY = position.getY() + distance * MathUtils.sin(angle);
      
      // remove if out of map
      if (birdX < leftX || birdY < leftY || birdX > rightX || birdY > rightY) {
        birds.remove(j);
        continue;
      }
      
      // move
      float height = distance;
      position.setX(birdX);
      position.setY(birdY);
      prop.setY(prop.getY() + height);
      
      // increment
      j++;
    }
    
    // repair units
    if (hasTenth) {
      int NUM = 16;
      // Repair checks a sixteenth of the units on each 0.2 s tick, chosen by matching the index's
      // low four bits to the tick number, so each unit is checked every 3.2 s. For example, tenth
      // 34 is tick 17, which selects the units whose index bits equal 1.
      int on2 = (afterTenth >> 1) & (NUM - 1);
      for (int j=0; j<count; j++) {
        Unit unit = units.get(j);
        
        // perform only at certain times
        if ((unit.getIndex() & (NUM - 1)) == on2) {
          int maxHealth = unit.getType().getMaxOutput();
          if (!unit.isDead() && unit.getHitPoints() < maxHealth && unit.getPosition().getEntity() == null) {
            // check if a repairer is near
            Unit anchor = findRepairer(generator, unit);
            if (anchor != null) {
              // The repair amount is 12000 divided by the truncated cost, and at least 1: a cost
              // of 400 repairs 30 points, and a cost above 12000 repairs 1.
              int health = 12000 / (int)unit.getType().getCost();
              if (health == 0) {
                health = 1;
              }
              health = unit.getHitPoints() + health;
              if (health > maxHealth) {
                health = maxHealth;
              }
              unit.setHitPoints(health);
            }
          }
        }
      }
    }
    
    if (Settings.isProfiling()) {
      long duration = System.nanoTime()-start;
      // Frames over 2 ms are logged with one truncated decimal; for example, 3456789 ns prints as
      // 3.4ms.
      if (duration > 2000000L) {  // 2 ms
        Log.warn("Slow World Update: " + duration/1000000L + "." + ((duration/100000L) % 10L) + "ms");
      }
    }
  }
  
  /**
   * Takes a unit out of play but leaves it in the unit list. Its hit points go to zero, every
   * neighbour is taken down recursively and the neighbour list is cleared, and the unit leaves its
   * division's buffer. It becomes inactive with a direct order and no destination, guard or
   * routing. Its followers then re-plan, the loop handling the first follower while the list is
   * non-empty.
   */
  public static final strictfp void removeUnit(Unit unit) {
    unit.setHitPoints(0);
    UnitList followers = unit.getNeighbors();
    for (int k=0; k<followers.size(); k++) {
      removeUnit(followers.get(k));
    }
    followers.clear();
    if (unit.getDivision() != null) {
      unit.getDivision().getBuffer().remove(unit);
      unit.setDivision(null);
    }
    unit.setActive(false);
    unit.setOrder(UnitOrder.DIRECT);
    unit.clearDestination();
    unit.clearGuard();
    unit.clearRouting();
    followers = unit.getFollowers();
    while (followers.size() > 0) {
      Unit follower = followers.get(0);
      follower.updateOrders();
    }
  }
  
  /**
   * Spawns a flock next to a structure near a point, but only with detail enabled and only when
   * the prop list is empty or its newest prop has risen above 10, which limits how often flocks
   * appear. Sparrows are used when the point's own cell is a full square and seagulls otherwise;
   * with no structure among the eight neighbours, nothing spawns.
   */
  private static final strictfp void spawnBirds(MapGenerator generator, EntityPoint at) {
    if (Options.isDetailEnabled()) {
      int height = 10;
      ActorList terrain = generator.getTerrain();
      if (terrain.size() == 0 || terrain.get(terrain.size()-1).getY() > height) {
        // check if near a structure
        BirdType birdType = BirdType.SEAGULLS;
        TileMap grid = generator.getGrid();
        int index = -1;
        for (int k=0; k<DIRECTIONS.length; k++) {
          int x = (int)at.getX() + DIRECTIONS[k][0];
          int y = (int)at.getY() + DIRECTIONS[k][1];
          if (grid.isInside((float) x, (float) y)) {
            if (grid.getStructure(x, y) != null) {
              // found a structure
              index = k;
              break;
            }
          }
        }
        if (index < 0) {
          return;
        }
        if (grid.isFullSquare((int) at.getX(), (int) at.getY())) {
          birdType = BirdType.SPARROWS;
        }
        
        // spawn actor
        Actor birds = Actor.create(birdType);
        // The heading is a quarter turn for each whole second of the clock modulo 4, plus up to 45
        // degrees from the fraction of the second, minus 22.5 degrees. At time 6.5 this gives pi +
        // pi/8 - pi/8 = pi.
        float angle = 1.5707964F * ((int)generator.getTime() % 4) + (generator.getTime() - (int)generator.getTime()) * 0.7853982F - 0.3926991F;
        birds.setX(angle);
        // The prop is placed half a cell into the found neighbour, measured from the point's exact
        // coordinates, at height 0.
        birds.setPosition(new Vector3F(at.getX()+DIRECTIONS[index][0]+0.5F, at.getY()+DIRECTIONS[index][1]+0.5F, 0F));
        terrain.add(birds);
      }
    }
  }
  
  /** Gather units in a 3x3 square. */
  private static final strictfp UnitList gatherUnits(UnitList buffer, TileMap grid, int x, int y) {
    // Cells outside the map are skipped. Units are appended to the buffer, so the caller clears it
    // first.
    for (int yy=y-1; yy<=y+1; yy++) {
      for (int xx=x-1; xx<=x+1; xx++) {
        if (grid.isInside((float) xx, (float) yy)) {
          UnitList near = grid.getLayer(xx, yy);
          buffer.addAll(near);
        }
      }
    }
    return buffer;
  }

  /**
   * Scans the whole unit list for units that can take the given unit in and that the grid says it
   * can reach, and returns the nearest by squared distance, or null when none qualifies. Repair
   * orders and units left without a destination both use it.
   */
  public static final strictfp Unit findNearestAlly(MapGenerator generator, Unit unit) {
    TileMap grid = generator.getGrid();
    Unit ally = null;
    float distanceSq = Float.MAX_VALUE;
    EntityPoint position = unit.getPosition();
    UnitList units = generator.getUnits();
    for (int i=0; i<units.size(); i++) {
      Unit ally2 = units.get(i);
      if (!ally2.canJoin(unit) || !grid.canReachUnit(unit, ally2)) {
        // no ally carrier
        continue;
      }
      
      // check
      float distanceSq2 = ally2.getPosition().distanceSquaredTo(position);
      if (distanceSq2 < distanceSq) {
        // better
        ally = ally2;
        distanceSq = distanceSq2;
      }
    }
    return ally;
  }

  /**
   * Searches square rings around the unit's cell for the unit with the highest getDistanceTo value
   * that lies strictly within attack range and passes the engagement check. Ring j has 8j cells
   * walked from its top-left corner: 2j steps along +x, then 2j along +y, 2j back along x and 2j
   * back along y. The unit's own cell is not walked, and for range 4 rings 1 to 3 cover 8 + 16 +
   * 24 = 48 cells.
   */
  private static final strictfp Unit findTarget(MapGenerator generator, Unit unit) {
    EntityPoint position = unit.getPosition();
    // An embarked unit skips the per-cell unit from getUnit and looks only at the layer stacks.
    boolean remoteGun = (position.getEntity() != null);
    
    TileMap grid = generator.getGrid();
    int width = grid.getWidth();
    int height = grid.getHeight();
    float atX = unit.getPosition().getX();
    float atY = unit.getPosition().getY();
    int centerX = (int)atX;
    int centerY = (int)atY;
    final int range = unit.getType().getAttackRange();
    float max = range;
    float maxSq = max * max;
    int bestDamage = 0;
    Unit best = null;
    for (int j=1; j<range; j++) {
      int MAX_DIR = 4;
      int MAX_SIZE = 2 * j * MAX_DIR;
      
      // start at corner of ring j
      int x = centerX - j;
      int y = centerY - j;
      
      // traverse path
      for (int i=0; i<MAX_SIZE; i++) {
        // check occupants
        if (x >= 0 && x < width && y >= 0 && y < height) {
          // check island target
          if (!remoteGun) {
            Unit target = grid.getUnit(x, y);
            if (target != null && target.getPosition().distanceSquaredTo(position) < maxSq) {
              int otherDamage = unit.getType().getDistanceTo(target.getType());
              // Only a strictly higher value replaces the best, so among equal candidates the
              // first one met in the walk is kept, and a value of zero is never chosen.
              if (otherDamage > bestDamage && unit.isInEngagementRange(target)) {
                best = target;
                bestDamage = otherDamage;
              }
            }
          }
          
          // check units
          UnitList stack = grid.getLayer(x, y);
          for (int k=0, stackSize=stack.size(); k<stackSize; k++) {
            Unit target = stack.get(k);
            if (target.getPosition().distanceSquaredTo(position) < maxSq) {
              int otherDamage = unit.getType().getDistanceTo(target.getType());
              if (otherDamage > bestDamage && unit.isInEngagementRange(target)) {
                best = target;
                bestDamage = otherDamage;
              }
            }
          }
        }

        // move along the ring
        if (i < 2*j) {
          x++;
        }
        else if (i < 4*j) {
          y++;
        }
        else if (i < 6*j) {
          x--;
        }
        else {
          y--;
        }
      }
    }
    return best;
  }

  /**
   * Looks for a heavy unit of the same domain and owner within 3 units. It scans the 7x7 cells
   * around the unit row by row and returns the first match found rather than the nearest, or null
   * when there is none.
   */
  private static final strictfp Unit findRepairer(MapGenerator generator, Unit unit) {
    Player sector = unit.getSector();
    Terrain domain = unit.getType().getDomain();
    EntityPoint position = unit.getPosition();
    TileMap grid = generator.getGrid();
    int width = grid.getWidth();
    int height = grid.getHeight();
    int x = (int)unit.getPosition().getX();
    int y = (int)unit.getPosition().getY();
    final int RANGE = 3;
    float max = RANGE;
    float maxSq = max * max;
    for (int yy=y-RANGE; yy<=y+RANGE; yy++) {
      for (int xx=x-RANGE; xx<=x+RANGE; xx++) {
        if (xx >= 0 && xx < width && yy >= 0 && yy < height) {
          // check units
          UnitList stack = grid.getLayer(xx, yy);
          for (int k=0, stackSize=stack.size(); k<stackSize; k++) {
            Unit ally = stack.get(k);
            UnitType type2 = ally.getType();
            
            // same domain, same owner, within reach
            if (type2.isHeavy() && domain == type2.getDomain() && sector == ally.getSector() && ally.getPosition().distanceSquaredTo(position) < maxSq) {
              return ally;
            }
          }
        }
      }
    }
    return null;
  }
  
}
