/*
 * A Swing panel that shows one Episode: the series name on top, then season, episode number and
 * subtitle languages in a row, then the episode name. The Episode constructor copies the values
 * into the labels once, and later changes to the Episode appear only through the setters. Label
 * texts, fonts and the background come from the panel's resource map, so a TalteTecApp instance
 * must be obtainable whenever a panel is built.
 */
package taltetec;

import java.awt.Font;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class EpisodePanel extends JPanel {
    Episode episode;

    /** Creates new form EpisodePanel */
    public EpisodePanel() {
        initComponents();
    }

    /**
     * Keeps a reference to e; each subtitle language is appended after a space to the text
     * lbLocales got from the resource map, so subtitles en and el add " en el".
     */
    public EpisodePanel(Episode e){
        initComponents();
        setEpisodeName(e.EpisodeName);
        setSeriesName(e.TVShow);
        setEpisodeNumber(e.episodeNumber);
        setSeasonNumber(e.Season);
        for (Iterator<String> it = e.getSubtitleLocales().iterator(); it.hasNext();) {
            String locale = it.next();
            lbLocales.setText(lbLocales.getText() + " " + locale);
        }
        episode = e;
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        lbSeriesName = new JLabel();
        jLabel2 = new JLabel();
        lbSeazon = new JLabel();
        jLabel4 = new JLabel();
        lbEpisode = new JLabel();
        lbEpisodeName = new JLabel();
        jLabel1 = new JLabel();
        lbLocales = new JLabel();

        // Colours, fonts and texts come from EpisodePanel's resource map, via the running
        // TalteTecApp.
        ResourceMap resourceMap = Application.getInstance(TalteTecApp.class).getContext().getResourceMap(EpisodePanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setName("Form"); // NOI18N

        // Style 0 is Font.PLAIN; this is the only label whose font is set directly rather than
        // from the resource map.
        lbSeriesName.setFont(new Font("DejaVu Sans", 0, 18)); // NOI18N
        lbSeriesName.setText(resourceMap.getString("lbSeriesName.text")); // NOI18N
        lbSeriesName.setName("lbSeriesName"); // NOI18N

        // jLabel2, jLabel4 and jLabel1 all read the "jLabel1.font" key, so one resource entry
        // changes all three.
        jLabel2.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        lbSeazon.setText(resourceMap.getString("lbSeazon.text")); // NOI18N
        lbSeazon.setName("lbSeazon"); // NOI18N

        jLabel4.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N

        lbEpisode.setText(resourceMap.getString("lbEpisode.text")); // NOI18N
        lbEpisode.setName("lbEpisode"); // NOI18N

        lbEpisodeName.setText(resourceMap.getString("lbEpisodeName.text")); // NOI18N
        lbEpisodeName.setName("lbEpisodeName"); // NOI18N

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        lbLocales.setText(resourceMap.getString("lbLocales.text")); // NOI18N
        lbLocales.setName("lbLocales"); // NOI18N

        // Horizontally, the season, episode and locale labels share one row with an 18-pixel gap
        // before jLabel1; lbLocales and lbSeriesName stretch, and a fixed 75-pixel gap closes the
        // right edge.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lbSeazon)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lbEpisode)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel1)
                        .addComponent(lbLocales, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
                    .addComponent(lbSeriesName, GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE)
                    .addComponent(lbEpisodeName))
                .addGap(75, 75, 75))
        );
        // Vertically, lbSeriesName is fixed at 22 pixels, the label row follows and lbEpisodeName
        // comes last; the row's group is not resizable, so its labels stretch to one shared
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lbSeriesName, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(lbLocales, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lbSeazon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lbEpisode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbEpisodeName)
                .addContainerGap())
        );
    }


    public final void setEpisodeName(String name){
       lbEpisodeName.setText(name);
    }
    public final void setSeriesName(String name){
       lbSeriesName.setText(name);
    }
    /**
     * Text overload; the int overloads below show the number as decimal text, so 5 becomes "5".
     */
    public void setEpisodeNumber(String value){
        lbEpisode.setText(value);
    }
    // Variables declaration
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel lbEpisode;
    private JLabel lbEpisodeName;
    private JLabel lbLocales;
    private JLabel lbSeazon;
    private JLabel lbSeriesName;
    // End of variables declaration
    public void setSeasonNumber(String value){
        lbSeazon.setText(value);
    }
    /**
     * Final, like the other setters the constructor calls, so no subclass override runs from the
     * constructor.
     */
    public final void setEpisodeNumber(int value) {
        lbEpisode.setText(String.valueOf(value));
    }
    public final void setSeasonNumber(int value) {
        lbSeazon.setText(String.valueOf(value));
    }
}
