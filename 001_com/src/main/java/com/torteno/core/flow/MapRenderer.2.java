package com.torteno.core.flow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.elvovex.lib.math.MathUtils;
import com.elvovex.lib.random.LcgRandom;
import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.Display;
import com.torteno.core.config.ControlScheme;
import com.torteno.core.config.GameConfig;
import com.torteno.core.config.Settings;
import com.torteno.core.engine.IsoMath;
import com.torteno.core.engine.MapModel;
import com.torteno.core.engine.effects.Explosion;
import com.torteno.core.engine.world.WorldController;
import com.torteno.core.launch.Graphics;
import com.torteno.core.launch.mode.ManagedMenu;
import com.torteno.core.launch.mode.ManagedScreen;
import com.torteno.core.launch.mode.ManagedSession;
import com.torteno.core.media.AudioClip;
import com.torteno.core.media.HudLayer;
import com.torteno.core.game.GameListener;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.game.WorldUpdater;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.map.MapCamera;
import com.torteno.core.model.map.MapGrid;
import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.Ratings;
import com.torteno.core.model.scenario.Mission;
import com.torteno.core.model.scenario.Scenario;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitOrder;
import com.torteno.core.model.UnitType;
import com.torteno.core.ui.AirPanel;
import com.torteno.core.dialogs.Caption;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.dialogs.FleetPanel;
import com.torteno.core.dialogs.Frame;
import com.torteno.core.ui.GarrisonPanel;
import com.torteno.core.ui.GroupPanel;
import com.torteno.core.dialogs.MissionPanel;
import com.torteno.core.dialogs.PlayerSelectDialog;
import com.torteno.core.dialogs.Resources;
import com.torteno.core.dialogs.StatsDialog;
import com.torteno.core.ui.StatusPanel;
import com.torteno.core.dialogs.ToggleSwitch;
import com.torteno.core.dialogs.TutorialBubble;
import com.torteno.core.ui.UnitPanel;
import com.torteno.core.dialogs.ValueDisplay;
import com.torteno.core.weighted.TableLookup;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.WidgetListener;

public final class MapRenderer extends BaseScreen {

	// setup
	Graphics renderer;
	private MapGenerator gameMap;
	private MapModel loader;
	private boolean joined;
	private GameListener network;
	private float endTime;
	private TableLookup cursor;
	WorldController world;

	// map
	private Explosion[] explosions;
	private int fireIndex;
	private float elapsed;
	private Phase mode;

	// selection
	UnitList selectedUnits;
	UnitList queued;
	private long lastFrameNanos; // time of the last press
	private boolean doubleTap;
	private boolean stillPress;
	private UnitList candidates;
	private float targetX;
	private float targetY;
	private float moveTime;
	private Unit focusUnit;
	private int focusX;
	private int focusY;
	private int areaX1;
	private int areaY1;
	private int areaX2;
	private int areaY2;
	private final float markerOffsetX = 0.5F;
	private final float markerOffsetY = 0.5F;
	float scale;
	float zoom;
	private HudLayer hud;
	private boolean warned;
	LcgRandom random;

	// audio
	private AudioClip alertSound;
	private AudioClip unitSelectSound;
	private AudioClip baseSelectSound;
	private AudioClip groupSelectSound;
	AudioClip[] orderSounds;
	private AudioClip denySound;
	AudioClip clickSound;
	float soundVolume;
	AudioClip[] effectSounds;
	private AudioClip terminatedSound;
	private AudioClip resultTextSound;
	private AudioClip resultSongMusic;

	// camera
	private MapCamera camera;

	// user interface
	private ChoiceDialog warnDialog;
	private WidgetListener warnListener;
	private StatusPanel initPanel;
	private StatusPanel waitPanel;
	private MissionPanel menuPanel;
	private WidgetListener menuPanelData;
	private Frame pickPanel;
	private WidgetListener pickPanelData;
	private PlayerSelectDialog infoPanel;
	private WidgetListener infoPanelData;
	private ToggleSwitch outroPanel;
	private StatsDialog resultDialog;
	private WidgetListener gameOverData;
	private ChoiceDialog redoDialog;
	private WidgetListener redoListener;
	private ChoiceDialog quitDialog;
	private WidgetListener quitListener;
	private ValueDisplay header;
	private WidgetListener backgroundHandler;
	Caption minimap;
	private Label statusLabel;
	private WidgetListener messageHandler;
	private Label fpsLabel;
	private UnitPanel unitPanel;
	private WidgetListener unitHandler;
	private GarrisonPanel garrisonPanel;
	private WidgetListener groundPanelData;
	private AirPanel airPanel;
	private WidgetListener airPanelData;
	private GroupPanel groupPanel;
	private WidgetListener orderBarData;
	FleetPanel orderBar;
	private WidgetListener groupPanelData;
	TutorialBubble chatPanel;

	long currentTime; // accumulated frame time in nanoseconds
	private long animationTick;

	// input
	private boolean wasPressed;
	private int historyIndex;
	private long[] timeHistory;
	private int[] mouseXHistory;
	private int[] mouseYHistory;
	private int pressX;
	private int pressY;
	private boolean dragging;
	private int dragEndX;
	private int dragEndY;
	private int[] commandCounts;
	private float anchorX;
	private float anchorY;
	private float flingX;
	private float flingY;
	private boolean flinging;
	private boolean prevOrderMode;
	private boolean prevSecondaryDown;
	private boolean prevStayInMode;
	private int activeKey;

	@Override
	public BaseScreen getNextScreen() {
		// drop units that no longer belong in the selection
		Player player = world.getCurrentPlayer();
		boolean selectionChanged = false;
		// The index advances only when nothing is removed, so the element that slides into slot i
		// is checked too.
		for (int i=0; i<selectedUnits.size(); ) {
			if (selectedUnits.get(i).isRetreatable()) {
				selectedUnits.remove(i);
				selectionChanged = true; 
			}
			else {
				i++; 
			}
		}
		// Only a selection that this pruning emptied resets the mode, and an open overlay is kept.
		if (selectionChanged && selectedUnits.size() == 0) {
			orderBar.deactivate();
			if (!mode.isOverlay()) {
				setMode(Phase.NONE); 
			}
		}
		
		float rawDeltaTime = Gdx.graphics.getRawDeltaTime();
		// Frame time is accumulated nanoseconds: a raw delta of 0.016 s adds 16,000,000.
		// currentTime is only updated after input handling, so all checks in this frame use
		// frameTime.
		long frameTime = currentTime + (long) (rawDeltaTime * 1e9f);
		Input input = Gdx.input;
		boolean pressed;
		boolean orderMode;
		boolean stayInMode;
		boolean queueMode;
		boolean secondaryDown;
		if (ControlScheme.isEnabled()) {
			if (GameConfig.isAltControls()) {
				if (isPrimaryDown()) { 
					pressed = true;
					orderMode = false; 
					stayInMode = false;
				}
				else if (isSecondaryDown()) {
					pressed = true;
					orderMode = true;
					stayInMode = true;
				}
				else {
					pressed = false;
					// On the release frame no button is down, so the flags of the button that was
					// held carry over and the release is handled as that button's action.
					orderMode = wasPressed ? prevOrderMode : false; 
					stayInMode = wasPressed ? prevStayInMode : false;
				}
				queueMode = selectedUnits.size() > 0 && (input.isKeyPressed(Keys.SHIFT_LEFT) || input.isKeyPressed(Keys.SHIFT_RIGHT));
				secondaryDown = false;
			}
			else {
				pressed = isPrimaryDown();
				orderMode = true; 
				queueMode = false;
				stayInMode = false;
				secondaryDown = isSecondaryDown();
				// Holding the secondary button cancels a box drag. Releasing it clears the
				// selection and ignores the primary button for this frame.
				if (secondaryDown) {
					dragging = false;
				}
				else if (prevSecondaryDown) {
					clearSelection(); 
					pressed = false;
				}
			}
		}
		else {
			pressed = isPrimaryDown();
			orderMode = true; 
			secondaryDown = false;
			queueMode = false;
			stayInMode = false;
		}
		int mouseX = MathUtils.roundToInt(getTouchX() * Display.scale);
		int mouseY = MathUtils.roundToInt(getTouchY() * Display.scale);
		
		// Without a held button and with no mouse scheme, the pointer is parked at
		// Integer.MIN_VALUE so widgets see no hover. These frames also enter the history and are
		// skipped when the fling sample is chosen.
		if (!pressed && !wasPressed && !ControlScheme.isEnabled()) {
			mouseX = Integer.MIN_VALUE; 
			mouseY = Integer.MIN_VALUE; 
		}
		// Map and drag math uses unscaled coordinates, while widgets and the minimap use the
		// scaled ones.
		int mouseX_unscaled = (int) (mouseX / scale); 
		int mouseY_unscaled = (int) (mouseY / scale); 
		
		// the tutorial bubble blocks all map input while it is open
		if (!chatPanel.isBlocking()) {
			// Operator precedence makes this (canIssueMove() && orderMode) || (queueMode &&
			// orderMode), so without orderMode no order is ever issued, queued or not.
			boolean issueOrder = canIssueMove() && orderMode || queueMode && orderMode;
			if (pressed) {
				if (!mode.isOverlay()) {
					if (!wasPressed) {
						pressX = mouseX_unscaled;
						pressY = mouseY_unscaled; 
						anchorX = camera.getX(); 
						anchorY = camera.getY(); 
						stillPress = true; 
						// Presses that start less than 400,000,000 ns (0.4 s) apart count as a
						// double tap. The time is stored afterwards so the next press compares
						// against this one.
						doubleTap = frameTime - lastFrameNanos < 400000000L;
						lastFrameNanos = frameTime; 
						// Shift clears the selection and ctrl keeps it before the box drag starts.
						// This is skipped while queueMode holds, because shift then means
						// queueing.
						if (ControlScheme.isEnabled() && GameConfig.isAltControls() && !queueMode) {	
							if (input.isKeyPressed(Keys.SHIFT_LEFT) || input.isKeyPressed(Keys.SHIFT_RIGHT)) {
								orderBar.deactivate(); 
								selectedUnits.clear(); 
								setMode(Phase.NONE); 
								dragging = true; // reset + drag
							}
							else if (input.isKeyPressed(Keys.CONTROL_LEFT) || input.isKeyPressed(Keys.CONTROL_RIGHT)) {
								orderBar.deactivate(); 
								dragging = true; // append + drag
							}
						}
					}
					else if (!dragging && (!ControlScheme.isEnabled() || GameConfig.isEdgeScrollOff())) {
						// move the map along with the pointer
						int dx = mouseX_unscaled - pressX;
						int dy = mouseY_unscaled - pressY;
						clampCamera(anchorX + dx, anchorY + dy); 
					}
					
					// check minimap
					boolean mapMode = false;
					if (!dragging && minimap.isShown()) {
						// The pointer is made relative to the minimap and converted to fractional
						// tile coordinates, which count as inside only when both lie in [0, 1).
						// The camera is then placed so that tile sits at half the view size.
						float w = mouseX - minimap.getWidth() - 22.0f - 110.0f;
						float h = mouseY - 10;
						float tx = IsoMath.toTileX(w, h, 220, 110);
						float ty = IsoMath.toTileY(w, h, 220, 110);
						if (tx >= 0 && tx < 1 && ty >= 0 && ty < 1) {
							int x = (int) (tx * gameMap.getGrid().getWidth());
							int y = (int) (ty * gameMap.getGrid().getHeight()); 
							int originX = getViewWidth();
							int originY = getViewHeight();
							clampCamera(originX / 2 - IsoMath.toScreenX(x, y, 128), originY / 2 - IsoMath.toScreenY(x, y, 64)); 
							mapMode = true; 
						}
					}
									
					// check fleet panel
					boolean fleetSelected = false; 
					// The fleet panel is hit-tested at the press position, not the current
					// pointer.
					if (!mapMode && orderBar.select(pressX, pressY)) {
						fleetSelected = true; 
						dragging = false;
					}
					 
					// search for any unit to interact with
					if (mapMode == false && fleetSelected == false) {					
						MapGenerator game = world.getMap(); 
						MapGrid map = game.getGrid();
						int width = map.getWidth();
						int height = map.getHeight();
						float offset = -camera.getX() + mouseX_unscaled;
						float offset2 = -camera.getY() + mouseY_unscaled; 
						targetX = IsoMath.toTileX(offset, offset2, 128, 64);
						targetY = IsoMath.toTileY(offset, offset2, 128, 64);
						Unit unit2 = null;
						// The starting score is the largest pick distance: nothing further than
						// 0.7 tiles from the pointer is picked. The search covers the 5 by 5 tiles
						// around it and skips tiles off the grid.
						float score2 = 0.7f; 
						int unitX2 = (int) targetX; 
						int unitY2 = (int) targetY; 
						int range2 = 2; 
						for (int y = unitY2 - range2; y<=unitY2 + range2; y++) {
							for (int x = unitX2 - range2; x<=unitX2 + range2; x++) {
								if (x < 0 || y < 0 || x >= width || y >= height) {
									continue; 
								}
								Unit unit3 = map.getSiteAt(x, y);
								if (unit3 != null) {
									float score3 = unit3.getLocation().distance(targetX, targetY);
									if (score3 < score2) {
										unit2 = unit3;
										score2 = score3; 
									}
								}
								UnitList units = map.getUnitsAt(x, y);
								int mapUnitCount = units.size(); 
								for (int i=0; i<mapUnitCount; i++) {
									Unit unit4 = units.get(i);
									EntityPoint position = unit4.getLocation();
									float score4;
									if (unit4.getType().getTerrain() == Terrain.AIR) {
										// Air units are measured against a point shifted 0.9 tiles
										// in both axes instead of the pointer itself.
										score4 = position.distance(targetX + 0.9f, targetY + 0.9f); 
									}
									else {
										score4 = position.distance(targetX, targetY); 
									}
									if (score4 < score2) {
										// Units compete only if they belong to an opponent while
										// an order is being given, or are the player's own and not
										// on AUTO. Sites above compete regardless of owner.
										if ((issueOrder && unit4.getOwner().isOpponent(player)) || unit4.getOwner() == player && unit4.getOrder() != UnitOrder.AUTO) {
											unit2 = unit4;
											score2 = score4; 
										}
									}
								}
							}
						}
						if (unit2 != null) {
							if (issueOrder && selectedUnits.contains(unit2)) {
								unit2 = null; // we have this unit
							}
							else if (!world.getCurrentPlayer().getVisibility().isVisible(unit2)) {
								unit2 = null;
							}
							// Also check if we are assigning to a carrier.
							else if (selectedUnits.size() > 0 && issueOrder && selectedUnits.get(0).canEnter(unit2) && !unit2.canAccept(selectedUnits.get(0))) {
								unit2 = null; // Can't carry
							}
							else if (selectedUnits.size() > 0 && issueOrder && unit2.getOwner() == player && !unit2.canAccept(selectedUnits.get(0))) {
								unit2 = null; // Can't carry
							}
						}
						// Movement under 25 unscaled pixels in both axes since the press counts as
						// a click.
						final boolean singleClick = (
								MathUtils.abs(mouseX_unscaled - pressX) < 25 && 
								MathUtils.abs(mouseY_unscaled - pressY) < 25);
						// a short click on a unit makes it the candidate, a long still press starts a box selection
						candidates.clear(); 
						if (singleClick) {
							// A press held within 25 pixels for more than 1,000,000,000 ns (1 s)
							// outside order mode turns into a box selection. stillPress is cleared
							// once the pointer leaves that square, so coming back does not restart
							// the timer.
							if (!dragging && issueOrder == false && stillPress && frameTime > lastFrameNanos + 1000000000L) {
								dragging = true; // drag mode
							}
							else if (!dragging && unit2 != null) {
								candidates.add(unit2);
							}
						}
						else {
							stillPress = false; 
						}
						if (dragging || (ControlScheme.isEnabled() && !GameConfig.isEdgeScrollOff() && !singleClick)) {
							if (issueOrder == false) {
								if (ControlScheme.isEnabled() && GameConfig.isAltControls()) {
									orderBar.deactivate(); 
									if (!input.isKeyPressed(Keys.CONTROL_LEFT) && !input.isKeyPressed(Keys.CONTROL_RIGHT)) {
										selectedUnits.clear();
										setMode(Phase.NONE);
									}
								}
								dragging = true; // let's drag a rectangle
								dragEndX = mouseX_unscaled;
								dragEndY = mouseY_unscaled;
								int x1, x2, y1, y2;
								// The rectangle is normalised so that x1 <= x2 and y1 <= y2
								// whatever the drag direction.
								if (pressX < dragEndX) {
									x1 = pressX; 
									x2 = dragEndX; 
								}
								else {
									x1 = dragEndX; 
									x2 = pressX; 
								}
								if (pressY < dragEndY) {
									y1 = pressY; 
									y2 = dragEndY; 
								}
								else {
									y1 = dragEndY; 
									y2 = pressY; 
								}
								
								// The box is moved into map screen space and compared with unit
								// centres projected with the same 128 and 64 factors as the map.
								int left = (int) (x1 - camera.getX());
								int right = (int) (x2 - camera.getX());
								int top = (int) (y1 - camera.getY()); 
								int bottom = (int) (y2 - camera.getY()); 								
								UnitList units = game.getUnits();
								int unitCount = units.size();
								// commandCounts is indexed by Terrain ordinal and read back
								// through Terrain.values()[i], so its length must equal the number
								// of Terrain values. It is zeroed here because the box is
								// recounted on every drag frame.
								for (int i=0; i<commandCounts.length; i++) {
									commandCounts[i] = 0;
								}
								for (int i=0; i<unitCount; i++) {
									Unit unit4 = units.get(i);
									// These filters must stay identical to the ones in the second
									// pass below. Otherwise units could be counted for a terrain
									// yet never added, or the reverse.
									if (unit4.isBase()) continue; 
									if (unit4.getLocation().getHost() != null) continue; 
									if (unit4.getOwner() != player) continue;
									if (unit4.getType().isExcludedFromSelection()) continue;
									EntityPoint loc = unit4.getLocation();
									int centerX = MathUtils.roundToInt(IsoMath.toScreenX(loc.getX(), loc.getY(), 128));
									int centerY = MathUtils.roundToInt(IsoMath.toScreenY(loc.getX(), loc.getY(), 64));
									if (centerX >= left && centerX <= right) {
										if (centerY >= top && centerY <= bottom) {
											commandCounts[unit4.getType().getTerrain().ordinal()]++;
										}
									}
								}
								// first pick the most popular unit type
								int popularCount = commandCounts[0]; 
								// Ties go to the lower Terrain ordinal because the comparison is
								// strict. With 3 ground and 2 air units in the box only the ground
								// units are picked; with an empty box nothing is added.
								Terrain popular1 = Terrain.values()[0]; 
								for (int i=1; i<commandCounts.length; i++) {
									if (commandCounts[i] > popularCount) {
										popularCount = commandCounts[i]; 
										popular1 = Terrain.values()[i]; 
									}
								}
								// then add all of these type
								for (int i=0; i<unitCount; i++) {
									Unit unit4 = units.get(i); 
									if (unit4.isBase()) continue; 
									if (unit4.getLocation().getHost() != null) continue; 
									if (unit4.getOwner() != player) continue;
									if (unit4.getType().getTerrain() != popular1) continue; 
									if (unit4.getType().isExcludedFromSelection()) continue;
									EntityPoint loc = unit4.getLocation();
									int centerX = MathUtils.roundToInt(IsoMath.toScreenX(loc.getX(), loc.getY(), 128));
									int centerY = MathUtils.roundToInt(IsoMath.toScreenY(loc.getX(), loc.getY(), 64));
									if (centerX >= left && centerX <= right) {
										if (centerY >= top && centerY <= bottom) {
											candidates.add(unit4); 
										}
									}
								}
							}
						}
					}
				}				
			}
			else if (wasPressed) {
				if (!dragging && (MathUtils.abs(mouseX_unscaled - pressX) >= 25 || MathUtils.abs(mouseY_unscaled - pressY) >= 25)) {
					// released after moving the map: start the fling
					if (!mode.isOverlay()) {
		    			chatPanel.trigger("MoveMap");
						flinging = true;
						// Picks the history sample closest to 160,000,000 ns (0.16 s) ago, walking
						// the ring buffer backwards from the newest entry and skipping frames
						// recorded without a pointer. If none qualifies, the newest sample is
						// used.
						long time2 = frameTime - 160000000L; 
		    			long minTime2 = Long.MAX_VALUE;
		    			int offset2 = historyIndex; 
		    			for (int i = 0; i < timeHistory.length; i++) {
		    				// try to find closest & non-null
		    				int offset3 = (timeHistory.length + historyIndex - i) % timeHistory.length;
		    				long deltaTime2 = MathUtils.absLong(time2 - timeHistory[offset3]);
		    				if (deltaTime2 < minTime2 && mouseXHistory[offset3] != Integer.MIN_VALUE) {
		    					minTime2 = deltaTime2; 
		    					offset2 = offset3; 
		    				}
		    			}
		    			
		    			// calculate fling X, Y
		    			float dt = (frameTime - timeHistory[offset2]) / 1000000000f; // 1 second = 1 billion nanoseconds
		    			flingX = (mouseX - mouseXHistory[offset2]) / dt;
		    			flingY = (mouseY - mouseYHistory[offset2]) / dt;
					}
				}
				else {				
					dragging = false;
					if (!issueOrder) {
						if (orderBar.getSelected() >= 0) {
							Division division = world.getCurrentPlayer().getDivisions().findDivision(orderBar.getSelected());
							// An empty group slot is filled with the released candidates, minus
							// bases. With nothing left the slot is deactivated; a group that
							// already has units is left alone.
							if (division.getUnits().size() == 0) {
								// fill the empty group: bases are left out
								for (int i=0; i<candidates.size(); ) {
									if (candidates.get(i).isBase()) {
										candidates.remove(i);
									}
									else {
										i++; 
									}										
								}
								if (candidates.size() > 0) {
									world.assignToDivision(division, candidates); 
								}
								else {
									orderBar.deactivate(); 
								}
							}								
						}
						else {
							orderBar.deactivate(); 
						}
					}
					// click release
					flinging = false; 
					boolean closePanel; 
					boolean overPanel = isOverPanel(mouseX, mouseY); 
					if (overPanel) {
						closePanel = false; 
					}
					else if (!gameMap.getGrid().isInside(targetX, targetY) && candidates.size() == 0) {
						closePanel = true; 
					}
					else {
						closePanel = false; 
						if (issueOrder) {
							boolean orderUnits;
							if (candidates.size() > 0) {
								if (mode == Phase.MOVE_PATROL) {
									orderUnits = world.patrolToUnit(selectedUnits.get(0), candidates.get(0)); 
								}
								else if (queueMode) {
									orderUnits = false; 
									for (int i=0; i<selectedUnits.size(); i++) {
										UnitList units = selectedUnits.get(i).getGroup();
										if (units.size() > 0) {
											if (world.moveGroupToUnit(units, candidates.get(0))) {
												orderUnits = true; 
											}
										}
									}
									if (orderUnits) {
										queued.addAll(selectedUnits);
										selectedUnits.clear();
										for (int i=0; i<queued.size(); i++) {
											selectedUnits.addAll(queued.get(i).getGroup());
										}
										queued.clear();
										
										setMode(Phase.MOVE);
									}
								}
								else if (selectedUnits.size() == 1) {
									orderUnits = world.moveToUnit(selectedUnits.get(0), candidates.get(0));
								}
								else {
									orderUnits = world.moveGroupToUnit(selectedUnits, candidates.get(0)); 
								}
							}
							else {
								if (mode == Phase.MOVE_PATROL) {
									orderUnits = world.patrolTo(selectedUnits.get(0), targetX, targetY); 
								}
								else if (queueMode) {
									orderUnits = false; 
									for (int i=0; i<selectedUnits.size(); i++) {
										UnitList units = selectedUnits.get(i).getGroup();
										if (units.size() > 0) {
											if (world.moveGroupTo(units, targetX, targetY)) {
												orderUnits = true; 
											}
										}
									}
									if (orderUnits) {
										queued.addAll(selectedUnits);
										selectedUnits.clear();
										for (int i=0; i<queued.size(); i++) {
											selectedUnits.addAll(queued.get(i).getGroup());
										}
										queued.clear();
										
										setMode(Phase.MOVE);
									}
								}
								else if (selectedUnits.size() == 1) {
									// A unit that has a destination and is clicked within 0.5
									// tiles of itself (squared distance 0.25) goes to its guard
									// point instead of moving.
									if (selectedUnits.get(0).getDestination() != null && selectedUnits.get(0).getLocation().distanceSquared(targetX, targetY) <= 0.25f) {
										orderUnits = world.moveToGuardPoint(selectedUnits.get(0));												
									}
									else {
										orderUnits = world.moveTo(selectedUnits.get(0), targetX, targetY);
									}
								}
								else {
									orderUnits = world.moveGroupTo(selectedUnits, targetX, targetY);	
								}					
							}
							if (orderUnits) {
								// With stayInMode the mode and group bar stay as they are, so
								// further orders can follow. Otherwise the view switches to SHOW.
								if (!stayInMode) {
									setMode(Phase.SHOW);
									orderBar.deactivate(); 
								}
								orderSounds[random.nextInt(orderSounds.length)].play();
							}
							else {
								// On a failed order a selection of two or more is dropped, while a
								// single unit stays selected in VIEW. The deny marker lasts 0.2 s
								// of game time.
								if (selectedUnits.size() >= 2) {
									selectedUnits.clear();
									orderBar.deactivate(); 
									setMode(Phase.NONE);
								}
								else if (selectedUnits.size() == 0) {
									orderBar.deactivate(); 
									setMode(Phase.NONE);
								}
								else {
									setMode(Phase.VIEW);
								}
								// notify user that the unit cannot move
								denySound.play(); 
								moveTime = (gameMap.getTime() + 0.2f); 
								focusUnit = ((candidates.size() > 0) ? candidates.get(0) : null); 
								focusX = (int) IsoMath.toScreenX(targetX, targetY, 128); 
								focusY = (int) IsoMath.toScreenY(targetX, targetY, 64);
							}
						}
						else if (!overPanel && mode.isInteractive()) {
							if (candidates.size() > 0) {
								if (candidates.get(0).getOwner() == world.getCurrentPlayer()) {
									if (ControlScheme.isEnabled() && GameConfig.isAltControls() && doubleTap && selectedUnits.size() == 1 && !selectedUnits.get(0).isBase() && candidates.get(0) == selectedUnits.get(0) && !selectedUnits.get(0).getType().isExcludedFromSelection()) {
										// double tap: add nearby units of the same type, repeated until nothing is added
										float maxRange2 = 9.0f; 
										UnitList units = gameMap.getUnits();
										int unitCount = units.size();
										boolean found = true; 
										while (found) {
											found = false; 
											for (int i=0; i<selectedUnits.size(); i++) {
												Unit unit = selectedUnits.get(i);
												UnitType type = unit.getType(); 
												float x = unit.getLocation().getX(); 
												float y = unit.getLocation().getY(); 
												for (int j=0; j<unitCount; j++) {
													Unit unit2 = units.get(j);
													if (!selectedUnits.contains(unit2) && unit2.getLocation().getHost() == null && unit2.getOwner() == player && unit2.getType() == type) {
														EntityPoint loc2 = unit2.getLocation();
														float dx = x - loc2.getX(); 
														float dy = y - loc2.getY(); 
														if (dx * dx + dy * dy <= maxRange2) {
															selectedUnits.add(unit2); 
															found = true; 
														}
													}
												}
											}
										}
									}
									else if ((ControlScheme.isEnabled() && GameConfig.isAltControls() || mode == Phase.MOVE) && selectedUnits.size() > 0 && selectedUnits.get(0).isBase() && orderMode) {
										// A selected base clicked on itself tries to attack its
										// own target; any other click tries to attack the point
										// under the pointer.
										if (selectedUnits.get(0) == candidates.get(0) && world.canAttackTarget(selectedUnits.get(0))) {
											orderSounds[random.nextInt(orderSounds.length)].play();
										}
										else if (world.canAttackAt(selectedUnits.get(0), targetX, targetY)) {
											orderSounds[random.nextInt(orderSounds.length)].play();
										}
										else {
											// notify user that the order is not possible
											denySound.play(); 
											moveTime = (gameMap.getTime() + 0.2f); 
											focusUnit = null; 
											focusX = (int) IsoMath.toScreenX(targetX, targetY, 128); 
											focusY = (int) IsoMath.toScreenY(targetX, targetY, 64);
										}
										setMode(Phase.SHOW);
									}
									else {
										if (input.isKeyPressed(Keys.CONTROL_LEFT) || input.isKeyPressed(Keys.CONTROL_RIGHT)) {
											for (int i=0; i<candidates.size(); i++) {
												if (!selectedUnits.contains(candidates.get(i))) {
													selectedUnits.add(candidates.get(i));
												}
											}
										}
										else {
											selectedUnits.clear();
											selectedUnits.addAll(candidates);
										}
										
										// make sure to reset group selection
										if (orderBar.getSelected() >= 0) { 
											Division division = world.getCurrentPlayer().getDivisions().findDivision(orderBar.getSelected());
											boolean sameGroup = true; 
											UnitList units = division.getUnits();
											for (int i=0; i<selectedUnits.size(); i++) {
												if (!units.contains(selectedUnits.get(i))) {
													sameGroup = false; 
													break; 
												}
											}
											for (int i=0; i<units.size(); i++) {
												if (!selectedUnits.contains(units.get(i))) {
													sameGroup = false; 
													break; 
												}
											}
											if (!sameGroup) {
												orderBar.deactivate(); 
											}
										}
									}										
									setMode(Phase.VIEW);
									
									if (selectedUnits.size() >= 2) {
										groupSelectSound.play();
									}
									else if (selectedUnits.get(0).isBase()) {
										baseSelectSound.play(); 
									}
									else {
										unitSelectSound.play(); 
									}
								}
								else {
									denySound.play(); 
									moveTime = (gameMap.getTime() + 0.2f); 
									focusUnit = ((candidates.size() > 0) ? candidates.get(0) : null); 
									focusX = (int) IsoMath.toScreenX(targetX, targetY, 128); 
									focusY = (int) IsoMath.toScreenY(targetX, targetY, 64);
								}									
							}
							else if ((ControlScheme.isEnabled() && GameConfig.isAltControls() || mode == Phase.MOVE) && selectedUnits.size() > 0 && selectedUnits.get(0).isBase() && orderMode) {
								if (world.canAttackAt(selectedUnits.get(0), targetX, targetY)) {
									orderSounds[random.nextInt(orderSounds.length)].play();
								}
								else {
									// notify user that the order is not possible
									denySound.play(); 
									moveTime = (gameMap.getTime() + 0.2f); 
									focusUnit = null; 
									focusX = (int) IsoMath.toScreenX(targetX, targetY, 128); 
									focusY = (int) IsoMath.toScreenY(targetX, targetY, 64);
								}
								setMode(Phase.SHOW);
							}
							else {
								closePanel = true; 
							}
						}
					}
					if (closePanel && !overPanel) {
						// Clearing happens only with something selected, and only outside order
						// mode or while in SHOW.
						if (selectedUnits.size() > 0 && (issueOrder == false || mode == Phase.SHOW)) {
							chatPanel.trigger("ClosePanel");
							selectedUnits.clear(); 
							orderBar.deactivate(); 
							setMode(Phase.NONE);
							Resources.hideAll(); 
						}
					}										
				}
				
				// Candidates are cleared after every release, so the next press starts empty.
				candidates.clear(); 
			}
			else {
				if (flinging) {
					// fling camera with friction
					float friction2 = 2.64f * (rawDeltaTime * 30.0f);
					float vLength = MathUtils.sqrt(flingX * flingX + flingY * flingY); 
					if (vLength > friction2) {
						flingX -= (friction2 * flingX) / vLength; 
						flingY -= (friction2 * flingY) / vLength; 
						float dx = flingX * rawDeltaTime;
						float dy = flingY * rawDeltaTime;
						clampCamera(camera.getX() + dx, camera.getY() + dy); 
					}
					else {
						flinging = false;
					}
				}
				
				// edge scrolling of map
				if (!mode.isOverlay() && ControlScheme.isEnabled()) {
					// With edge scrolling off, the pointer is placed at 2, which is inside both
					// edge bands. Keys then override one axis each, and only the first key pressed
					// in this chain counts, so left plus up scrolls left only.
					int mouseX3 = mouseX;
					int mouseY3 = mouseY;
					if (GameConfig.isEdgeScrollOff()) {
						mouseX3 = 2;
						mouseY3 = 2;
					}
					else {
						mouseX3 = clampViewX(mouseX3, getViewWidth());
						mouseY3 = clampViewY(mouseY3, getViewHeight());
					}
					
					// check keys pressed
					if (Gdx.input.isKeyPressed(GameConfig.getLeftKey())) {
						mouseX3 = 0;
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getRightKey())) {
						mouseX3 = getViewWidth();
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getUpKey())) {
						mouseY3 = 0;
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getDownKey())) {
						mouseY3 = getViewHeight();
					}

					int dx = 0; 
					int dy = 0; 
	    			// The step is per second and is scaled by the frame delta; being at the left
	    			// or top edge adds to the camera offset.
	    			if (mouseX3 <= 1) {
	    				dx = GameConfig.getScrollStep();
		    			chatPanel.trigger("MoveMap");
	    			}
	    			else if (mouseX3 >= getViewWidth() - 2) {
	    				dx = -GameConfig.getScrollStep();
		    			chatPanel.trigger("MoveMap");
	    			}
	    			if (mouseY3 <= 1) {
	    				dy = GameConfig.getScrollStep();
		    			chatPanel.trigger("MoveMap");
	    			}
	    			else if (mouseY3 >= getViewHeight() - 2) {
	    				dy = -GameConfig.getScrollStep();
		    			chatPanel.trigger("MoveMap");
	    			}
	    			clampCamera(camera.getX() + dx * rawDeltaTime, camera.getY() + dy * rawDeltaTime); 
				}
			}
		}
		
		currentTime = frameTime;
		animationTick = currentTime / 1000000L; // milliseconds
		
		// remember input for the next frame
		wasPressed = pressed;
		// The index is advanced before writing, so historyIndex always points at the newest
		// sample.
		historyIndex = (historyIndex + 1) % timeHistory.length;
		timeHistory[historyIndex] = frameTime;
		mouseXHistory[historyIndex] = mouseX;
		mouseYHistory[historyIndex] = mouseY;
		prevOrderMode = orderMode; 
		prevSecondaryDown = secondaryDown;
		prevStayInMode = stayInMode; 
		
		header.setValue((player != null) ? player.getFunds() : 0L);
		
		if (GameConfig.isFpsShown()) {
			fpsLabel.setText("FPS: " + Gdx.graphics.getFramesPerSecond()); 
		}

		// update the time bar
		Scenario scenario = gameMap.getScenario(); 
		if (scenario.isCampaign()) {
			float startTime = gameMap.getTime() - gameMap.getScenario().getStartTime();
			// The alert plays once when the campaign gets within 60 of its start time, and warned
			// is never reset. The bar value stays negative until then and is clamped at 0.
			if (startTime > -60 && !warned) {
				warned = true; 
				alertSound.play(); 
			}
			if (startTime > 0) {
				startTime = 0; 
			}
			header.setRatio(startTime);
		}
		else if (scenario instanceof Mission) {
			Mission mission = (Mission) scenario;
			float percentage; 
			if (mission.getTarget().getSector() != null) {
				// When the target has a sector, the time since activation counts toward the bar;
				// the value is clamped at 0.
				percentage = -mission.getElapsed() + (gameMap.getTime() - mission.getActivationTime());
			}
			else {
				percentage = -mission.getElapsed();
			}
			if (percentage > 0) {
				percentage = 0; 
			}
			header.setRatio(percentage);			
		}
		
		// advance the tutorial
		if (chatPanel.isRunning()) {
			boolean noNeutralFixed = true;
			boolean noEnemyFixed = true;
			String command; 
			UnitList units = gameMap.getUnits();
			for (int i=0; i<units.size(); i++) {
				Unit unit = units.get(i);
				UnitType type = unit.getType();
				if (!type.isFixed() && type.isMobileHost()) {
					// steps encode tile coordinates as pairs of two digits
					if (unit.getDestination() != null) {
						int locX2 = (int) unit.getDestination().getX();
						int locY2 = (int) unit.getDestination().getY();
						command = chatPanel.getStep();
						if (command != null && command.length() > 7 && command.charAt(7) == 'Z') {
							for (int j=8; j<command.length(); j+=4) {
								int x = (command.charAt(j) - 48) * 10 + command.charAt(j + 1) - 48;
								int y = (command.charAt(j + 2) - 48) * 10 + command.charAt(j + 3) - 48;
								if (locX2 == x && locY2 == y) {
									chatPanel.trigger("MoveMobileHost");
								}
							}
						}
					}
					int locX2 = (int) unit.getLocation().getX();
					int locY2 = (int) unit.getLocation().getY();
					command = chatPanel.getStep();
					if (command != null && command.charAt(0) == 'Z') {
						for (int j=1; j<command.length(); j+=4) {
							int x = (command.charAt(j) - 48) * 10 + command.charAt(j + 1) - 48;
							int y = (command.charAt(j + 2) - 48) * 10 + command.charAt(j + 3) - 48;
							if (locX2 == x && locY2 == y) {
								chatPanel.trigger("LandMobileHost");
							}
						}							
					}
				}
				else if (!type.isFixed() && type.getTerrain() == Terrain.GROUND) {
					EntityPoint loc = unit.getLocation();
					EntityPoint des = unit.getDestination();
					if (loc.getHost() != null && !loc.getHost().getType().isFixed()
							&& loc.getHost().getType().isMobileHost()) {
						chatPanel.trigger("LoadGroundIntoMobileHost");
					} else if (des != null && des.getHost() != null
							&& !des.getHost().getType().isFixed()
							&& des.getHost().getType().isMobileHost()) {
						chatPanel.trigger("MoveGroundToMobileHost");
					} else if (des != null && des.getHost() != null
							&& des.getHost().getType().isFixed()
							&& des.getHost().getOwner() != player) {
						chatPanel.trigger("MoveGroundToEnemyFixed");
					}
				}
				else if (type.isFixed()) {
					if (unit.getOwner() != player && unit.getOwner() != null) {
						noEnemyFixed = false; 
					}
					if (unit.getOwner() == null) {
						noNeutralFixed = false; 
					}
				}
			}
			// Both triggers fire only once no fixed unit owned by another player remains; neutral
			// fixed units count as none.
			if (noEnemyFixed) {
				chatPanel.trigger("MoveGroundToEnemyFixed");
				chatPanel.trigger("DestroyEnemyFixed");
			}
			if (noNeutralFixed) {
				chatPanel.trigger("CapturedNeutral");
			}
			if (selectedUnits.size() > 0 && selectedUnits.get(0).getType().getTerrain() == Terrain.GROUND) {
				chatPanel.trigger("SelectGround");
			}
			command = chatPanel.getStep();
			// The code character is taken from position 3 or 7, depending on the step and on
			// whether anything is selected. 'Z' reads the tile from positions 8 to 11 and adds 0.5
			// to reach the tile centre. The digit codes point at the first unit matching the
			// listed condition, and if none matches the indicator stays at 0, 0.
			if (command != null && command.charAt(0) == 'A') {
				char code;
				final boolean forSelected;
				if (command.charAt(1) == 'D') {
					code = command.charAt(3);
					forSelected = (selectedUnits.size() == 0 || mode == Phase.SHOW) ? true : false;
				}
				else if (selectedUnits.size() == 0 || mode == Phase.SHOW) {
					code = command.charAt(3);
					forSelected = true;
				}
				else {
					code = command.charAt(7);
					forSelected = false;
				}
				// find location of indicator
				float indicatorX = 0;
				float indicatorY = 0;
				if (code == 'Z') {
					indicatorX = ((command.charAt(8) - 48) * 10) + (command.charAt(9) - 48) + 0.5f;
					indicatorY = ((command.charAt(10) - 48) * 10) + (command.charAt(11) - 48) + 0.5f;
				}
				else {
					for (int i = 0; i < units.size(); i++) {
						Unit unit = units.get(i);
						if ((code == '1' && unit.isBase() && unit.getOwner() == player)
								|| (code == '2' && unit.isBase() && unit.getOwner() != player
										&& unit.getOwner() != null)
								|| (code == '3' && !unit.isBase()
										&& unit.getType().isMobileHost())
								|| (code == '4' && !unit.isBase() && unit.getType()
										.getTerrain() == Terrain.GROUND)
								|| (code == '5' && unit.isBase() && unit.getOwner() == null)) {
							indicatorX = unit.getLocation().getX();
							indicatorY = unit.getLocation().getY();
							break;
						}
					}
				}
				if (forSelected) {
					centerOnPoint(indicatorX - 1f, indicatorY - 1f); 
				}
				// The indicator is projected to screen pixels, and the bubble points 50 pixels
				// above it.
				short x = (short) ((camera.getX() + IsoMath.toScreenX(indicatorX, indicatorY, 128)) * scale);
				short y = (short) ((camera.getY() + IsoMath.toScreenY(indicatorX, indicatorY, 64)) * scale);
				chatPanel.pointAt(x, y - 50); 
			}
			else {
				chatPanel.hide(); 
			}
		}
		
		if (selectedUnits.size() > 0) {
			// keep selected entity
			if (airPanel.isOpen()) airPanel.setUnit(selectedUnits.get(0));
			if (garrisonPanel.isOpen()) garrisonPanel.setUnit(selectedUnits.get(0));
			if (unitPanel.isOpen()) unitPanel.setUnit(selectedUnits.get(0));
			if (groupPanel.isOpen()) groupPanel.setGroup(selectedUnits, orderBar.getSelected());
		}
		
		if (orderBar.isOpen()) {
			orderBar.update(); 
		}
		
		// draw the active user interface
		if (chatPanel.isBlocking()) {
			chatPanel.draw(mouseX, mouseY, pressed); 
		}
		else if (mode.isOverlay()) {
			if (mode == Phase.MENU) {
				menuPanel.draw(menuPanelData, mouseX, mouseY, pressed);
			}
			else if (mode == Phase.WARN) {
				warnDialog.draw(warnListener, mouseX, mouseY, pressed); 
			}
			else if (mode == Phase.PICK) {
				pickPanel.setItems(world.getMap().getPlayers(), ((ManagedScreen) renderer).getSession().getChoice());
				pickPanel.draw(pickPanelData, mouseX, mouseY, pressed);
			}
			else if (mode == Phase.WAIT) {
				// Before joining, the info panel opens as soon as a current player exists. After
				// joining, the ready count is shown against the number of players.
				if (!joined) {
					if (world.getCurrentPlayer() != null) {
						setSelectedPlayer(world.getCurrentPlayer());
						setMode(Phase.INFO); 
					}
					else {
						waitPanel.setText(Translator.text("JoiningGame[i18n]: Joining Game..."));
					}
				}
				else {
					header.draw(backgroundHandler, mouseX, mouseY, pressed);
					waitPanel.setText(Translator.text("WaitingForPlayers[i18n]: Waiting for Players...") + " (" + ((ManagedScreen) renderer).getSession().getReadyCount() + "/" + world.getMap().getPlayers().size() + ")"); 
				}
			}
			else if (mode == Phase.INFO) {
				infoPanel.draw(infoPanelData, mouseX, mouseY, pressed); 
			}
			else if (mode == Phase.INIT) {
				// Loading completes only once the loader reports done, and only a managed screen
				// reports readiness to its session.
				if (loader.isDone()) {
					joined = true; 
					setMode(Phase.NONE); // go!
					chatPanel.trigger("InitComplete"); 
					if (renderer instanceof ManagedScreen) {
						ManagedScreen managed = (ManagedScreen) renderer; 
						if (managed.getHandler() != null) {
							managed.getHandler().onGameReady(world.getMap());
						}
						managed.getSession().setReady(true); 
					}
				}
				else {
					initPanel.setProgress(loader.getProgress());
					initPanel.setText(Translator.text("InitializingMap[i18n]: Initializing Map") + "... " + ((int) (loader.getProgress() * 100.0f)) + "%"); 
				}
			}
			else if (mode == Phase.DONE) {
				resultDialog.draw(gameOverData, mouseX, mouseY, pressed);
			}
			else if (mode == Phase.REDO) {
				redoDialog.draw(redoListener, mouseX, mouseY, pressed); 
			}
			else if (mode == Phase.QUIT) {
				quitDialog.draw(quitListener, mouseX, mouseY, pressed); 
			}
		}
		else {
			header.draw(backgroundHandler, mouseX, mouseY, pressed);
			minimap.draw(messageHandler, mouseX, mouseY, pressed); 
			airPanel.draw(airPanelData, mouseX, mouseY, pressed);
			garrisonPanel.draw(groundPanelData, mouseX, mouseY, pressed);
			unitPanel.draw(unitHandler, mouseX, mouseY, pressed);
			groupPanel.draw(groupPanelData, mouseX, mouseY, pressed);
			orderBar.draw(orderBarData, mouseX, mouseY, pressed); 
			
			// hotkeys
			if (ControlScheme.isEnabled()) {
				boolean hotkeyDown = false; 
				int[] hotkeys = GameConfig.getShortcutKeys(); 
				for (int i=0; i<hotkeys.length; i++) {
					if (Gdx.input.isKeyPressed(hotkeys[i])) {
						// Hotkeys act once per press: activeKey remembers the key that was
						// handled, and resets to -1 only when no command key is down. While a
						// hotkey is held, the other command keys are ignored.
						if (activeKey != hotkeys[i]) {
							if (input.isKeyPressed(Keys.SHIFT_LEFT) || input.isKeyPressed(Keys.SHIFT_RIGHT)) {
								focusTarget(i); 
							}
							else if (input.isKeyPressed(Keys.CONTROL_LEFT) || input.isKeyPressed(Keys.CONTROL_RIGHT)) {
								assignTarget(i); 
							}
							else {
								selectById(i); 
							}
							activeKey = hotkeys[i]; 
						}
						hotkeyDown = true; 
					}
				}
				if (!hotkeyDown) {
					if (Gdx.input.isKeyPressed(GameConfig.getScrapKey())) {
						if (activeKey != GameConfig.getScrapKey()) {
							scrapSelected(); 
							activeKey = GameConfig.getScrapKey(); 
						}
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getRecallKey())) {
						if (activeKey != GameConfig.getRecallKey()) {
							recallSelected(); 
							activeKey = GameConfig.getRecallKey(); 
						}
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getPatrolKey())) {
						if (activeKey != GameConfig.getPatrolKey()) {
							startPatrol(); 
							activeKey = GameConfig.getPatrolKey(); 
						}
					}
					else if (Gdx.input.isKeyPressed(GameConfig.getClearKey())) {
						if (activeKey != GameConfig.getClearKey()) {
							clearSelection(); 
							activeKey = GameConfig.getClearKey(); 
						}
					}				
					else if (Gdx.input.isKeyPressed(GameConfig.getStopKey())) {
						if (activeKey != GameConfig.getStopKey()) {
							stopSelected(); 
							activeKey = GameConfig.getStopKey(); 
						}
					}				
					else if (Gdx.input.isKeyPressed(GameConfig.getUseKey())) {
						if (activeKey != GameConfig.getUseKey()) {
							useSelected(); 
							activeKey = GameConfig.getUseKey(); 
						}
					}
					else {
						activeKey = -1; 
					}
				}
			}
		}	
		
		// check if we are disconnected
		if (!(renderer instanceof ManagedScreen)) {
			if (!mode.isOverlay()) {
				elapsed += rawDeltaTime;
				// Explosions advance at most once per frame, aiming at 30 per second of elapsed
				// time: at 60 fps one every other frame, below 30 fps they fall behind. The index
				// wraps around the array.
				if (fireIndex < 30.0f * elapsed) {
					explosions[fireIndex % explosions.length].advance(); 
					++fireIndex; 
				}
				WorldUpdater.update(gameMap, network, rawDeltaTime); 
			}
		}
		else if (!((ManagedScreen) renderer).getSession().isConnected()) {
			return new MessageScreen(Translator.text("DisconnectedETC[i18n]: Disconnected from game. Possible causes include:\n\n(1) Host Closed\n(2) Bad Connection"));
		}
		else {
			// Losing the session's listener switches to WAIT, except in modes that leave or
			// replace the game.
			if (((ManagedScreen) renderer).getSession().hasListener(network)) {
				if (joined && mode == Phase.WAIT) {
					setMode(Phase.NONE); 
				}
			}
			else if (joined && mode != Phase.WAIT && mode != Phase.MENU && mode != Phase.LOAD && mode != Phase.REDO && mode != Phase.QUIT && mode != Phase.EXIT) {
				setMode(Phase.WAIT); // disconnection
			}
			statusLabel.setText(((ManagedScreen) renderer).getSession().getStatus()); 
		}		
		
		// show victory scene?
		if (!mode.isOverlay() && (gameMap.getScenario().isFinished() || !world.getCurrentPlayer().isActive())) {
			// While endTime is still Float.MAX_VALUE this test is false, so the first frame of a
			// finished game takes the second branch and records the end time. Later non-overlay
			// frames wait 7 s of game time before adding the player's stats to the saved ratings.
			// endTime must start at Float.MAX_VALUE for this to work.
			if (endTime < gameMap.getTime() - 7.0f) {
				// wait 7 sec, then submit ratings
				Ratings ratingIncrement = world.getCurrentPlayer().getStats(); 
				Ratings ratingTotal = GameConfig.getRatings(); 
				ratingTotal.setWins(ratingTotal.getWins() + ratingIncrement.getWins()); 
				ratingTotal.setLosses(ratingTotal.getLosses() + ratingIncrement.getLosses()); 
				ratingTotal.setKills(ratingTotal.getKills() + ratingIncrement.getKills()); 
				ratingTotal.setDeaths(ratingTotal.getDeaths() + ratingIncrement.getDeaths()); 
				ratingTotal.setCaptures(ratingTotal.getCaptures() + ratingIncrement.getCaptures());
				ratingTotal.setCaptureFails(ratingTotal.getCaptureFails() + ratingIncrement.getCaptureFails());
				GameConfig.saveRatings(ratingTotal); 

				releaseTextures(); 
				
				final String title; 
				final String bulletin;
				if (gameMap.getScenario().isFinished() && gameMap.getScenario().getWinners().contains(world.getCurrentPlayer())) {
					title = Translator.title("Victory[i18n]: Victory!"); 
					bulletin = renderer.formatVictory(ratingTotal); 

					resultSongMusic = new AudioClip(Settings.getAssets().resolve(Settings.getAudioPrefix() + "music_success_song.mp3"), false);
					resultSongMusic.setVolume(GameConfig.getMusicVolume()); 
					resultTextSound = new AudioClip(Settings.getAssets().resolve(Settings.getAudioPrefix() + "music_success_text.mp3"), false);
					resultTextSound.play(); 						
				}
				else {
					title = Translator.title("Defeat[i18n]: Defeat!"); 
					bulletin = renderer.formatDefeat(ratingTotal); 
					
					resultSongMusic = new AudioClip(Settings.getAssets().resolve(Settings.getAudioPrefix() + "music_failure_song.mp3"), false);
					resultSongMusic.setVolume(GameConfig.getMusicVolume()); 
					resultTextSound = new AudioClip(Settings.getAssets().resolve(Settings.getAudioPrefix() + "music_failure_text.mp3"), false);
					resultTextSound.play(); 						
				}
				resultDialog.setTitle(title);
				resultDialog.setFooter(bulletin);
				resultDialog.setStats(world.getCurrentPlayer().getStats()); 
				
				setMode(Phase.DONE); 
			}
			else if (endTime == Float.MAX_VALUE) {
				endTime = gameMap.getTime();				

				hud.reset(); 

				// game stops
				terminatedSound = new AudioClip(Settings.getAssets().resolve(Settings.getAudioPrefix() + "audio_mission_terminated.wav"), false);
				terminatedSound.play(); 
				
				outroPanel.setSelected(gameMap.getScenario().isFinished() && gameMap.getScenario().getWinners().contains(world.getCurrentPlayer()));
				selectedUnits.clear(); 
				orderBar.deactivate(); 
				setMode(Phase.ENDS); 
			}
		}
		
		// assign next screen
		if (mode == Phase.EXIT) {
			// The first matching type wins, so the order of these checks decides the screen for a
			// renderer that matches several.
			if (renderer instanceof ManagedMenu) {
				return new MenuScreen();
			}
			else if (renderer instanceof ManagedSession) {
				return new ReconnectScreen((ManagedSession) renderer);
			}
			else if (renderer instanceof ManagedScreen) {
				return new MessageScreen();
			}
			else {
				return new ExitScreen();
			}
		}
		else if (mode == Phase.LOAD) {
			// A managed session gets a message screen instead of the load screen.
			if (renderer instanceof ManagedScreen) {
				return new MessageScreen(); 
			}
			else {
				return new LoadScreen(renderer, true);
			}
		}
		else {
			return null;		
		}
	}
}
