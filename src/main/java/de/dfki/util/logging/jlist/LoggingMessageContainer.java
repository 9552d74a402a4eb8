/*
 * Lazily builds the Swing parts of one log message view: a text pane inside a scroll pane, and a
 * popup menu with clear, dismiss, insert separator and dismiss all items. Each getter creates its
 * component on first call and reuses it afterwards, so the protected getters let subclasses reach
 * and wire the same instances. Nothing in this class attaches listeners to the items or the popup
 * to the pane.
 */
package de.dfki.util.logging.jlist;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Holds the text pane showing logging messages and its popup menu.
 */
public class LoggingMessageContainer {
   private JScrollPane scrollPaneLoggingMessages = null;
   private JTextPane textPaneLoggingMessages = null;
   private JPopupMenu popupMenuLoggingMessages = null;
   private JMenuItem menuItemClear = null;
   private JMenuItem menuItemDismiss = null;
   private JMenuItem menuItemInsertSeparator = null;
   private JMenuItem menuItemDismissAll = null;
   
   
   


   /**
    * This method initializes scrollPaneLoggingMessages	
    * 	
    * @return javax.swing.JScrollPane	
    */
   JScrollPane getScrollPaneLoggingMessages() {
      // Building the scroll pane also creates the text pane, which becomes its viewport view.
      if (scrollPaneLoggingMessages == null) {
         scrollPaneLoggingMessages = new JScrollPane();
         scrollPaneLoggingMessages.setViewportView(getTextPaneLoggingMessages());
         
         // Speed up mouse wheel 
         scrollPaneLoggingMessages.getVerticalScrollBar().setUnitIncrement(10);         
         // Setting the block increment explicitly replaces the text pane's own page-sized amount,
         // so clicks in the scroll track also move 10 pixels.
         scrollPaneLoggingMessages.getVerticalScrollBar().setBlockIncrement(10);         
      }
      return scrollPaneLoggingMessages;
   }

   /**
    * This method initializes textPaneLoggingMessages	
    * 	
    * @return javax.swing.JTextPane	
    */
   protected JTextPane getTextPaneLoggingMessages() {
      if (textPaneLoggingMessages == null) {
         textPaneLoggingMessages = new JTextPane();
      }
      return textPaneLoggingMessages;
   }

   /**
    * This method initializes popupMenuLoggingMessages	
    * 	
    * @return javax.swing.JPopupMenu	
    */
   protected JPopupMenu getPopupMenuLoggingMessages() {
      if (popupMenuLoggingMessages == null) {
         popupMenuLoggingMessages = new JPopupMenu();
         // Items appear top to bottom in the order added; each comes from its own lazy getter, so
         // later calls return the same item objects.
         popupMenuLoggingMessages.add(getMenuItemClear());
         popupMenuLoggingMessages.add(getMenuItemDismiss());
         popupMenuLoggingMessages.add(getMenuItemInsertSeparator());
         popupMenuLoggingMessages.add(getMenuItemDismissAll());
      }
      return popupMenuLoggingMessages;
   }
   
   /**
    * Nothing is built here; initialize is empty, and every component waits for its first getter
    * call.
    */
   public LoggingMessageContainer() {
      super();
      initialize();
   }

   /**
    * This method initializes this
    */
   private void initialize() {
   }

   /**
    * This method initializes menuItemClear	
    * 	
    * @return javax.swing.JMenuItem	
    */
   protected JMenuItem getMenuItemClear() {
      if (menuItemClear == null) {
         menuItemClear = new JMenuItem();
         // Only the label is set; choosing the item does nothing until an action listener is added
         // to it.
         menuItemClear.setText("clear");
      }
      return menuItemClear;
   }

   /**
    * This method initializes menuItemDismiss	
    * 	
    * @return javax.swing.JMenuItem	
    */
   protected JMenuItem getMenuItemDismiss() {
      if (menuItemDismiss == null) {
         menuItemDismiss = new JMenuItem();
         menuItemDismiss.setText("dismiss");
      }
      return menuItemDismiss;
   }

   /**
    * This method initializes menuItemInsertSeparator	
    * 	
    * @return javax.swing.JMenuItem	
    */
   protected JMenuItem getMenuItemInsertSeparator() {
      if (menuItemInsertSeparator == null) {
         menuItemInsertSeparator = new JMenuItem();
         menuItemInsertSeparator.setText("insert separator");
      }
      return menuItemInsertSeparator;
   }

   /**
    * This method initializes menuItemDismissAll	
    * 	
    * @return javax.swing.JMenuItem	
    */
   protected JMenuItem getMenuItemDismissAll() {
      if (menuItemDismissAll == null) {
         menuItemDismissAll = new JMenuItem();
         menuItemDismissAll.setText("dismiss all");
      }
      return menuItemDismissAll;
   }


}
