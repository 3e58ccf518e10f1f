/*
 * Main Swing window of a dendrogram browser. The dendrogram panel sits in a scroll pane on the
 * left; the right side holds node details, an optional class panel and a node weight table, all
 * reading one shared BrowserModel. Tree and classification files are read into that model by
 * BrowserIO on the event thread. Menu items and toolbar buttons carry action commands that
 * actionPerformed dispatches. initUI relies on the components built by createContentPane,
 * createMenuBar and initDialogs, and wires them as model and node-selection listeners. Controls
 * that need data stay disabled until both a dataset and a tree are present.
 */
package ucd.mlg.application.browser.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import ucd.mlg.application.browser.BrowserConfiguration;
import ucd.mlg.application.browser.io.BrowserIO;
import ucd.mlg.application.browser.io.DeviationFilter;
import ucd.mlg.application.browser.io.ThresholdFilter;
import ucd.mlg.application.browser.label.ClassNodeLabelGenerator;
import ucd.mlg.application.browser.label.DefaultNodeLabelGenerator;
import ucd.mlg.application.browser.label.DefaultNodeLabelGenerator.LabelFunction;
import ucd.mlg.application.browser.label.NodeLabelGenerator;
import ucd.mlg.application.browser.model.BrowserModel;
import ucd.mlg.application.browser.model.ListeningNodeValidator;
import ucd.mlg.application.browser.model.NodeListener;
import ucd.mlg.application.browser.ui.dialog.ClassDialog;
import ucd.mlg.application.browser.ui.dialog.CutOffDialog;
import ucd.mlg.application.browser.ui.dialog.LeafDialog;
import ucd.mlg.application.browser.ui.dialog.ObjectDialog;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogramMask;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.swing.util.AbstractMainWindow;
import ucd.mlg.swing.util.ApplicationInfo;
import ucd.mlg.swing.util.ExtensionFileFilter;
import ucd.mlg.swing.util.TableSearchAdapter;
import ucd.mlg.swing.util.UpdateListener;
import ucd.mlg.util.StringUtils;
import ucd.mlg.validation.hierarchical.NodeValidator;

public class BrowserWindow extends AbstractMainWindow {
	private static final long		serialVersionUID	= -4727431455494474992L;

	/**
	 * Parallel arrays read with the same index in createToolBar, so they must keep equal length.
	 * Index 1, for example, gives tooltip "Zoom In", command "zoomin" and icon path
	 * "icons/zoomin.gif".
	 */
	static final String[]			TOOL_LABELS			= { "Open", "Zoom In", "Zoom Out" };
	static final String[]			TOOL_COMMANDS		= { "open", "zoomin", "zoomout" };
	/**
	 * Resolved with getResource relative to this class's package, so the icons must sit in an
	 * "icons" folder beside BrowserWindow on the classpath.
	 */
	static final String				ICON_DIR			= "icons";
	static final String				ICON_EXT			= "gif";

	/**
	 * The constructor assigns this one model, and every panel and dialog built here receives the
	 * same instance.
	 */
	protected BrowserModel			model;
	protected BrowserIO				io;
	/**
	 * Starts as a DefaultNodeLabelGenerator. Choosing the class label item replaces it with a
	 * ClassNodeLabelGenerator, and picking a label function swaps it back.
	 */
	protected NodeLabelGenerator	labelGenerator;
	protected BrowserConfiguration	config;

	protected DendrogramPanel		dendroViewer;
	protected JScrollPane			scrollDendro;
	protected JSplitPane			splitMain;

	protected JPanel				sidePanel;

	protected NodeInfoPanel			nodeInfoPanel;
	protected ClassInfoPanel		classInfoPanel;

	protected JSplitPane			splitSideMain;
	protected NodeVectorTable		tableNodeWeights;
	protected JScrollPane			scrollNodeTable;

	protected CutOffDialog			dialogCutOff;
	/**
	 * Caches one dialog per dialog class. showDialog creates each dialog on first request, so an
	 * entry exists only for dialogs already opened.
	 */
	protected HashMap<Class<?>, JDialog>	dialogs;

	/**
	 * Controls that only make sense with data loaded; updateMenus enables or disables all of them
	 * together. "Open Tree..." and the toolbar open button are left out, so they stay usable with
	 * nothing loaded.
	 */
	protected ArrayList<JMenuItem>	openItemList		= new ArrayList<JMenuItem>();
	protected ArrayList<JButton>	openButtonList		= new ArrayList<JButton>();

	protected ButtonGroup			groupNodeLabels;
	protected JMenu					menuNodeLabels;
	protected JRadioButtonMenuItem	defaultNodeLabelItem;

	/**
	 * Start directory for both file choosers. It begins at the working directory and moves to
	 * wherever the user last approved a file.
	 */
	protected File					dirCurrent;

	public BrowserWindow(ApplicationInfo appInfo, BrowserModel model, BrowserIO io, BrowserConfiguration config) {
		super(appInfo);

		this.model = model;
		this.io = io;
		this.config = config;

		// The deviation filter is registered before the threshold filter, and both read their
		// settings from the same configuration object.
		io.addFilter(new DeviationFilter(config));
		io.addFilter(new ThresholdFilter(config));

		// Must exist before createContentPane runs, because the dendrogram panel is built with
		// this generator.
		this.labelGenerator = new DefaultNodeLabelGenerator(model);

		// The validator is stored on the configuration here. initUI reads it back and subscribes
		// it to model updates if it is an UpdateListener.
		config.setValidator(new ListeningNodeValidator(model));

		dirCurrent = new File(System.getProperty("user.dir"));
	}

	@Override
	public void initUI(int width, int height) {
		super.initUI(width, height);

		// Marks the radio item that matches the generator's default function, so the menu agrees
		// with the labels first drawn.
		defaultNodeLabelItem.setSelected(true);

		NodeValidator validator = config.getValidator();
		if(validator instanceof UpdateListener) model.addModelListener((UpdateListener) validator);

		// listen for changes in model
		model.addModelListener(dendroViewer);
		model.addModelListener(nodeInfoPanel);
		model.addModelListener(tableNodeWeights);
		model.addModelListener(dialogCutOff);

		// dendrogram will post node selection updates
		dendroViewer.addNodeListener(nodeInfoPanel);
		dendroViewer.addNodeListener(tableNodeWeights);

		// classInfoPanel is only built when classes are enabled, so it is only wired in that case.
		if(classInfoPanel != null) {
			model.addModelListener(classInfoPanel);
			dendroViewer.addNodeListener(classInfoPanel);
		}

		// Sets the initial state. With no data this shows "No data loaded" and disables every
		// control in the open lists.
		updateStatus();
		updateMenus();
	}

	@Override
	protected JPanel createContentPane() {
		JPanel contentPane = super.createContentPane();

		// dendrogram panel
		dendroViewer = new DendrogramPanel(model, labelGenerator);
		dendroViewer.setMinimumSize(new Dimension(150, 200));
		dendroViewer.addKeyListener(this);
		dendroViewer.setFocusable(true);

		// The panel is set both as the scroll pane's view and, below, through the viewport.
		// zoomTree later changes its preferred size to drive the scroll bars.
		scrollDendro = new JScrollPane(dendroViewer, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollDendro.getHorizontalScrollBar().setBlockIncrement(500);
		scrollDendro.getHorizontalScrollBar().setUnitIncrement(20);
		scrollDendro.getViewport().add(dendroViewer);

		sidePanel = new JPanel();
		sidePanel.setLayout(new BorderLayout());

		// Vertical split: the class panel, when present, goes on top as the left component and the
		// weight table goes below.
		splitSideMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitSideMain.setBorder(null);

		nodeInfoPanel = new NodeInfoPanel(model);
		sidePanel.add(nodeInfoPanel, BorderLayout.NORTH);

		tableNodeWeights = new NodeVectorTable(model);
		tableNodeWeights.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableNodeWeights.addKeyListener(new TableSearchAdapter(tableNodeWeights, 0));
		scrollNodeTable = new JScrollPane(tableNodeWeights);
		scrollNodeTable.setPreferredSize(new Dimension(100, 100));

		if(config.isUseClasses()) {
			classInfoPanel = new ClassInfoPanel(model, config);
			classInfoPanel.setPreferredSize(new Dimension(100, 100));
			splitSideMain.setLeftComponent(classInfoPanel);
		}

		splitSideMain.setRightComponent(scrollNodeTable);
		// The top pane receives 20% of any extra height and the table 80%.
		splitSideMain.setResizeWeight(0.2);
		sidePanel.add(splitSideMain, BorderLayout.CENTER);

		splitMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		contentPane.add(splitMain, BorderLayout.CENTER);
		splitMain.setLeftComponent(scrollDendro);
		splitMain.setRightComponent(sidePanel);
		// The dendrogram receives 88% of any extra width and the side panel the rest.
		splitMain.setResizeWeight(0.88);
		splitMain.setBorder(null);

		contentPane.add(splitMain);

		return contentPane;
	}

	@Override
	protected JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenuItem menuItem;

		// detect if on MAC OS
		boolean isMacOs = System.getProperty("mrj.version") != null;
		int modifierMask = isMacOs ? ActionEvent.META_MASK : ActionEvent.CTRL_MASK;

		// file menu
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(menu);

		menuItem = new JMenuItem("Open Tree...", KeyEvent.VK_O);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, modifierMask));
		menuItem.addActionListener(this);
		menuItem.setActionCommand("open");
		menu.add(menuItem);

		if(config.isUseClasses()) {
			// Added to openItemList, so it stays disabled until a tree is loaded;
			// loadClassification also ignores the request when there is no dataset.
			menuItem = new JMenuItem("Open Classification...", KeyEvent.VK_C);
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, modifierMask));
			menuItem.addActionListener(this);
			menuItem.setActionCommand("openClassification");
			openItemList.add(menuItem);
			menu.add(menuItem);
		}

		menu.addSeparator();

		// The mnemonic is C but the accelerator is W. Closing clears the model in actionPerformed.
		menuItem = new JMenuItem("Close", KeyEvent.VK_C);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, modifierMask));
		menuItem.addActionListener(this);
		menuItem.setActionCommand("close");
		openItemList.add(menuItem);
		menu.add(menuItem);

		// view menu
		menu = new JMenu("View");
		menu.setMnemonic(KeyEvent.VK_V);
		menuBar.add(menu);

		menuItem = new JMenuItem("Zoom To Fit");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("zoomToFit");
		openItemList.add(menuItem);
		menu.add(menuItem);

		menuItem = new JMenuItem("Zoom In", KeyEvent.VK_I);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, modifierMask));
		menuItem.addActionListener(this);
		menuItem.setActionCommand("zoomin");
		openItemList.add(menuItem);
		menu.add(menuItem);

		menuItem = new JMenuItem("Zoom Out", KeyEvent.VK_O);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, modifierMask));
		menuItem.addActionListener(this);
		menuItem.setActionCommand("zoomout");
		openItemList.add(menuItem);
		menu.add(menuItem);

		menu.addSeparator();

		groupNodeLabels = new ButtonGroup();
		menuNodeLabels = new JMenu("Node Labels");

		// One radio item is made per LabelFunction constant. Its command is "LBL_" plus the
		// constant's name, so actionPerformed can strip the four-character prefix and call
		// valueOf. For a constant named N, the command is "LBL_N".
		for(LabelFunction fn : LabelFunction.values()) {
			JRadioButtonMenuItem rbItem = new JRadioButtonMenuItem(formatUIString(fn));

			if(DefaultNodeLabelGenerator.DEFAULT_LABEL_FUNCTION == fn) defaultNodeLabelItem = rbItem;

			rbItem.setActionCommand(new StringBuilder("LBL_").append(fn.toString()).toString());
			rbItem.addActionListener(this);
			groupNodeLabels.add(rbItem);
			menuNodeLabels.add(rbItem);
			openItemList.add(rbItem);
		}

		// Uses the fixed command "LBL_CLASS". actionPerformed tests for it before the general
		// "LBL_" prefix, so valueOf is never called with "CLASS".
		if(config.isUseClasses()) {
			JRadioButtonMenuItem rbItem = new JRadioButtonMenuItem(model.getClassString());
			rbItem.setActionCommand("LBL_CLASS");
			rbItem.addActionListener(this);
			groupNodeLabels.add(rbItem);
			menuNodeLabels.add(rbItem);
			openItemList.add(rbItem);
		}

		menu.add(menuNodeLabels);

		// tools menu
		menu = new JMenu("Tools");
		menu.setMnemonic(KeyEvent.VK_T);
		menuBar.add(menu);

		menuItem = new JMenuItem("Find Node...", KeyEvent.VK_F);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, modifierMask));
		menuItem.addActionListener(this);
		menuItem.setActionCommand("DIALOG_FIND");
		menu.add(menuItem);
		openItemList.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem("Set Cut-Off Level...", KeyEvent.VK_L);
		menuItem.addActionListener(this);
		menuItem.setActionCommand("DIALOG_CUTOFF");
		menu.add(menuItem);
		openItemList.add(menuItem);

		menu.addSeparator();
		// The label uses the model's term for data objects, the same word updateStatus shows in
		// lower case.
		menuItem = new JMenuItem(model.getObjectString() + " Browser...", KeyEvent.VK_O);
		menuItem.addActionListener(this);
		menuItem.setActionCommand("DIALOG_OBJECTS");
		menu.add(menuItem);
		openItemList.add(menuItem);

		menuItem = new JMenuItem("Leaf Node Browser...", KeyEvent.VK_O);
		menuItem.addActionListener(this);
		menuItem.setActionCommand("DIALOG_LEAVES");
		menu.add(menuItem);
		openItemList.add(menuItem);

		if(config.isUseClasses()) {
			menuItem = new JMenuItem(model.getClassString() + " Browser...", KeyEvent.VK_C);
			menuItem.addActionListener(this);
			menuItem.setActionCommand("DIALOG_CLASSES");
			menu.add(menuItem);
			openItemList.add(menuItem);
		}

		return menuBar;
	}

	@Override
	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar("Main Toolbar");
		toolBar.setFloatable(false);

		for(int toolButtonIndex = 0; toolButtonIndex < TOOL_LABELS.length; toolButtonIndex++) {
			JButton button = new JButton();
			String iconPath = new StringBuilder(ICON_DIR).append("/").append(TOOL_COMMANDS[toolButtonIndex]).append(".")
					.append(ICON_EXT).toString();
			// A missing icon makes getResource return null and ImageIO.read throw. The catch logs
			// the path to stderr, and the button is still added with its tooltip and command.
			try {
				URL imageURL = BrowserWindow.class.getResource(iconPath);
				button.setIcon(new ImageIcon(ImageIO.read(imageURL), TOOL_LABELS[toolButtonIndex]));
			} catch(Exception e) {
				System.err.println(new StringBuilder("Failed to load icon from path: ").append(iconPath).toString());
			}

			button.setToolTipText(TOOL_LABELS[toolButtonIndex]);
			button.setActionCommand(TOOL_COMMANDS[toolButtonIndex]);
			button.addActionListener(this);
			toolBar.add(button);

			// Index 0 is the open button and is skipped, so only the zoom buttons follow the
			// loaded state.
			if(toolButtonIndex > 0) openButtonList.add(button);
		}

		return toolBar;
	}

	@Override
	protected void initDialogs() {
		// Built eagerly, unlike the other dialogs, because initUI subscribes it to the model and
		// actionPerformed uses it directly.
		dialogCutOff = new CutOffDialog(this, model);
		dialogs = new HashMap<Class<?>, JDialog>();
	}

	/**
	 * With no dataset the title is just the application name; otherwise it is "name - treeId".
	 */
	public void updateTitle() {
		if(!model.hasDataset()) {
			setTitle(getAppInfo().getName());
		} else {
			setTitle(new StringBuilder(String.valueOf(getAppInfo().getName())).append(" - ").append(model.getTreeId())
					.toString());
		}
	}

	/**
	 * The tree is read on the event thread, queued after pending events. The wait cursor is reset
	 * on both the success and the failure path.
	 */
	public void loadTree(final File treeFile) {
		Runnable readRun = new Runnable() {
			public void run() {
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// On success the title, status and menus are refreshed so the zoom and dialog
					// controls become enabled for the new tree.
					io.loadTree(model, treeFile);
					updateTitle();
					updateStatus();

					updateMenus();
				} catch(IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(BrowserWindow.this,
							new StringBuilder("Failed to load dendrogram file - ").append(treeFile.getAbsolutePath())
									.toString(), "Error loading dendrogram", JOptionPane.ERROR_MESSAGE);
					// After a failed load the status line is cleared. The model's state is
					// whatever io.loadTree left behind.
					clearStatus();
				}
				setCursor(Cursor.getDefaultCursor());
			}
		};
		SwingUtilities.invokeLater(readRun);
	}

	public void loadClassification(final File classFile) {
		Runnable readRun = new Runnable() {
			public void run() {
				// A classification is only meaningful against a loaded dataset. Without one the
				// request does nothing and shows no message.
				if(!model.hasDataset()) { return; }

				try {
					setStatus(new StringBuilder("Loading classification file ").append(classFile.getAbsolutePath())
							.append("...").toString());

					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					io.loadNaturalClasses(model, classFile);
					// After the classes are loaded, model.update() runs before the status line is
					// rebuilt, so the classification count reflects the new file.
					model.update();
					updateStatus();

					updateMenus();
				} catch(IOException e) {
					JOptionPane.showMessageDialog(BrowserWindow.this,
							new StringBuilder("Failed to load classification file - ")
									.append(classFile.getAbsolutePath()).toString(), "Error loading classification",
							JOptionPane.ERROR_MESSAGE);
					clearStatus();
				}
				setCursor(Cursor.getDefaultCursor());
			}
		};
		SwingUtilities.invokeLater(readRun);
	}

	/**
	 * @param factor Zoom in or out using the specified factor. -1 will zoom to fit the currently viewable area.
	 */
	protected void zoomTree(double factor) {
		Dimension zoomed;

		// A negative factor means fit: the panel takes the viewport's current size. Any positive
		// factor scales the panel's current size.
		if(factor < 0) {
			zoomed = scrollDendro.getViewport().getSize();
		} else {
			// The int cast truncates. For example, 1000x400 at 1.1 gives 1100x440. Zooming 1000
			// out (0.9) and back in (1.1) gives 990, not 1000.
			zoomed = new Dimension((int) (dendroViewer.getWidth() * factor), (int) (dendroViewer.getHeight() * factor));
		}

		dendroViewer.setPreferredSize(zoomed);
		// revalidate makes the scroll pane re-read the new preferred size and resize its scroll
		// bars; repaint redraws at that size.
		dendroViewer.revalidate();
		dendroViewer.repaint();
	}

	protected void updateStatus() {
		String strStatus;
		if(!model.hasDataset()) {
			strStatus = "No data loaded";
		} else {
			Dataset dataset = model.getDataset();

			// This produces text such as "Data: X (150 items)" when the object term is "Item": the
			// term is lower-cased and an "s" is appended.
			strStatus = String.format("Data: %s (%d %ss)", dataset.getId(), dataset.size(), model.getObjectString()
					.toLowerCase());

			if(config.isUseClasses()) {
				if(model.hasNaturalClasses()) {
					OverlappingClustering naturalClasses = model.getNaturalClasses();

					String strClasses = model.getClassString().toLowerCase();
					// Crude plural. "class" becomes "classes" and "box" becomes "boxes"; any other
					// ending gets "s", so "topic" becomes "topics".
					strClasses += strClasses.endsWith("s") || strClasses.endsWith("x") ? "es" : "s";

					strStatus += String.format("  Classification=%s (%d %s)", naturalClasses.getId(),
							naturalClasses.size(), strClasses);
				} else {
					strStatus += "  [No classification loaded]";
				}
			}

			if(model.hasTree()) {
				SoftDendrogramMask treeMask = model.getTreeMask();

				// The counts come from the tree mask, so they cover only nodes visible under the
				// current cut-off, together with its text form.
				String treeStatus = String.format("Tree nodes=%d leaves=%d cut=%s", treeMask.getVisibleNodeCount(),
						treeMask.getVisibleLeafCount(), treeMask.getCutOffString());

				strStatus += "   -  " + treeStatus;
			}
		}

		setStatus(strStatus);
	}

	protected void updateMenus() {
		// Both a dataset and a tree are required. A dataset alone still leaves every listed
		// control disabled.
		boolean enabled = model.hasDataset() && model.hasTree();

		for(JMenuItem menuItem : openItemList)
			menuItem.setEnabled(enabled);
		for(JButton button : openButtonList)
			button.setEnabled(enabled);
	}

	protected JDialog createDialog(Class<?> dialogClass) {
		// Each of the three dialog types gets a listener that forwards a node picked in the dialog
		// to the dendrogram's selection. Any other class yields null.
		if(dialogClass.equals(ObjectDialog.class)) {
			final ObjectDialog dialogObjects = new ObjectDialog(this, model, config);
			dialogObjects.addNodeListener(new NodeListener() {
				public void nodeSelected(SoftClusterNode node) {
					dendroViewer.selectNode(node);
				}
			});

			return dialogObjects;
		} else if(dialogClass.equals(ClassDialog.class)) {
			final ClassDialog dialogClasses = new ClassDialog(this, model, config);
			dialogClasses.addNodeListener(new NodeListener() {
				public void nodeSelected(SoftClusterNode node) {
					dendroViewer.selectNode(node);
				}
			});

			return dialogClasses;
		} else if(dialogClass.equals(LeafDialog.class)) {
			final LeafDialog dialogLeaf = new LeafDialog(this, model, config);
			dialogLeaf.addNodeListener(new NodeListener() {
				public void nodeSelected(SoftClusterNode node) {
					dendroViewer.selectNode(node);
				}
			});

			return dialogLeaf;
		}

		return null;
	}

	protected void showDialog(Class<?> dialogClass) {
		JDialog dialog;

		// The dialog is cached on first request. A null from createDialog is also stored, and
		// later requests for that class show nothing.
		if(dialogs.containsKey(dialogClass)) {
			dialog = dialogs.get(dialogClass);
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			dialog = createDialog(dialogClass);
			dialogs.put(dialogClass, dialog);

			// A new dialog is subscribed to model updates and refreshed at once, so it reflects
			// data loaded before it existed.
			if(dialog instanceof UpdateListener) {
				model.addModelListener((UpdateListener) dialog);
				((UpdateListener) dialog).handleUpdate();
			}
			// Registering as a node listener lets dendrogram selections reach the dialog,
			// completing the two-way link with the listener added in createDialog.
			if(dialog instanceof NodeListener) {
				dendroViewer.addNodeListener((NodeListener) dialog);
			}
			setCursor(Cursor.getDefaultCursor());
		}

		if(dialog != null) {
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if(cmd.equals("exit")) {
			exit();
		} else if(cmd.equals("open")) {
			JFileChooser fc = new JFileChooser(dirCurrent);
			fc.setFileFilter(new ExtensionFileFilter("Tree Files", new String[] { "tree" }));
			int retVal = fc.showOpenDialog(this);

			if(retVal == JFileChooser.APPROVE_OPTION) {
				// The chooser's directory is remembered, so the next open dialog starts in the
				// same place.
				dirCurrent = fc.getCurrentDirectory();
				loadTree(fc.getSelectedFile());
			}
		} else if(cmd.equals("openClassification")) {
			JFileChooser fc = new JFileChooser(dirCurrent);
			fc.setFileFilter(new ExtensionFileFilter("Classification Files", new String[] { "clist" }));
			int retVal = fc.showOpenDialog(this);

			if(retVal == JFileChooser.APPROVE_OPTION) {
				dirCurrent = fc.getCurrentDirectory();
				loadClassification(fc.getSelectedFile());
			}
		} else if(cmd.equals("close")) {
			// Clears the model, then refreshes the title, status and menus, which returns the
			// window to its no-data state.
			model.clear();
			updateTitle();
			updateStatus();
			updateMenus();
		} else if(cmd.equals("LBL_CLASS")) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// A fresh class label generator is built on every selection. The wait cursor covers
			// its construction.
			labelGenerator = new ClassNodeLabelGenerator(model, config);
			dendroViewer.setLabelGenerator(labelGenerator);
			setCursor(Cursor.getDefaultCursor());
		} else if(cmd.startsWith("LBL_")) {
			LabelFunction lblFunction = LabelFunction.valueOf(cmd.substring(4));

			// An existing default generator is reused with only its function changed. If the class
			// generator is current, a new default generator replaces it.
			if(labelGenerator instanceof DefaultNodeLabelGenerator) {
				((DefaultNodeLabelGenerator) labelGenerator).setLabelFunction(lblFunction);
			} else {
				labelGenerator = new DefaultNodeLabelGenerator(model, lblFunction);
			}

			dendroViewer.setLabelGenerator(labelGenerator);
		} else if(cmd.equals("zoomin")) {
			zoomTree(1.1);
		} else if(cmd.equals("zoomout")) {
			zoomTree(0.9);
		} else if(cmd.equals("zoomToFit")) {
			zoomTree(-1);
		} else if(cmd.equals("DIALOG_CUTOFF")) {
			dialogCutOff.setLocationRelativeTo(this);
			dialogCutOff.setVisible(true);
			// A non-null value from the dialog is applied to the tree mask. Views are then
			// refreshed by direct handleUpdate calls rather than through the model's listener
			// list, so only dialogs already in the cache are updated.
			if(dialogCutOff.getValue() != null) {
				model.getTreeMask().setCutOffType(dialogCutOff.getCutOffType(), dialogCutOff.getValue());

				dendroViewer.handleUpdate();

				if(dialogs.containsKey(ClassDialog.class)) {
					((ClassDialog) dialogs.get(ClassDialog.class)).handleUpdate();
				}

				if(dialogs.containsKey(LeafDialog.class)) {
					((LeafDialog) dialogs.get(LeafDialog.class)).handleUpdate();
				}

				if(dialogs.containsKey(ObjectDialog.class)) {
					((ObjectDialog) dialogs.get(ObjectDialog.class)).handleUpdate();
				}

				dialogCutOff.handleUpdate();
				updateStatus();
			}
		} else if(cmd.equals("DIALOG_OBJECTS")) {
			showDialog(ObjectDialog.class);
		} else if(cmd.equals("DIALOG_CLASSES")) {
			showDialog(ClassDialog.class);
		} else if(cmd.equals("DIALOG_LEAVES")) {
			showDialog(LeafDialog.class);
		} else if(cmd.equals("DIALOG_FIND")) {
			// The input dialog returns null when cancelled, and then no search is made. Lookup is
			// by node identifier in the model's tree.
			String nodeId = JOptionPane.showInputDialog(this, "Find Node By Identifier", "Find",
					JOptionPane.PLAIN_MESSAGE);

			if(model.hasTree() && nodeId != null) {
				SoftClusterNode node = model.getTree().getNode(nodeId);

				if(node == null) {
					JOptionPane.showMessageDialog(null,
							String.format("No node exists in the tree with identifier '%s'", nodeId), "Error",
							JOptionPane.ERROR_MESSAGE);
				} else {
					dendroViewer.selectNode(node);
				}
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Registered on the dendrogram panel in createContentPane, so these keys act while that
		// panel has focus.
		if(model == null) { return; }

		int keyCode = e.getKeyCode();

		if(keyCode == KeyEvent.VK_ESCAPE) {
			dendroViewer.clearSelection();
		} else if(keyCode == KeyEvent.VK_PLUS || keyCode == KeyEvent.VK_EQUALS) {
			zoomTree(1.1);
		} else if(keyCode == KeyEvent.VK_MINUS) {
			zoomTree(0.9);
		}
	}

	public BrowserModel getModel() {
		return model;
	}

	public BrowserConfiguration getConfiguration() {
		return config;
	}

	/**
	 * Underscores become spaces and the text is split on single spaces. Each part is passed to
	 * StringUtils.capitalizeWord and the parts are rejoined with single spaces; trim drops the
	 * leading space. For example, "a_b" is split into "a" and "b", each capitalised, and joined as
	 * two words.
	 */
	static String formatUIString(Object o) {
		String[] parts = o.toString().replace('_', ' ').split(" ");

		String result = "";

		for(String part : parts)
			result += " " + StringUtils.capitalizeWord(part);

		return result.trim();
	}
}
