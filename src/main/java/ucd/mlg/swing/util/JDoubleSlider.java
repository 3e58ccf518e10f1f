/*
 * Adapts JSlider to double values by storing each value as an integer scaled by 100 in a
 * DoubleRangeModel. Range, tick spacing and extent go through fromDouble, and reads are divided
 * back by 100. Labels are rewritten to show the scaled-down numbers, and a change listener keeps
 * the tooltip showing the current double. Resolution is 0.01, and finer values are truncated.
 */
package ucd.mlg.swing.util;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JDoubleSlider extends JSlider {

  private static final long serialVersionUID = 2509011061305803391L;
  static final double DEFAULT_MULTIPLIER = 100d;
  static final double DEFAULT_INCREMENT = 0.25d;

  public JDoubleSlider(double minimum, double maximum, double increment) {
    super(new DoubleRangeModel(minimum, maximum));
    setPaintTicks(true);
    setMajorTickSpacing(increment);
    // With the default increment of 0.25, major spacing is 25 units and minor spacing is 12.5,
    // truncated to 12.
    setMinorTickSpacing(increment / 2d);
    setPaintLabels(true);
    addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent event) {
        JDoubleSlider.this.setToolTipText(String.valueOf(JDoubleSlider.this.getDoubleValue()));
      }
    });
  }

  public JDoubleSlider() {
    this(0.0, 1.0, DEFAULT_INCREMENT);
  }

  private static double toDouble(int value) {
    return value / DEFAULT_MULTIPLIER;
  }

  /**
   * BigDecimal keeps the decimal digits exact before truncation. With doubles, 0.29 × 100 is
   * 28.999999999999996 and would become 28; this way it yields 29.
   */
  private static int fromDouble(double value) {
    return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(DEFAULT_MULTIPLIER)).intValue();
  }

  public void setValue(double value) {
    this.getModel().setDoubleValue(value);
  }

  public double getDoubleValue() {
    return this.getModel().getDoubleValue();
  }

  public DoubleRangeModel getModel() {
    return (DoubleRangeModel) super.getModel();
  }

  public void setMajorTickSpacing(double spacing) {
    super.setMajorTickSpacing(fromDouble(spacing));
  }

  public void setMinorTickSpacing(double spacing) {
    super.setMinorTickSpacing(fromDouble(spacing));
  }

  public void setExtent(double extent) {
    super.setExtent(fromDouble(extent));
  }

  /**
   * Keys are model units, so each label shows its key divided by 100 to one decimal; key 50
   * becomes 0.5. Labels JSlider builds from the major spacing when labels are enabled also pass
   * through here.
   */
  public void setLabelTable(Dictionary labels) {
    final Enumeration en = labels.keys();
    while (en.hasMoreElements()) {
      Object key = en.nextElement();
      Object value = labels.get(key);
      if (key instanceof Integer && value instanceof JLabel) {
        double d = toDouble(((Integer) key).intValue());
        ((JLabel) value).setText(String.format("%.1f", d));
      }
    }
    super.setLabelTable(labels);
  }

  static class DoubleRangeModel extends DefaultBoundedRangeModel {
    private static final long serialVersionUID = 5727245431947249327L;

    public DoubleRangeModel(double minimum, double maximum) {
      // Value and extent start at 0, so the scaled range must contain 0 or
      // DefaultBoundedRangeModel rejects it. The range 0 to 1 becomes 0 to 100.
      super(0, 0, fromDouble(minimum), fromDouble(maximum));
    }

    public double getDoubleValue() {
      return this.getValue() / DEFAULT_MULTIPLIER;
    }

    public void setDoubleValue(double value) {
      setValue(fromDouble(value));
    }
  }
}
