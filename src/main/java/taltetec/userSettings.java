package taltetec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Settings dialog: the bad strings, the episode and folder name schemes, the mkvmerge folder and
 * the Levenshtein distance. The lists are edited in place; the caller reads them, and the two
 * values, only when getReturnStatus() is RET_OK.
 */
public class userSettings extends JDialog {
    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    DefaultListModel<Object> badStringListModel = new DefaultListModel<Object>();
    DefaultListModel<Object> renameSchemaListModel = new DefaultListModel<Object>();
    DefaultListModel<Object> folderNamesListModel = new DefaultListModel<Object>();
    String pathToMKVMerge;
    int LevenshteinDistance;
    private int returnStatus = RET_CANCEL;

    /** Creates new form userSettings */
    public userSettings(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * The caller sets pathToMKVMerge and LevenshteinDistance after construction, so the controls
     * take them when the dialog is shown.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            tfPathToMKVMerge.setText(pathToMKVMerge);
            spLevenshteinDistance.setValue(LevenshteinDistance);
        }
        super.setVisible(b);
    }

    private void initComponents() {
        ResourceMap resourceMap = Application.getInstance(TalteTecApp.class).getContext().getResourceMap(userSettings.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("userSettings"); // NOI18N
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                doClose(RET_CANCEL);
            }
        });

        JPanel badStringPanel = createListPanel(resourceMap, "badStrings", badStringListModel);
        JPanel renameSchemaPanel = createListPanel(resourceMap, "renameSchemas", renameSchemaListModel);
        JPanel folderNamesPanel = createListPanel(resourceMap, "folderNames", folderNamesListModel);

        JLabel lbPathToMKVMerge = new JLabel(resourceMap.getString("lbPathToMKVMerge.text")); // NOI18N
        tfPathToMKVMerge = new JTextField();
        tfPathToMKVMerge.setName("tfPathToMKVMerge"); // NOI18N
        JLabel lbLevenshteinDistance = new JLabel(resourceMap.getString("lbLevenshteinDistance.text")); // NOI18N
        spLevenshteinDistance = new JSpinner(new SpinnerNumberModel(2, 0, 99, 1));
        spLevenshteinDistance.setName("spLevenshteinDistance"); // NOI18N

        JButton okButton = new JButton(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    spLevenshteinDistance.commitEdit();
                } catch (ParseException ex) {
                    // An unparsable entry keeps the spinner's last valid value.
                }
                pathToMKVMerge = tfPathToMKVMerge.getText().trim();
                LevenshteinDistance = (Integer) spLevenshteinDistance.getValue();
                doClose(RET_OK);
            }
        });
        JButton cancelButton = new JButton(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(RET_CANCEL);
            }
        });
        getRootPane().setDefaultButton(okButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(badStringPanel)
                .addComponent(renameSchemaPanel)
                .addComponent(folderNamesPanel))
            .addGroup(layout.createSequentialGroup()
                .addComponent(lbPathToMKVMerge)
                .addComponent(tfPathToMKVMerge)
                .addComponent(lbLevenshteinDistance)
                .addComponent(spLevenshteinDistance, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addComponent(cancelButton))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(badStringPanel)
                .addComponent(renameSchemaPanel)
                .addComponent(folderNamesPanel))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lbPathToMKVMerge)
                .addComponent(tfPathToMKVMerge, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lbLevenshteinDistance)
                .addComponent(spLevenshteinDistance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(okButton)
                .addComponent(cancelButton))
        );
        pack();
    }

    /**
     * One titled panel per list: the list, a field for a new entry, and Add and Remove buttons.
     * Add takes the field's trimmed text, and an empty entry is not added; Remove drops the
     * selected entries.
     */
    private JPanel createListPanel(ResourceMap resourceMap, String name, final DefaultListModel<Object> model) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString(name + "Panel.border.title"))); // NOI18N
        panel.setName(name + "Panel"); // NOI18N
        final JList<Object> list = new JList<Object>(model);
        list.setName(name + "List"); // NOI18N
        JScrollPane scrollPane = new JScrollPane(list);
        final JTextField field = new JTextField();
        field.setName(name + "Field"); // NOI18N
        JButton btAdd = new JButton(resourceMap.getString("btAdd.text")); // NOI18N
        btAdd.setName(name + "Add"); // NOI18N
        btAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String entry = field.getText().trim();
                if (!entry.equals("")) {
                    model.addElement(entry);
                    field.setText("");
                }
            }
        });
        JButton btRemove = new JButton(resourceMap.getString("btRemove.text")); // NOI18N
        btRemove.setName(name + "Remove"); // NOI18N
        btRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int[] selected = list.getSelectedIndices();
                for (int i = selected.length - 1; i >= 0; i--) {
                    model.remove(selected[i]);
                }
            }
        });

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
            .addComponent(field)
            .addGroup(layout.createSequentialGroup()
                .addComponent(btAdd)
                .addComponent(btRemove))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
            .addComponent(field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(btAdd)
                .addComponent(btRemove))
        );
        return panel;
    }

    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    // Variables declaration
    private JSpinner spLevenshteinDistance;
    private JTextField tfPathToMKVMerge;
    // End of variables declaration
}
