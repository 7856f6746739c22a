/*
 * Renders a cell by returning the cell's value itself, which must be an EpisodePanel; selection,
 * focus, row and column are ignored.
 */
package taltetec;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class EpisodeCellRenderer implements TableCellRenderer{
    EpisodePanel episode = new EpisodePanel();

    @Override
    public Component getTableCellRendererComponent(JTable jtable, Object o,
            boolean bln, boolean blnl, int i, int i1) {
        episode = (EpisodePanel) o;
        return episode;
    }

}
