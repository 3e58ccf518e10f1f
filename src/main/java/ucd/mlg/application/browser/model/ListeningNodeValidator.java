package ucd.mlg.application.browser.model;

import ucd.mlg.swing.util.UpdateListener;
import ucd.mlg.validation.hierarchical.NodeValidator;

/**
 * A node validator that responds to changes in the model by
 * re-initialising itself with the model's natural classes.
 */
public class ListeningNodeValidator extends NodeValidator implements UpdateListener
{
	protected BrowserModel model;
	
	public ListeningNodeValidator(BrowserModel parentModel)
	{
		super();
		this.model = parentModel;
	}
	
	public void handleUpdate()
	{
		// Receives null when no dataset or no natural classes are loaded.
		this.init(model.getNaturalClasses());
	}

}
