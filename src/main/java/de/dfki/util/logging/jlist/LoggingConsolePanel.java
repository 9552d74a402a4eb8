/*
 * Builds a panel with an 800 by 600 preferred size whose center holds a left/right split pane: a
 * scrollable LoggingTabList on the left and an empty BorderLayout panel on the right for message
 * display.
 */
package de.dfki.util.logging.jlist;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class LoggingConsolePanel extends JPanel {
   private JSplitPane splitPaneLoggingConsole = null;
   private JScrollPane scrollPanelTabList = null;
   private JPanel panelLoggingDisplay = null;
   private LoggingTabList listLoggingTabs = null;

   /**
    * This is the default constructor
    */
   public LoggingConsolePanel() {
      super();
      initialize();
   }

   /**
    * This method initializes this
    */
   private void initialize() {
      BorderLayout borderLayout = new BorderLayout();
      this.setLayout(borderLayout);
      this.setPreferredSize(new Dimension(800, 600));
      // Calling this getter also creates the tab list and the display panel, since the split pane
      // getter pulls both in.
      this.add(getSplitPaneLoggingConsole(), BorderLayout.CENTER);

   }

   /**
    * This method initializes splitPaneLoggingConsole	
    * 	
    * @return javax.swing.JSplitPane	
    */
   public JSplitPane getSplitPaneLoggingConsole() {
      // Each getter creates its component on first call and returns the same instance afterwards,
      // so callers share one split pane, list and display panel.
      if (splitPaneLoggingConsole == null) {
         splitPaneLoggingConsole = new JSplitPane();
         // The divider sits 300 pixels from the left, leaving the rest of the preferred 800-pixel
         // width to the display side.
         splitPaneLoggingConsole.setDividerLocation(300);
         splitPaneLoggingConsole.setLeftComponent(getScrollPanelTabList());
         splitPaneLoggingConsole.setRightComponent(getPanelLoggingDisplay());
      }
      return splitPaneLoggingConsole;
   }

   /**
    * This method initializes scrollPanelTabList	
    * 	
    * @return javax.swing.JScrollPane	
    */
   private JScrollPane getScrollPanelTabList() {
      if (scrollPanelTabList == null) {
         scrollPanelTabList = new JScrollPane();
         scrollPanelTabList.setViewportView(getListLoggingTabs());
      }
      return scrollPanelTabList;
   }

   /**
    * This method initializes panelLoggingDisplay	
    * 	
    * @return javax.swing.JPanel	
    */
   public JPanel getPanelLoggingDisplay() {
      if (panelLoggingDisplay == null) {
         panelLoggingDisplay = new JPanel();
         panelLoggingDisplay.setLayout(new BorderLayout());
      }
      return panelLoggingDisplay;
   }
   
   LoggingTabList getListLoggingTabs() {
      if (listLoggingTabs == null) {
         listLoggingTabs = new LoggingTabList();
      }
      return listLoggingTabs;
   }

}
