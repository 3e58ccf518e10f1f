package ucd.mlg.application.browser.ui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import ucd.mlg.swing.util.GUIUtils;

/**
 * Renders a table cell that represents a weight value with the following
 * properties. Background is light gray, progess bar uses gradient, and progess
 * bar displays static string dependent on value of the cell.
 */
public class WeightCellRenderer extends JComponent implements TableCellRenderer
{
	static final long serialVersionUID = 7437968398455715747L;

	static final Color BACKGROUND = Color.LIGHT_GRAY;

	static final Color DEFAULT_HEAT_HIGH = Color.RED;

	static final Color DEFAULT_HEAT_LOW = Color.YELLOW;

	static final int DEFAULT_HEAT_STEPS = 20;

	protected JTable table;

	protected boolean usePercentages;

	/**
	 * the max value this object could possibly have. Used for percentage
	 * calculations
	 */
	protected double maxValue;

	protected Color[] gradient;

	protected int steps;

	protected double weight;

	protected double fraction;

	protected int percentage;

	/**
	 * Constructs a renderer that colors the bar using the given gradient.
	 * 
	 * @param table
	 * @param usePercentages
	 * @param maxValue
	 * @param gradient
	 */
	public WeightCellRenderer(JTable table, boolean usePercentages,
			double maxValue, Color[] gradient)
	{
		this.table = table;
		this.usePercentages = usePercentages;
		this.maxValue = maxValue;
		this.gradient = gradient;

		// The gradient must be non-empty. With zero steps, getColorIndex divides by zero.
		this.steps = gradient.length;
	}

	/**
	 * Constructs a renderer with a gradient between default colors.
	 * 
	 * @param table
	 * @param usePercentages
	 * @param maxValue
	 */
	public WeightCellRenderer(JTable table, boolean usePercentages,
			double maxValue)
	{
		this(table, usePercentages, maxValue, GUIUtils.createGradient(
				DEFAULT_HEAT_LOW, DEFAULT_HEAT_HIGH, DEFAULT_HEAT_STEPS));
	}

	/**
	 * Return this component since it knows how to render a weight. Accepts null
	 * values as well.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col)
	{
		// One component is reused for every cell, so these fields hold the state of the cell
		// painted next. A value that is neither null nor a Double keeps the previous cell's
		// values.
		if (value == null)
		{
			weight = 0;
			fraction = 0;
			percentage = 0;
		}
		else if (value instanceof Double)
		{
			weight = (Double) value;
			// Example: weight 0.3 with maxValue 0.6 gives fraction 0.5 and percentage 50. A
			// maxValue of zero draws an empty bar.
			fraction = (maxValue == 0) ? 0 : (weight / maxValue);
			// The cast truncates, so a fraction of 0.999 gives 99, not 100.
			percentage = (int) (fraction * 100);
		}

		return this;
	}

	/**
	 * Render background, progress bar, and text value as a progress bars string
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		int w = getWidth();
		int h = getHeight();

		// Render background
		g2.setColor(BACKGROUND);
		g2.fillRect(0, 0, w, h);

		// Render progress bar part
		int barWidth = (int) (w * fraction);
		g2.setColor(gradient[getColorIndex()]);
		g2.fillRect(0, 0, barWidth, h);

		// Render text
		g2.setColor(table.getSelectionForeground());
		String progressString = formatString();

		// Place text appropriately
		Point renderLocation = getStringPlacement(g2, progressString, 0, 0, w,
				h);
		// First pass: the whole text is drawn in the selection foreground colour.
		g2.drawString(progressString, renderLocation.x, renderLocation.y);

		// Clip area for progress bar and draw string
		g2.setColor(table.getSelectionBackground());
		// The clip is applied after the first drawString, so only the part of the text over the
		// bar is redrawn in the selection background colour. This keeps the text readable on both
		// the bar and the gray area.
		g2.clipRect(0, 0, barWidth, h);

		g2.drawString(progressString, renderLocation.x, renderLocation.y);
	}

	/**
	 * Helps align progress bar text appropriatly based on size of the font
	 * 
	 * @param g
	 * @param progressString
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return location at which to draw the string
	 */
	protected Point getStringPlacement(Graphics g, String progressString, int x,
			int y, int width, int height)
	{
		FontMetrics fontSizer = g.getFontMetrics(table.getFont());
		int stringWidth = fontSizer.stringWidth(progressString);

		// Integer division centres the text horizontally. The y value is the baseline that centres
		// the glyphs vertically using ascent, descent and leading.
		return new Point(x + Math.round(width / 2 - stringWidth / 2), 
				y + ((height + fontSizer.getAscent() - fontSizer.getLeading() - fontSizer.getDescent()) / 2));
	}

	/**
	 * Make a string that should be displayed in a progress bar, either a
	 * percentage or a weight value.
	 * 
	 * @return the formatted string
	 */
	protected String formatString()
	{
		return (usePercentages) ? String.format("%d%%", percentage) : String
				.format("%.2f", weight);
	}

	/**
	 * Return the correct index into the gradient that corrisponds to a valid
	 * color
	 * 
	 * @return index into gradient from percentage value
	 */
	protected int getColorIndex()
	{
		// Integer division, e.g. 20 steps gives stepSize 5, so percentage 37 maps to index 7.
		int stepSize = 100 / steps;

		for (int i = 0; i < steps; i++)
			if ((percentage >= (i * stepSize)) && (percentage < ((i + 1) * stepSize)) )
				return i;

		// Percentages of 100 or more, negative ones, and any left over by the integer rounding of
		// stepSize all get the last colour.
		return (steps - 1);
	}
}
