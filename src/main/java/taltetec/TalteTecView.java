/*
 * Main window of a tool that scans a source directory for video and subtitle files, shows them as
 * episode rows in a table, and then copies, moves or muxes them into a destination tree under
 * generated names. A Preview click starts a SwingWorker that builds the Episodes array off the
 * event thread and then fills the table. A Process or Create MKV click starts a second worker,
 * kept in ept, that walks the table rows, builds destination folders and names from the selected
 * schemes, and hands each row to fileCopy or to mkvCreate. Both long operations poll
 * ept.isCancelled(), which the stop button sets. User preferences are loaded when the view is
 * built, fill the form, and are written back from the form on window close or quit; the static
 * badStrings set is stored with them and edited through the settings dialog.
 */
package taltetec;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

/**
 * The application's main frame.
 */
public class TalteTecView extends FrameView {

    /**
     * Result of the last scan, one entry per video file found. The preview worker writes it in
     * doInBackground, and fillEpisodePanel turns it into table rows when that worker is done. It
     * stays null until the first scan.
     */
    Episode[] Episodes;
    private JButton btChooseDDir;
    private JButton btChooseDir;
    private JButton btCreateMKV;
    private JButton btPreview;
    private JButton btProccessFiles;
    private JButton btStopProcessing;
    private javax.swing.ButtonGroup buttonGroup1;
    private JCheckBox cbCreateSeasonFolder;
    private JCheckBox cbCreateShowFolder;
    private JCheckBox cbEpisodeNameFromSubs;
    private JCheckBox cbShowNameFromSubs;
    private JCheckBox cbUseTVDB;
    private JComboBox cboxEpisodeNameScheme;
    private JComboBox cboxFolderNameScheme;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JLabel lbDonate;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JMenuItem miAddBadString;
    private JMenuItem miHelp;
    private JMenuItem miSettings;
    private JPopupMenu popmGetBadString;
    private JProgressBar progressBar;
    private javax.swing.JProgressBar progressBarTotal;
    private JRadioButton rbCopyFiles;
    private JRadioButton rbMoveFiles;
    private JLabel statusAnimationLabel;
    private JLabel statusMessageLabel;
    private JPanel statusPanel;
    private JTable tblEpisodeList;
    private JTextField tfDestinationDir;
    private JTextField tfSourceDir;
    /**
     * One-shot timer (setRepeats(false)) that blanks the status message after
     * StatusBar.messageTimeout milliseconds. Each new message restarts it, so only the latest
     * message gets the full timeout.
     */
    private final Timer messageTimer;
    /**
     * Steps the status animation through busyIcons every StatusBar.busyAnimationRate milliseconds.
     * The TaskMonitor listener starts and stops it, and so do the two workers directly.
     */
    private final Timer busyIconTimer;
    private final Icon idleIcon;

    /**
     * Builds the widgets, wires the status bar, then copies the stored preferences into the form.
     * Instance field initializers at the end of the class (busyIcons, prefs, userprefs) run after
     * super(app) and before this body, so userprefs is already loaded when the form is filled.
     * initComponents must run first because every later step touches the widgets it creates.
     */
    public TalteTecView(SingleFrameApplication app) {
        super(app);

        initComponents();

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Keys are built as StatusBar.busyIcons[0] through StatusBar.busyIcons[14], one per slot
        // of the 15-element busyIcons array, so changing the array length changes how many keys
        // are read.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Wraps around: with 15 icons, index 14 advances to (14 + 1) % 15 = 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Reacts to framework tasks reported through TaskMonitor. "started" shows the busy
        // animation and an indeterminate bar, and "progress" switches the bar to a determinate
        // value. "message" shows text that messageTimer later clears, and "done" restores the idle
        // icon and hides the bar.
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // The isRunning check keeps a second start from resetting an animation already
                    // in progress back to frame 0.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The new value is unboxed from Integer and passed straight to the bar, whose
                    // default range is 0 to 100.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

        // adding a window closing listener to save user preferences
        super.getFrame().addWindowListener(new WindowAdapter() {

            // Saves the form state when the window is closed; quit() does the same before exiting.
            public void windowClosing(WindowEvent winEvt) {
                saveUserPreferences();
            }
        });

        // loading token from version.properties and set the frame title
        this.getRbTok("BUILD");
        // The title reads "<Application.title> <Application.version>-<Application.build>", with
        // all three parts taken from the resource map.
        this.getFrame().setTitle(resourceMap.getString("Application.title") + " " + resourceMap.getString("Application.version") + "-" + resourceMap.getString("Application.build"));

        // filling form elements
        this.tfSourceDir.setText(userprefs.scanDir);
        this.tfDestinationDir.setText(userprefs.destinationDir);
        this.cbCreateSeasonFolder.setSelected(userprefs.createFolderForSeason);
        this.cbCreateShowFolder.setSelected(userprefs.createFolderForShow);
        this.cbEpisodeNameFromSubs.setSelected(userprefs.episodeNameFromSubs);
        this.cbUseTVDB.setSelected(userprefs.episodeNameFromTVDB);
        // Called with a null event only to apply the loaded cbUseTVDB state: when it is selected,
        // the two from-subs checkboxes are disabled. The handler never reads its event argument,
        // so null is accepted.
        this.cbUseTVDBMouseClicked(null);
        this.cbShowNameFromSubs.setSelected(userprefs.showNameFromSubs);

        // badStrings is static and only gains entries here: entries already present stay, and a
        // null stored array adds nothing.
        if (userprefs.badStrings != null) {
            badStrings.addAll(Arrays.asList(userprefs.badStrings));
        }

        // An empty stored list keeps the default schemes set in initComponents, while a non-empty
        // one replaces them entirely. The stored array must be non-null, since its length is read.
        if (userprefs.folderNamesItems.length > 0) {
            this.cboxFolderNameScheme.removeAllItems();
            for (String Item : userprefs.folderNamesItems) {
                this.cboxFolderNameScheme.addItem(Item);
            }
        }
        // The saved index must fit the current list. JComboBox.setSelectedIndex throws
        // IllegalArgumentException for an index below -1 or at or past the item count, while -1
        // clears the selection.
        this.cboxFolderNameScheme.setSelectedIndex(userprefs.folderNameSchemeIndex);

        if (userprefs.renameSchemaItems.length > 0) {
            this.cboxEpisodeNameScheme.removeAllItems();
            for (String Item : userprefs.renameSchemaItems) {
                this.cboxEpisodeNameScheme.addItem(Item);
            }
        }
        // The same index rule as for the folder scheme applies to the episode scheme list.
        this.cboxEpisodeNameScheme.setSelectedIndex(userprefs.episodeNameSchemeIndex);

        // check MKVMerge status
        this.btCreateMKV.setEnabled(checkMKVMergeStatus(userprefs.pathToMKVMerge));
        // The stop button stays hidden until the processing worker shows it, which keeps
        // btStop_Click out of reach until ept has been assigned.
        this.btStopProcessing.setVisible(false);

        // progressbar for multifile operations
        this.progressBarTotal.setVisible(false);
    }

    /**
     * Copies every persisted control back into userprefs and hands the object to prefs.setPrefs.
     * The scheme lists are read from the combo models rather than from userprefs, so edits made
     * through the settings dialog are saved as well.
     */
    private void saveUserPreferences() {
        DefaultComboBoxModel cbmdl;
        String[] itemList;

        userprefs.scanDir = this.tfSourceDir.getText();
        userprefs.destinationDir = this.tfDestinationDir.getText();
        userprefs.createFolderForSeason = this.cbCreateSeasonFolder.isSelected();
        userprefs.createFolderForShow = this.cbCreateShowFolder.isSelected();
        userprefs.episodeNameFromSubs = this.cbEpisodeNameFromSubs.isSelected();
        userprefs.episodeNameFromTVDB = this.cbUseTVDB.isSelected();
        userprefs.showNameFromSubs = this.cbShowNameFromSubs.isSelected();
        userprefs.episodeNameSchemeIndex = this.cboxEpisodeNameScheme.getSelectedIndex();
        userprefs.folderNameSchemeIndex = this.cboxFolderNameScheme.getSelectedIndex();

        // The static set is flattened into an array in its iteration order, which HashSet does not
        // fix.
        userprefs.badStrings = badStrings.toArray(new String[badStrings.size()]);

        // The cast holds because initComponents installs DefaultComboBoxModel instances, and later
        // edits only use removeAllItems and addItem, which keep the same model.
        cbmdl = (DefaultComboBoxModel) this.cboxEpisodeNameScheme.getModel();
        itemList = new String[cbmdl.getSize()];
        for (int i = 0; i < cbmdl.getSize(); i++) {
            itemList[i] = cbmdl.getElementAt(i).toString();
        }
        userprefs.renameSchemaItems = itemList;

        cbmdl = (DefaultComboBoxModel) this.cboxFolderNameScheme.getModel();
        itemList = new String[cbmdl.getSize()];
        for (int i = 0; i < cbmdl.getSize(); i++) {
            itemList[i] = cbmdl.getElementAt(i).toString();
        }
        userprefs.folderNamesItems = itemList;

        // saving settings
        prefs.setPrefs(userprefs);

    }

    @Action
    public void showAboutBox() {
        // The about box is built once on first use, positioned over the main frame, and reused
        // afterwards.
        JFrame mainFrame = TalteTecApp.getApplication().getMainFrame();
        if (aboutBox == null) {
            aboutBox = new TalteTecAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        TalteTecApp.getApplication().show(aboutBox);
    }

    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        btChooseDir = new javax.swing.JButton();
        tfSourceDir = new javax.swing.JTextField();
        btPreview = new javax.swing.JButton();
        cboxEpisodeNameScheme = new javax.swing.JComboBox<>();
        btProccessFiles = new javax.swing.JButton();
        btCreateMKV = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        btChooseDDir = new javax.swing.JButton();
        tfDestinationDir = new javax.swing.JTextField();
        cbCreateShowFolder = new javax.swing.JCheckBox();
        cbCreateSeasonFolder = new javax.swing.JCheckBox();
        cboxFolderNameScheme = new javax.swing.JComboBox<>();
        rbCopyFiles = new javax.swing.JRadioButton();
        rbMoveFiles = new javax.swing.JRadioButton();
        cbShowNameFromSubs = new javax.swing.JCheckBox();
        cbEpisodeNameFromSubs = new javax.swing.JCheckBox();
        cbUseTVDB = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblEpisodeList = new javax.swing.JTable();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        miSettings = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        miHelp = new javax.swing.JMenuItem();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        progressBarTotal = new javax.swing.JProgressBar();
        btStopProcessing = new javax.swing.JButton();
        lbDonate = new javax.swing.JLabel();
        buttonGroup1 = new javax.swing.ButtonGroup();
        popmGetBadString = new javax.swing.JPopupMenu();
        miAddBadString = new javax.swing.JMenuItem();

        mainPanel.setName("mainPanel"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(taltetec.TalteTecApp.class).getContext().getResourceMap(TalteTecView.class);
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel1.border.title"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N

        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(taltetec.TalteTecApp.class).getContext().getActionMap(TalteTecView.class, this);
        btChooseDir.setAction(actionMap.get("showChooseFolderDialog")); // NOI18N
        btChooseDir.setText(resourceMap.getString("btChooseSrcDir.text")); // NOI18N
        btChooseDir.setName("btChooseSrcDir"); // NOI18N

        tfSourceDir.setText(resourceMap.getString("tfSourceDir.text")); // NOI18N
        tfSourceDir.setName("tfSourceDir"); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(tfSourceDir, javax.swing.GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btChooseDir))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(tfSourceDir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(btChooseDir))
        );

        btPreview.setAction(actionMap.get("btPreviewClick")); // NOI18N
        btPreview.setText(resourceMap.getString("btPreviewChanges.text")); // NOI18N
        btPreview.setName("btPreviewChanges"); // NOI18N

        // Default episode name schemes; generateFilename expands their {TVShow}, {S}, {SS}, {E},
        // {EE} and {EpisodeName} tokens. The constructor replaces them when the stored preferences
        // hold any.
        cboxEpisodeNameScheme.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "{TVShow} S{SS}E{EE} {EpisodeName}", "{TVShow} - {S}x{EE} - {EpisodeName}" }));
        cboxEpisodeNameScheme.setName("cbNameScheme"); // NOI18N

        btProccessFiles.setAction(actionMap.get("btProcessFilesClick")); // NOI18N
        btProccessFiles.setActionCommand(resourceMap.getString("btProccessFiles.actionCommand")); // NOI18N
        btProccessFiles.setText(resourceMap.getString("btProccessFiles.label")); // NOI18N
        btProccessFiles.setName("btProccessFiles"); // NOI18N

        btCreateMKV.setAction(actionMap.get("btCreateMKVClick")); // NOI18N
        btCreateMKV.setText(resourceMap.getString("btCreateMKV.text")); // NOI18N
        btCreateMKV.setName("btCreateMKV"); // NOI18N

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel2.border.title"))); // NOI18N
        jPanel2.setName("jPanel2"); // NOI18N

        btChooseDDir.setAction(actionMap.get("btChooseDDirClick")); // NOI18N
        btChooseDDir.setText(resourceMap.getString("btChooseDDir.text")); // NOI18N
        btChooseDDir.setName("btChooseDDir"); // NOI18N

        tfDestinationDir.setText(resourceMap.getString("tfDestinationDir.text")); // NOI18N
        tfDestinationDir.setName("tfDestinationDir"); // NOI18N

        cbCreateShowFolder.setText(resourceMap.getString("cbCreateShowFolder.text")); // NOI18N
        cbCreateShowFolder.setName("cbCreateShowFolder"); // NOI18N

        cbCreateSeasonFolder.setText(resourceMap.getString("cbCreateSeasonFolder.text")); // NOI18N
        cbCreateSeasonFolder.setName("cbCreateSeasonFolder"); // NOI18N

        // Default season folder schemes. generateSeasonFolderName expands only {TVShow}, {S} and
        // {SS}, so any other token stays literal in the folder name.
        cboxFolderNameScheme.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "{TVShow} Season {SS}", "{TVShow} - Season {SS}", "Season {SS}", "Season {S}", "S{SS}", "S{S}" }));
        cboxFolderNameScheme.setName("cboxFolderNameScheme"); // NOI18N

        // rbCopyFiles and rbMoveFiles share buttonGroup1, so only one is selected at a time.
        // processFilesThreaded reads only rbMoveFiles to decide whether sources are removed.
        buttonGroup1.add(rbCopyFiles);
        rbCopyFiles.setSelected(true);
        rbCopyFiles.setText(resourceMap.getString("rbCopyFiles.text")); // NOI18N
        rbCopyFiles.setName("rbCopyFiles"); // NOI18N

        buttonGroup1.add(rbMoveFiles);
        rbMoveFiles.setText(resourceMap.getString("rbMoveFiles.text")); // NOI18N
        rbMoveFiles.setName("rbMoveFiles"); // NOI18N

        cbShowNameFromSubs.setText(resourceMap.getString("cbShowNameFromSubs.text")); // NOI18N
        cbShowNameFromSubs.setName("cbShowNameFromSubs"); // NOI18N

        cbEpisodeNameFromSubs.setText(resourceMap.getString("cbEpNameFromSubs.text")); // NOI18N
        cbEpisodeNameFromSubs.setName("cbEpNameFromSubs"); // NOI18N

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addComponent(tfDestinationDir, javax.swing.GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btChooseDDir))
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(cbCreateShowFolder)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbCreateSeasonFolder)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cboxFolderNameScheme, 0, 298, Short.MAX_VALUE))
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(rbCopyFiles)
                .addGap(18, 18, 18)
                .addComponent(rbMoveFiles)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbShowNameFromSubs)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbEpisodeNameFromSubs, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(40, 40, 40))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(tfDestinationDir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btChooseDDir))
                .addGap(8, 8, 8)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cbCreateShowFolder)
                    .addComponent(cbCreateSeasonFolder)
                    .addComponent(cboxFolderNameScheme, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rbCopyFiles)
                    .addComponent(rbMoveFiles)
                    .addComponent(cbShowNameFromSubs)
                    .addComponent(cbEpisodeNameFromSubs)))
        );

        btChooseDDir.getAccessibleContext().setAccessibleName(resourceMap.getString("btChooseDDir.AccessibleContext.accessibleName")); // NOI18N

        cbUseTVDB.setText(resourceMap.getString("cbUseTVDB.text")); // NOI18N
        cbUseTVDB.setName("cbUseTVDB"); // NOI18N
        // This is a mouse listener, so a mouse click on cbUseTVDB is what re-runs the enable logic
        // for the two from-subs checkboxes.
        cbUseTVDB.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                cbUseTVDBMouseClicked(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The renderer and editor apply to columns whose model reports EpisodePanel as the column
        // class. The initial model below has one column and no rows, and fillEpisodePanel later
        // replaces it.
        tblEpisodeList.setDefaultRenderer(EpisodePanel.class, new EpisodeCellRenderer());
        tblEpisodeList.setDefaultEditor(EpisodePanel.class, new EpisodeCellEditor());
        tblEpisodeList.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Episode List"
            }
        ));
        tblEpisodeList.setColumnSelectionAllowed(true);
        tblEpisodeList.setName("tblEpisodeList"); // NOI18N
        jScrollPane1.setViewportView(tblEpisodeList);
        tblEpisodeList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tblEpisodeList.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("tblEpisodeList.columnModel.title0")); // NOI18N

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 577, Short.MAX_VALUE)
                    .addComponent(cboxEpisodeNameScheme, javax.swing.GroupLayout.Alignment.TRAILING, 0, 577, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(cbUseTVDB)
                    .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(btCreateMKV, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btPreview, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btProccessFiles, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cboxEpisodeNameScheme, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btPreview))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                        .addComponent(cbUseTVDB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 297, Short.MAX_VALUE)
                        .addComponent(btProccessFiles)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btCreateMKV))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)))
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        miSettings.setAction(actionMap.get("miSettings_Click")); // NOI18N
        miSettings.setText(resourceMap.getString("miSettings.text")); // NOI18N
        miSettings.setName("miSettings"); // NOI18N
        fileMenu.add(miSettings);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        miHelp.setText(resourceMap.getString("miHelp.text")); // NOI18N
        miHelp.setName("miHelp"); // NOI18N
        miHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miHelpActionPerformed(evt);
            }
        });
        helpMenu.add(miHelp);

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setMaximumSize(null);
        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setText(resourceMap.getString("statusMessageLabel.text")); // NOI18N
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        progressBarTotal.setName("progressBarTotal"); // NOI18N

        // Bound to btStop_Click, which cancels the task held in ept.
        btStopProcessing.setAction(actionMap.get("btStop_Click")); // NOI18N
        btStopProcessing.setBackground(resourceMap.getColor("btStopProcessing.background")); // NOI18N
        btStopProcessing.setForeground(resourceMap.getColor("btStopProcessing.foreground")); // NOI18N
        btStopProcessing.setText(resourceMap.getString("btStopProcessing.text")); // NOI18N
        btStopProcessing.setFocusPainted(false);
        btStopProcessing.setName("btStopProcessing"); // NOI18N
        btStopProcessing.setOpaque(true);

        lbDonate.setIcon(resourceMap.getIcon("lbDonate.icon")); // NOI18N
        lbDonate.setText(resourceMap.getString("lbDonate.text")); // NOI18N
        lbDonate.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lbDonate.setName("lbDonate"); // NOI18N
        lbDonate.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lbDonateMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lbDonate)
                .addGap(18, 18, 18)
                .addComponent(statusMessageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btStopProcessing, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(progressBarTotal, javax.swing.GroupLayout.PREFERRED_SIZE, 134, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6))
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 711, Short.MAX_VALUE)
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 6, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
                    .addComponent(progressBarTotal, javax.swing.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
                    .addGroup(statusPanelLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(statusMessageLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
                            .addComponent(lbDonate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(btStopProcessing, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(statusAnimationLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE))))
                .addContainerGap())
        );

        popmGetBadString.setName("popmGetBadString"); // NOI18N

        miAddBadString.setAction(actionMap.get("miAddBadString_Click")); // NOI18N
        miAddBadString.setText(resourceMap.getString("miAddBadString.text")); // NOI18N
        miAddBadString.setName("miAddBadString"); // NOI18N
        popmGetBadString.add(miAddBadString);

        // Hands the finished panels to FrameView as its content, menu bar and status bar.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }

    /**
     * Opens a new Help window on each click.
     */
    private void miHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miHelpActionPerformed

        Help help = new Help();
        help.setVisible(true);
    }//GEN-LAST:event_miHelpActionPerformed

    /**
     * Enables the two from-subs checkboxes only while cbUseTVDB is cleared; the event argument is
     * never read.
     */
    private void cbUseTVDBMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_cbUseTVDBMouseClicked
        this.cbEpisodeNameFromSubs.setEnabled(!cbUseTVDB.isSelected());
        this.cbShowNameFromSubs.setEnabled(!cbUseTVDB.isSelected());

    }//GEN-LAST:event_cbUseTVDBMouseClicked

    /**
     * Opens a fixed donation page in the default browser through Desktop. A browse failure is
     * logged and otherwise ignored.
     */
    private void lbDonateMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lbDonateMouseClicked
        URI donateUri = URI.create("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40mail%2eexample&lc=US&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted");
        try {
            Desktop.getDesktop().browse(donateUri);
        } catch (IOException ex) {
            Logger.getLogger(TalteTecView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_lbDonateMouseClicked

    /**
     * Lets the user pick the source directory, starting from the path in tfSourceDir. Cancelling
     * the dialog leaves the field unchanged.
     */
    @Action
    public void showChooseFolderDialog() {
        JFrame mainFrame = TalteTecApp.getApplication().getMainFrame();
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setCurrentDirectory(new File(this.tfSourceDir.getText()));

        int option = chooser.showOpenDialog(mainFrame);
        if (option == JFileChooser.APPROVE_OPTION) {
            this.tfSourceDir.setText(chooser.getSelectedFile().toString());
        }
    }

    /**
     * Works like showChooseFolderDialog, but for tfDestinationDir.
     */
    @Action
    public void btChooseDDirClick() {
        JFrame mainFrame = TalteTecApp.getApplication().getMainFrame();
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setCurrentDirectory(new File(this.tfDestinationDir.getText()));

        int option = chooser.showOpenDialog(mainFrame);
        if (option == JFileChooser.APPROVE_OPTION) {
            this.tfDestinationDir.setText(chooser.getSelectedFile().toString());
        }
    }

    /**
     * Starts a fresh scan worker on each click. The source path is read here on the event thread
     * and handed over through a field, so the worker does not read the text field itself.
     */
    @Action
    public void btPreviewClick() {
        getEpisodesFromSrcDirTask getEpisodesFromSrcDirWorker = new getEpisodesFromSrcDirTask();
        getEpisodesFromSrcDirWorker.srcDir = this.tfSourceDir.getText();
        getEpisodesFromSrcDirWorker.execute();
    }

    /**
     * Rebuilds the table from Episodes. An 82-pixel row height fits one EpisodePanel per row, and
     * a new EpisodeTableModel is installed over panelList before the panels are added to that same
     * list. Episodes must be non-null; an empty array yields an empty table.
     */
    public void fillEpisodePanel() {
        List<EpisodePanel> panelList = new ArrayList<>();

        tblEpisodeList.setRowHeight(82);
        tblEpisodeList.setModel(new EpisodeTableModel(panelList));

        for (Episode tmpE : Episodes) {
            EpisodePanel epanel = new EpisodePanel(tmpE);
            panelList.add(epanel);
        }
    }

    /**
     * Background scan for btPreviewClick. doInBackground disables the action buttons, starts the
     * busy animation and stores getEpisodesFromSrcDir's result in Episodes; done then fills the
     * table and restores the buttons.
     */
    class getEpisodesFromSrcDirTask extends SwingWorker<Void, Void> {

        String srcDir;

        @Override
        protected Void doInBackground() throws Exception {
            statusMessageLabel.setText("Scanning source folder");
            progressBarTotal.setVisible(true);
            progressBarTotal.setValue(0);
            btProccessFiles.setEnabled(false);
            btPreview.setEnabled(false);
            btCreateMKV.setEnabled(false);
            // Starts the animation from frame 0, but only if it is not already running.
            if (!busyIconTimer.isRunning()) {
                statusAnimationLabel.setIcon(busyIcons[0]);
                busyIconIndex = 0;
                busyIconTimer.start();
            }

            // The only slow step, the directory scan and episode building, runs here on the worker
            // thread.
            Episodes = getEpisodesFromSrcDir(srcDir);

            return null;
        }

        @Override
        protected void done() {
            // done runs after doInBackground has finished, so Episodes holds this scan's result
            // when the table is rebuilt.
            fillEpisodePanel();
            busyIconTimer.stop();
            statusMessageLabel.setText("");

            statusAnimationLabel.setIcon(idleIcon);
            progressBarTotal.setVisible(false);
            btProccessFiles.setEnabled(true);
            btPreview.setEnabled(true);
            // Create MKV is re-enabled only when mkvmerge is found, the same rule the constructor
            // applies.
            btCreateMKV.setEnabled(checkMKVMergeStatus(userprefs.pathToMKVMerge));
        }
    }

    /**
     * Pairs every video file in srcDir with the subtitles that an Episode accepts. Each Episode
     * gets the current checkbox flags before setVideoFile and userprefs.LevenshteinDistance before
     * addSubtitleFile, so later settings changes only affect the next scan. A directory that
     * cannot be listed gives an empty array, and a directory with no subtitles gives episodes
     * without subtitles. progressBarTotal advances once per video file.
     */
    public Episode[] getEpisodesFromSrcDir(String srcDir) {
        // get file list of the source dir
        File dir = new File(srcDir);
        Episode.TVShowFile[] VideoFiles;
        Episode.TVShowFile[] SubtitleFiles;

        System.out.println("Scanning source folder...");

        //getting video and subtitle files
        VideoFiles = this.ScanFiles(dir, new String[]{"mkv", "avi", "mp4", "mov"});
        // ScanFiles returns null only when the directory cannot be listed. An empty listing gives
        // a zero-length array and so an empty result further down.
        if (VideoFiles == null) {
            System.out.println("No video files found.");
            return new Episode[0];
        }
        progressBarTotal.setMaximum(VideoFiles.length);

        SubtitleFiles = this.ScanFiles(dir, new String[]{"srt", "sub"});
        if (SubtitleFiles == null) {
            System.out.println("No subtitle files found.");
            SubtitleFiles = new Episode.TVShowFile[0];
        }
        // process files
        Episode[] EpisodeList = new Episode[VideoFiles.length];

        int idx = 0;
        for (Episode.TVShowFile VF : VideoFiles) {
            EpisodeList[idx] = new Episode();
            EpisodeList[idx].episodeNameFromSubs = this.cbEpisodeNameFromSubs.isSelected();
            EpisodeList[idx].showNameFromSubs = this.cbShowNameFromSubs.isSelected();
            EpisodeList[idx].episodeNameFromTVDB = this.cbUseTVDB.isSelected();
            EpisodeList[idx].setVideoFile(VF.Filename, srcDir);
            EpisodeList[idx].LevenshteinDistance = userprefs.LevenshteinDistance;
            // Every subtitle is offered to every episode. used is OR-ed, so it stays true once any
            // episode has accepted the file, and nothing here stops a later episode from accepting
            // it too.
            for (Episode.TVShowFile SF : SubtitleFiles) {
                SF.used |= EpisodeList[idx].addSubtitleFile(SF.Filename);
            }
            idx++;
            this.progressBarTotal.setValue(idx);
        }
        // Subtitles that no episode accepted are only logged; they are neither copied nor moved.
        for (Episode.TVShowFile SF : SubtitleFiles) {
            if (SF.used == false) {
                System.out.println("UNUSED FILE:" + SF.Filename);
            }
        }

        return EpisodeList;
    }

    /**
     * Lists the files in dir whose names end with any of the given suffixes and wraps each name in
     * a TVShowFile. The match is a case-sensitive endsWith without a dot, so "a.mkv" matches "mkv"
     * and "a.MKV" does not. Returns null when listFiles does, that is when dir is not a directory
     * or cannot be read.
     */
    private Episode.TVShowFile[] ScanFiles(File dir, String[] extensions) {
        FilenameFilter filter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                boolean found = false;
                for (String extension : extensions) {
                    found |= name.endsWith(extension);
                }
                return found;
            }
        };

        File[] files = dir.listFiles(filter);
        if (files == null) {
            return null;
        }
        Episode.TVShowFile[] TVShowFiles = new Episode.TVShowFile[files.length];
        int idx = 0;
        for (File f : files) {
            TVShowFiles[idx] = new Episode.TVShowFile();
            TVShowFiles[idx].Filename = f.getName();
            idx++;

        }
        return TVShowFiles;
    }

    /**
     * Expands renameScheme for a valid episode; an invalid one keeps its original video filename,
     * extension included. {S} and {E} use at least one digit and {SS} and {EE} at least two, so
     * TVShow "Show", Season 3, episode 7 and EpisodeName "Pilot" under "{TVShow} - {S}x{EE} -
     * {EpisodeName}" give "Show - 3x07 - Pilot". Numbers above 99 keep all their digits, so 123
     * stays "123". The final trim drops the trailing space left when a scheme ends with an empty
     * {EpisodeName}.
     */
    private String generateFilename(Episode e, String renameScheme) {
        if (e.validEpisode) {
            NumberFormat frmtr1d = new DecimalFormat("0");
            NumberFormat frmtr2d = new DecimalFormat("00");

            // {S} is replaced before {SS}, which does no harm because the text "{S}" never occurs
            // inside "{SS}".
            return renameScheme.replace("{TVShow}", e.TVShow).
                    replace("{S}", frmtr1d.format(e.Season)).
                    replace("{E}", frmtr1d.format(e.episodeNumber)).
                    replace("{SS}", frmtr2d.format(e.Season)).
                    replace("{EE}", frmtr2d.format(e.episodeNumber)).replace("{EpisodeName}", e.EpisodeName).trim();
        } else {
            return e.Video.Filename;
        }
    }

    /**
     * Appends the video's extension, from its last dot inclusive, to the expanded name, so
     * "x.y.avi" gives ".avi". The video filename must contain a dot, because lastIndexOf returns
     * -1 otherwise and substring(-1) throws. Invalid episodes keep their filename unchanged.
     */
    public String generateVideoFilename(Episode e, String renameScheme) {
        String filename;

        if (e.validEpisode) {
            String ext = e.Video.Filename.substring(e.Video.Filename.lastIndexOf('.'));
            filename = generateFilename(e, renameScheme) + ext;
        } else {
            filename = e.Video.Filename;
        }
        return filename;
    }

    /**
     * Expands only {TVShow}, {S} and {SS}, so season 3 under "{TVShow} - Season {SS}" with TVShow
     * "Show" gives "Show - Season 03". The episode is not checked for validity here;
     * processEpisodesTask only calls this for valid episodes.
     */
    private String generateSeasonFolderName(Episode e, String scheme) {

        NumberFormat frmtr1d = new DecimalFormat("0");
        NumberFormat frmtr2d = new DecimalFormat("00");

        return scheme.replace("{TVShow}", e.TVShow).
                replace("{S}", frmtr1d.format(e.Season)).
                replace("{SS}", frmtr2d.format(e.Season));
    }

    /**
     * Reports whether <path>/mkvmerge is an executable file, with an empty path standing for
     * /usr/bin. The path must be non-null, since equals is called on it.
     */
    private boolean checkMKVMergeStatus(String pathToMKVMerge) {
        if (pathToMKVMerge.equals("")) {
            pathToMKVMerge = "/usr/bin";
        }
        File f = new File(pathToMKVMerge + File.separatorChar + "mkvmerge");
        return f.canExecute();
    }

    /**
     * Copies every option the worker needs out of the widgets on the event thread, then starts the
     * worker. The task is kept in ept because btStop_Click, fileCopy and mkvCreate all read its
     * cancellation state, and a new call replaces any earlier reference. Both scheme combo boxes
     * must have a selection, since getSelectedItem() is dereferenced.
     */
    public void processFilesThreaded(boolean createMKV) {
        ept = new processEpisodesTask();
        ept.createMKV = createMKV;
        ept.removeSource = this.rbMoveFiles.isSelected();
        ept.createShowFolder = this.cbCreateShowFolder.isSelected();
        ept.createSeasonFolder = this.cbCreateSeasonFolder.isSelected();
        ept.srcDir = this.tfSourceDir.getText();
        ept.baseDstDir = this.tfDestinationDir.getText();
        ept.episodeNamingScheme = this.cboxEpisodeNameScheme.getSelectedItem().toString();
        ept.folderNamingScheme = this.cboxFolderNameScheme.getSelectedItem().toString();
        ept.execute();

    }

    /**
     * Processes every table row in order on a worker thread. For each row it marks the panel
     * orange and builds the destination directory. It then either muxes the episode through
     * mkvCreate or queues its video and subtitles for fileCopy, and finally marks the panel light
     * gray. Cancellation is checked at the start of each row and inside fileCopy and mkvCreate.
     */
    class processEpisodesTask extends SwingWorker<Void, Void> {

        Boolean createMKV;
        Boolean createShowFolder;
        Boolean createSeasonFolder;
        Boolean removeSource;
        String srcDir;
        /**
         * Destination for the current row, recomputed from baseDstDir at the top of each row so
         * that folders added for one row never carry over to the next.
         */
        String dstDir;
        String baseDstDir;
        String episodeNamingScheme;
        String folderNamingScheme;

        @Override
        protected Void doInBackground() throws Exception {

            Set<filePair> fileQueue = new HashSet<>();
            EpisodePanel epl;

            btStopProcessing.setVisible(true);
            progressBarTotal.setValue(0);
            progressBarTotal.setMaximum(tblEpisodeList.getRowCount());
            progressBarTotal.setVisible(true);
            progressBar.setVisible(true);
            btStopProcessing.setVisible(true);
            btProccessFiles.setEnabled(false);
            btPreview.setEnabled(false);
            btCreateMKV.setEnabled(false);
            busyIconTimer.start();

            for (int row = 0; row < tblEpisodeList.getRowCount(); row++) {
                // On cancel, the loop ends before this row starts, and done() is called here
                // directly to restore the buttons and bars.
                if (isCancelled()) {
                    done();
                    return null;
                } else {
                    // The total bar is set to the index of the row now being processed, so it
                    // reads 0 during the first row, and its maximum is the row count.
                    progressBarTotal.setValue(row);
                    progressBar.setValue(0);
                    epl = (EpisodePanel) tblEpisodeList.getValueAt(row, 0);
                    epl.setBackground(Color.orange);
                    tblEpisodeList.setValueAt(epl, row, 0);
                    // updateUI makes the table repaint, so the orange highlight shows while the
                    // row is processed.
                    tblEpisodeList.updateUI();
                    Episode tmpE = epl.episode;

                    dstDir = baseDstDir;

                    // Show and season folders are made only for valid episodes; invalid ones go
                    // straight into baseDstDir. mkdir creates only one level, so baseDstDir must
                    // already exist. With both options on, the show folder is made before the
                    // season folder inside it: base /out, show "Show", season 3 and scheme "Season
                    // {SS}" give /out/Show/Season 03.
                    if (this.createShowFolder && tmpE.validEpisode) {
                        dstDir = dstDir + File.separator + tmpE.TVShow;
                        File destMKDir = new File(dstDir);
                        if (!destMKDir.exists()) {
                            destMKDir.mkdir();
                            System.out.println("Creating folder \"" + tmpE.TVShow + "\"");
                        }
                    }

                    // The season folder nests inside whatever dstDir is by now, either the show
                    // folder or the base directory.
                    if (this.createSeasonFolder && tmpE.validEpisode) {
                        String folderName = generateSeasonFolderName(tmpE, this.folderNamingScheme);
                        dstDir = dstDir + File.separator + folderName;
                        File destMKDir = new File(dstDir);
                        if (!destMKDir.exists()) {
                            destMKDir.mkdir();
                            System.out.println("Creating folder \"" + folderName + "\"");
                        }
                    }

                    // srcDir comes from tfSourceDir at the time processing starts, while the
                    // filenames come from the last scan, so the two must refer to the same
                    // directory.
                    File inFile = new File(this.srcDir + File.separatorChar + tmpE.Video.Filename);
                    File outFile;

                    // If episode is Valid, generate new video filename, other keep original
                    if (tmpE.validEpisode) {
                        outFile = new File(dstDir + File.separatorChar + generateVideoFilename(tmpE, this.episodeNamingScheme));
                    } else {
                        outFile = new File(dstDir + File.separatorChar + tmpE.Video.Filename);
                    }
                    // With createMKV the original files are left in place: only mkvCreate's output
                    // is written, and removeSource is not used on this branch.
                    if (this.createMKV) {
                        mkvCreate(new mkvFileSet(tmpE, this.srcDir, outFile.getPath()));
                    } else {
                        // The queue is rebuilt for each row, with the video pair added first and
                        // then one pair per subtitle. HashSet iteration order is not insertion
                        // order, and filePair does not override equals or hashCode, so every pair
                        // is kept even if two hold the same paths.
                        fileQueue.clear();
                        fileQueue.add(new filePair(inFile, outFile));

                        //preparing queue for file copying
                        for (Episode.SubtitleFile sf : tmpE.Subtitles) {
                            String lang = "";
                            // A subtitle keeps its own extension and gains its language code when
                            // it has one. The generated name "Show S03E07 Pilot", language "en"
                            // and ".srt" give "Show S03E07 Pilot.en.srt", while an empty Language
                            // gives "Show S03E07 Pilot.srt".
                            String ext = sf.Filename.substring(sf.Filename.lastIndexOf('.'));
                            if (!sf.Language.equals("")) {
                                lang = "." + sf.Language;
                            }
                            inFile = new File(this.srcDir + File.separatorChar + sf.Filename);
                            if (tmpE.validEpisode) {
                                outFile = new File(dstDir + File.separatorChar + generateFilename(tmpE, this.episodeNamingScheme) + lang + ext);
                            } else {
                                outFile = new File(dstDir + File.separatorChar + sf.Filename);
                            }
                            fileQueue.add(new filePair(inFile, outFile));
                        }
                        //call fileCopy
                        fileCopy(fileQueue, this.removeSource);
                    }
                    // Light gray marks the row as done. It is set even when fileCopy or mkvCreate
                    // returned early on a cancel.
                    epl.setBackground(Color.LIGHT_GRAY);
                }
            }
            return null;
        }

        /**
         * Restores the idle state: hides the stop button and both bars, re-enables Process and
         * Preview, and re-enables Create MKV only if mkvmerge is found.
         */
        @Override
        protected void done() {
            btStopProcessing.setVisible(false);
            progressBarTotal.setVisible(false);
            progressBar.setVisible(false);
            btProccessFiles.setEnabled(true);
            btPreview.setEnabled(true);
            btCreateMKV.setEnabled(checkMKVMergeStatus(userprefs.pathToMKVMerge));
            busyIconTimer.stop();

        }

    }

    /**
     * A source and a destination File for one copy or move. It compares by identity, since no
     * equals is defined.
     */
    public class filePair {

        File source;
        File destination;

        private filePair(File s, File d) {
            source = s;
            destination = d;
        }
    }

    /**
     * Inputs for one mkvmerge run: the source directory, the destination path whose extension
     * mkvCreate swaps for .mkv, and the episode whose video and subtitles are muxed.
     */
    public class mkvFileSet {

        String source;
        String destination;
        Episode e;

        private mkvFileSet(Episode tmpE, String srcDir, String path) {
            source = srcDir;
            destination = path;
            e = tmpE;
        }
    }

    /**
     * Copies or moves each source/destination pair in the queue. A pair whose destination already
     * exists is skipped, and the rest of the queue goes on. Every path
     * returns false, so callers cannot tell success from failure by the result. An IOException
     * other than FileNotFoundException reaches the caller.
     */
    public boolean fileCopy(Set<filePair> fileQueue, Boolean removeSource) throws IOException {

        for (filePair pair : fileQueue) {
            InputStream in = null;
            OutputStream out = null;

            // The message names the destination file for both a move and a copy.
            if (removeSource) {
                System.out.println("Moving " + pair.destination.getName());
            } else {
                System.out.println("Copying " + pair.destination.getName());
            }

            // check if destination exists
            if (!pair.destination.exists()) {
                // operate move if selected
                if (!removeSource || !pair.source.renameTo(pair.destination)) {// do a combination of move/copy
                    // Reached when copying, or when a move by rename failed, for example across
                    // file systems. The data is then copied, and for a move the source is deleted
                    // afterwards. createNewFile throws IOException if the destination's parent
                    // directory is missing.
                    pair.destination.createNewFile();
                    try {

                        in = new FileInputStream(pair.source);
                        out = new FileOutputStream(pair.destination);

                        long byteCount = 0;

                        // A 10,240,000-byte buffer, so a file is read in chunks of at most that
                        // size and the bar updates once per chunk.
                        byte[] buf = new byte[10240000];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            byteCount += len;

                            // report on progress
                            progressBar.setValue((int) (byteCount * 100 / pair.source.length()));
                            out.write(buf, 0, len);
                            // Cancellation is checked after each chunk. Returning here skips the
                            // source delete and the rest of the queue, while the finally block
                            // still closes both streams; the partly written destination stays on
                            // disk.
                            if (ept.isCancelled()) {
                                progressBar.setValue(0);
                                return false;
                            }

                        }

                        // if move is desired and copy is complete, delete original
                        if (removeSource && !pair.source.delete()) {
                            System.out.println("WARNING: Could not remove source file");
                        }
                    } catch (FileNotFoundException ex) {
                        // A missing or unopenable source is logged and the next pair is tried; the
                        // empty destination made by createNewFile stays.
                        System.out.println(ex);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            } else {
                System.out.println("Destination already exists, skipping...");
            }
        }
        return false;
    }

    /**
     * Builds an mkvmerge command line and runs it, reporting progress from its standard output.
     * The arguments are -o with the destination, whose last extension becomes .mkv, then the video
     * file, then each subtitle file. A subtitle with a language is preceded by --language,
     * --sub-charset and --track-name options for its track 0. A cancel destroys the process and
     * returns, and an IOException from starting or reading the process is logged, not thrown.
     */
    public boolean mkvCreate(mkvFileSet fileSet) throws InterruptedException {
        List<String> argSet = new ArrayList();
        argSet.add("mkvmerge");
        argSet.add("-o");

        // The regex swaps the text after the last dot, so "Show S03E07 Pilot.avi" becomes "Show
        // S03E07 Pilot.mkv"; a name with no dot is left as it is.
        String destinationFilename = fileSet.destination.replaceFirst("[.]([^.]+)$", ".mkv");
        argSet.add(destinationFilename);

        argSet.add(fileSet.source + File.separatorChar + fileSet.e.Video.Filename);

        for (Episode.SubtitleFile sf : fileSet.e.Subtitles) {
            if (!sf.Language.equals("")) {
                // The language code becomes a Locale, and the track name is that language named in
                // itself: "en" gives "English" and "de" gives "Deutsch".
                Locale langName = new Locale(sf.Language);
                argSet.add("--language");
                argSet.add("0:" + langName.getLanguage());
                argSet.add("--sub-charset");
                // Every subtitle with a language gets the same fixed sub charset, whatever the
                // language.
                argSet.add("0:ISO-8859-7");
                argSet.add("--track-name");
                argSet.add("0:" + langName.getDisplayLanguage(langName));
            }
            argSet.add(fileSet.source + File.separatorChar + sf.Filename);

        }
        try {
            String str = "";
            System.out.println("Creating " + new File(destinationFilename).getName());
            //execute mkvmerge with proper arguments

            Process proc = Runtime.getRuntime().exec(argSet.toArray(new String[argSet.size()]));
            // The program is started from the argument array without a shell, by the bare name
            // mkvmerge, which the operating system resolves. Only standard output is read.
            InputStream istr = proc.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(istr));
            while ((str = br.readLine()) != null) {
                // Cancellation is checked once per output line, so it takes effect at the next
                // line mkvmerge prints.
                if (ept.isCancelled()) {
                    proc.destroy();
                    br.close();
                    return false;
                }

                // Checking if mkvmerge sends in prigress info in std out
                if (str.matches("Progress:\\ [0-9]{1,3}[%]")) {
                    // extracting number from string
                    str = str.replaceAll("Progress:\\ ", "").replaceAll("[%]", "");
                    // A line such as "Progress: 42%" is stripped to "42", which is set on the bar.
                    progressBar.setValue(Integer.parseInt(str));
                }
                if (str.matches("Warning.*")) {
                    System.out.println("-" + str);
                }

            }
            br.close();
            // waitFor returns the exit code: 0 and 1 are both reported as complete, and 2 or above
            // as an error.
            if (proc.waitFor() < 2) {
                System.out.println("Complete.\n");
            } else {
                System.out.println("An error occured while creating MKV file");
            }

        } catch (IOException ex) {
            Logger.getLogger(TalteTecView.class.getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    @Action
    public void btProcessFilesClick() {
        // Copy or move run: processFilesThreaded(false) sends each row through fileCopy.
        processFilesThreaded(false);
    }

    @Action
    public void btCreateMKVClick() {
        // MKV run: each row goes through mkvCreate instead of fileCopy.
        processFilesThreaded(true);
    }

    @Action
    public void miAddBadString_Click() {
        // ToDo: Implement
    }

    @Action
    public void btStop_Click() {
        // cancel(true) also interrupts the worker thread. The loops in processEpisodesTask,
        // fileCopy and mkvCreate see isCancelled() and stop at their next check. ept must already
        // hold a task.
        ept.cancel(true);
    }

    /**
     * Fills the settings dialog with the current bad strings, both scheme lists, the mkvmerge path
     * and the Levenshtein distance, then shows it. The return status is read right after
     * setVisible, so this relies on the dialog blocking until it is closed. Only RET_OK applies
     * changes; any other status leaves everything as it was.
     */
    @Action
    public void miSettings_Click() {
        JFrame mainFrame = TalteTecApp.getApplication().getMainFrame();

        userSettings frmSettings = new userSettings(mainFrame, true);
        frmSettings.setLocationRelativeTo(mainFrame);

        // loading list of bad strings into the form
        if (badStrings != null) {
            for (String bstr : badStrings) {
                frmSettings.badStringListModel.addElement(bstr);
            }
        }

        // loading episode name schema into the form
        for (int i = 0; i < cboxEpisodeNameScheme.getItemCount(); i++) {
            frmSettings.renameSchemaListModel.addElement(cboxEpisodeNameScheme.getItemAt(i));

        }

        // loading folder schema into the form
        for (int i = 0; i < cboxFolderNameScheme.getItemCount(); i++) {
            frmSettings.folderNamesListModel.addElement(cboxFolderNameScheme.getItemAt(i));
        }
        frmSettings.pathToMKVMerge = userprefs.pathToMKVMerge;
        frmSettings.LevenshteinDistance = userprefs.LevenshteinDistance;
        frmSettings.setVisible(true);
        if (frmSettings.getReturnStatus() == userSettings.RET_OK) {
            // badStrings is replaced wholesale by the dialog's list.
            badStrings.clear();
            for (Object s : frmSettings.badStringListModel.toArray()) {
                badStrings.add(s.toString());
            }
            userprefs.pathToMKVMerge = frmSettings.pathToMKVMerge;
            // A new mkvmerge path takes effect on the MKV button at once.
            this.btCreateMKV.setEnabled(checkMKVMergeStatus(userprefs.pathToMKVMerge));

            // removeAllItems clears the selection, and DefaultComboBoxModel selects the first item
            // added when nothing is selected. So after OK, both scheme boxes show their first
            // entry rather than the earlier choice.
            this.cboxFolderNameScheme.removeAllItems();
            for (int i = 0; i < frmSettings.folderNamesListModel.getSize(); i++) {
                this.cboxFolderNameScheme.addItem(frmSettings.folderNamesListModel.getElementAt(i));
            }

            this.cboxEpisodeNameScheme.removeAllItems();
            for (int i = 0; i < frmSettings.renameSchemaListModel.getSize(); i++) {
                this.cboxEpisodeNameScheme.addItem(frmSettings.renameSchemaListModel.getElementAt(i));
            }

            // storing value in preferences
            userprefs.LevenshteinDistance = frmSettings.LevenshteinDistance;

        }
    }

    @Action
    public void quit() {
        // Saving comes first because exit() ends the application.
        this.saveUserPreferences();
        getApplication().exit();
    }

    /**
     *
     * @param propToken Version token to retrieve
     * @return Specified version token
     *
     */
    public static String getRbTok(String propToken) {
        // Returns the token's text, or an empty string when the bundle lacks the key. The missing
        // key is reported on standard error rather than thrown.
        String msg = "";
        try {
            msg = rb.getString(propToken);
        } catch (MissingResourceException e) {
            System.err.println("Token ".concat(propToken).concat(" not in Propertyfile!"));
        }
        return msg;
    }
    /**
     * Fifteen animation frames, filled in the constructor; the busy timer cycles through them in
     * order.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;
    private JDialog aboutBox;
    /**
     * prefs loads and stores the preferences. userprefs is the object it returned at construction,
     * edited in place and written back by saveUserPreferences.
     */
    private UserPreferences prefs = new UserPreferences();
    private userPrefObject userprefs = prefs.getPrefs();
    /**
     * Static, so the set is shared by all instances of this view. It is filled from userprefs,
     * edited through the settings dialog and saved as userprefs.badStrings.
     */
    static Set<String> badStrings = new HashSet<>();
    /**
     * The current processing task, null until processFilesThreaded first runs.
     */
    processEpisodesTask ept;
    /**
     * Loaded when the class is initialized. ResourceBundle.getBundle throws
     * MissingResourceException if taltetec/version cannot be found, and that makes class
     * initialization fail.
     */
    static final ResourceBundle rb = ResourceBundle.getBundle("taltetec/version");
}
