package com.torteno.core.flow;

import com.esotericsoftware.minlog.Log;
import com.elvovex.lib.random.LcgRandom;
import com.torteno.core.audio.AudioClip;
import com.torteno.core.config.GameConfig;
import com.torteno.core.engine.IsoMath;
import com.torteno.core.engine.control.World;
import com.torteno.core.dialogs.Button;
import com.torteno.core.dialogs.Caption;
import com.torteno.core.dialogs.ChoiceDialog;
import com.torteno.core.dialogs.FleetPanel;
import com.torteno.core.dialogs.Frame;
import com.torteno.core.hud.HudState;
import com.torteno.core.dialogs.Minimap;
import com.torteno.core.dialogs.MissionPanel;
import com.torteno.core.dialogs.PlayerSelectDialog;
import com.torteno.core.dialogs.StatsDialog;
import com.torteno.core.dialogs.TabFour;
import com.torteno.core.dialogs.TabOne;
import com.torteno.core.dialogs.TabThree;
import com.torteno.core.dialogs.TabTwo;
import com.torteno.core.dialogs.ToggleSwitch;
import com.torteno.core.dialogs.ValueDisplay;
import com.torteno.core.model.Game;
import com.torteno.core.model.generator.PresetGenerator;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.map.Vector3F;
import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

/**
 * Screen for the isometric battle map: it keeps the unit selection, the interaction mode and its
 * HUD panels, and the camera in step with each other.
 */
public final class MapRenderer extends BaseScreen {

  private Game game2;
  World world;

  private Phase mode; // current interaction mode

  /////////////
  // helpers //
  /////////////

  // selected units
  UnitList selectedUnits;
  private UnitList candidates;

  private int dragStartX;
  
  private int clipLeft, clipBottom;
  private int clipRight, clipTop;

  private final float halfPixelX = +0.5f;
  private final float halfPixelY = +0.5f;

  // scale (zoom) of the game
  float scale;
  
  LcgRandom random;

  // sounds
  private AudioClip iconTexture;
  AudioClip[] clickEffects;
  AudioClip[] sprites;

  //////////
  // view //
  //////////
  
  private Vector3F camera;

  private float leftPanelX;
  private float maxX;
  private int panelHeight;

  private ChoiceDialog idlePanel;
  private Button attackPanel;
  private Button buildPanel;
  private MissionPanel loadingLabel;
  private Frame movePanel;
  private PlayerSelectDialog exitButton;
  private ToggleSwitch capturePanel;
  private StatsDialog footer;
  private ChoiceDialog helpLabel;
  private ChoiceDialog deployPanel;
  private ValueDisplay header;
  Minimap events;
  Caption minimap;
  
  // unit based HUD panels
  private TabOne unitPanel;
  private TabTwo garrisonPanel;
  private TabThree airPanel;
  private TabFour groupPanel;
  FleetPanel orderBar;

  // game state
  private boolean gameOver;

  private boolean dragging;

  private boolean canIssueMove() {
    // The first selected unit decides for the whole selection whether it is stationary. MOVE and
    // MOVE_PATROL allow a move without asking the world. VIEW asks the world, for one unit or for
    // all of them.
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      if ((mode == Phase.MOVE) || (mode == Phase.MOVE_PATROL) ||
              ((mode == Phase.VIEW) && (
              ((selectedUnits.size() == 1) && world.canMove((Unit)selectedUnits.get(0))) ||
                      ((selectedUnits.size() > 1) && world.canMoveAll(selectedUnits))))) {
        return true;
      }
    }
    return false;
  }

  private boolean isOverPanel(float x, float y) {
      // The order bar is hit-tested whether or not it is visible.
      return
              (airPanel.isVisible() && airPanel.contains(x, y)) ||
                      (garrisonPanel.isVisible() && garrisonPanel.contains(x, y)) ||
                      (unitPanel.isVisible() && unitPanel.contains(x, y)) ||
                      (groupPanel.isVisible() && groupPanel.contains(x, y)) ||
                      (minimap.isVisible() && minimap.contains(x, y)) ||
                              orderBar.contains(x, y);
  }

  /**
   * Every mode panel is hidden first, so at most one is shown afterwards. The header, order bar,
   * events and minimap are only changed in NONE, MOVE and WAIT. All other modes leave them as they
   * were.
   */
  private void setMode(Phase newMode) {
    // deactivate all modes (ie gui elements)
    airPanel.setVisible(false);
    garrisonPanel.setVisible(false);
    unitPanel.setVisible(false);
    groupPanel.setVisible(false);

    idlePanel.setVisible(false);
    movePanel.setVisible(false);
    buildPanel.setVisible(false);
    exitButton.setVisible(false);
    attackPanel.setVisible(false);
    loadingLabel.setVisible(false);
    capturePanel.setVisible(false);
    footer.setVisible(false);
    helpLabel.setVisible(false);
    deployPanel.setVisible(false);
    
    // activate the new mode (ie gui elements)
    switch (newMode) {
      case NONE:
        idlePanel.setVisible(true);
        header.setVisible(false);
        orderBar.setVisible(false);
        events.setActive(false);
        minimap.setActive(false);
        break;
      case MOVE:
        movePanel.setVisible(true);
        header.setVisible(false);
        orderBar.setVisible(false);
        events.setActive(false);
        minimap.setActive(false);
        break;
      case BUILD:
        buildPanel.setVisible(true);
        buildPanel.setValue(0.0f);
        break;
      case WAIT:
        exitButton.setVisible(true);
        header.setVisible(true);
        orderBar.setVisible(true);
        events.setActive(GameConfig.showOverlays());
        minimap.setActive(GameConfig.showOverlays());
        break;
      case ATTACK:
        attackPanel.setVisible(true);
        break;
      case VIEW:
        // VIEW needs at least one selected unit. With fewer than two, the first unit picks the
        // air, garrison or single-unit panel.
        if (selectedUnits.size() >= 2) {
          airPanel.setVisible(false);
          garrisonPanel.setVisible(false);
          unitPanel.setVisible(false);
          groupPanel.setVisible(true);
          groupPanel.setUnits(selectedUnits, orderBar.getSelected());
        } else {
          Unit selected = (Unit) selectedUnits.get(0);
          UnitType t = selected.getType();

          if (t.isAirUnit()) {
            airPanel.setVisible(true);
            airPanel.setUnit(selected);

            garrisonPanel.setVisible(false);
            unitPanel.setVisible(false);
            groupPanel.setVisible(false);
          } else {
            if (t.getAircraftCount() > 0) {
              airPanel.setVisible(false);
              garrisonPanel.setVisible(true);
              garrisonPanel.setUnit(selected);

              unitPanel.setVisible(false);
              groupPanel.setVisible(false);
            } else {
              airPanel.setVisible(false);
              garrisonPanel.setVisible(false);
              unitPanel.setVisible(true);
              unitPanel.setUnit(selected);

              groupPanel.setVisible(false);
            }
          }
        }
        break;
      case CAPTURE:
        capturePanel.setVisible(true);
        break;
      case EDIT:
        footer.setVisible(true);
        break;
      case HELP:
        helpLabel.setVisible(true);
        break;
      case TAKEOFF:
        deployPanel.setVisible(true);
        break;
      case LOADING:
        loadingLabel.setVisible(true);
        break;
      case MOVE_PATROL:
      case SPOTLIGHT:
        break;
      default:
        Log.debug("Mode not implemented: " + newMode);
        break;
    }
    
    // The mode is stored only after the panels for it are set up.
    mode = newMode;
  }

  // -1 clears the selection, otherwise the division with the given id is selected
  private void selectById(int id) {
      // This clears the selection. The order bar is deactivated and then reactivated, and dragging
      // is enabled so a new box selection can start.
      if (id == -1) {
        selectedUnits.clear();
        orderBar.deactivate();
        orderBar.activate();
        setMode(Phase.NONE);
        dragging = true;
        HudState.refresh();
      } else {
          Division newDivision = world.getSector().getDivisions().byId(id);

          // Selecting the already selected division again does not reselect it. It only moves the
          // camera.
          if (orderBar.getSelected() == id) { // this is a repeat selection -> focus on division
            UnitList newUnits = newDivision.getUnits();
            if (newUnits.size() > 0) {
              // centerize camera on the units
              float avrX = 0;
              float avrY = 0;
              for(int i = 0; i < newUnits.size(); i++) {
                avrX += ((Unit)newUnits.get(i)).getPosition().getX();
                avrY += ((Unit)newUnits.get(i)).getPosition().getY();
              }
              // The camera centers on the average position. Units at (2,4) and (4,8) give (3,6).
              avrX /= newUnits.size();
              avrY /= newUnits.size();
              centerOnPoint(avrX, avrY);
            }
          } else {
            // NOTE: if we have selected (yet unordered) units on the map we give them to this newly selected, empty division
            if ((orderBar.getSelected() == -1) && (selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType() &&
                    (newDivision.getUnits().size() == 0)) {
              // move
              orderBar.select(id);
              world.assign(newDivision, selectedUnits);
              setMode(Phase.VIEW);
              // clickEffects must be non-empty, because nextInt is given its length.
              clickEffects[random.nextInt(clickEffects.length)].play();
            } else {
              // select
              selectedUnits.clear();
              orderBar.select(id);
              if (newDivision.getUnits().size() == 0) {
                setMode(Phase.NONE);
                dragging = true;
                HudState.refresh();
              }
              else {
                selectedUnits.addAll(newDivision.getUnits());
                setMode(Phase.VIEW);
                iconTexture.play();
              }
            }
          }
    }
  }
  
  final void scrapSelected() {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      if (selectedUnits.size() == 1) {
        // scrap the selected unit
        world.scrap((Unit)selectedUnits.get(0));
        // The selection is cleared after the world call, and the mode returns to NONE so that no
        // panel still points at the scrapped units.
        selectedUnits.clear();
        orderBar.deactivate();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
      else {
        world.scrapAll(selectedUnits);
        selectedUnits.clear();
        orderBar.deactivate();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  }
  
  final void recallSelected() {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      if (selectedUnits.size() == 1) {
        // recall the selected unit
        world.recall((Unit)selectedUnits.get(0));
        selectedUnits.clear();
        orderBar.deactivate();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
      else {
        world.recallAll(selectedUnits);
        selectedUnits.clear();
        orderBar.deactivate();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  }
  
  final void startPatrol() {
    // Patrol needs exactly one mobile unit. The mode check stops a second call from re-entering
    // the same mode.
    if ((selectedUnits.size() == 1) && !((Unit)selectedUnits.get(0)).isStationaryType() &&
            (mode != Phase.MOVE_PATROL)) {
      setMode(Phase.MOVE_PATROL);
      HudState.refresh();
    }
  }

    /** Assigns the selected units to the given division and selects it. */
    private void focusTarget(int id) {
      if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
        // Here id is an index into the division list, not a division id. The order bar is given
        // the division's own id.
        Division preview = world.getSector().getDivisions().byIndex(id);

        // give move order
        world.assign(preview, selectedUnits);
        orderBar.select(preview.getId());
        setMode(Phase.VIEW);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  
  /** Assigns the selected units to the given division, keeping only those matching a non-empty division. */
  private void assignTarget(int id) {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      // Here id is an index into the division list, as in focusTarget.
      Division preview = world.getSector().getDivisions().byIndex(id);
      if (preview.getUnits().size() > 0) {
        // check if the stacks have matching terrains
        Terrain terrain = ((Unit) preview.getUnits().get(0)).getType().getTerrain();
        // The index only advances when a unit is kept, because remove shifts the following units
        // down one place.
        int index = 0;
        while (index < selectedUnits.size()) {
          if (((Unit) selectedUnits.get(index)).getType().getTerrain() == terrain) {
            index++;
          }
          else {
            selectedUnits.remove(index);
          }
        }

        // now move them
        if (selectedUnits.size() > 0) {
          // After filtering, the selection is merged with the stack so that the division is
          // assigned the combined units.
          selectedUnits.addAll(preview.getUnits());
          world.assign(preview, selectedUnits);
          orderBar.select(preview.getId());
          setMode(Phase.VIEW);
          clickEffects[random.nextInt(clickEffects.length)].play();
        }
      }
      else {
        // give move order
        world.assign(preview, selectedUnits);
        orderBar.select(preview.getId());
        setMode(Phase.VIEW);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  }

    /** Stops the selected units. */
    final void stopSelected() {
        if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
            // stopAll is used for both a single unit and a group.
            world.stopAll(selectedUnits);

            orderBar.deactivate();

            // move to no selection
            selectedUnits.clear();
            setMode(Phase.NONE);
            clickEffects[random.nextInt(clickEffects.length)].play();
        }
    }
  
  final void useSelected() {
    if ((selectedUnits.size() > 0) && !((Unit)selectedUnits.get(0)).isStationaryType()) {
      if (selectedUnits.size() == 1) {
        // use the selected unit
        world.use((Unit)selectedUnits.get(0));

        orderBar.deactivate();
        // move to no selection
        selectedUnits.clear();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
      else {
        world.useAll(selectedUnits);
        orderBar.deactivate();
        // move to no selection
        selectedUnits.clear();
        setMode(Phase.NONE);
        clickEffects[random.nextInt(clickEffects.length)].play();
      }
    }
  }

  private void clearSelection() {
    selectedUnits.clear();
    orderBar.deactivate();
    // Overlay modes stay open when the selection is cleared. The game-over flag and the candidate
    // list are always reset.
    if (!mode.isOverlay()) {
      setMode(Phase.NONE);
    }
    gameOver = false;
    
    candidates.clear();
  }

  private void selectBestUnit(Player player) {
    // find a unit to center the view on
    Unit newCenter = null;
    // With a PresetGenerator, the first escort in the sector wins. Without an escort, the first
    // unit in the sector is used.
    if (game2.getGenerator() instanceof PresetGenerator) {
      UnitList l = world.getMap().getUnits();
      for(int i = 0; i < l.size(); i++) {
        Unit u = (Unit)l.get(i);
          if (u.getSector() == world.getSector()) {
            if ((newCenter == null) ||
                    (!newCenter.getType().isEscort() && u.getType().isEscort())) {
              newCenter = u;
            }
          }
      }
    }
    else {
        UnitList l = world.getMap().getUnits();
        for(int i = 0; i < l.size(); i++) {
            Unit u = (Unit)l.get(i);
            if (u.getSector() == world.getSector()) {
                // A mobile pick is always replaced by the next unit in the sector. A stationary
                // pick is only replaced by a unit with aircraft, and only when it has none itself.
                if ((newCenter == null) ||
                    !newCenter.isStationaryType() || (!newCenter.hasAircraftInFleet() && u.hasAircraftInFleet())) {
                    newCenter = u;
                }
            }
        }

    }
    // newCenter is null when the sector has no units, and centerOnUnit then shows the top middle
    // of the map.
    centerOnUnit(newCenter);
  }
  
  private void centerOnUnit(Unit unit) {
    int w = getViewWidth();
    int h = getViewHeight();

    if (unit != null) {
      EntityPoint p = unit.getPosition();
      // we try to keep the unit in the middle
      clampCamera((w/2)/scale - IsoMath.toScreenX(p.getX(), p.getY(), 128),
              (h/2)/scale - IsoMath.toScreenY(p.getX(), p.getY(), 64));
    }
    else {
      // no unit: center horizontally at the top
      clampCamera((w/2)/scale, 0.0f);
    }
  }
  
  private void centerOnPoint(float x, float y) {
    int w = getViewWidth();
    int h = getViewHeight();

    // The same centering as centerOnUnit, but for a map point such as the average position of a
    // division.
    clampCamera((w/2)/scale - IsoMath.toScreenX(x, y, 128), (h/2)/scale - IsoMath.toScreenY(x, y, 64));
  }
  
  // keeps the camera inside the isometric (diamond shaped) map bounds
  private void clampCamera(float x, float y) {
    int w = getViewWidth();

    // x is clamped first because both diagonal limits below depend on it.
    if (x < leftPanelX) {
      x = leftPanelX;
    } else if (x > maxX) {
      x = maxX;
    }
    // The map is a diamond of 128x64 tiles, so each edge has a slope of 64/128 = 0.5. This pair
    // keeps y within a band of height panelHeight below the line y = x/2. For example, x = 256
    // gives 128 - panelHeight <= y <= 128.
    if (y < x * 64.0f / 128.0f - panelHeight) {
      y = x * 64.0f / 128.0f - panelHeight;
    } else if (y > x * 64.0f / 128.0f) {
      y = x * 64.0f / 128.0f;
    }
    // This is the mirrored edge, reflected about the view width w. It runs after the first pair
    // and can override it, so this pair wins when the two bands disagree.
    if (y < (x - w) * -64.0f / 128.0f - panelHeight) {
      y = (x - w) * -64.0f / 128.0f - panelHeight;
    } else if (y > (x - w) * -64.0f / 128.0f) {
      y = (x - w) * -64.0f / 128.0f;
    }

    camera.setX(x);
    camera.setY(y);
    
    // pass the camera offset on
    events.setOffsetX((int)x);
    events.setOffsetY((int)y);
  }
}
