package de.dfki.util.logging.jlist;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

/**
 * The list of logging tabs shown on the left of the console. Each entry is a
 * {@link LoggingConsoleHandler.TabContainer.Tab}, drawn with its name and icon.
 */
public class LoggingTabList extends JList<Object> {
   private JPopupMenu popupMenuTabList = null;
   private JMenuItem menuItemClear = null;
   private JMenuItem menuItemDismiss = null;
   private JMenuItem menuItemInsertSeparator = null;
   private JMenuItem menuItemDismissAll = null;

   /**
    * The list model of the tabs; a tab whose icon changed reports its row through
    * fireContentsChanged(Object, int).
    */
   public static class Model extends DefaultListModel<Object> {
      public void fireContentsChanged(Object source, int index) {
         fireContentsChanged(source, index, index);
      }
   }

   public LoggingTabList() {
      super(new Model());
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setCellRenderer(new DefaultListCellRenderer() {
         @Override
         public Component getListCellRendererComponent(JList<?> list, Object value, int index,
               boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof LoggingConsoleHandler.TabContainer.Tab)
               setIcon(((LoggingConsoleHandler.TabContainer.Tab) value).getIcon());
            return this;
         }
      });
   }

   public Model getTabListModel() {
      return (Model) getModel();
   }

   /**
    * Items appear in the order clear, dismiss, insert separator, dismiss all; their actions are
    * attached by the TabContainer.
    */
   public JPopupMenu getPopupMenuTabList() {
      if (popupMenuTabList == null) {
         popupMenuTabList = new JPopupMenu();
         popupMenuTabList.add(getMenuItemClear());
         popupMenuTabList.add(getMenuItemDismiss());
         popupMenuTabList.add(getMenuItemInsertSeparator());
         popupMenuTabList.add(getMenuItemDismissAll());
      }
      return popupMenuTabList;
   }

   public JMenuItem getMenuItemClear() {
      if (menuItemClear == null) {
         menuItemClear = new JMenuItem();
         menuItemClear.setText("clear");
      }
      return menuItemClear;
   }

   public JMenuItem getMenuItemDismiss() {
      if (menuItemDismiss == null) {
         menuItemDismiss = new JMenuItem();
         menuItemDismiss.setText("dismiss");
      }
      return menuItemDismiss;
   }

   public JMenuItem getMenuItemInsertSeparator() {
      if (menuItemInsertSeparator == null) {
         menuItemInsertSeparator = new JMenuItem();
         menuItemInsertSeparator.setText("insert separator");
      }
      return menuItemInsertSeparator;
   }

   public JMenuItem getMenuItemDismissAll() {
      if (menuItemDismissAll == null) {
         menuItemDismissAll = new JMenuItem();
         menuItemDismissAll.setText("dismiss all");
      }
      return menuItemDismissAll;
   }
}
