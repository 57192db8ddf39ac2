package com.aldavio.audittrail.gui;

import com.indigo.neuron.gui.ProgressIcon;
import com.indigo.neuron.gui.multimonitor.MultiMonitorOptionPane;
import com.indigo.utils.AbstractCellEditor;
import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CsvTableUtils;
import com.jidesoft.grid.RowStripeTableStyleProvider;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.popup.JidePopup;
import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.search.AuditTrailDataRetrieverFactory;
import com.aldavio.audittrail.search.AuditTrailQueryBean;
import com.aldavio.audittrail.search.IAuditTrailDataRetriever;
import com.aldavio.audittrail.search.Operator;
import com.aldavio.themes.ThemeFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * AuditTableSearchGUI
 * 
 * Function - Audit trail search GUI class. This class supports two modes of
 * searches 1) Search on the basic search parameters. 2) Search through the
 * custom query builder.
 * 
 * 
 */
public class AuditTableSearchGUI extends JPanel implements ActionListener {

   private static final long serialVersionUID = 1L;

   private JPanel topPanel;

   private JPanel bottomPanel;

   private SortableTable dataTable;

   private ATMessageModel dataModel;

   // add to bottom panel - left
   private JButton exportButton;

   private JButton nextButton;

   private JButton prevButton;

   private AuditTrailSearchParameters searchParams;

   private JButton submitButton;

   private JButton customQueryButton;

   private CustomQueryPanel customQueryPanel;

   // parent window - cheat as the dialog requires a hard reference to parent
   // JFrame GUI
   private JFrame parent;

   private AuditTrailQueryBean queryBean = new AuditTrailQueryBean();

   // add to bottom panel - right
   private JComboBox rowsToShowCombo;

   // current data set cache. The key is start index of a subset dataset. The
   // value is the subset query response.
   private Map<Integer, List<ATMessage>> currentDataSet = Collections.synchronizedMap(new HashMap<Integer, List<ATMessage>>());

   // table column names
   private List<String> colNames;

   private int indexCounter;

   // number of rows to display in a query
   private int rowsToDisplay = -1;

   // sort and filter enabled table model. It needs a non null TableModel to be
   // passed to the constructor.
   private SortableTableModel sortableTablemodel;

   // bottom panel - left
   private JLabel statusLabel;

   // bottom panel - right
   private ProgressIcon progressIcon;

   private GetDataFromDB workerThread;

   // flag to identify whether this GUI has been launched via the algo clients.
   // If set, the algo variant of the search parameters panel is used and the
   // results are sorted by the first column.
   private boolean viaAlgo;

   // Length of text displayed in the action column inside the table. Remaining
   // text is truncated and "..." is appended to the text to represent more
   // details.
   private int actionPaneTextLen = 10;

   // text to be displayed in GUI elements.
   private static final String EXPORT_BUTTON = "Export";

   private static final String NEXT_BUTTON = "Next";

   private static final String PREV_BUTTON = "Previous";

   private static final String CSV_EXT = "csv";

   private static final String CSV_DESC = "Comma separated values";

   private static final String FILE_NAME_PREFIX = "AuditTrail-";

   // formatter used to format the file name - MMDDYYYY
   private static final String formatter = "MMddyyyy";

   // button press events constants
   private static final String NEXT_BTN_ACTION = "NEXT_BTN";

   private static final String PREV_BTN_ACTION = "PREV_BTN";

   private static final String CUSTOM_QUERY_ACTION = "Custom Query";

   private static final String SUBMIT_BUTTON_ACTION = "Submit";

   private static final String DOT_NOTATION = "...";

   private static final String CLASS_NAME = AuditTableSearchGUI.class.getName();

   /**
    * Create the panel.
    * 
    */
   public AuditTableSearchGUI(JFrame parent) {
      this.parent = parent;
      initComponents(parent);
   }

   /**
    * Create the panel. The viaAlgo flag identifies whether this search screen
    * has been launched using the algo clients.
    * 
    */
   public AuditTableSearchGUI(JFrame parent, boolean viaAlgo) {
      this.parent = parent;
      this.viaAlgo = viaAlgo;
      initComponents(parent);
   }

   /*
    * Private initialization method.
    */
   private void initComponents(Component parent) {
      // setLayoutManager - borderlayout
      setLayout(new BorderLayout(5, 5));

      // top panel - for holding all the search parameters
      topPanel = new JPanel();
      topPanel.setLayout(new GridLayout(2, 1, 0, 0));
      // Two equal rows: the title on top, and the search parameters with their buttons below.
      topPanel.add(new AuditTrailTitlePanel());

      // panel that contains search parameters, submit/custom query buttons. to
      // be added to top Panel below the title panel.
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

      // add search parameters panel to search
      searchParams = this.viaAlgo ? new AuditTrailSearchParameters(false, true) : new AuditTrailSearchParameters();
      panel.add(searchParams);

      // add submit button
      submitButton = new JButton(SUBMIT_BUTTON_ACTION);
      submitButton.setToolTipText(SUBMIT_BUTTON_ACTION);
      submitButton.setPreferredSize(new Dimension(50, 21));
      submitButton.setActionCommand(SUBMIT_BUTTON_ACTION);
      submitButton.addActionListener(this);

      panel.add(submitButton);

      // custom query button
      customQueryButton = new JButton(CUSTOM_QUERY_ACTION);
      customQueryButton.setToolTipText(CUSTOM_QUERY_ACTION);
      customQueryButton.setActionCommand(CUSTOM_QUERY_ACTION);
      customQueryButton.addActionListener(this);
      customQueryButton.setPreferredSize(new Dimension(81, 21));

      panel.add(customQueryButton);

      topPanel.add(panel);

      // add top Panel to this
      add(topPanel, BorderLayout.NORTH);

      // add table to scroll pane, then to this
      colNames = new ArrayList<String>();

      // first column has to be the UTC column - since this is a summary screen
      // for a subset of columns
      colNames.add(ColumnNames.UTC.getDisplayValue());
      // add second column - LOCAL
      colNames.add(ColumnNames.LOCAL.getDisplayValue());

      // add other column names
      colNames.addAll(Arrays.asList(AuditTrailGUIConstants.COLUMN_NAMES));

      // Column order is fixed here: UTC at 0, LOCAL at 1, then COLUMN_NAMES from index 2. The
      // action column at index 7 below is COLUMN_NAMES[5], and the algo sort on column 0 relies on
      // UTC being first.
      dataModel = new ATMessageModel(colNames, new ArrayList<ATMessage>());
      // The sortable model wraps dataModel, so setData on dataModel shows through sorting and
      // filtering.
      sortableTablemodel = new SortableTableModel(dataModel);

      dataTable = new SortableTable(sortableTablemodel);

      // add filter to the table
      AutoFilterTableHeader tableHeader = new AutoFilterTableHeader(dataTable);
      tableHeader.setAutoFilterEnabled(true);
      tableHeader.setUseNativeHeaderRenderer(true);
      dataTable.setTableHeader(tableHeader);

      // set table striping - theme based
      Color[] bgColors = { ThemeFactory.getThemeManager().getTableEvenRowBackgroundColor(),
                ThemeFactory.getThemeManager().getTableOddRowBackgroundColor() };
      dataTable.setTableStyleProvider(new RowStripeTableStyleProvider(bgColors));

      dataTable.setRowHeight(20);

      // attach the action panel custom renderer to the action panel column
      dataTable.getColumnModel().getColumn(7).setCellRenderer(new ActionPanelCellRenderer());

      // attach the action panel cell editor to the action panel column
      dataTable.getColumnModel().getColumn(7).setCellEditor(new AbstractCellEditor() {

         @Override
         public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row,
                   int column) {

            // get component that a cell renderer would return - used here to
            // extract the proper background color
            TableCellRenderer cellRenderer = table.getCellRenderer(0, 0);
            // The background comes from the table's renderer for cell 0,0, so the panel uses the
            // theme's row colours.
            Component rendererComponent = cellRenderer.getTableCellRendererComponent(table, null, false, true, 0, 0);

            // get the proper background color
            final Color cellColor = rendererComponent.getBackground();

            // get the text for the popup
            final String text = value != null ? value.toString() : "";

            final JPanel panel = new JPanel(new BorderLayout());
            panel.setBackground(cellColor);

            String txtToDisplay = text;
            // truncate text
            if (text.length() > actionPaneTextLen) {
               // actionPaneTextLen is 10, so a 12-character value "ABCDEFGHIJKL" is shown as
               // "ABCDEFGHIJ...". Text of 10 characters or fewer is shown as is.
               txtToDisplay = text.substring(0, actionPaneTextLen) + DOT_NOTATION;
            }
            // basic label attached to the action column
            final JLabel label = new JLabel(txtToDisplay);
            label.setFocusable(false);
            panel.add(label, BorderLayout.WEST);
            // button for opening up a scroll pane displaying the complete text
            JButton showCompleteTextBtn = new JButton(DOT_NOTATION);
            panel.add(showCompleteTextBtn, BorderLayout.EAST);

            showCompleteTextBtn.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  JidePopup popup = new JidePopup();
                  JTextArea area = new JTextArea(text, 5, 30);
                  area.setLineWrap(true);
                  area.setWrapStyleWord(true);
                  popup.add(new JScrollPane(area));
                  // The popup is anchored to the label and shows the full, untruncated text. It is
                  // 5 rows by 30 columns and wraps at word boundaries.
                  popup.showPopup(label);
               }
            });
            return panel;
         }
      });

      // Rows may have individual heights. 20 is only the default set above.
      dataTable.setVariousRowHeights(true);
      dataTable.setSelectInsertedRows(false);

      // column chooser installer
      TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(dataTable);
      installer.addTableHeaderPopupMenuCustomizer(new TableColumnChooserPopupMenuCustomizer());

      add(new JScrollPane(dataTable), BorderLayout.CENTER);

      // bottom panel - left - export button/ right - combo box to choose the
      // number of rows to display at a time, previous and next
      // next button
      nextButton = new JButton(NEXT_BUTTON);
      nextButton.setToolTipText(NEXT_BUTTON);
      nextButton.setEnabled(false);
      nextButton.setActionCommand(NEXT_BTN_ACTION);
      nextButton.setPreferredSize(new Dimension(53, 21));
      nextButton.addActionListener(this);

      // previous button
      prevButton = new JButton(PREV_BUTTON);
      prevButton.setToolTipText(PREV_BUTTON);
      prevButton.setEnabled(false);
      prevButton.setActionCommand(PREV_BTN_ACTION);
      prevButton.setPreferredSize(new Dimension(53, 21));
      prevButton.addActionListener(this);

      // display label
      JLabel displayLabel = new JLabel("Display");
      // rows to show combo
      rowsToShowCombo = new JComboBox<Integer>(new Integer[] { 10, 25, 50, 100, 500 });
      // Index 3 of the choices is 100 rows per page.
      rowsToShowCombo.setSelectedIndex(3); // select 100 as default

      // panel to contain the paging controls on the bottom panel
      JPanel bottomButtonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 3, 0));
      // add display label, rows to show combo, previous and next buttons
      bottomButtonsPanel.add(displayLabel);
      bottomButtonsPanel.add(rowsToShowCombo);
      bottomButtonsPanel.add(prevButton);
      bottomButtonsPanel.add(nextButton);

      bottomPanel = new JPanel();

      bottomPanel.setLayout(new BorderLayout(0, 0));

      // rows to view and paging buttons
      bottomPanel.add(bottomButtonsPanel, BorderLayout.EAST);

      // export button
      exportButton = new JButton(EXPORT_BUTTON);
      exportButton.setToolTipText(EXPORT_BUTTON);
      exportButton.setActionCommand(EXPORT_BUTTON);
      exportButton.setPreferredSize(new Dimension(53, 21));
      exportButton.addActionListener(this);
      exportButton.setEnabled(false);

      bottomPanel.add(exportButton, BorderLayout.WEST);

      // inner bottom panel
      JPanel botP = new JPanel(new BorderLayout(0, 3));
      botP.add(bottomPanel, BorderLayout.NORTH);

      // add status label
      statusLabel = new JLabel();
      statusLabel.setText("Ready");
      statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

      // status bar panel
      JPanel statusBar = new JPanel(new BorderLayout(0, 0));
      statusBar.setBorder(BorderFactory.createEtchedBorder());
      statusBar.add(statusLabel, BorderLayout.WEST);
      // add progress icon at the right
      progressIcon = new ProgressIcon();
      statusBar.add(progressIcon, BorderLayout.EAST);

      // add this panel to the bottom panel at the south end
      botP.add(statusBar, BorderLayout.SOUTH);

      add(botP, BorderLayout.SOUTH);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      String actionCommand = e.getActionCommand();
      if (EXPORT_BUTTON.equals(actionCommand)) {
         exportData();
      } else if (CUSTOM_QUERY_ACTION.equals(actionCommand)) {
         // validate the time field - if it is valid, proceed further.
         // Custom query panel has OK and cancel buttons - cancel just closes
         // the
         // dialog
         String validationRes = searchParams.validateTime();
         // if search parameters is not valid
         if (!StringUtils.isNullOrWhitespace(validationRes)) {
            // The custom query builder opens only when the time fields are valid. On error the
            // user stays on this panel.
            MultiMonitorOptionPane.showMessageDialog(this, validationRes + " Please fix it before proceeding to custom query builder.", "Error",
                      JOptionPane.ERROR_MESSAGE);
            return;
         }

         customQueryPanel = new CustomQueryPanel(parent, this);
         customQueryPanel.setLocationRelativeTo(parent);
         customQueryPanel.setVisible(true);
      } else if (SUBMIT_BUTTON_ACTION.equals(actionCommand)) {
         submitButtonPressed();
      } else if (PREV_BTN_ACTION.equals(actionCommand)) {
         prevButtonPressed();
      } else if (NEXT_BTN_ACTION.equals(actionCommand)) {
         nextButtonPressed();
      }
   }

   /*
    * Exports the results to a CSV file
    */
   private void exportData() {
      // The name is "AuditTrail-" plus the date as eight digits (month, day, year) plus ".csv". It
      // is only the default selection in the chooser.
      String fileName = FILE_NAME_PREFIX + DateFormatUtils.format(System.currentTimeMillis(), formatter) + "." + CSV_EXT;
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogType(JFileChooser.SAVE_DIALOG);

      chooser.setSelectedFile(new File(fileName));
      FileNameExtensionFilter filter = new FileNameExtensionFilter(CSV_DESC, CSV_EXT);
      chooser.setFileFilter(filter);

      int returnVal = chooser.showSaveDialog(this);

      if (returnVal == JFileChooser.APPROVE_OPTION) {
         BufferedOutputStream buff = null;
         try {
            // If the file exists, the new data will be appended to the existing
            // file
            boolean appendData = chooser.getSelectedFile().exists();

            // Use a buffered output stream to handle large amounts of data.
            buff = new BufferedOutputStream(new FileOutputStream(chooser.getSelectedFile(), true));

            // The stream is always opened in append mode. Column names are written only when the
            // file did not exist before, so exporting to an existing file adds rows with no second
            // header.
            try {
               // If true appends column names at first line
               CsvTableUtils.export(dataTable, buff, !appendData);
               MultiMonitorOptionPane.showMessageDialog(parent, "Data exported to - " + chooser.getSelectedFile().getAbsolutePath(), "Export successful",
                         JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException e1) {
               Log.error(CLASS_NAME, "exportData", "Error exporting CSV", e1);
               MultiMonitorOptionPane.showMessageDialog(parent, "Error exporting the data into the CSV file.", "Export Error", JOptionPane.ERROR_MESSAGE);
            }
         } catch (FileNotFoundException e2) {
            Log.error(CLASS_NAME, "exportData", "The CSV file cannot be found", e2);
            MultiMonitorOptionPane.showMessageDialog(parent, "The CSV file cannot be found.", "Export Error", JOptionPane.ERROR_MESSAGE);
         } finally {
            // The stream is closed whether or not the export succeeded. A close failure is only
            // logged.
            if (buff != null) {
               try {
                  buff.close();
               } catch (IOException e1) {
                  Log.error(CLASS_NAME, "exportData", e1);
               }
            }

         }
      }
   }

   /**
    * Cancels the running worker thread, if any, and clears the cached data
    * set.
    * 
    */
   public void cleanup() {
      if (workerThread != null) {
         // cancel(true) interrupts the worker thread. doInBackground checks the interrupt flag
         // between fetches, and done() skips all GUI work for a cancelled worker.
         workerThread.cancel(true);
      }
      // Clearing the cache means a later Next or Previous finds no pages until a new query runs.
      currentDataSet.clear();
   }

   private void nextButtonPressed() {

      // disable components by setting state as false; paging stays off until done() finds the
      // neighbouring pages, so a second click cannot start a worker beside this one
      setComponentStates(false);
      nextButton.setEnabled(false);
      prevButton.setEnabled(false);

      // increment index counter
      indexCounter++;

      // start progress bar
      startProgressBar();

      // if the next data set is present in the cache
      synchronized (currentDataSet) {
         // The counter was already advanced, so this shows the target page from the cache when
         // present. Next is enabled only when that page is cached.
         if (currentDataSet.get(indexCounter) != null) {
            dataModel.setData(currentDataSet.get(indexCounter));
         }
      }

      // call worker thread to populate cache with data
      workerThread = new GetDataFromDB(queryBean.getColumnNameToValues(), indexCounter, rowsToDisplay, false);
      // updateTableData is false because the page, if cached, was already shown above. The worker
      // only needs to prefetch the page after it, so that Next can be enabled again.
      workerThread.execute();
   }

   private void prevButtonPressed() {
      // decrement index counter
      indexCounter--;

      // Going back never starts a worker. Earlier pages are always served from the cache filled on
      // the way forward.
      synchronized (currentDataSet) {
         if (currentDataSet.get(indexCounter) != null) {
            // set data model
            dataModel.setData(currentDataSet.get(indexCounter));
         }
      }

      // if the index counter is 1
      if (indexCounter == 1) {
         // disable previous button
         prevButton.setEnabled(false);
      }

      // enable next button
      if (!nextButton.isEnabled()) {
         // Moving back always leaves a later page in the cache, so Next can be re-enabled without
         // checking.
         nextButton.setEnabled(true);
      }
   }

   /**
    * This holds the next record number to fetch from the database. Since, data
    * is fetched one batch after the other, this number is incremented by the
    * number of rows fetched from the database in that batch. When the
    * {@link AuditTrailQueryBean} is set for querying the database, this number
    * is set to its index field
    * 
    */
   private int nextRecordNumber = 1;

   private void submitButtonPressed() {
      // validate search parameters - if invalid
      String validationResult = searchParams.validateParameters();
      if (!StringUtils.isNullOrWhitespace(validationResult)) {
         MultiMonitorOptionPane.showMessageDialog(this, validationResult, "Invalid Search Parameters", JOptionPane.ERROR_MESSAGE);
         return;
      }

      // Basic search parameters are always combined with AND.
      customQuery(searchParams.getColumnNameToValues(), AuditTrailGUIConstants.AND_OPERATOR);
   }

   public void customQuery(Map<String, Map<Operator, List<String>>> colNameToValues, String logicalOperator) {
      // clear the data model
      dataModel.setData(new ArrayList<>());

      // set rows to display
      rowsToDisplay = Integer.valueOf(rowsToShowCombo.getSelectedItem().toString());

      // set current index to be 1
      indexCounter = 1;
      // The page key and the record offset are reset together, so the first fetch starts at record
      // 1 and is cached under key 1.
      nextRecordNumber = 1;

      // clear current data set
      currentDataSet.clear();

      // disable components by setting state as false
      setComponentStates(false);
      // Paging stays off until done() finds neighbouring pages in the new cache.
      nextButton.setEnabled(false);
      prevButton.setEnabled(false);

      // query, set parameters
      searchParams.setDateParameters(queryBean);

      // The logical operator is set on the shared query bean before the worker starts. The worker
      // then fills in the column values, batch size and index.
      queryBean.setLogicalOperator(logicalOperator);
      // start progress bar
      startProgressBar();

      // call worker thread to populate cache with data
      workerThread = new GetDataFromDB(colNameToValues, indexCounter, rowsToDisplay, true);
      workerThread.execute();
   }

   private void startProgressBar() {
      // done() replaces this with "Complete" unless the worker was cancelled.
      statusLabel.setText("Retrieving data...");
      progressIcon.startAnimation();
   }

   /*
    * Enables or disables search buttons and combos.
    */
   private void setComponentStates(boolean state) {
      submitButton.setEnabled(state);
      customQueryButton.setEnabled(state);
      rowsToShowCombo.setEnabled(state);
      searchParams.setComponentStates(state);
      // Export stays disabled while a search runs, and done() re-enables it only when rows are
      // present.
      exportButton.setEnabled(state);
   }

   /**
    * This thread retrieves data asynchronously from the database - in batches,
    * as they can be very huge.
    * 
    */
   private class GetDataFromDB extends SwingWorker<String, Void> {
      // this holds the query parameters coming from both basic search
      // parameters and advanced search parameters section (table column value
      // filters) of the search parameters panel.
      private Map<String, Map<Operator, List<String>>> columnNameToValues;

      // start index - index for the next set of data
      private int startIndex = -1;

      // number of rows that have to be fetched from the database, in one batch
      // operation
      private int batchSize = -1;

      // whether table data update is requested or not
      private boolean updateTableData;

      /**
       * updateTableData is true only for a new query. In that case done() loads page startIndex
       * into the table.
       */
      public GetDataFromDB(Map<String, Map<Operator, List<String>>> columnNameToValues, int startIndex, int batchSize, boolean updateTableData) {
         this.startIndex = startIndex;
         this.batchSize = batchSize;
         this.columnNameToValues = columnNameToValues;
         this.updateTableData = updateTableData;
      }

      @Override
      protected void done() {
         // if worker thread has not been cancelled
         if (!this.isCancelled()) {
            // A cancelled worker leaves the GUI untouched. The progress icon, the status text and
            // the component states all stay as they were.
            boolean updateGUI = true;
            // stop progress bar, reset status text
            progressIcon.stopAnimation();
            statusLabel.setText("Complete");

            // if the query returned an exception, then that is displayed and
            // the GUI is not updated.
            try {
               // doInBackground returns its error text instead of throwing, so a failed query
               // arrives here as a non-blank string. Interrupted and execution exceptions are only
               // logged, and the GUI is still updated.
               String errorMessage = get();
               if (!StringUtils.isNullOrWhitespace(errorMessage)) {
                  MultiMonitorOptionPane.showMessageDialog(parent, "The search query failed because of the following reason - " + errorMessage,
                            "Search Query Failed", JOptionPane.INFORMATION_MESSAGE);
                  updateGUI = false;
               }
            } catch (InterruptedException e) {
               Log.error(CLASS_NAME, "done", e);
            } catch (ExecutionException e) {
               Log.error(CLASS_NAME, "done", e);
            }
            // The worker thread puts into the map concurrently. Locking on the map itself keeps
            // these compound get/put checks consistent with the synchronizedMap's own monitor.
            synchronized (currentDataSet) {
               if (updateGUI) {
                  if (updateTableData) {
                     // get returned data
                     List<ATMessage> returnedData = currentDataSet.get(startIndex);

                     // if the query returned 0 rows and update requested for
                     // data model
                     if (returnedData == null || returnedData.isEmpty()) {
                        MultiMonitorOptionPane.showMessageDialog(parent, "The search query returned zero results. Please try again.", "No data found.",
                                  JOptionPane.INFORMATION_MESSAGE);
                     } else {
                        // update the data model - sorts the data by UTC when
                        // launched via the algo clients
                        dataModel.setData(currentDataSet.get(startIndex));
                        if (viaAlgo) {
                           // Ascending sort on the UTC column, which is always at index 0.
                           sortableTablemodel.sortColumn(0, true, false);
                        }
                     }
                  }
               }

               // enable components
               setComponentStates(true);

               // determine if the next button or prev button would be disabled
               // or not.
               if (currentDataSet.get(startIndex + 1) != null) {
                  // Next and Previous are enabled purely by whether the neighbouring page key is
                  // in the cache. The look-ahead fetch in doInBackground is what makes Next work.
                  nextButton.setEnabled(true);
               } else {
                  nextButton.setEnabled(false);
               }

               if (currentDataSet.get(startIndex - 1) != null) {
                  prevButton.setEnabled(true);
               } else {
                  prevButton.setEnabled(false);
               }

               // Export is enabled only when the table currently shows rows.
               if (dataModel.getRowCount() > 0) {
                  exportButton.setEnabled(true);
               } else {
                  exportButton.setEnabled(false);
               }
            }
         }
      }

      @Override
      protected String doInBackground() throws Exception {
         String errorMessage = null;
         try {
            IAuditTrailDataRetriever retriever = AuditTrailDataRetrieverFactory.getDataRetriever();

            // if the retriever object could not be constructed
            if (retriever == null) {
               // A null retriever returns a null message. done() treats that as success, so with
               // updateTableData set the user sees the zero-results dialog.
               return errorMessage;   
            }

            // number of records in the first fetch
            int recordSizeInFirstFetch = 0;

            // index in which the data will be stored in the data map.
            int firstIndex = startIndex;

            // set query parameters in AuditTrailQueryBean
            queryBean.setColumnNameToValues(columnNameToValues);
            queryBean.setBatchSize(batchSize);
            // Page fetches are addressed by record number (1-based), not by page index. This value
            // is shared with the GUI and reset only in customQuery.
            queryBean.setIndex(nextRecordNumber);

            Log.notice(CLASS_NAME, "doInBackground", "Search Parameters are - " + queryBean);
            // reference to hold the data retrieved - might be for first batch
            List<ATMessage> firstBatch = null;
            // reference to hold the data retrieved - will be for second batch
            List<ATMessage> secondBatch = null;

            boolean fetchDataForNextBatch = false;

            // if current thread has been cancelled, get out of here.
            if (Thread.currentThread().isInterrupted()) {
               return errorMessage;
            }
            
            // A page already in the cache is not fetched again. Reaching this branch means the
            // Next button moved onto a prefetched page. Only a full page (exactly batchSize rows)
            // suggests that more records follow, so only then is the page after it looked up.
            if (currentDataSet.get(firstIndex) == null) {
               firstBatch = retriever.getData(queryBean);
            } else {
               // module requesting this explicitly - next button was pressed,
               // meaning, there are more records to be fetched
               if (currentDataSet.get(startIndex).size() == batchSize) {
                  fetchDataForNextBatch = true;   
               }
            }

            // An empty or null first batch is never cached, so done() finds no entry under
            // startIndex and shows the zero-results dialog. When the first batch is full, the
            // following page is prefetched. For example, with batchSize 100 and 100 rows returned,
            // nextRecordNumber goes from 1 to 101 and page 2 is requested from record 101.
            if (firstBatch != null && !firstBatch.isEmpty()) {
               currentDataSet.put(firstIndex, firstBatch);
               recordSizeInFirstFetch = firstBatch.size();

               // increment the next record number
               nextRecordNumber += recordSizeInFirstFetch;

               // first batch has been fetched - now if that batch contains
               // number
               // of records as the user requested, then another batch fetch is
               // done, this is just a trick to let the prev and next buttons be
               // enabled properly.
               if (recordSizeInFirstFetch == batchSize) {
                  fetchDataForNextBatch = true;   
               }
            }
            // if the thread has been cancelled by the time first batch was
            // fetched from the database, just return.
            if (Thread.currentThread().isInterrupted()) {
               return errorMessage;   
            }

            // if another batch is to be fetched
            if (fetchDataForNextBatch) {
               // increment start index, used as the key for the data set map.
               firstIndex++;

               // The second request starts right after the rows already fetched. If page 2 returns
               // 40 rows, nextRecordNumber becomes 141, and those 40 rows are cached under the
               // next page key.
               queryBean.setIndex(nextRecordNumber);

               // now, if the hasMap doesn't contain the next subset, query the
               // database for that and populate the Map
               if (currentDataSet.get(firstIndex) == null) {
                  secondBatch = retriever.getData(queryBean);
               }

               // An empty look-ahead batch is not stored. That leaves no entry under startIndex +
               // 1, and done() then disables the Next button.
               if (secondBatch != null && !secondBatch.isEmpty()) {
                  currentDataSet.put(firstIndex, secondBatch);

                  // increment the next record number
                  nextRecordNumber += secondBatch.size();
               }
            }

         } catch (Exception e) {
            // Every failure is turned into a message string so that done() can show it. A null
            // exception message falls back to a generic text.
            Log.error(CLASS_NAME, "doInBackground", "Error processing the search query.", e);
            if(e.getMessage() != null) {
               errorMessage = e.getMessage();
            } else {
               errorMessage = "Fatal error. Please check log for more details.";
            }
         }
         return errorMessage;
      }
   }

   /**
    * Sets the search parameters for BSSID, start date. The query is ran by a
    * call to {@link #submitButtonPressed()}.
    * 
    * 
    */
   public void setSearchParamsBSSID(String startDate, String bssID) {
      searchParams.setSearchValuesBSSID(startDate, bssID);
      searchParams.setDateParametersForGMT(queryBean);
      // The query runs right away with the values just set, and it passes the same validation as a
      // manual submit.
      submitButtonPressed();
   }

   /**
    * Sets the search parameters for TicketId and start date and runs the query.
    * 
    */
   public void setSearchParamsOutTktID(String startDate, String outTicketID) {
      searchParams.setSearchValuesTicketID(startDate, outTicketID);
      searchParams.setDateParametersForGMT(queryBean);
      submitButtonPressed();
   }

   /**
    * ActionPanelCellRenderer
    * 
    * Function - This class is a renderer for the Action Panel. The action Panel
    * can contain really long text, so the text is truncated and a popup button
    * is displayed next to it.
    * 
    */
   public class ActionPanelCellRenderer extends DefaultTableCellRenderer {
      private static final long serialVersionUID = 1L;

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         // get component that a cell renderer would return - used here to
         // extract the proper background color
         TableCellRenderer cellRenderer = table.getCellRenderer(0, 0);
         Component rendererComponent = cellRenderer.getTableCellRendererComponent(table, null, false, true, 0, 0);

         // get the proper background color
         final Color cellColor = rendererComponent.getBackground();

         // the main panel for the action/assem panes
         final JPanel panel = new JPanel(new BorderLayout());
         panel.setBackground(cellColor);
         // get the value text - truncated if longer than actionPaneTextLen
         final String text = value != null ? value.toString() : "";
         // text to be displayed.
         String txtToDisplay = text;
         // truncate text
         if (text.length() > actionPaneTextLen) {
            txtToDisplay = text.substring(0, actionPaneTextLen) + DOT_NOTATION;
         }
         // basic label attached to the action column
         final JLabel label = new JLabel(txtToDisplay);

         label.setFocusable(false);
         panel.add(label, BorderLayout.WEST);
         // button for opening up a scroll pane displaying the complete text
         JButton showCompleteTextBtn = new JButton(DOT_NOTATION);

         // A renderer component is only painted, so this button cannot be clicked. Clicks reach
         // the matching button built by the cell editor.
         panel.add(showCompleteTextBtn, BorderLayout.EAST);

         return panel;
      }
   }
}
