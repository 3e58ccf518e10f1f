package ucd.mlg.swing.util;

import java.awt.Color;

/**
 * Colour helpers for the Swing components.
 */
public final class GUIUtils {

  private GUIUtils() {
  }

  /**
   * Scales each RGB channel by factor (0.6 keeps 60% of the brightness); alpha is kept. A null
   * colour gives null.
   */
  public static Color darker(Color c, double factor) {
    if (c == null) return null;
    return new Color(scale(c.getRed(), factor), scale(c.getGreen(), factor), scale(c.getBlue(), factor),
        c.getAlpha());
  }

  private static int scale(int channel, double factor) {
    return Math.max(0, Math.min(255, (int) (channel * factor)));
  }

  /**
   * Exactly steps colours, evenly spaced from from (index 0) to to (index steps-1).
   */
  public static Color[] createGradient(Color from, Color to, int steps) {
    Color[] gradient = new Color[steps];
    for (int i = 0; i < steps; i++) {
      double t = steps == 1 ? 0 : (double) i / (steps - 1);
      gradient[i] = new Color(mix(from.getRed(), to.getRed(), t), mix(from.getGreen(), to.getGreen(), t),
          mix(from.getBlue(), to.getBlue(), t), mix(from.getAlpha(), to.getAlpha(), t));
    }
    return gradient;
  }

  private static int mix(int a, int b, double t) {
    return (int) Math.round(a + (b - a) * t);
  }
}
