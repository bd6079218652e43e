package unnamed;

import ch.infogrips.util.StringUtil;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SwingUtil {
  /**
   * Shows the rows: a String row as one cell, a Vector row as its cells, under the column names of
   * the table's "columns" attribute. getTableData returns the same Vector.
   */
  public static void setTableData(JTable table, Vector rows) {
    Vector cells = new Vector(rows.size());
    for (int i = 0; i < rows.size(); i++) {
      Object row = rows.elementAt(i);
      Vector cell = new Vector(1);
      if (row instanceof Vector) cell.addAll((Vector) row);
      else cell.add(row);
      cells.add(cell);
    }
    table.putClientProperty("data", rows);
    table.setModel(new DefaultTableModel(cells, StringUtil.toVector((String) table.getClientProperty("columns"))));
    table.setDefaultEditor(Object.class, null);
  }

  public static Vector getTableData(JTable table) {
    return (Vector) table.getClientProperty("data");
  }
}
