/*
 * Lets the user pick a tree cut-off strategy and its parameter in a modal option pane, seeded from
 * the model's tree mask. One SliderPanel is built per CutOffStrategy constant, and clicking a
 * radio enables only the selected panel's slider. When OK is pressed, propertyChange copies the
 * selected panel's strategy and slider value into the dialog's fields and hides it. handleUpdate
 * resizes the leaf-count slider to the current tree's leaf count, so it should run after a tree is
 * loaded and before the dialog is shown.
 */
package ucd.mlg.application.browser.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.clustering.hierarchical.util.CutOffStrategy;
import ucd.mlg.swing.util.JDoubleSlider;
import ucd.mlg.swing.util.UpdateListener;

/**
 * Modal dialog with one radio-and-slider row per CutOffStrategy. After it hides, getCutOffType and
 * getValue hold the choice. Cancel sets value to null and leaves type as it was.
 */
public class CutOffDialog extends JDialog implements PropertyChangeListener, UpdateListener, ActionListener {

    static final long serialVersionUID = -8145486416975614819L;

    static final String DIALOG_TITLE = "Select Cut-Off Level";
    static final String DIALOG_TEXT = "Select option for determining tree cut-off level:";
    /**
     * Candidate major tick spacings for the leaf-count slider; handleUpdate picks the one closest
     * to (leafCount - 2) / 7.
     */
    static final int[] SLIDER_LEAF_TICKSIZES = { 2, 5, 10, 15, 25, 50, 100 };

    protected JOptionPane optionPane;
    protected ArrayList<SliderPanel> sliderPanels;
    protected BrowserModel model;

    protected CutOffStrategy type;
    /**
     * Integer for LEAF_COUNT, Double for SPLIT_FACTOR, 1 for a panel without a slider, or null
     * after Cancel.
     */
    protected Object value;

    public CutOffDialog(Frame owner, BrowserModel model) throws HeadlessException {
        super(owner, DIALOG_TITLE, true);

        this.model = model;

        // Initialize type (existing) and value (existing)
        this.type = model.getTreeMask().getCutOffType();
        // Kept as the result if the user presses OK with no radio selected.
        this.value = model.getTreeMask().getCutOffParameter();

        // Intialize Layout
        JLabel lblText = new JLabel(DIALOG_TEXT);
        ButtonGroup group = new ButtonGroup();

        // Construct the sliders
        sliderPanels = new ArrayList<CutOffDialog.SliderPanel>();
		// All radios share one ButtonGroup, so at most one panel is selected at a time.
		for (CutOffStrategy nextType : CutOffStrategy.values()) {
			SliderPanel sliderPanel = new SliderPanel(nextType, group);

			// Set the border for margins
			sliderPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 0));

			// Update the selected
			sliderPanel.radio.setSelected(nextType == this.type);

			// Re-runs updateStatus on every panel, so only the selected panel's slider stays
			// enabled.
			sliderPanel.radio.addActionListener(this);

			// Keep the slider
			sliderPanels.add(sliderPanel);
		}

        // Refresh each panel
        for (SliderPanel panel : sliderPanels)
            panel.updateStatus();

        // Assemble the options
        Object[] array = new Object[sliderPanels.size() + 1];

        // Set the text
        array[0] = lblText;

        // Add each as a panel
        for (int i = 0; i < sliderPanels.size(); i++)
            array[i+1] = sliderPanels.get(i);

        // Initialize the pane
        optionPane = new JOptionPane(
        		array,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION,
                null,
                null,
                null);

        optionPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 35, 15));

        // Assign to content panel
        setContentPane(optionPane);
        // Button clicks change the pane's value property, which is handled in propertyChange.
        optionPane.addPropertyChangeListener(this);

        // Make sure the user can't bail
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Widens the packed size, for example 400 px becomes 640 px; the compound assignment
        // truncates back to int.
        Dimension size = getPreferredSize();
        size.width *= 1.6;
        setPreferredSize(size);

        pack();
    }

    public void propertyChange(PropertyChangeEvent e) {
        // The isVisible check drops the event fired by setValue(-1) after the dialog has hidden.
        if (isVisible() && e.getSource() == optionPane) {
            Object paneValue = optionPane.getValue();
            // Button clicks set the pane value to an Integer option code, which is read back
            // through its string form.
            int intValue = Integer.parseInt(paneValue.toString());

            if (intValue == -1) {
                // Ignore this value, since it's our placeholder
                return;
            } else if (intValue == JOptionPane.OK_OPTION) {
            	// The first selected panel wins; if none is selected, type and value keep their
            	// previous values.
            	for (SliderPanel panel : sliderPanels) {
            		if (panel.isSelected()) {
                        this.value = panel.getValue();
            			this.type = panel.type;
            			break;
            		}

            	}

                // JOptionPane fires only when its value changes, so resetting to the placeholder
                // lets a later identical click fire again.
                optionPane.setValue(-1);
                setVisible(false);
            } else if (intValue == JOptionPane.CANCEL_OPTION) {
                // type is left unchanged, so callers must test value for null to detect a cancel.
                value = null;

                optionPane.setValue(-1);
                setVisible(false);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	// When one is selected, enable its slider and disable the rest
		for (SliderPanel panel : sliderPanels)
			panel.updateStatus();
    }

	/**
	 * Adapts the LEAF_COUNT slider to the loaded tree. For example, with 100 leaves the mean is
	 * (100 - 2) / 7 = 14, and 15 is chosen because its gap of 1 is the smallest.
	 */
	public void handleUpdate() {
		// Refresh status for countable trees
		if (model == null || !model.hasTree())
			return;

		for (SliderPanel panel : sliderPanels) {
			if (panel.type == CutOffStrategy.LEAF_COUNT) {
				// Get the maximum leaf count
				int maxValue = model.getTree().getLeafCount();

				// Try to compute the mean tick distance
				int meanTickSize =  (maxValue - 2) / SLIDER_LEAF_TICKSIZES.length;

				// Find the closest distance
				int minGap = Integer.MAX_VALUE;
				// Always overwritten by the first candidate, since any gap is below
				// Integer.MAX_VALUE; the strict comparison keeps the earlier candidate on a tie.
				int tickSize = 5;

				// Pick the predefined tick size closest to the mean
				for (int candidate : SLIDER_LEAF_TICKSIZES) {
					int gap = Math.abs(candidate - meanTickSize);
					if (gap < minGap) {
						tickSize = candidate;
						minGap = gap;
					}
				}

				// Update the slider
				panel.slider.setMaximum(maxValue);
				panel.slider.setMajorTickSpacing(tickSize);

				// Keeps the current value within the new range when the tree has fewer leaves than
				// the slider shows.
				if (panel.slider.getValue() > maxValue)
					panel.slider.setValue(maxValue);
			}
		}
	}

	public CutOffStrategy getCutOffType() {
		return type;
	}

	public Object getValue() {
        return value;
    }

	/**
	 * One row holding a radio button and, for strategies that take a parameter, a slider; NONE and
	 * any other constant get no slider.
	 */
	class SliderPanel extends JPanel {
		static final long serialVersionUID = 6466356116097028067L;

		public CutOffStrategy type;
		public JRadioButton radio;
		public JSlider slider;

		public SliderPanel(CutOffStrategy type, ButtonGroup group) {
			super(new BorderLayout());
			this.type = type;

			switch (type) {
				case LEAF_COUNT:
					// The range 0–40 is only a starting point until handleUpdate sets the maximum
					// to the tree's leaf count.
					slider = new JSlider(0, 40, 25);
					slider.setValue(25);
					break;

				case SPLIT_FACTOR:
					slider = new JDoubleSlider(0.0, 1.0, 0.2);
					((JDoubleSlider)slider).setValue(0.9);
					break;

				default:
					break;
			}

			radio = new JRadioButton("No cut-off level");
			// Selecting or deselecting the radio adds or removes the current-value suffix on the
			// label.
			radio.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					updateLabel();
				}
			});

			add(radio, BorderLayout.NORTH);
			group.add(radio);

			if (slider != null) {
				slider.setPaintTicks(true);
				slider.setPaintLabels(true);

				add(slider, BorderLayout.CENTER);

				slider.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						updateLabel();
					}
				});
			}

			updateLabel();
		}

		private void updateLabel() {
			String text;

			switch (type) {
				case LEAF_COUNT:
					text = "Number of leaf nodes";
					break;

				case SPLIT_FACTOR:
					text = "Maximum splitting factor";
					break;

				case NONE:
				default:
					text = "No cut-off level";
					break;
			}

			// Only the selected row shows its value, for example "Number of leaf nodes
			// (Current=25)".
			if (slider != null && isSelected()) {
				if (slider instanceof JDoubleSlider)
					text += String.format(" (Current=%.2f)", ((JDoubleSlider)slider).getDoubleValue());
				else
					text += String.format(" (Current=%d)", slider.getValue());
			}

			radio.setText(text);
		}

		public boolean isSelected() {
			return radio.isSelected();
		}

		public void updateStatus() {
			if (slider != null)
				slider.setEnabled(isSelected());
		}

		public Object getValue() {
			if (slider != null) {
				if (slider instanceof JDoubleSlider)
					return ((JDoubleSlider)slider).getDoubleValue();
				else
					return slider.getValue();
			} else {
				// Panels without a slider report a fixed parameter of 1.
				return 1;
			}
        }
    }
}
