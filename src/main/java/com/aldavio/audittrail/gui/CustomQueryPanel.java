/*
 * Modal dialog that builds a custom search query step by step. The user fills the embedded
 * AuditTrailSearchParameters panel and presses Add, which appends its query text to a read-only
 * text area, joined by the chosen logical operator. Clear resets both the text and the parameters,
 * and Submit passes the collected column-to-values map and operator to the parent
 * AuditTableSearchGUI's customQuery. The firstClick flag keeps the operator combo disabled until
 * the first successful Add, and Clear restores that starting state.
 */
package com.aldavio.audittrail.gui;

import com.indigo.neuron.gui.multimonitor.MultiMonitorOptionPane;
import com.indigo.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CustomQueryPanel extends JDialog implements ActionListener {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * textArea
     */
    private JTextArea textArea;

    /**
     * parameters
     */
    private AuditTrailSearchParameters parameters;

    /**
     * firstClick
     */
    private boolean firstClick = true;

    /**
     * clearButton
     */
    private JButton clearButton;

    /**
     * addButton
     */
    private JButton addButton;
    
    /**
     *TITLE
     */
    private static final String TITLE = "Custom Query";
    
    /**
     *parentPanel 
     */
    private AuditTableSearchGUI parentPanel;
    

    /**
     * submitButton
     */
    private JButton submitButton;

    /**
     * SUBMIT_BUTTON_ACTION
     */
    private static final String SUBMIT_BUTTON_ACTION = "Submit";

    /**
     * ADD_BUTTON
     */
    private static final String ADD_BUTTON = "Add";

    /**
     * CLEAR_BUTTON
     */
    private static final String CLEAR_BUTTON = "Clear";

    /**
     * Constructor.
     * 
     * @param parentFrame
     * @param parentPanel
     */
    public CustomQueryPanel(Frame parentFrame, AuditTableSearchGUI parentPanel) {
        super(parentFrame);
        this.parentPanel = parentPanel;
        // APPLICATION_MODAL blocks input to the application's other top-level windows while the
        // dialog is visible.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();
    }

    /**
     * initComponents
     */
    private void initComponents() {
        setTitle(TITLE);
        setLayout(new BorderLayout(5, 5));
        parameters = new AuditTrailSearchParameters(true);
        // The operator combo starts disabled because an empty query has nothing to join yet.
        parameters.setLogicalOperatorComboState(false);
        submitButton = new JButton(SUBMIT_BUTTON_ACTION);
        submitButton.setToolTipText(SUBMIT_BUTTON_ACTION);
        submitButton.setActionCommand(SUBMIT_BUTTON_ACTION);
        // All three buttons share this dialog as their listener, and actionPerformed tells them
        // apart by action command, so each command string must stay unique.
        submitButton.addActionListener(this);
        submitButton.setPreferredSize(new Dimension(45, 21));
        // The buttons are added to the parameters panel itself, so they sit with the search fields
        // in the NORTH area.
        parameters.add(submitButton);
        addButton = new JButton(ADD_BUTTON);
        addButton.setActionCommand(ADD_BUTTON);
        addButton.setToolTipText(ADD_BUTTON);
        addButton.setPreferredSize(new Dimension(45, 21));
        addButton.addActionListener(this);
        parameters.add(addButton);
        clearButton = new JButton(CLEAR_BUTTON);
        clearButton.setToolTipText(CLEAR_BUTTON);
        clearButton.setActionCommand(CLEAR_BUTTON);
        clearButton.addActionListener(this);
        clearButton.setPreferredSize(new Dimension(45, 21));
        parameters.add(clearButton);
        add(parameters, BorderLayout.NORTH);
        // The text area starts empty with 4 rows and 80 columns and is not editable, so only Add
        // and Clear change its text.
        textArea = new JTextArea(null, 4, 80);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        setPreferredSize(new Dimension(810, 150));
        setMinimumSize(new Dimension(810, 150));
    }

    /**
     * @param e
     *            the action event has the info that an action is performed by the user on the gui.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (ADD_BUTTON.equals(actionCommand)) {
            // When this returns false, nothing is appended and a warning is shown instead.
            if (parameters.allowAdditionalColumnsForSearch()) {
                String newData = parameters.queryData();
                // Blank query data is ignored: neither the text nor the combo state changes.
                if (!StringUtils.isNullOrWhitespace(newData)) {
                    String logicalOperator = parameters.getLogicalOperatorValue();
                    StringBuilder query = new StringBuilder();
                    String existingText = textArea.getText();
                    // The operator is inserted only between entries; with existing text "A",
                    // operator "AND" and new data "B", the result is "A AND B", while the first
                    // entry is just "B".
                    if (!StringUtils.isNullOrWhitespace(existingText)) {
                        query.append(existingText).append(" ").append(logicalOperator).append(" ");
                    }
                    // Only the first successful Add enables the combo, and each later Add calls
                    // updateAndOrOperCombo instead.
                    if (firstClick) {
                        // this call is for enabling the logical operator combo for the first time only
                        parameters.setLogicalOperatorComboState(true);
                        firstClick = false;
                    } else {
                        parameters.updateAndOrOperCombo();
                    }
                    query.append(newData);
                    textArea.setText(query.toString());
                }
            } else {
                MultiMonitorOptionPane.showMessageDialog(this, "Only 3 unique fields are allowed in search query.",
                        "Search parameters exceeded.", JOptionPane.WARNING_MESSAGE);                
            }
        } else if (CLEAR_BUTTON.equals(actionCommand)) {
            // Clear undoes the Add state: the text is emptied, the combo is disabled and reset,
            // firstClick returns to true, and the search parameters are cleared.
            textArea.setText(null);
            parameters.setLogicalOperatorComboState(false);
            firstClick = true;
            parameters.resetAndOrOperCombo();
            parameters.clearSearchParameters();
        } else if (SUBMIT_BUTTON_ACTION.equals(actionCommand)) {
            // Submit checks the parameters' map rather than the text area, so it is rejected only
            // when no column values were collected.
            if (parameters.getColumnNameToValues().isEmpty()) {
                MultiMonitorOptionPane.showMessageDialog(this, "Please provide at least one search criteria.",
                        "Search parameters missing", JOptionPane.ERROR_MESSAGE);                
            } else {
                parentPanel.customQuery(parameters.getColumnNameToValues(), parameters.getLogicalOperatorValue());
                // The dialog is hidden, not disposed, so its text and parameters remain if it is
                // shown again.
                setVisible(false);
            }
        }
    }
}
