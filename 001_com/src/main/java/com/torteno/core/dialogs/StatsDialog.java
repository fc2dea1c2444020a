/*
 * Shows a table of battle statistics with a player column, an enemy column and three rows, plus a
 * rating marker sprite at the end of each row. The constructor builds the static header labels.
 * For each row it also builds two value labels, each with a shadow label one pixel right and
 * below. setStats then writes every value pair from a Ratings object and shifts each marker's
 * source region to show the image for its rating.
 */
package com.torteno.core.dialogs;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.config.Settings;
import com.torteno.core.battle.Ratings;
import com.torteno.core.ui.Align;
import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.Sprite;
import com.torteno.core.util.Format;

public final class StatsDialog extends BaseDialog {

	private Label unitsDestroyedShadow;
	private Label unitsDestroyed;
	private Label enemyUnitsDestroyedShadow;
	private Label enemyUnitsDestroyed;
	private Label damageDealtShadow;
	private Label damageDealt;
	private Label enemyDamageShadow;
	private Label enemyDamage;
	private Label basesCapturedShadow;
	private Label basesCaptured;
	private Label enemyBasesShadow;
	private Label enemyBases;
	
	private Sprite unitsDestroyedMarker;
	private Sprite damageMarker;
	private Sprite basesMarker;
	
	// INSTANCE CREATION
	
	public StatsDialog() {
		super(new Bounds(967, 622, 540, 388));

		// With a foreign language set, captions use the plain text font with translate; otherwise
		// they use the header font with translateHeader, so font and lookup always change
		// together.
		boolean foreign = Settings.isForeignLanguage();
		Label label;
		label = foreign ? new Label(Resources.textFont(), true) : new Label(Resources.headerFont());
		label.setText(foreign ? Translator.translate("Player[i18n]: Player") : Translator.translateHeader("Player[i18n]: Player"));
		// Width 75 with centered alignment matches the value labels below, so a header and its
		// column values share one center; the Enemy header does the same at x=360.
		label.setTextWidth(75);
		label.setX((float)(275));
		label.setY((float)(58));
		label.setColor(-8355712);
		label.setAlign(Align.CENTER);
		add(label);
		label = foreign ? new Label(Resources.textFont(), true) : new Label(Resources.headerFont());
		label.setText(foreign ? Translator.translate("Enemy[i18n]: Enemy") : Translator.translateHeader("Enemy[i18n]: Enemy"));
		label.setTextWidth(75);
		label.setX((float)(360));
		label.setY((float)(58));
		label.setColor(-8355712);
		label.setAlign(Align.CENTER);
		add(label);
		
		label = foreign ? new Label(Resources.textFont(), true) : new Label(Resources.headerFont());
		label.setText(foreign ? Translator.translate("UnitsDestroyedLost[i18n]: Units Destroyed/Lost") : Translator.translateHeader("UnitsDestroyedLost[i18n]: Units Destroyed/Lost"));
		// Row captions have no text width or alignment and sit at x=59; the rows are 32 pixels
		// apart, at y=91, 123 and 155.
		label.setX((float)(59));
		label.setY((float)(91));
		label.setColor(-6250336);
		add(label);
		// Each shadow is added before its value label and placed one pixel right and one pixel
		// lower; setStats gives both the same text.
		unitsDestroyedShadow = new Label(Resources.textFont());
		unitsDestroyedShadow.setTextWidth(75);
		unitsDestroyedShadow.setX((float)(276));
		unitsDestroyedShadow.setY((float)(92));
		unitsDestroyedShadow.setColor(-16777216);
		unitsDestroyedShadow.setAlign(Align.CENTER);
		add(unitsDestroyedShadow);
		unitsDestroyed = new Label(Resources.textFont());
		unitsDestroyed.setTextWidth(75);
		unitsDestroyed.setX((float)(275));
		unitsDestroyed.setY((float)(91));
		unitsDestroyed.setColor(-7168);
		unitsDestroyed.setAlign(Align.CENTER);
		add(unitsDestroyed);
		enemyUnitsDestroyedShadow = new Label(Resources.textFont());
		enemyUnitsDestroyedShadow.setTextWidth(75);
		enemyUnitsDestroyedShadow.setX((float)(361));
		enemyUnitsDestroyedShadow.setY((float)(92));
		enemyUnitsDestroyedShadow.setColor(-16777216);
		enemyUnitsDestroyedShadow.setAlign(Align.CENTER);
		add(enemyUnitsDestroyedShadow);
		// The enemy value uses a different color from the player value in the same row.
		enemyUnitsDestroyed = new Label(Resources.textFont());
		enemyUnitsDestroyed.setTextWidth(75);
		enemyUnitsDestroyed.setX((float)(360));
		enemyUnitsDestroyed.setY((float)(91));
		enemyUnitsDestroyed.setColor(-65536);
		enemyUnitsDestroyed.setAlign(Align.CENTER);
		add(enemyUnitsDestroyed);
		
		label = foreign ? new Label(Resources.textFont(), true) : new Label(Resources.headerFont());
		label.setText(foreign ? Translator.translate("DamageInflicedSustained[i18n]: Damage Inflicted/Sustained") : Translator.translateHeader("DamageInflicedSustained[i18n]: Damage Inflicted/Sustained"));
		label.setX((float)(59));
		label.setY((float)(123));
		label.setColor(-6250336);
		add(label);
		damageDealtShadow = new Label(Resources.textFont());
		damageDealtShadow.setTextWidth(75);
		damageDealtShadow.setX((float)(276));
		damageDealtShadow.setY((float)(124));
		damageDealtShadow.setColor(-16777216);
		damageDealtShadow.setAlign(Align.CENTER);
		add(damageDealtShadow);
		damageDealt = new Label(Resources.textFont());
		damageDealt.setTextWidth(75);
		damageDealt.setX((float)(275));
		damageDealt.setY((float)(123));
		damageDealt.setColor(-7168);
		damageDealt.setAlign(Align.CENTER);
		add(damageDealt);
		enemyDamageShadow = new Label(Resources.textFont());
		enemyDamageShadow.setTextWidth(75);
		enemyDamageShadow.setX((float)(361));
		enemyDamageShadow.setY((float)(124));
		enemyDamageShadow.setColor(-16777216);
		enemyDamageShadow.setAlign(Align.CENTER);
		add(enemyDamageShadow);
		enemyDamage = new Label(Resources.textFont());
		enemyDamage.setTextWidth(75);
		enemyDamage.setX((float)(360));
		enemyDamage.setY((float)(123));
		enemyDamage.setColor(-65536);
		enemyDamage.setAlign(Align.CENTER);
		add(enemyDamage);

		label = foreign ? new Label(Resources.textFont(), true) : new Label(Resources.headerFont());
		label.setText(foreign ? Translator.translate("BasesCapturedLost[i18n]: Bases Captured/Lost") : Translator.translateHeader("BasesCapturedLost[i18n]: Bases Captured/Lost"));
		label.setX((float)(59));
		label.setY((float)(155));
		label.setColor(-6250336);
		add(label);
		basesCapturedShadow = new Label(Resources.textFont());
		basesCapturedShadow.setTextWidth(75);
		basesCapturedShadow.setX((float)(276));
		basesCapturedShadow.setY((float)(156));
		basesCapturedShadow.setColor(-16777216);
		basesCapturedShadow.setAlign(Align.CENTER);
		add(basesCapturedShadow);
		basesCaptured = new Label(Resources.textFont());
		basesCaptured.setTextWidth(75);
		basesCaptured.setX((float)(275));
		basesCaptured.setY((float)(155));
		basesCaptured.setColor(-7168);
		basesCaptured.setAlign(Align.CENTER);
		add(basesCaptured);
		enemyBasesShadow = new Label(Resources.textFont());
		enemyBasesShadow.setTextWidth(75);
		enemyBasesShadow.setX((float)(361));
		enemyBasesShadow.setY((float)(156));
		enemyBasesShadow.setColor(-16777216);
		enemyBasesShadow.setAlign(Align.CENTER);
		add(enemyBasesShadow);
		enemyBases = new Label(Resources.textFont());
		enemyBases.setTextWidth(75);
		enemyBases.setX((float)(360));
		enemyBases.setY((float)(155));
		enemyBases.setColor(-65536);
		enemyBases.setAlign(Align.CENTER);
		add(enemyBases);
		
		// add rating markers
		unitsDestroyedMarker = new Sprite(new Bounds(256, 912, 22, 20));
		unitsDestroyedMarker.setX((float)(461));
		unitsDestroyedMarker.setY((float)(88));
		add(unitsDestroyedMarker);
		damageMarker = new Sprite(new Bounds(256, 912, 22, 20));
		damageMarker.setX((float)(461));
		damageMarker.setY((float)(120));
		add(damageMarker);
		basesMarker = new Sprite(new Bounds(256, 912, 22, 20));
		basesMarker.setX((float)(461));
		basesMarker.setY((float)(152));
		add(basesMarker);
		update();
	}

	/**
	 * stats must not be null. Each label pair gets the same string: getKills and getDeaths go
	 * through Format.format, and the other counts are printed as plain numbers.
	 */
	public void setStats(Ratings stats) {
		// Wins and losses fill the first row, kills and deaths the second, and captures and
		// capture failures the third.
		unitsDestroyedShadow.setText(String.valueOf(stats.getWins()));
		unitsDestroyed.setText(String.valueOf(stats.getWins()));
		enemyUnitsDestroyedShadow.setText(String.valueOf(stats.getLosses()));
		enemyUnitsDestroyed.setText(String.valueOf(stats.getLosses()));
		damageDealtShadow.setText(Format.format(stats.getKills()));
		damageDealt.setText(Format.format(stats.getKills()));
		enemyDamageShadow.setText(Format.format(stats.getDeaths()));
		enemyDamage.setText(Format.format(stats.getDeaths()));
		basesCapturedShadow.setText(String.valueOf(stats.getCaptures()));
		basesCaptured.setText(String.valueOf(stats.getCaptures()));
		enemyBasesShadow.setText(String.valueOf(stats.getCaptureFails()));
		enemyBases.setText(String.valueOf(stats.getCaptureFails()));
		
		// Each rating step moves the source region 23 pixels right, one more than the marker
		// width; for example, a rating of 3 selects x = 256 + 69 = 325. The sprite's screen
		// position stays the same.
		unitsDestroyedMarker.getRegion().x = 256 + stats.getWinRating()*(39-16);
		damageMarker.getRegion().x = 256 + stats.getKillRating()*(39-16);
		basesMarker.getRegion().x = 256 + stats.getCaptureRating()*(39-16);
		update();
	}
}
