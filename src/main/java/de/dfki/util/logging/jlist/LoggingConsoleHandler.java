/*
 * Displays java.util.logging records in a Swing console where each tab collects the messages of
 * one logger name or of a gathered name root. publish filters and formats a record on the caller's
 * thread, then maps its logger name to a tab name and queues a DisplayItem. A daemon publishing
 * thread drains the queue in batches and hands each batch to the Swing event thread. That thread
 * creates tabs on demand, marks tabs on SEVERE or WARNING, remembers the scroll position and
 * appends colored text. Console settings come from LogManager properties copied as Config
 * defaults, then from Config, and are reapplied on config changes. The panel, frame, tab
 * container, queue and current instance are static; the constructor sets the instance and dispose
 * clears it.
 */
package de.dfki.util.logging.jlist;

import de.dfki.util.config.Config;
import de.dfki.util.logging.LoggingConsoleFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class LoggingConsoleHandler extends Handler {
	private static final Logger mLog;
	static {
		mLog = Logger.getLogger(LoggingConsoleHandler.class.getName());
	}
	
	
	public static Logger log() {
		return mLog;
	}


	/**
	 * Icons are loaded from resources next to LoggingConsolePanel. setIcon compares against
	 * ERROR_ICON by identity to keep an error mark from being overwritten.
	 */
	public static final ImageIcon ERROR_ICON = new ImageIcon(LoggingConsolePanel.class.getResource("fatalerror_obj.gif")); 
	public static final ImageIcon WARNING_ICON = new ImageIcon(LoggingConsolePanel.class.getResource("warning_obj.gif")); 
	public static final ImageIcon NORMAL_ICON = new ImageIcon(LoggingConsolePanel.class.getResource("macrodef_obj.gif")); 

	
	/**
	 * Prefix for the Config keys built by Property.inModule, and the last module read by
	 * readConsoleProperties, so its values win.
	 */
	public static final String MODULE_NAME = "LoggingConsole";
	
	
	public final static String DEFAULT_TITLE = "  Logging Console  ";
	public final static int DEFAULT_WIDTH = 800;
	public final static int DEFAULT_HEIGHT = 400;
	
	/**
	 * Config keys for the console settings; the bare ids are looked up per module and turned into
	 * full keys with inModule.
	 */
	public static class Property extends Config.Property {
		public final static Property TITLE = new Property("Title", "title of the logging console");
		public final static Property WIDTH = new Property("Width", "width of the console");
		public final static Property HEIGHT = new Property("Height", "height of the console");
		public final static Property TOP_LEFT_X = new Property("TopLeftX", "x coord of frame");
		public final static Property TOP_LEFT_Y = new Property("TopLeftY", "y coord of frame");
		public final static Property ICONIFIED = new Property("Iconified", "open iconified logging console");
		/**
		 * The only multi-valued key: several logger name roots whose loggers share one tab each.
		 */
		public final static Property GATHER_LOGGERS = new Property("GatherLoggers", "Display loggers with the given root in one tab (| separated list)", true);
		public final static Property NO_FRAME = new Property("NoFrame", "Omit the creation a frame to embed the display in.");
		
		public Property(String path, String descr) {
			super(path, descr);
		}
		
		public Property(String path, String descr, boolean multival) {
			super(path, descr, multival);
		}
		
		/**
		 * Builds a new key id from the module name, a dot and this id, keeping the description and
		 * multi-value flag; if TITLE's id is Title, inModule("LoggingConsole") yields
		 * LoggingConsole.Title.
		 */
		public Property inModule(String moduleName) {
			return new Property(moduleName + "." + this.getId(),
					this.getDescription(),
					this.isMultiValued());
		}

	}


	/**
	 * Contains the tabbed panes. Behind each tabbed pane has exactly one Tab assigned.
	 */
	public class TabContainer {
		/**
		 * Every tab holds a log display. Each log display is assigned a specific log name,
		 * e.g. this could be <code>de.dfki.util.logging</code> or <code>de.dfki</code>.
		 * It is also possible to show the logs of non-logging systems with another display 
		 * name (e.g. <code>foo</code>).
		 */
		public class Tab extends LoggingMessageContainer {
			/**
			 * Key of the tab in the container's map, and its label in the list through toString.
			 */
			private String mTabName;
			/**
			 * FIFO of view rectangles taken at the end of the text whenever a SEVERE or WARNING
			 * message arrived; double-clicks consume them oldest first.
			 */
			private LinkedList<Rectangle> mStoredPositions;
			/**
			 * Starts as NORMAL_ICON and returns to it through removeIcon.
			 */
			private ImageIcon mIcon;
			
			/**
			 * Wires the inherited text pane and its popup menu; every action is posted with
			 * invokeLater rather than run inside the listener.
			 */
			public Tab(String tabName) {
				mTabName = tabName;
				mStoredPositions = new LinkedList<Rectangle>();
				mIcon = NORMAL_ICON;

				this.getTextPaneLoggingMessages().addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// A single right click opens the message popup at the click point; a
						// double click jumps to the next stored warning or error position.
						if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
							getPopupMenuLoggingMessages().show(e.getComponent(), e.getX(), e.getY());
						}
						if (e.getClickCount() == 2) {
							SwingUtilities.invokeLater(resumeStoredPositionOperation());
						}
						
					}
				});
				
				this.getMenuItemClear().addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(clearTabOperation());
					}
				});

				this.getMenuItemDismiss().addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(removeTabOperation());						
					}
				});
				
				
				this.getMenuItemInsertSeparator().addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(insertSeparatorOperation());
					}
				});
				
				this.getMenuItemDismissAll().addActionListener((new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(removeAllTabsOperation());
					}


				}));
				

			}

			@Override
			public String toString() {
				return mTabName;
			}
			
			public String getName() {
				return mTabName;
			}
			public JTextPane getTextPane() {
				return getTextPaneLoggingMessages();
			}
			
			/**
			 * Operation to dismiss a tab
			 */
			protected Runnable removeTabOperation() {
				Runnable r = new Runnable() {
					public void run() {
						removeTab();
					}
				};
				return r;
			}

			/**
			 * Delegates to the enclosing container, which also picks the next tab to select.
			 */
			private void removeTab() {
				TabContainer.this.removeTab(this);
			}
			/**
			 * Operation to clear a tab
			 */
			protected Runnable clearTabOperation() {
				Runnable r = new Runnable() {
					public void run() {
						clearTab();
					}
				};
				return r;
			}
			
			/**
			 * Swaps in a fresh document from the pane's editor kit instead of deleting text. The
			 * stored positions point into the old text, so they are dropped together with the
			 * icon.
			 */
			private void clearTab() {
				Document emptyDoc = getTextPane().getEditorKit().createDefaultDocument();
				getTextPane().setDocument(emptyDoc);
				removeIcon();
				clearPosition();
			}
			
			/**
			 * Store the current position (end of display) for later use
			 */
			protected Runnable storeCurrentPositionOperation() {
				Runnable r = new Runnable() {
					public void run() {
						storeCurrentPosition();
					}
				};
				return r;
			}

			/**
			 * The rectangle of the document end marks where the next message will start, so it
			 * must be taken before the message is appended. A null rectangle is skipped, and
			 * errors are printed, not thrown.
			 */
			private void storeCurrentPosition() {
				try {
					Rectangle pos = getTextPane().
					getUI().modelToView(getTextPane(), getTextPane().getDocument().getLength());
					if (pos != null)
						mStoredPositions.addLast(pos);
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}						
			}
			
			protected Runnable resumeStoredPositionOperation() {
				Runnable r = new Runnable() {
					public void run() {
						resumeStoredPosition();
					}
				};
				return r;
			}

			/**
			 * Scrolls to the oldest stored position and drops it; the icon resets only when the
			 * last one is used. With two warnings stored, the first double-click shows the first
			 * one and the second shows the second and restores NORMAL_ICON.
			 */
			private void resumeStoredPosition() {
				if (mStoredPositions.isEmpty())
					return;
				Rectangle pos = mStoredPositions.removeFirst();
				getTextPane().scrollRectToVisible(pos);
				if (mStoredPositions.isEmpty())
					removeIcon();
			}
						
			protected Runnable insertSeparatorOperation() {
				Runnable r = new Runnable() {
					public void run() {
						insertSeparator();
					}

				};
				return r;
			}
			/**
			 * Goes through println with a repaint, like any other message, so it lands at the
			 * current end of the text.
			 */
			private void insertSeparator() {
				println(Color.black, "\n -------------------------------\n\n", true);

			}
			

			protected Runnable removeAllTabsOperation() {
				Runnable r = new Runnable() {
					public void run() {
						removeAllTabs();
					}

				};
				return r;
			}
			
			private void removeAllTabs() {
				TabContainer.this.removeAllTabs();
			}
			
			
			


			/**
			 * Without force, the icon only changes while the current icon is null.
			 */
			public void setIcon(ImageIcon icon) {
				setIcon(icon, false);
			}
			
			/**
			 * Rules in order: a non-forced call needs a null current icon, the same icon is a
			 * no-op, and an ERROR_ICON is never replaced here. A tab showing WARNING_ICON gets
			 * ERROR_ICON on a SEVERE, but a later WARNING leaves the error mark. Only removeIcon
			 * clears it.
			 */
			public void setIcon(ImageIcon icon, boolean force) {
				if (this.getIcon() != null && !force)
					return;
				if (icon == this.getIcon())
					return;
				if (this.getIcon() == ERROR_ICON)
					return;
				this.mIcon = icon;
				// The tab is stored again at its own index and the change is fired so the list
				// redraws its entry with the new icon.
				int index = TabContainer.this.getTabListModel().indexOf(this);
				TabContainer.this.getTabListModel().set(index, this);
				TabContainer.this.getTabListModel().fireContentsChanged(this, index);
				// Selecting the tab moves the list's selection to it, so each new warning or error
				// switches the display to its tab.
				setSelectedTab(this);							
			}

			public ImageIcon getIcon() {
				return mIcon;
			}
			
			/**
			 * Replaces the list rather than clearing it.
			 */
			public void clearPosition() {
				mStoredPositions = new LinkedList<Rectangle>();
			}

			/**
			 * Unlike setIcon, this bypasses the ERROR_ICON lock and does not change the selection.
			 */
			public void removeIcon() {
				this.mIcon = NORMAL_ICON;
				int index = TabContainer.this.getTabListModel().indexOf(this);
				TabContainer.this.getTabListModel().fireContentsChanged(this, index);							
			}			


			protected Runnable printlnOperation(final Color color, final String text) {
				Runnable r = new Runnable() {
					public void run() {
						println(color, text, true);
					}
				};
				return r;
			}
			
			/**
			 * Appends at the current document length with the given foreground color. Passing
			 * false for updateView lets a batch repaint once at its end. Insertion errors are
			 * printed, not thrown.
			 */
			public synchronized void println(Color color, String text, boolean updateView) {
				try {
					SimpleAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setForeground (attr, color);
					int pos = getTextPane().getDocument().getLength();
					getTextPane().getDocument().insertString(pos, text, attr);
					if (updateView)
						getTextPane().repaint();

				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}
		}


		/**
		 * Name-to-tab lookup; the display order is kept separately in the list model, sorted by
		 * addTab.
		 */
		private Map<String,Tab> mTabs;
		private final LoggingTabList mTabList;
		private final LoggingTabList.Model mTabListModel;


		/**
		 * Registers its listeners on the shared panel's tab list each time it is constructed.
		 * Popup actions work on the list's current selection and are ignored when nothing is
		 * selected.
		 */
		public TabContainer() {
			mTabs = new TreeMap<String, Tab>();
			mTabList = getLoggingConsolePanel().getListLoggingTabs();
			mTabListModel = mTabList.getTabListModel();


			this.getTabList().getMenuItemDismiss().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final Tab tab = (Tab) getTabList().getSelectedValue();
					if (tab == null)
						return;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							removeTab(tab);
						}
					});

				}
			});
			
			this.getTabList().getMenuItemClear().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final Tab tab = (Tab) getTabList().getSelectedValue();
					if (tab == null)
						return;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tab.clearTab();
						}
					});

				}
			});
			this.getTabList().getMenuItemInsertSeparator().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final Tab tab = (Tab) getTabList().getSelectedValue();
					if (tab == null)
						return;
					SwingUtilities.invokeLater(tab.insertSeparatorOperation());
				}
			});
			this.getTabList().getMenuItemDismissAll().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SwingUtilities.invokeLater(removeAllTabsOperation());
				}

			});
			

			// Intermediate adjusting events are skipped. Losing the selection blanks the display;
			// a new selection swaps in that tab's scroll pane.
			this.getTabList().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					if (e.getValueIsAdjusting())
						return;
					final Tab selectedTab = (Tab) getTabList().getSelectedValue();
					if (selectedTab == null) {
						SwingUtilities.invokeLater(clearMessageScreenOperation());
						return;
					}

					
					SwingUtilities.invokeLater(showLoggingMessagesForTabOperation(selectedTab));
				}



			});
			// Clicks are mapped to a tab by position. A plain single right click opens the popup,
			// a shift right click dismisses the tab, and a double click of any button jumps to the
			// next stored position.
			this.getTabList().addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseClicked(MouseEvent e) {
					int clickedIndex = getTabList().locationToIndex(e.getPoint());
					if (clickedIndex < 0)
						return;
					final Tab clickedTab = (Tab) getTabListModel().get(clickedIndex);
					if (clickedTab == null)
						return;
					if (SwingUtilities.isRightMouseButton(e) && !e.isShiftDown() && e.getClickCount() == 1) {
						SwingUtilities.invokeLater(showPopupoperation(clickedTab, e.getComponent(),
								e.getX(), e.getY()));
						return;
					}
					if (SwingUtilities.isRightMouseButton(e) && e.isShiftDown() && e.getClickCount() == 1) {
						SwingUtilities.invokeLater(clickedTab.removeTabOperation());
						return;
					}
					if (e.getClickCount() == 2) {
						SwingUtilities.invokeLater(clickedTab.resumeStoredPositionOperation());
						return;
					}
				}

			});
		}

		protected LoggingTabList getTabList() {
			return mTabList ;
		}
		
		protected LoggingTabList.Model getTabListModel() {
			return mTabListModel;
		}

		/**
		 * Linear insertion keeps the model sorted by name: with [alpha, gamma], adding beta passes
		 * alpha (beta > alpha), stops at gamma, and inserts at index 1.
		 */
		public void addTab(Tab t) {
			mTabs.put(t.getName(), t);

			int index = 0;
			while (index < this.mTabListModel.size() &&
					t.getName().compareTo(((Tab) mTabListModel.getElementAt(index)).getName()) > 0)
				index++;

			getTabListModel().add(index, t);
		}
		
		/**
		 * A TreeMap with natural ordering rejects null keys, so a null name is answered before the
		 * lookup.
		 */
		public Tab getTabForName(String tabName) {
			if (tabName == null)
				return null;
			return mTabs.get(tabName);
		}
		
		
		
		/**
		 * Changing the selection fires the list selection listener, which then shows this tab's
		 * messages.
		 */
		public void setSelectedTab(Tab t) {
			int index = getTabListModel().indexOf(t);
			getTabList().setSelectedIndex(index);
			getTabList().ensureIndexIsVisible(index);
		}
		
		
		protected Runnable showPopupoperation(final Tab clickedTab,
				final Component comp, final int x, final int y) {
			Runnable r = new Runnable() {
				public void run() {
					showPopup(clickedTab, comp, x, y);
				}
			};
			return r;
		}
		
		/**
		 * The tab is selected first so that the popup's items, which act on the selection, act on
		 * the clicked tab.
		 */
		private void showPopup(final Tab clickedTab,
				final Component comp, final int x, final int y) {

			setSelectedTab(clickedTab);
			getTabList().getPopupMenuTabList().show(comp, x, y);
		}

		
		protected Runnable showLoggingMessagesForTabOperation(final Tab selectedTab) {
			Runnable r = new Runnable() {
				public void run() {
					showLoggingMessagesForTab(selectedTab);
				}

			};
			return r;
		}
		

		/**
		 * Replaces the display panel's content with the tab's scroll pane, revalidates, and paints
		 * the visible text at once instead of waiting for a later repaint.
		 */
		private void showLoggingMessagesForTab(Tab selectedTab) {
			LoggingConsolePanel loggingConsole = LoggingConsoleHandler.getLoggingConsolePanel();
			loggingConsole.getPanelLoggingDisplay().removeAll();
			loggingConsole.getPanelLoggingDisplay().add(selectedTab.getScrollPaneLoggingMessages(), BorderLayout.CENTER);
			loggingConsole.getPanelLoggingDisplay().revalidate();
			selectedTab.getTextPane().paintImmediately(selectedTab.getTextPane().getVisibleRect());
		}

		/**
		 * The index is read before removal so the neighbour that slides into it gets selected.
		 * With [a, b, c], removing a selects b at index 0; removing c clamps the index from 2 to 1
		 * and selects b. An empty list blanks the display.
		 */
		public void removeTab(Tab tab) {
			if (tab == null)
				return;
			
			this.mTabs.remove(tab.getName());
			LoggingTabList.Model model = getTabListModel();
			int index = model.indexOf(tab);
			
			model.removeElement(tab);
			
			
			if (index >= model.size())
				index = model.size()-1;
			if (model.size() == 0) {
				clearMessageScreen();
				return;
			}
			Tab t = (Tab) model.get(index);
			setSelectedTab(t);
		}
		
		protected Runnable removeAllTabsOperation() {
			Runnable r = new Runnable() {
				public void run() {
					removeAllTabs();
				}

			};
			return r;
		}
		
		/**
		 * The model is emptied first, then each tab's document, icon and positions are reset
		 * before the map is dropped.
		 */
		private void removeAllTabs() {
			this.getTabListModel().clear();
			for (Tab t : this.mTabs.values())
				t.clearTab();
			this.mTabs.clear();
			this.clearMessageScreen();
		}

		protected Runnable clearMessageScreenOperation() {
			Runnable r = new Runnable() {
				public void run() {
					clearMessageScreen();
				}
			};
			return r;
		}

		/**
		 * Shows a blank text pane in place of any tab's scroll pane.
		 */
		private void clearMessageScreen() {
			JPanel panel = LoggingConsoleHandler.getLoggingConsolePanel().getPanelLoggingDisplay();
			panel.removeAll();
			panel.add(new JTextPane());
			panel.revalidate();

		}
	
	}

	/**
	 * With a null filter publish accepts every record.
	 */
	private static Filter NULL_FILTER = null;


	/**
	 * Source of the .filter, .formatter and console settings keys read at startup.
	 */
	private static LogManager mLogManager = LogManager.getLogManager();
	/**
	 * Created lazily by getLoggingConsolePanel and kept across dispose, so a new handler reuses
	 * it.
	 */
	private static LoggingConsolePanel mLoggingConsolePanel = null;
	/**
	 * Null when the frame is omitted, the environment is headless, or dispose has run.
	 */
	private static JFrame mLoggingConsoleFrame = null;
	
	// Shared like the panel whose tab list it fills, so its listeners are registered once.
	private static TabContainer mTabContainer;


	private static Formatter DEFAULT_FORMATTER = new LoggingConsoleFormatter();

	/**
	 * Keys are full logger names or gathered roots, because getTabName maps a name to its root
	 * before the lookup.
	 */
	private static Map<String, String> mLoggerDisplayNameMappings = new TreeMap<String, String>();
	/**
	 * Checked in insertion order by getTabName; copy-on-write lets publish iterate on any thread
	 * while roots are added.
	 */
	private static Collection<String> mDisplayRoots = new CopyOnWriteArrayList<String>();

	/**
	 * Only these levels get colors; every other level, such as INFO or CONFIG, is printed black.
	 */
	private static Map<Level, Color> mColorMapping;

	static {
		mColorMapping = new HashMap<Level, Color>();
		mColorMapping.put(Level.WARNING, new Color(255,140,30));
		mColorMapping.put(Level.SEVERE, new Color(220, 0,0));
		mColorMapping.put(Level.FINE, new Color(100, 100, 100));
		mColorMapping.put(Level.FINER, new Color(100, 100, 100));
		mColorMapping.put(Level.FINEST, new Color(100, 100, 100));
	}
	
	/**
	 * Unbounded queue: publish produces on the logging threads and the publishing thread consumes.
	 */
	private static BlockingQueue<DisplayItem> mDisplayItemQueue = new LinkedBlockingQueue<DisplayItem>();
	private Thread mPublishingThread;

	/**
	 * Static, so dispose can unregister the listener added by the latest initLoggingHandler.
	 */
	private static Config.ChangeListener mConfigChangeListener = null;
	/**
	 * Set by the frame's window state listener; when true the config listener no longer reapplies
	 * settings.
	 */
	private static boolean mIgnoreConfigChanges = false;
	/**
	 * Set at the end of the constructor and cleared by dispose; null counts as deactivated.
	 */
	private static LoggingConsoleHandler mInstance = null;


	/**
	 * Carries one formatted message, its tab name and level from publish to the event thread.
	 */
	public static class DisplayItem {
		private String mTabName;
		private Level mLogLevel;
		private String mMessage;
		
		public DisplayItem(String tabName, Level logLevel, String message) {
			mTabName = tabName;
			mLogLevel = logLevel;
			mMessage = message;
		}

		public String getTabName() {
			return mTabName;
		}

		public Level getLogLevel() {
			return mLogLevel;
		}
		public String getMessage() {
			return mMessage;
		}

	}
	
	/**
	 * Batches messages: after a one-second sleep it blocks for one item, then drains the rest
	 * without waiting, and posts the whole batch as one event-thread task. While deactivated,
	 * batches are taken and discarded. An interrupt during sleep or take throws, ends the loop and
	 * prints the reason.
	 */
	private class PublishingThread extends java.lang.Thread {
		@Override
		public String toString() {
			return "PublishingThread - " + super.toString();
		}
		@Override
		public void run() {
			try {
				while (!this.isInterrupted()) {
					Thread.sleep(1000);
					DisplayItem entry = mDisplayItemQueue.take();
					final Collection<DisplayItem> dis = new LinkedList<DisplayItem>();
					dis.add(entry);
					while ((entry = mDisplayItemQueue.poll()) != null)
						dis.add(entry);
					if (isDeactivated())
						continue;

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							displayMessages(dis);
						}
					});

				}
			} catch (Exception e) {
				System.out.println("Publishing thread stopped: Reason: " + e);
			}
		}
	}

	public static boolean doesIgnoreConfigChanges() {
		return mIgnoreConfigChanges;
	}

	public static void ignoreConfigChanges(boolean ignoreit) {
		mIgnoreConfigChanges = ignoreit;
		
	}

	/**
	 * Overwrites any earlier display name for the same key.
	 */
	public static void setLoggerDisplayName(String loggerName, String displayName) {
		mLoggerDisplayNameMappings.put(loggerName, displayName);
	}
	
	/**
	 * Duplicate roots are ignored, so repeated reads of the GatherLoggers setting do not grow the
	 * list.
	 */
	public static void gatherLoggers(String loggerNameRoot) {
		if (mDisplayRoots.contains(loggerNameRoot))
			return;
		mDisplayRoots.add(loggerNameRoot);
	}
	
	public static void gatherLoggersInto(String loggerNameRoot, String displayName) {
		gatherLoggers(loggerNameRoot);
		setLoggerDisplayName(loggerNameRoot, displayName);
	}
	
	/**
	 * Affects only later records; existing tabs keep their names.
	 */
	public static void reset() {
		mDisplayRoots = new CopyOnWriteArrayList<String>();
		mLoggerDisplayNameMappings = new TreeMap<String, String>();
	}
	
	/**
	 * Disposes through getInstance, which finds the existing instance because the null case
	 * already returned.
	 */
	public static void deactivate() {
		if (mInstance == null)
			return;
		getInstance().dispose();
		mInstance = null;
	}
	
	public static boolean isDeactivated() {
		return mInstance == null;
	}
	
	private static Color getColorForLevel(Level l) {
		Color c = mColorMapping.get(l);
		if (c == null)
			c = Color.black;
		return c;
	}

	/**
	 * Always yields a handler, creating one when none exists.
	 */
	public static synchronized LoggingConsoleHandler getInstance() {
		return getInstance(true);
	}

	/**
	 * The new handler registers itself in its constructor, so the object returned here becomes the
	 * instance. With false, the result can be null.
	 */
	public static synchronized LoggingConsoleHandler getInstance(boolean forceCreationIfNull) {
		if (mInstance == null && forceCreationIfNull)
			return new LoggingConsoleHandler();
		return mInstance;
	}

	/**
	 * Properties are read first so hasOmitFrame sees the NoFrame setting before the frame is
	 * built. Any failure is printed, and the handler still registers as the instance.
	 */
	public LoggingConsoleHandler() {
		try {
			readConsoleProperties();
			this.initLoggingHandler();
			if (hasOmitFrame() == false) {
				this.initConsoleFrame();
				applyPropertiesToConsoleFrame();						
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		mInstance = this;
	}

	/**
	 * Synchronized so concurrent first calls cannot build two panels.
	 */
	public static synchronized LoggingConsolePanel getLoggingConsolePanel() {
		if (mLoggingConsolePanel == null)
			mLoggingConsolePanel = new LoggingConsolePanel();
		return mLoggingConsolePanel;
	}
	
	public JFrame getLoggingConsoleFrame() {
		return mLoggingConsoleFrame;
	}
	
	/**
	 * The daemon thread does not keep the JVM alive, and it starts last, after the filter and
	 * formatter are set. The tab container is created only once. The config listener skips
	 * reentrant calls and changes arriving after the window listener set the ignore flag. The
	 * filter and formatter keys use the name of de.dfki.util.logging.LoggingConsoleHandler, not of
	 * this class.
	 */
	protected void initLoggingHandler() {
		mPublishingThread = new PublishingThread();
		mPublishingThread.setDaemon(true);
		if (mTabContainer == null)
			mTabContainer = new TabContainer();

		readConsoleProperties();
		
				
		mConfigChangeListener = new Config.ChangeListener() {


			public void hasChanged() {
				if (isUpdating())
					return;
				if (doesIgnoreConfigChanges())
					return;
				setIsUpdating(true);
				readConsoleProperties();
				applyPropertiesToConsoleFrame();
				setIsUpdating(false);
			}
		};
		Config.cfg().addChangeListener(mConfigChangeListener);
		this.setFilter(getFilterProperty(de.dfki.util.logging.LoggingConsoleHandler.class.getName(), NULL_FILTER));
		this.setFormatter(getFormatterProperty(de.dfki.util.logging.LoggingConsoleHandler.class.getName(), DEFAULT_FORMATTER));
		mPublishingThread.start();
	}


	/**
	 * Reuses a frame that already exists. A new one starts at DEFAULT_WIDTH by 600 until
	 * applyPropertiesToConsoleFrame resizes it, and its close button does nothing.
	 */
	protected void initConsoleFrame() {
		JFrame consoleFrame = getLoggingConsoleFrame();
		if (consoleFrame == null) {
			consoleFrame = new JFrame();
			consoleFrame.setSize(new Dimension(DEFAULT_WIDTH, 600));
			consoleFrame.setContentPane(getLoggingConsolePanel());
			consoleFrame.setVisible(true);
			consoleFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			consoleFrame.addWindowStateListener(new WindowStateListener() {

				public void windowStateChanged(WindowEvent e) {
					// Any state change outside a config update sets the ignore flag, so after the
					// window is iconified or restored, config changes no longer move or resize it.
					// The frame is then made visible again and its parts revalidated on the event
					// thread.
					if (isUpdating() && doesIgnoreConfigChanges())
						return;
					
					
					if (!isUpdating())
						ignoreConfigChanges(true);
					try {

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								getLoggingConsoleFrame().setVisible(true);
								getLoggingConsolePanel().getListLoggingTabs().revalidate();
								getLoggingConsolePanel().getPanelLoggingDisplay().revalidate();
							}
						});
					}
					catch (Exception e1) {
						e1.printStackTrace(System.err);
					}

				}
			});
			mLoggingConsoleFrame = consoleFrame;
		}
		
	}


	/**
	 * Reads a class name from the key name + ".filter", loads it through the class loader of the
	 * named handler class and instantiates it. Without a value, or on any failure, which is
	 * printed, the default is returned.
	 */
	static Filter getFilterProperty(String name, Filter defaultValue) {
		String val = mLogManager.getProperty(name + ".filter");
		try {
			if (val == null) {
				return defaultValue;
			}
			Class<?> clz = de.dfki.util.logging.LoggingConsoleHandler.class.getClassLoader().loadClass(val);
			return (Filter) clz.newInstance();
		} catch (Exception ex) {
			System.err.println("Error while creating log filter: " + ex);
			return defaultValue;
		}
	}

	/**
	 * Same lookup as getFilterProperty with the ".formatter" suffix, but failures fall back
	 * silently.
	 */
	static Formatter getFormatterProperty(String name, Formatter defaultValue) {
		String val = mLogManager.getProperty(name + ".formatter");
		try {
			if (val == null) {
				return defaultValue;
			}
			Class<?> clz = de.dfki.util.logging.LoggingConsoleHandler.class.getClassLoader().loadClass(val);
			return (Formatter) clz.newInstance();
		} catch (Exception ex) {
			return defaultValue;
		}
	}



	/**
	 * Later sources override earlier ones: LogManager values become Config defaults, then
	 * DebugConsole settings are read, then LoggingConsole settings overwrite any non-null values.
	 * Gathered roots from both modules accumulate.
	 */
	public synchronized void readConsoleProperties() {
		copyPropertiesFromLogManager();
		readConsoleProperties("DebugConsole");
		readConsoleProperties(MODULE_NAME);

	}



	/**
	 * Each LogManager key is the handler class name, a dot and the property id. Its value becomes
	 * the Config default for the same id under LoggingConsole. Missing values are skipped so
	 * earlier defaults stay.
	 */
	private static synchronized void copyPropertiesFromLogManager() {
		Config cfg = Config.cfg();
		String handlerClassName = de.dfki.util.logging.LoggingConsoleHandler.class.getName();
		setSingleDefaultProperty(cfg, Property.TITLE.inModule(MODULE_NAME), 
				mLogManager.getProperty(Property.TITLE.inModule(handlerClassName).getId()));
		setSingleDefaultProperty(cfg, Property.HEIGHT.inModule(MODULE_NAME), 
				mLogManager.getProperty(Property.HEIGHT.inModule(handlerClassName).getId()));
		setSingleDefaultProperty(cfg, Property.WIDTH.inModule(MODULE_NAME), 
				mLogManager.getProperty(Property.WIDTH.inModule(handlerClassName).getId()));
		setSingleDefaultProperty(cfg, Property.TOP_LEFT_X.inModule(MODULE_NAME), 
				mLogManager.getProperty(Property.TOP_LEFT_X.inModule(handlerClassName).getId()));
		setSingleDefaultProperty(cfg, Property.TOP_LEFT_Y.inModule(MODULE_NAME), 
				mLogManager.getProperty(Property.TOP_LEFT_Y.inModule(handlerClassName).getId()));
		setSingleDefaultProperty(cfg, Property.ICONIFIED.inModule(MODULE_NAME), 
				mLogManager.getProperty(Property.ICONIFIED.inModule(handlerClassName).getId()));
		setSingleDefaultProperty(cfg, Property.NO_FRAME.inModule(MODULE_NAME), 
				mLogManager.getProperty(Property.NO_FRAME.inModule(handlerClassName).getId()));
		
		try {
			// The multi-valued setting is converted into an array first; errors are printed and
			// the other settings stay copied.
			setSingleDefaultProperties(cfg, Property.GATHER_LOGGERS.inModule(MODULE_NAME),
					Property.valueToArray(mLogManager.getProperty(Property.GATHER_LOGGERS.inModule(handlerClassName).getId())));
		} catch (Exception e) {
			System.err.println("Error while reading property '" + Property.GATHER_LOGGERS.getId() + "': " + e);
		};
	}

	private static void setSingleDefaultProperty(Config cfg, Config.Property prop, String value) {
		if (value == null)
			return;
		cfg.setDefaultPropertyValue(prop, value);
	}

	private static void setSingleDefaultProperties(Config cfg, Config.Property prop, String[] values) throws Exception {
		if (values == null)
			return;
		cfg.setDefaultPropertyValues(prop, values);
	}

	/**
	 * When true, readConsoleProperties keeps the current iconified state instead of reading it.
	 */
	public static boolean mIconifiedAlteredManually = false;
	/**
	 * Static settings start at the defaults and are overwritten by each readConsoleProperties
	 * call.
	 */
	private static int mHeight = DEFAULT_HEIGHT;
	private static int mWidth = DEFAULT_WIDTH;
	private static boolean mIsIconified = false;
	private static int mXPos = 0;
	private static int mYPos = 0;
	private static String mTitle = DEFAULT_TITLE;
	private static boolean mOmitFrame = false;

	/**
	 * A value is applied only when non-null. One try covers all reads, so a bad number stops the
	 * rest: a Width of abc sets the title and height, then skips iconified, position, roots and
	 * NoFrame.
	 */
	public static void readConsoleProperties(String moduleName) {
		Config cfg = Config.cfg();

		try {
			String par = cfg.getPropertyValue(moduleName, Property.TITLE);
			if (par != null)
				mTitle = par;
			par = cfg.getPropertyValue(moduleName, Property.HEIGHT);
			if (par != null)
				mHeight = (Integer.parseInt(par));
			par = cfg.getPropertyValue(moduleName, Property.WIDTH);
			if (par != null)
				mWidth = (Integer.parseInt(par));
			if (mIconifiedAlteredManually == false) {
				par = cfg.getPropertyValue(moduleName, Property.ICONIFIED);
				if (par != null)
					mIsIconified = par.equalsIgnoreCase("true");
			}
			par = cfg.getPropertyValue(moduleName, Property.TOP_LEFT_X);
			if (par != null)
				mXPos = (Integer.parseInt(par));
			par = cfg.getPropertyValue(moduleName, Property.TOP_LEFT_Y);
			if (par != null)
				mYPos = (Integer.parseInt(par));
			String[] pars = cfg.getPropertyValues(moduleName, Property.GATHER_LOGGERS);
			if (pars != null) {
				for (int i = 0; i < pars.length; i++) {
					String displayRoot = pars[i];
					gatherLoggers(displayRoot);
				}
			}
			
			par = cfg.getPropertyValue(moduleName, Property.NO_FRAME);
			if (par != null) {
				LoggingConsoleHandler.setOmitFrame(Boolean.parseBoolean(par));
			}

		} 
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * A headless environment omits the frame whatever the setting says.
	 */
	public static boolean hasOmitFrame() {
		return mOmitFrame || GraphicsEnvironment.isHeadless();
	}

	public static void setOmitFrame(boolean b) {
		mOmitFrame = b;
	}
	

	/**
	 * Does nothing without a frame; otherwise title, size, iconified state and location are set on
	 * the event thread from the static settings.
	 */
	public synchronized void applyPropertiesToConsoleFrame() {
		final JFrame consoleFrame =  getLoggingConsoleFrame();
		if (consoleFrame == null)
			return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				consoleFrame.setTitle(mTitle);
				consoleFrame.setSize(mWidth, mHeight);
				if (mIsIconified)
					consoleFrame.setExtendedState(JFrame.ICONIFIED);
				else
					consoleFrame.setExtendedState(JFrame.NORMAL);
				consoleFrame.setLocation(mXPos, mYPos);
				consoleFrame.validate();
			}
		});
	}


	/**
	 * True only while the config listener reads and applies settings; the window state listener
	 * checks it.
	 */
	private static boolean mIsUpdating = false;
	/**
	 * The instance is cleared first so the publishing thread discards further batches. The frame
	 * is hidden and disposed on the event thread, and the config listener unregistered. The
	 * interrupted thread is replaced by a fresh one that is not started. The panel, tabs and queue
	 * remain static.
	 */
	public void dispose() {
		mInstance = null;
		if (mLoggingConsoleFrame != null) {
			// The field is cleared at once, so a handler created before the EDT runs this builds a
			// frame of its own.
			final JFrame frame = mLoggingConsoleFrame;
			mLoggingConsoleFrame = null;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frame.setVisible(false);
					frame.dispose();
				}
				
			});
		}
		if (mConfigChangeListener != null) {
			Config.cfg().removeChangeListener(mConfigChangeListener);
			mConfigChangeListener = null;
		}
		mPublishingThread.interrupt();
		mPublishingThread = new PublishingThread();
		mPublishingThread.setDaemon(true);
	}
		


	public static boolean isUpdating() {
		return mIsUpdating;
	}
	
	public static void setIsUpdating(boolean isUpdating) {
		mIsUpdating = isUpdating;
	}


	@Override
	public void close() throws SecurityException {
		// Closing is the same as dispose, so the console goes away with the handler.
		this.dispose();

	}


	@Override
	public void flush() {
		//nothing to do here

	}


	/**
	 * The first root in insertion order that is a plain string prefix wins. With roots [de.dfki,
	 * de.dfki.util], de.dfki.util.x maps to de.dfki. A root of de.df also matches de.dfki.x, and
	 * an empty root matches every name. The result then passes through the display name mapping.
	 */
	protected String getTabName(String loggerName)
	{

		Iterator<String> i = mDisplayRoots.iterator();
		while (i.hasNext()) {
			String root = i.next();
			if (loggerName.startsWith(root)) {
				loggerName = root;
				break;
			}
		}
		String displayName = getLoggerDisplayName(loggerName);
		return displayName;

	}


	/**
	 * Names without a mapping are shown as they are.
	 */
	protected String getLoggerDisplayName(String loggerName) {
		String displayName = mLoggerDisplayNameMappings.get(loggerName);
		if (displayName == null)
			displayName = loggerName;
		return displayName;
	}
	

	/**
	 * Filtering and formatting happen on the logging thread; only the queue insert crosses
	 * threads. The unbounded queue does not make put wait for space.
	 */
	@Override
	public void publish(LogRecord record) {
		Filter filter = getFilter();
		if (filter != null && !filter.isLoggable(record))
			return;
		
		
		String loggerName = record.getLoggerName();
		// An anonymous logger has no name; its records go with the root logger's, named "".
		if (loggerName == null)
			loggerName = "";
		String message = getFormatter().format(record);

		String tabName = getTabName(loggerName);
		DisplayItem i = new DisplayItem(tabName, record.getLevel(), message);
		try {
			mDisplayItemQueue.put(i);
		} catch (InterruptedException e) {
			// An interrupted logging thread still has its record shown, and keeps its status.
			mDisplayItemQueue.offer(i);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Only the last item repaints; a batch of three prints with false, false, true.
	 */
	private void displayMessages(Collection<DisplayItem> displayItems) {
		if (displayItems == null)
			return;
		Iterator<DisplayItem> it = displayItems.iterator();
		while (it.hasNext()) {
			DisplayItem elem = it.next();
			displayMessage(elem, !it.hasNext());
		}
	}


	/**
	 * Lookup and creation happen together under the container's lock, so one name gets one tab.
	 */
	private void displayMessage(DisplayItem displayItem, boolean updateView) {
		TabContainer.Tab tab = null;
		synchronized (mTabContainer) {
			tab = mTabContainer.getTabForName(displayItem.getTabName());
			if (tab == null) {
				tab = mTabContainer.new Tab(displayItem.getTabName());
				mTabContainer.addTab(tab);
			}
		}

		// Levels are compared by identity with the standard constants. The position is stored
		// before the text is appended, so a double-click lands on the start of this message.
		if (displayItem.getLogLevel() == Level.SEVERE) {
			tab.setIcon(ERROR_ICON, true);
			tab.storeCurrentPosition();
		}
		if (displayItem.getLogLevel() == Level.WARNING) {
			tab.setIcon(WARNING_ICON, true);
			tab.storeCurrentPosition();
		}

		tab.println(getColorForLevel(displayItem.getLogLevel()),  displayItem.getMessage() + "\n", updateView );
		
	}
}
