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
   /**
    * Holds the popup menu, whose items are those of a message container: clear, dismiss,
    * insert separator, dismiss all.
    */
   private final LoggingMessageContainer menus = new LoggingMessageContainer();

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
    * The items' actions are attached by the TabContainer.
    */
   public JPopupMenu getPopupMenuTabList() {
      return menus.getPopupMenuLoggingMessages();
   }

   public JMenuItem getMenuItemClear() {
      return menus.getMenuItemClear();
   }

   public JMenuItem getMenuItemDismiss() {
      return menus.getMenuItemDismiss();
   }

   public JMenuItem getMenuItemInsertSeparator() {
      return menus.getMenuItemInsertSeparator();
   }

   public JMenuItem getMenuItemDismissAll() {
      return menus.getMenuItemDismissAll();
   }
}
