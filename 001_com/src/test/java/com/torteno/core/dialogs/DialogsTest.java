/*
 * Draws dialogs and the tutorial bubble onto a RecordingCanvas and feeds them press and release
 * events, checking where buttons, images and text land and which values a click reports. Each
 * widget reports through a listener that appends the source's value to chosen, so a test can
 * assert the order of choices. The resources test checks which atlas and font files are picked for
 * each default locale, and puts the locale back afterwards.
 */
package com.torteno.core.dialogs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torteno.core.battle.Faction;
import com.torteno.core.battle.Nation;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.battle.PlayerType;
import com.torteno.core.battle.Ratings;
import com.torteno.core.config.Settings;
import com.torteno.core.ui.Headless;
import com.torteno.core.ui.RecordingCanvas;
import com.torteno.core.ui.RecordingCanvas.Image;
import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

class DialogsTest {

	/**
	 * Opaque black in ARGB, the colour the button labels are drawn in.
	 */
	private static final int BLACK = 0xff000000;

	/**
	 * Values of the widgets clicked, in click order; each test starts with an empty list because
	 * JUnit makes a new instance for each test.
	 */
	private final List<Object> chosen = new ArrayList<Object>();
	private final WidgetListener listener = source -> chosen.add(source.getValue());

	@BeforeAll
	static void startGdx() {
		// Started once for the class, before any widget or font is made.
		Headless.start();
	}

	private void click(Widget widget, float x, float y) {
		// Release, press, release at one point, so the widget sees one full press there.
		widget.handleEvent(listener, x, y, false);
		widget.handleEvent(listener, x, y, true);
		widget.handleEvent(listener, x, y, false);
	}

	private static RecordingCanvas drawn(Widget widget) {
		RecordingCanvas canvas = new RecordingCanvas();
		widget.draw(canvas);
		return canvas;
	}

	@Test
	void choiceDialogCentresItsButtonsAndReportsTheChosenIndex() {
		ChoiceDialog dialog = new ChoiceDialog("QUIT", "Really?", new String[] { "Yes", "No" });
		RecordingCanvas canvas = drawn(dialog);
		// The second button starts at 53 + 192 + 6 = 251, and each label spans its button's 192
		// pixels, 53 to 245 and 251 to 443.
		List<Image> buttons = canvas.images(774, 840);
		// two 192-wide buttons 6 apart, centered in 496 pixels
		assertEquals(53f, buttons.get(0).x);
		assertEquals(251f, buttons.get(1).x);
		assertEquals("Yes", canvas.text(BLACK, 53, 257, 245, 305));
		assertEquals("No", canvas.text(BLACK, 251, 257, 443, 305));

		// 260 falls inside the second button, 251 to 443, and reports 1; 53 is the first button's
		// left edge and reports 0; 52 is just outside and reports nothing.
		click(dialog, 260, 280);
		click(dialog, 53, 280);
		click(dialog, 52, 280);
		assertEquals(List.of(1, 0), chosen);

		// With one option, only one button image is drawn.
		dialog.setOptions(new String[] { "OK" });
		assertEquals(1, drawn(dialog).images(241, 314).size());
	}

	@Test
	void statsDialogShowsTheRatingsInTheirRows() {
		Ratings stats = new Ratings();
		stats.setWins(3);
		stats.setLosses(1);
		stats.setKills(12345);
		stats.setDeaths(678);
		stats.setCaptures(2);
		StatsDialog dialog = new StatsDialog();
		dialog.setStats(stats);
		RecordingCanvas canvas = drawn(dialog);

		assertEquals("3", canvas.text(-7168, 275, 91, 350, 120));
		assertEquals("1", canvas.text(-65536, 360, 91, 435, 120));
		// Kills are shown with digit grouping.
		assertEquals("12,345", canvas.text(-7168, 275, 123, 350, 150));
		assertEquals("678", canvas.text(-65536, 360, 123, 435, 150));
		assertEquals("2", canvas.text(-7168, 275, 155, 350, 180));
		assertEquals(88f, canvas.images(256 + stats.getWinRating() * 23, 912).get(0).y);

		click(dialog, 200, 340);
		assertEquals(List.of(0), chosen);
	}

	@Test
	void playerSelectDialogPutsAlliesLeftAndEnemiesRight() {
		PlayerList players = new PlayerList();
		// Players 0 and 1 are on one team and players 2 and 3 on the other; player 1 is the human.
		for (int i = 0; i < 4; i++) {
			Player player = Player.create(i, new Faction(i, "f" + i, "F" + i), i < 2 ? Nation.TEAM_A : Nation.TEAM_B,
					0, 0, true, false, null, null);
			player.setType(i == 1 ? PlayerType.HUMAN : PlayerType.AI_NORMAL);
			players.add(player);
		}
		BriefingDialog dialog = new BriefingDialog();
		dialog.layoutPlayers(players);
		RecordingCanvas canvas = drawn(dialog);

		// The first team's two players are placed 79 apart at 50 and 129, and the other two are 79
		// apart at 345 and 424.
		assertEquals(50f, canvas.images(1359, 1098).get(0).x);
		assertEquals(129f, canvas.images(1428, 1098).get(0).x);
		assertEquals(345f, canvas.images(1497, 1098).get(0).x);
		assertEquals(424f, canvas.images(1566, 1098).get(0).x);

		click(dialog, 200, 340);
		assertEquals(List.of(0), chosen);
	}

	@Test
	void resourcesNameTheAtlasFilesAndFontOfTheLanguage() {
		// The default locale is global to the JVM, so it is restored in finally even when an
		// assertion fails.
		Locale locale = Locale.getDefault();
		try {
			// Korean gets its own font file under the _ko key, while English and German share the
			// plain one.
			Locale.setDefault(Locale.KOREAN);
			assertEquals("_ko", Resources.getTextureKey());
			assertEquals("data/texture_font_ko.png", Resources.getTextureFiles()[1].getPath());
			Locale.setDefault(Locale.ENGLISH);
			assertEquals("data/texture_gui.png", Resources.getTextureFiles()[0].getPath());
			assertEquals("data/texture_font.png", Resources.getTextureFiles()[1].getPath());
			// The English width is the baseline for the German check below.
			float english = Resources.textFont().getWidth("AB");
			Locale.setDefault(Locale.GERMAN);
			assertEquals("data/texture_font.png", Resources.getTextureFiles()[1].getPath());
			// every language but English spaces its glyphs one pixel wider
			assertEquals(english + 2, Resources.textFont().getWidth("AB"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void tutorialBubbleAdvancesOnlyOnItsPagesTrigger() {
		TutorialBubble bubble = new TutorialBubble(Settings.getTutorialPages(), Resources.getBackground(),
				Resources.getBorder(), Resources.getArrow(), Resources.textFont());
		bubble.setArea(1000, 800);
		// Before AcceptMission, an InitComplete does not move the bubble past the objective page.
		assertEquals("objective", bubble.getStep());
		bubble.trigger("InitComplete");
		assertEquals("objective", bubble.getStep());
		bubble.trigger("AcceptMission");
		bubble.trigger("InitComplete");
		assertEquals("welcome", bubble.getStep());
		// MoveMap is not the welcome page's trigger, so the step stays and the bubble still
		// reports that it blocks.
		bubble.trigger("MoveMap");
		assertEquals("welcome", bubble.getStep());
		assertTrue(bubble.isBlocking());

		// The bubble's next button is found among its drawn images and pressed 10 pixels inside
		// its corner.
		Image next = drawn(bubble).images(390, 1036).get(0);
		// Release, press, release, the same order click() uses.
		for (boolean pressed : new boolean[] { false, true, false }) {
			bubble.handleInput(next.x + 10, next.y + 10, pressed);
		}
		assertEquals("drag", bubble.getStep());
		assertFalse(bubble.isBlocking());
		assertTrue(bubble.isRunning());
	}
}
