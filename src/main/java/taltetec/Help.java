/*
 * A window that shows the help page bundled at /helpFiles/help.html in a read-only text pane, or a
 * message in its place if loading throws IOException. Closing it disposes only this frame. main
 * opens it on the Swing event thread by itself.
 */
package taltetec;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class Help extends JFrame {

    /** Creates new form Help */
    public Help() {
        initComponents();
        // The resource is looked up on the class path, relative to its root because of the leading
        // slash.
        URL file = getClass().getResource("/helpFiles/help.html");
        try {
            jTextPane1.setPage(file);
        } catch (IOException ex) {
            jTextPane1.setText("Error opening help file");
            Logger.getLogger(Help.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        jTextPane1 = new JTextPane();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // The pane's background comes from Help's resource map, which needs the TalteTecApp
        // instance.
        ResourceMap resourceMap = Application.getInstance(TalteTecApp.class).getContext().getResourceMap(Help.class);
        jTextPane1.setBackground(resourceMap.getColor("jTextPane1.background")); // NOI18N
        jTextPane1.setEditable(false);
        jTextPane1.setName("jTextPane1"); // NOI18N
        jScrollPane2.setViewportView(jTextPane1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane fills the content pane with a preferred size of 545 by 521 pixels, and
        // pack sizes the frame to fit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 545, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 521, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Swing components belong on the event dispatch thread, so the frame is built there.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new Help().setVisible(true);
            }
        });
    }
    // Variables declaration
    private JScrollPane jScrollPane2;
    private JTextPane jTextPane1;
    // End of variables declaration

}
