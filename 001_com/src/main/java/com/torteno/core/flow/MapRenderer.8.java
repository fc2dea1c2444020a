package com.torteno.core.flow;

import com.esotericsoftware.minlog.Log;
import com.elvovex.lib.math.MathUtils;
import com.torteno.core.audio.AudioClip;
import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.command.OrderRules;
import com.torteno.core.config.GameConfig;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.game.mission.Generator;
import com.torteno.core.game.mission.Mission;
import com.torteno.core.map.Direction;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.Point2F;
import com.torteno.core.map.Vector3F;
import com.torteno.core.model.AbstractTarget;
import com.torteno.core.model.Cooldown;
import com.torteno.core.model.Emitter;
import com.torteno.core.model.EmitterList;
import com.torteno.core.model.Flock;
import com.torteno.core.model.Layer;
import com.torteno.core.model.SiteTarget;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitOrder;
import com.torteno.core.model.UnitType;
import com.torteno.core.model.WeaponType;
import com.torteno.core.util.IsoMath;
import com.torteno.core.weighted.DropTable;
import com.torteno.core.weighted.DropTableLookup;
import com.torteno.core.weighted.SpriteFrame;
import com.torteno.core.weighted.TableLookup;
import com.torteno.core.weighted.WeightedTable;

/**
 * Draws map overlays as quads: screen x and y, then source x, y, width and height in the sprite
 * sheet.
 */
public final class MapRenderer extends BaseScreen {

	private MapGenerator game2;
	private TableLookup cursor;
	private DropTableLookup unitSprites;
	
	OrderRules world;
	AudioClip[] sprites;
	
	/**
	 * Pixel lift per unit of height: 64 / √2 ≈ 45.25, rounded to 45.
	 */
	private final int heightScale = MathUtils.roundToInt(64.0f / MathUtils.sqrt(2));
	
	long currentTime;
	private long animationTick;
	
	long startTime;
		
	/**
	 * Draws selection or status rings, the patrol route as flags, the move target and the retreat
	 * point.
	 */
	private final void drawUnitOverlay(Unit unit, boolean selected, boolean visible, boolean outOfRange, int tick) {
		UnitType type = unit.getType();
		EntityPoint position = unit.getPosition();
		
		short gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
		short gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));
		
		if (selected) {
			// The ring cycles four 96-px cells; tick 5 gives source x 1504.
			addQuad(gx - 48, gy - 24, 1408 + (tick % 4) * 96, 1104, 96, 48);
		} else if (unit.isStationaryType()) {
			addQuad(gx - 80, gy - 40, 1152 + (tick % 4) * 160, 1024, 160, 80);
		} else if (!visible) {
			addQuad(gx - 48, gy - 24, 0 + (tick % 4) * 96, 1168, 96, 48);
		}
		
		if (visible) {
			if (outOfRange && (unit.getOrder() == UnitOrder.PATROL || unit.getOrder() == UnitOrder.REPAIR) && unit.getDestination() != null && unit.getGuardPoint() != null) {
				Terrain domain = type.getDomain();
				
				// find the route between guard point and destination
				float startX = unit.getGuardPoint().getX();
				float startY = unit.getGuardPoint().getY();
				float goalX = unit.getDestination().getX();
				float goalY = unit.getDestination().getY();
				
				// get first sub-goal
				Direction subgoal = game2.getGrid().getNextStep(
					domain, startX, startY,
					goalX, goalY);
				float fromX = startX;
				float fromY = startY;	
				// Targets the centre of the neighbouring cell; fromX 3.2 with dx 1 gives 4.5.
				float toX = (int)fromX + subgoal.getDx() + 0.5f;
				float toY = (int)fromY + subgoal.getDy() + 0.5f;
				
				// draw each point along the line
				float time = 0;
				// Ends only on exact equality with the goal, which is reachable because the last
				// cell is snapped to the goal below; a blocked or zero step breaks out instead.
				while ((fromX != goalX) || (fromY != goalY)) {				
					if ((subgoal == Direction.Y0X0) || (subgoal == Direction.INVALID)) {
						break; // we seem not to be able to reach the (next goal)
					}
					
					float dx = toX - fromX;
					float dy = toY - fromY;
					float distance = MathUtils.sqrt(dx * dx + dy * dy);
					
					// time is the distance still owed before the next flag. It starts at 0, so the
					// first flag sits on the guard point; after that flags are 0.4 tiles apart.
					if (distance > time) {
						fromX += time * dx / distance;
						fromY += time * dy / distance;
						time = 0.4f;
						
						// add flag
						float baseX = IsoMath.toScreenX(fromX, fromY, 128);
						float baseY = IsoMath.toScreenY(fromX, fromY, 64);
						addQuad(MathUtils.roundToInt(baseX) - 8, MathUtils.roundToInt(baseY) - 8, 144, 1280, 16, 16);
	
					} else {
						// The leftover spacing carries into the next segment so flags stay evenly
						// spaced across corners; it is kept strictly positive.
						time -= distance;
						if (time < 0.0001f) {
							time = 0.0001f;
						}
						
						subgoal = game2.getGrid().getNextStep(
							domain, fromX, fromY,
							goalX, goalY);
						fromX = toX;
						fromY = toY;	
						toX = (int)fromX + subgoal.getDx() + 0.5f;
						toY = (int)fromY + subgoal.getDy() + 0.5f;
						// Snaps the final cell to the exact goal so the loop condition can become
						// true.
						if (((int)toX == (int)goalX) && ((int)toY == (int)goalY)) {
							toX = goalX;
							toY = goalY;
						}
					}
				}
			}
			
			// show movement destination
			if ((unit.getDestination() != null)
				&& ((unit.getDestination().getEntity() == null) || !unit.getDestination().getEntity().isStationaryType())
				&& !unit.isDestinationPeer()
				&& ((unit.getDestination().getEntity() == null) || !unit.getDestination().getEntity().canJoin(unit))) {
				// draw destination
				EntityPoint dest = unit.getDestination();
				gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(dest.getX(), dest.getY(), 128));
				gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(dest.getX(), dest.getY(), 64));
				// Six-phase ping-pong over four frames, each lasting 160 ticks: 0,1,2,3,2,1.
				int mapTick = (int)(animationTick / 160L) % 6;
				if (mapTick < 4) {
					addQuad(gx - 48, gy - 24, 768 + 96 * mapTick, 1024, 96, 48);
				} else {
					addQuad(gx - 48, gy - 24, 768 + (6 - mapTick) * 96, 1024, 96, 48);				
				}
			}
	
			// show retreat point of units who route
			if (unit.isRouting()) {
				EntityPoint dest = unit.getRetreatPoint();
				gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(dest.getX(), dest.getY(), 128));
				gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(dest.getX(), dest.getY(), 64));
				// Eight phases of 60 ticks. Phases 4 to 7 step down one column at rows 1200, 1232,
				// 1264, 1296.
				int mapTick = (int)(animationTick / 60L) % 8;
				switch (mapTick) {
					case 0: addQuad(gx - 32, gy - 16, 256, 1120, 64, 32); break;
					case 1: addQuad(gx - 32, gy - 16, 320, 1120, 64, 32); break;
					case 2: addQuad(gx - 32, gy - 16, 320, 1264, 64, 32); break;
					case 3: addQuad(gx - 32, gy - 16, 320, 1296, 64, 32); break;
					default: addQuad(gx - 32, gy - 16, 384, 1200 + 32 * (mapTick - 4), 64, 32); break;
				}
			}
		}
	}

	private final void drawProjectiles(SiteTarget site) {
		Point2F position = site.getPosition();
		
		short gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
		short gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));

    	// Every frame in the table is drawn, in table order, at the same anchor.
    	WeightedTable table = cursor.lookup(site);
    	int count = table.size();
    	for (int i = 0; i < count; i++) {
    		SpriteFrame tile = table.pick(i, animationTick);
    		addQuad(gx + tile.getOffsetX(), gy + tile.getOffsetY(), tile.getSourceX(), tile.getSourceY(), tile.getWidth(), tile.getHeight());
        }
	}
	
	/**
	 * Draws body frames, shake and attack flash for non-retreatable units, without flag or bars.
	 */
	private final void drawUnitBase(Unit unit, int mapTick) {
		UnitType type = unit.getType();
		EntityPoint position = unit.getPosition();
		
		short gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
		short gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));
		
		// Retreatable units get no base pass here.
		if (!unit.isRetreatable()) {
			// draw under-anims
			Cooldown effect = unit.getEffect();
			if ((effect != null) && (effect.getRemaining() < 0.40f)) {
				// In the last 0.4 of the cooldown the sprite shakes ±1 px, flipping every 1/30;
				// remaining 0.35 gives 10, which is even, so -1.
				int dx = ((int)(effect.getRemaining() * 30.0f) & 0x01) == 0 ? -1 : 1;
				gx += dx;
			}
	
			DropTable unitTable = unitSprites.lookup(unit);
			
			// draw movement frame
			SpriteFrame moving = unitTable.rollFloat(unit.isDestinationSet(), unit.getSpeed());
			if (moving != null) {
				addQuad(gx + moving.getOffsetX(), gy + moving.getOffsetY(), moving.getSourceX(), moving.getSourceY(), moving.getWidth(), moving.getHeight());
			}
			
			// draw idle frame
			if ((moving == null) || GameConfig.isEffectsEnabled()) {
				SpriteFrame idle = unitTable.rollLong(animationTick);
				if (idle != null) {
					addQuad(gx + idle.getOffsetX(), gy + idle.getOffsetY(), idle.getSourceX(), idle.getSourceY(), idle.getWidth(), idle.getHeight());
				}
			}
			
			// draw attack animation
			if (effect != null) {
				// Only the last 8/15 (about 0.53) of the cooldown animates; frames count down from
				// 7 to 0 as it runs out.
				int attackFrame = (int)(15.0f * effect.getRemaining());
				
				if (attackFrame < 8) {
					// Uses milliseconds since spawn as a cheap jitter source. The low nibble and
					// the next nibble each become an offset from -16 to +14 in steps of 2; for
					// example 0x35 gives dgx -6 and dgy -10.
					int mobile = (int)(1000.0f * (game2.getSpawnDelay() - effect.getRemaining()));
					int dgx = (int)(((mobile & 0x0F) - 8) << 1);
					int dgy = (int)((((mobile & 0xF0) >> 4) - 8) << 1);
					int dgz = (int)(type.getArmor() * heightScale);					
					addQuad(gx + dgx - 48, gy + dgy - 48 - dgz,
						384 + attackFrame * 80, 1072, 80, 64);
				}
			}
		}
	}
	
	/**
	 * Draws a unit's body, its faction flag, status bars and badges, and the mission crosshair.
	 */
	private final void drawUnit(Unit unit, int mapTick) {
		Player player = world.getPlayer();
		Player faction = unit.getSector();
		UnitType type = unit.getType();
		EntityPoint position = unit.getPosition();
		boolean visible = player.getGrid().isVisible(unit);

		short gx = (short)MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128));
		short gy = (short)MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64));
		
		// draw effect animation
		if (unit.isRetreatable()) {
			if (visible && unit.isEffectActive()) {
				// Water explosions use 16 frames over two rows; land uses frames 0 to 13 of a
				// single row.
				int units = (int)(13.0f * unit.getEffect().getRemaining());
				if (game2.getGrid().isWaterAt(unit.getPosition())) {
					if (units < 8) {
						addQuad(gx - 48, gy - 48 - (int)(type.getArmor() * heightScale),
							448 + units * 96, 1232, 96, 96);
					} else if (units < 16) {
						addQuad(gx - 48, gy - 48 - (int)(type.getArmor() * heightScale),
							448 + (units - 8) * 96, 1136, 96, 96);
					}
				} else if (units < 14) {
					addQuad(gx - 48, gy - 48 - (int)(type.getArmor() * heightScale),
						448 + units * 96, 1232, 96, 96);
				}
			}
		} else {
			Cooldown effect = unit.getEffect();
			if (visible && (effect != null) && (effect.getRemaining() < 0.40f)) {
				int dx = ((int)(effect.getRemaining() * 30.0f) & 0x01) == 0 ? -1 : 1;
				gx += dx;
			}
	
			DropTable unitTable = unitSprites.lookup(unit);
			
			// UNDER-layer units skip their body frames but still get flag, bars and badges.
			if ((type.getDepth() != Layer.UNDER)) {
				// draw movement frame
				SpriteFrame moving = unitTable.rollFloat(unit.isDestinationSet(), unit.getSpeed());
				if (moving != null) {
					addQuad(gx + moving.getOffsetX(), gy + moving.getOffsetY(), moving.getSourceX(), moving.getSourceY(), moving.getWidth(), moving.getHeight());
				}
				
				// draw idle frame
				if ((moving == null) || GameConfig.isEffectsEnabled()) {
					SpriteFrame idle = unitTable.rollLong(animationTick);
					if (idle != null) {
						addQuad(gx + idle.getOffsetX(), gy + idle.getOffsetY(), idle.getSourceX(), idle.getSourceY(), idle.getWidth(), idle.getHeight());
					}
				}
			}
			
			// draw base (and modifiers)
			int bgx2 = gx + unitTable.getGroupId();
			int bgy2 = gy + unitTable.getTier();
			if (faction != null) {
				int offset = 32 * faction.getFaction().getIndex();
				// The flag animates over 8 frames, offset by unit index so neighbouring flags are
				// out of step. The faction index selects the row.
				addQuad(bgx2, bgy2 - 12, 1792 + 32 * ((mapTick + unit.getIndex()) % 8), 1024 + offset, 32, 32);

				if (visible) {
					// show hit points
					int healthRatio = 9 * unit.getHitPoints() / type.getMaxOutput();
					addQuad(bgx2 - 9, bgy2 - 18, 16 * healthRatio, 1216, 16, 32);
					
					// show stamina
					if (type.isMobile()) {
						int staminaRatio = MathUtils.roundToInt(9.0f * unit.getDistance() / type.getSpeed());
						addQuad(bgx2 - 16, bgy2 - 18, 16 * staminaRatio, 1248, 16, 32);
					}
		
					if (unit.hasAircraftInFleet()) {
						addQuad(bgx2 + 6, bgy2 - 9, 9 * 16, 1296, 16, 16);
					} else if (unit.getSector() == player) {
						if ((unit.getOrder() == UnitOrder.PATROL)) {
							addQuad(bgx2 + 6, bgy2 - 9, 16 * 16, 1312, 16, 16);
						} else if ((unit.getOrder() == UnitOrder.REPAIR)) {
							addQuad(bgx2 + 6, bgy2 - 9, 17 * 16, 1312, 16, 16);
						} else if (unit.getOrder() == UnitOrder.AUTO) {		
							addQuad(bgx2 + 6, bgy2 - 9, 19 * 16, 1312, 16, 16);
						} else if (unit.isActive()) {
							addQuad(bgx2 + 6, bgy2 - 9, 19 * 16, 1312, 16, 16);
						}
					}
					
					// Only delays 1 to 3 have a badge; any other value draws nothing.
					switch (unit.getDelay()) {
						case 1:
							addQuad(bgx2 - 2, bgy2 - 28, 26 * 16, 1136, 32, 16);
							break;
						case 2:
							addQuad(bgx2 - 2, bgy2 - 28, 26 * 16, 1152, 32, 16);
							break;
						case 3:
							addQuad(bgx2 - 2, bgy2 - 28, 26 * 16, 1168, 32, 16);
							break;
					}
	
					// show division
					Division zone = unit.getZone();
					if ((zone != null) && (unit.getSector() == player)) {
						// Amphibian units share the icon column used by domain ordinal 1.
						addQuad(bgx2 - 13, bgy2 - 35, 208 + 16 * (type.getDomain() == Terrain.AMPHIBIAN ? 1 : type.getDomain().ordinal()), 1296, 16, 16);
						addQuad(bgx2 - 13, bgy2 - 35, 272 + 16 * zone.getId(), 1152, 16, 16);
					}
					
					// show if aircraft carrier
					if (type.hasAircraft()) {
						addQuad(bgx2 - 23, bgy2 - 19, 16 * unit.getNeighbors().size(), 1280, 16, 32);
						int emptySlots = unit.getNeighbors().getEmptySlots();
						if (emptySlots > 0) {
							addQuad(bgx2 - 23, bgy2 - 19, 176 + 16 * emptySlots, 1264, 16, 32);
						}
					}
					
					// draw attack animation
					if (effect != null) {
						int attackFrame = (int)(15.0f * effect.getRemaining());
						
						if (attackFrame < 8) {
							// Same jitter as the base pass: two nibbles of the elapsed
							// milliseconds give offsets from -16 to +14.
							int mobile = (int)(1000.0f * (game2.getSpawnDelay() - effect.getRemaining()));
							int dgx = (int)(((mobile & 0x0F) - 8) << 1);
							int dgy = (int)((((mobile & 0xF0) >> 4) - 8) << 1);
							int dgz = (int)(type.getArmor() * heightScale);					
							addQuad(gx + dgx - 48, gy + dgy - 48 - dgz,
								384 + attackFrame * 80, 1072, 80, 64);
						}
					}
					
					// draw damage animation for low hit points
					if ((unit.getHitPoints() <= 250)) {
						int burningIndex = (mapTick % 6);
						addQuad(gx - 27, gy - 87 - (int)(type.getArmor() * heightScale), 31 * 64, 26 * 64 + burningIndex * 64, 64, 64);
					}
					
					// draw open submarine
					if ((type.isSubmersible()) && (unit.getSector() == player)) {
						// Plays for 1000000000 time units after startTime. frame counts
						// 20000000-unit steps (0 to 49) and lifts the sprite one pixel per step;
						// frame2 toggles every two steps.
						if (startTime > (currentTime - 1000000000L)) {
							int frame = (int)((currentTime - startTime) / 20000000L);
							int frame2 = (int)(frame / 2) % 2;
							addQuad(gx - 32, gy - 64 - frame, 1024 + frame2 * 64, 1072, 64, 64);	
						}
					}
				}
			}

			// if Mission Target, show crosshair		
			Generator generator = game2.getGenerator();
			if ((generator instanceof Mission) && (((Mission)generator).getTarget() == unit)) {
				int offset = 32 * (mapTick % 8);
				if (unit.getSector() != null) {
					// Raised 26 px for owned units so the crosshair sits above the flag.
					bgy2 -= 26; // (higher mission target respects the flag)
				}
				addQuad(bgx2, bgy2 - 12, 0 + offset, 1120, 32, 32);
			}			
		}
	}
	
	private final void drawMarker(AbstractTarget mark, int tickCount) {
		EntityPoint position = mark.getBounds();
		float gx = IsoMath.toScreenX(position.getX(), position.getY(), 128);
		float gy = IsoMath.toScreenY(position.getX(), position.getY(), 64);
		addQuad((short)MathUtils.roundToInt(gx) - 4, (short)MathUtils.roundToInt(gy) - 70, (tickCount % 8) * 48, 1040, 48, 80);
	}

	/**
	 * Draws one in-flight shot for the shooter and its smoke trail.
	 */
	private final void drawProjectile(Unit shooter) {
		final Player player = world.getPlayer();
		
		Flock shot = shooter.getShot();
		Unit leader = shot.getLeader();
		// Shots stay hidden unless the shooter is detected or the shot's leader belongs to the
		// local player.
		if (!player.getGrid().isDetected(shooter) && !(leader.getSector() == player)) return;
		// Written as a negated comparison so a NaN speed is also rejected.
		if (!(shot.getSpeed() > 0.35f)) return;
		
		Vector3F initial = shot.getHome();			
		float x2 = IsoMath.toScreenX(initial.getX(), initial.getY(), 128);
		float y2 = IsoMath.toScreenY(initial.getX(), initial.getY(), 64);

		float distanceX = shot.getTarget().getX();
		float distanceY = shot.getTarget().getY();
		// Maps the heading onto 16 sprite directions; adding 18 (two sectors past a full turn)
		// rotates to the sheet's first column, and masking with 15 wraps negatives too. Angle 0
		// gives 18 & 15 = 2, angle -π gives -8 + 18 = 10.
		int direction = MathUtils.roundToInt(16.0f * MathUtils.atan2(distanceY, distanceX) / (2.0f * (float)Math.PI)) + 18;
		direction &= 15;
		int mapTick = (int)(animationTick / 25L) % 4;
		int height = (int)(shot.getHome().getZ() * heightScale);
		
		WeaponType weapon = shot.getType();
		switch (weapon) {
			case ARTILLERY:
				addQuad(MathUtils.roundToInt(x2) - 8, MathUtils.roundToInt(y2) - 8 - height,direction * 16, 1152, 16, 16);
				break;
			case MISSILE:
				addQuad(MathUtils.roundToInt(x2) - 8, MathUtils.roundToInt(y2) - 8 - height, 10 * 16, 1280, 16, 16);
				break;
			case AIR_MISSILE:
				addQuad(MathUtils.roundToInt(x2) - 8, MathUtils.roundToInt(y2) - 8 - height, 16 * 16 + 16 * mapTick, 1296, 16, 16);
				break;
			case TORPEDO:
				// The torpedo's pitch comes from target z over horizontal distance. Beyond ±0.2
				// rad it picks the diving or climbing row.
				float slant = MathUtils.atan2(shot.getTarget().getZ(), MathUtils.sqrt(distanceX * distanceX + distanceY * distanceY));
				if (slant < -0.2f) {
					addQuad(MathUtils.roundToInt(x2) - 32, MathUtils.roundToInt(y2) - 24 - height, 0 + direction * 64, 976, 64, 48);
				} else if (slant > 0.2f) {
					addQuad(MathUtils.roundToInt(x2) - 32, MathUtils.roundToInt(y2) - 24 - height, 0 + direction * 64, 928, 64, 48);
				} else {
					addQuad(MathUtils.roundToInt(x2) - 32, MathUtils.roundToInt(y2) - 16 - height, 0 + direction * 64, 896, 64, 32);
				}
				break;
			case GLIDE_BOMB:
				addQuad(MathUtils.roundToInt(x2) - 32, MathUtils.roundToInt(y2) - 16 - height, 0 + direction * 64, 1328, 64, 32);
				break;
			default:
				// An unknown weapon draws no body, but its smoke is still drawn below.
				Log.error("Projectile cannot be rendered: " + weapon);
		}
		
		// draw smoke
		if (GameConfig.isEffectsEnabled() && weapon.hasSmoke()) {
			EmitterList list = shot.getEmitters();
			for (int i = 0; i < list.size(); i++) {
				Emitter emitter = list.get(i);
				if (emitter.isActive()) {
					Vector3F position = emitter.getPosition();
					height = (int)(emitter.getPosition().getZ() * heightScale);
					
					int code;
					if (weapon == WeaponType.MISSILE) {
						code = 0;
					} else {
						code = 128;
					}
					// Smoke advances one frame per half smoke duration; with 8 frames it shows
					// until an age of four durations.
					int differenceTick = (int)(((float)(game2.getSpawnDelay() - emitter.getElapsed()) / weapon.getSmokeDuration()) * 2.0f);
					if (differenceTick <  8) {
						addQuad( 
							MathUtils.roundToInt(IsoMath.toScreenX(position.getX(), position.getY(), 128)) - 8, 
							MathUtils.roundToInt(IsoMath.toScreenY(position.getX(), position.getY(), 64)) - 8 - height, 
							code + differenceTick * 16, 1312, 16, 16);
					}
				}
			}
		}
	}

}
