/*
 * Holds the fonts, texture-atlas rectangles and click sound that the user interface draws with,
 * each handed out as one shared instance. Most fonts and the sound are built in static field
 * initialisers, so the first call to any method loads their files and needs Settings to already
 * supply assets and paths. Only the body-text font depends on the current language. It is rebuilt
 * lazily by textFont(), while languageSuffix() keeps its file name in step with the font texture
 * from getTextureFiles().
 */
package com.torteno.core.dialogs;

import com.elvovex.lib.base.files.GameFile;
import com.elvovex.lib.text.locale.LocaleManager;
import com.torteno.core.audio.AudioClip;
import com.torteno.core.config.Settings;
import com.torteno.core.battle.Faction;
import com.torteno.core.ui.BitmapFont;
import com.torteno.core.ui.ButtonStyle;
import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Bounds2;
import com.torteno.core.ui.Frame;
import com.torteno.core.ui.ScrollBarStyle;

/**
 * Fonts, texture regions and sounds used by the user interface.
 */
public final class Resources {

  /**
   * Returns the language suffix, so the key changes only when the language moves between Korean,
   * Chinese and the rest; "fr" and "de" both give "", so callers keyed on it keep the same
   * textures.
   */
  public static String getTextureKey() {
    return languageSuffix();
  }
  
  /**
   * Element 0 is the GUI atlas under the texture path and element 1 the glyph texture under the
   * asset path. For "ko" the second name is texture_font_ko.png, while for "en" it is
   * texture_font.png.
   */
  public static GameFile[] getTextureFiles() {
    return new GameFile[] {
      Settings.getAssets().assetFile(Settings.getTexturePath() + "texture_gui.png"),
      Settings.getAssets().assetFile(Settings.getAssetPath() + "texture_font" + languageSuffix() + ".png")
    };
  }
  
  /**
   * Language the cached font was built for; null until the first textFont() call, which forces the
   * first build.
   */
  private static String defaultFontLanguage;
  private static BitmapFont defaultFont;
  
  public static BitmapFont textFont() {
    String suffix = languageSuffix();
    // The default font is cached per language and rebuilt when the language changes, since both
    // the suffix and the spacing depend on it.
    String language = LocaleManager.getInstance().getLanguage();
    if ((defaultFontLanguage == null) || !defaultFontLanguage.equals(language)) {
      // Example: a first call under "en" builds font_default.fnt; later "en" calls return it
      // unchanged; switching to "ko" rebuilds from font_default_ko.fnt.
      defaultFontLanguage = language;
      defaultFont = new BitmapFont(Settings.getAssets().assetFile(Settings.getAssetPath() + "font_default" + suffix + ".fnt"), 0, 1297);

      // non-English fonts get one step more spacing
      int adjust = -8;
      // The result is -8 for "en" and -7 for any other language, including "ko" and "zh".
      if ((LocaleManager.getInstance() != null) && (!LocaleManager.getInstance().getLanguage().equals("en"))) adjust++;
      defaultFont.setSpacing(adjust);
      
      // Spacing and line height are set again on every rebuild because each rebuild makes a new
      // BitmapFont instance.
      defaultFont.setLineHeight(22);
    }
    
    return defaultFont;
  }
  
  /**
   * Only Korean and Chinese have their own font and glyph texture; every other language maps to
   * the empty suffix. The suffix must match between getTextureFiles() and textFont() so the font
   * file and its texture page belong together.
   */
  private static String languageSuffix() {
    String language = LocaleManager.getInstance().getLanguage();
    
    if (language.equals("ko")) {
      return "_ko";
    } else if (language.equals("zh")) {
      return "_zh";
    } else {
      return "";
    }
  }

  
  /**
   * These fonts are created once at class initialisation, in the order written, and never follow a
   * language change.
   */
  private static final BitmapFont dokchampaFont = new BitmapFont(Settings.getAssets().assetFile(Settings.getAssetPath() + "font_dokchampa_15.fnt"), 995, 557);
  private static final BitmapFont xirodFont = new BitmapFont(Settings.getAssets().assetFile(Settings.getAssetPath() + "font_xirod_17.fnt"), 254, 217);
  private static final BitmapFont dungeon34Font = new BitmapFont(Settings.getAssets().assetFile(Settings.getAssetPath() + "font_dungeon_34.fnt"), 972, 1043);
  static {
    // Runs right after dungeon34Font is assigned, because static initialisers execute in textual
    // order.
    dungeon34Font.setSpacing(4);
  }
  
  private static final BitmapFont dungeon25Font = new BitmapFont(Settings.getAssets().assetFile(Settings.getAssetPath() + "font_dungeon_25.fnt"), 972, 1011);
  static {
    dungeon25Font.setSpacing(3);
  }

  private static final BitmapFont dungeonOutlineFont = new BitmapFont(Settings.getAssets().assetFile(Settings.getAssetPath() + "font_dungeon_15_outline.fnt"), 972, 1081);
  static {
    dungeonOutlineFont.setSpacing(4);
  }

  /**
   * Each font getter returns the same shared instance, so changing spacing or line height on it
   * changes it for every caller.
   */
  public static BitmapFont headerFont() {
    return dokchampaFont;
  }
  
  public static BitmapFont titleFont() {
    return xirodFont;
  }

  public static BitmapFont valueFont() {
    return dungeon34Font;
  }

  public static BitmapFont smallFont() {
    return dungeon25Font;
  }
  
  public static BitmapFont getLabelFont() {
    return dungeonOutlineFont;
  }

  private static final Bounds2 headerBounds = new Bounds2(1508, 1775, 1813, 2048, 349, 507, 557, 708);

  public static Bounds2 getHeaderBounds() {
    return headerBounds;
  }

  private static final int[] digitOffsets = {49, 48, 48, 46};

  /**
   * Returns the array itself rather than a copy, so writes into it are seen by every later caller.
   */
  public static int[] getDigitOffsets() {
    return digitOffsets;
  }

  /**
   * Each group of three passes three x values sharing one y; the y values step 1050, 1067, 1084,
   * seventeen apart, with 28 and 16 the same in every group.
   */
  private static final ScrollBarStyle scrollBarStyle = new ScrollBarStyle(new int[] {885, 914, 943}, new int[] {1050, 1050, 1050}, 28, 16,
                                                                          new int[] {885, 914, 943}, new int[] {1067, 1067, 1067}, 28, 16,
                                                                          new int[] {885, 914, 943}, new int[] {1084, 1084, 1084}, 28, 16);

  public static ScrollBarStyle scrollSkin() {
    return scrollBarStyle;
  }

  /**
   * Consecutive y values are 49 apart (629, 678, 727, 776), one more than the 48 that ends the
   * argument list.
   */
  private static final Frame listFrame = new Frame(new int[] {0, 0, 0, 0}, new int[] {629, 678, 727, 776}, 192, 48);

  public static Frame getListFrame() {
    return listFrame;
  }

  private static final Frame unitFrame = new Frame(new int[] {0, 81, 162, 243}, new int[] {433, 433, 433, 433}, 80, 48);
  private static final Frame unitFrameSmall = new Frame(new int[] {0, 81, 162, 243}, new int[] {482, 482, 482, 482}, 80, 48);
  private static final Frame cityFrame = new Frame(new int[] {672, 753, 834, 0}, new int[] {528, 528, 528, 528}, 80, 48);

  public static Frame getUnitFrame() {
    return unitFrame;
  }

  public static Frame getUnitFrameSmall() {
    return unitFrameSmall;
  }

  public static Frame getCityFrame() {
    return cityFrame;
  }

  private static final ButtonStyle tabButtonStyle = new ButtonStyle(new int[] {0, 49, 98, 147, 196, 245, 294, 343}, new int[] {580, 580, 580, 580, 580, 580, 580, 580}, 48, 48);

  private static final Frame buttonFrameUp = new Frame(new int[] {193, 242, 291, 340}, new int[] {678, 678, 678, 678}, 48, 48);
  private static final Frame buttonFrameDown = new Frame(new int[] {193, 242, 291, 340}, new int[] {629, 629, 629, 629}, 48, 48);

  public static Frame getButtonFrameUp() {
    return buttonFrameUp;
  }

  public static Frame getButtonFrameDown() {
    return buttonFrameDown;
  }

  /**
   * Ten entries on one row, x stepping by 69 from 1359 to 1980 with 68 and 69 the same in each
   * entry.
   */
  private static final Bounds[] factionBounds = new Bounds[] {
    new Bounds(1359, 1098, 68, 69),
    new Bounds(1428, 1098, 68, 69),
    new Bounds(1497, 1098, 68, 69),
    new Bounds(1566, 1098, 68, 69),
    new Bounds(1635, 1098, 68, 69),
    new Bounds(1704, 1098, 68, 69),
    new Bounds(1773, 1098, 68, 69),
    new Bounds(1842, 1098, 68, 69),
    new Bounds(1911, 1098, 68, 69),
    new Bounds(1980, 1098, 68, 69),
      };

  public static Bounds factionBounds(Faction faction) {
    // Looks up by faction.getIndex(); index 2 gives x 1497, and an index outside 0 to 9 throws
    // ArrayIndexOutOfBoundsException.
    return factionBounds[faction.getIndex()];
  }
  

  private static final Frame mainFrame = new Frame(new int[] {774, 774, 774, 774}, new int[] {840, 889, 938, 987}, 192, 48);

  /**
   * Returns mainFrame, whose four y values 840, 889, 938 and 987 step by 49 at a fixed x of 774.
   */
  public static Frame buttonSkin() {
    return mainFrame;
  }

  private static final Bounds2 bannerBounds = new Bounds2(719, 736, 756, 773, 926, 943, 963, 980);
  /**
   * Matches bannerBounds in its first four values; each of the last four is 55 higher (926 to 981,
   * 980 to 1035).
   */
  private static final Bounds2 bannerBoundsAlt = new Bounds2(719, 736, 756, 773, 981, 998, 1018, 1035);
  private static final Bounds portraitBounds = new Bounds(770,  690, 196, 51);

  public static Bounds2 getBackground() {
    // Returns bannerBounds, the same instance as every earlier call.
    return bannerBounds;
  }

  public static Bounds2 getBannerBoundsAlt() {
    return bannerBoundsAlt;
  }

  public static Bounds getPortraitBounds() {
    return portraitBounds;
  }

  /**
   * Eight x values stepping by 49 from 1116 to 1459 along the single y of 506.
   */
  private static final ButtonStyle menuButtonStyle = new ButtonStyle(new int[] {1116, 1165, 1214, 1263, 1312, 1361, 1410, 1459}, new int[] {506, 506, 506, 506, 506, 506, 506, 506}, 48, 48);
  
  public static ButtonStyle getMenuButtonStyle() {
    return menuButtonStyle;
  }
  
  private static final Frame menuFrameUp = new Frame(new int[] {771, 820, 869, 918}, new int[] {791, 791, 791, 791}, 48, 48);
  private static final Frame menuFrameDown = new Frame(new int[] {771, 820, 869, 918}, new int[] {742, 742, 742, 742}, 48, 48);
  
  public static Frame getMenuFrameUp() {
    return menuFrameUp;
  }
  
  public static Frame getMenuFrameDown() {
    return menuFrameDown;
  }

  private static final Bounds2 statBounds = new Bounds2(84, 152, 171, 240, 304, 335, 357, 390);
  private static final Bounds2 statBoundsSmall = new Bounds2(150, 175, 180, 193, 110, 120, 125, 145);
  private static final Bounds2 statBoundsTiny = new Bounds2(208, 218, 223, 234, 1, 11, 16, 27);

  public static Bounds2 getStatBounds() {
    return statBounds;
  }

  public static Bounds2 getStatBoundsSmall() {
    return statBoundsSmall;
  }

  public static Bounds2 getStatBoundsTiny() {
    return statBoundsTiny;
  }

  private static final Frame iconFrame = new Frame(new int[] {390, 522, 654, 654}, new int[] {1036, 1036, 1036, 1036}, 131, 64);

  public static Frame getBorder() {
    return iconFrame;
  }

  private static final Bounds iconBounds =   new Bounds(549, 403, 63, 70);

  public static Bounds getArrow() {
    return iconBounds;
  }

  // Sound Effect

  private static final AudioClip clickSound = new AudioClip(Settings.getAssets().assetFile(Settings.getAssetPath() + "audio_click.wav"));

  /**
   * Plays the click of a pressed button. All callers share one clip instance.
   */
  public static void playClick() {
    // The clip is constructed during class initialisation, not on the first play.
    clickSound.play();
  }

}
