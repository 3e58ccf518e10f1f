package ucd.mlg.validation.hierarchical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import no.uib.cipr.matrix.DenseVector;
import ucd.mlg.application.browser.io.BrowserIO;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.model.ListeningNodeValidator;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.validation.hierarchical.NodeValidation.NodeValidationType;

/**
 * The validator as the browser keeps it: re-initialised from the model's classes on each update.
 */
public class NodeValidatorBrowserTest {

	@Test
	public void scoresNodesAgainstTheLoadedClasses() throws Exception {
		BrowserModel model = new BrowserModel();
		ListeningNodeValidator validator = new ListeningNodeValidator(model);
		model.addModelListener(validator);
		new BrowserIO().loadTree(model, new File("examples/toy.tree"));
		assertTrue(validator.hasClasses());

		// node A = {o1 0.9, o2 0.8, o3 0.1} against alpha = {o1, o2, o3} among 6 objects
		NodeValidation a = validator.validate(model.getTree().getNode("A"), 0);
		assertArrayEquals(new double[] { 0.77, 0.125, 1.0, 1.0, 3 }, a.getValues(), 0.005);
		double[] r = validator.validateAllClasses(model.getTree().getNode("X2"), NodeValidationType.PEARSON);
		assertArrayEquals(new double[] { -0.87, 0.87 }, r, 0.005);

		// an empty node gives no overlap and P(X >= 0) = 1 rather than an exception
		NodeValidation empty = validator.validate(new SoftClusterNode("E", new DenseVector(6)), 1);
		assertEquals(1.0, empty.getValue(NodeValidationType.PVALUE), 0);
		assertEquals(0.0, empty.getValue(NodeValidationType.INTERSECTION), 0);

		model.clear();
		assertFalse(validator.hasClasses());
	}
}
