/*
 * A one-column table model whose rows are the EpisodePanel objects of the constructor's list, used
 * directly rather than copied.
 */
package taltetec;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class EpisodeTableModel extends AbstractTableModel{
    List<EpisodePanel> episodes;
    public EpisodeTableModel(List<EpisodePanel> episodes){
        this.episodes = episodes;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return EpisodePanel.class;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }
    @Override
    public String getColumnName(int columnIndex) {
        return "EpisodePanel";
    }
    @Override
    public int getRowCount() {
        return episodes == null ? 0: episodes.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return episodes.get(rowIndex);
    }
    /**
     * The EpisodePanel parameter makes this an overload, not an override of setValueAt(Object,
     * int, int), so it runs only when called with a panel.
     */
    public void setValueAt(EpisodePanel e, int row, int col){
        episodes.set(row, e);
        fireTableCellUpdated(row, col);
    }

}
