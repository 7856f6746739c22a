package taltetec;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor for EpisodePanel cells: like EpisodeCellRenderer, it hands back the panel itself.
 */
public class EpisodeCellEditor extends AbstractCellEditor implements TableCellEditor {
    EpisodePanel episode = new EpisodePanel();

    @Override
    public Component getTableCellEditorComponent(JTable jtable, Object o,
            boolean bln, int i, int i1) {
        episode = (EpisodePanel) o;
        return episode;
    }

    @Override
    public Object getCellEditorValue() {
        return episode;
    }
}
