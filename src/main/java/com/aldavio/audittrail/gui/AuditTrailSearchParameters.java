package com.aldavio.audittrail.gui;

import com.indigo.neuron.gui.multimonitor.MultiMonitorOptionPane;
import com.indigo.ui.SimpleComboBoxModel;
import com.indigo.utils.StringUtils;
import com.indigo.utils.format.Dates;
import com.indigo.utils.gui.FieldsComboBox;
import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.swing.SearchableUtils;
import com.aldavio.audittrail.search.AuditTrailQueryBean;
import com.aldavio.audittrail.search.Operator;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.audittrail.utils.ReferenceData;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel provides the search panel for the Audit trail query component on which the user
 * parameters for search query are entered.
 * 
 */
@SuppressWarnings(value = { "unchecked" })
public class AuditTrailSearchParameters extends JPanel implements ActionListener, AuditTrailGUIConstants {

    private static final long serialVersionUID = 1L;

    private JCheckBox utcCheckBox;
    private JLabel startDateLabel;
    private DateExComboBox startDateCombo;
    private JLabel endDateLabel;
    private DateExComboBox endDateCombo;

    private JLabel operatorLabel;

    private FieldsComboBox operatorValCombo;

    private JLabel columnLabel;
    private SimpleComboBoxModel colModel;
    private JComboBox columnValCombo;

    private JLabel andOrLabel;
    private SimpleComboBoxModel andOrModel;
    private JComboBox andOrCombo;

    private JPanel valuePanel;
    private CardLayout valPanelCardLayout;

    private JLabel valueLabel;
    private JTextField valTextField;

    private SimpleComboBoxModel valuesComboModel;
    private ListExComboBox valuesComboBox;

    private CardLayout typeAndValCL;
    private JPanel typeAndValuePanel;

    // map to preserve the search parameters entered by the user
    private Map<String, Map<Operator, List<String>>> columnNameToValues;

    private ReferenceValueComponent refValComp;

    // viaAlgo makes the date pickers use GMT instead of the default zone. customQueryMode replaces
    // the date widgets with the AND/OR combo.
    private boolean viaAlgo = false;
    private boolean customQueryMode = false;

    private static final String TYPE_PANEL = "TYPE_PANEL";
    private static final String VALUE_PANEL = "VALUE_PANEL";
    private static final String OPERATOR_ACTION = "Operator";
    private static final String COL_COMBO_ACTION = "Column";

    private static final String VALUE_COMBO = "ValueCombo";
    private static final String VALUE_TXTFIELD = "ValueTxtField";
    private JPanel mainValuePanel;

    public AuditTrailSearchParameters() {
        this(false);
    }

    public AuditTrailSearchParameters(boolean customQueryMode) {
        this.customQueryMode = customQueryMode;
        initComponents();
    }

    public AuditTrailSearchParameters(boolean customQueryMode, boolean viaAlgo) {
        this.customQueryMode = customQueryMode;
        this.viaAlgo = viaAlgo;
        initComponents();
    }

    private void initComponents() {
        columnNameToValues = new HashMap<String, Map<Operator, List<String>>>();
        setLayout(new FlowLayout(FlowLayout.LEADING, 5, 3));

        // In custom query mode only the AND/OR widgets are built and the UTC box and date pickers
        // stay null. Outside it, the reverse holds. Methods that touch either set assume the
        // matching mode.
        if (customQueryMode) {
            andOrLabel = new JLabel(AND_OR_LABEL);
            add(andOrLabel);
            andOrModel = new SimpleComboBoxModel(Arrays.asList(LOGICAL_OPERATOR));
            andOrModel.setSelectedItem(AND_OPERATOR);
            andOrCombo = new JComboBox<Object>(andOrModel);
            add(andOrCombo);
        }

        if (!customQueryMode) {
            utcCheckBox = new JCheckBox(UTC_LABEL, true);
            utcCheckBox.setToolTipText("When checked, searches in UTC date and time.");
            add(utcCheckBox);
            startDateLabel = new JLabel(START_DATE_LABEL);
            add(startDateLabel);

            TimeZone tz = viaAlgo ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
            startDateCombo = DateSelector.getDateComponent(tz);
            add(startDateCombo);

            endDateLabel = new JLabel(END_DATE_LABEL);
            add(endDateLabel);
            endDateCombo = DateSelector.getDateComponent(tz);
            // End starts equal to start, so validateTime rejects the search until one of the dates
            // is changed.
            endDateCombo.setDate(startDateCombo.getDate());
            add(endDateCombo);
        }

        columnLabel = new JLabel(COLUMN_LABEL);
        add(columnLabel);
        colModel = new SimpleComboBoxModel(Arrays.asList(COLUMN_NAMES));
        // The selection is made before the listener is attached, so no action fires during
        // construction. The operator set and value cards below are set up to match User ID.
        colModel.setSelectedItem(USERID_COL_NAME);
        columnValCombo = new JComboBox<Object>(colModel);
        columnValCombo.setActionCommand(COL_COMBO_ACTION);
        columnValCombo.addActionListener(this);
        SearchableUtils.installSearchable(columnValCombo);
        add(columnValCombo);

        operatorLabel = new JLabel(OPERATOR_LABEL);
        add(operatorLabel);

        // This set matches the initial User ID column. updateOperatorList swaps it when the column
        // changes.
        operatorValCombo = new FieldsComboBox(USERID_SUBSYS_OPERATOR);
        operatorValCombo.setSelectedIndex(0);
        SearchableUtils.installSearchable(operatorValCombo);
        // Fixes the combo width regardless of which operator set is loaded.
        operatorValCombo.setPrototypeDisplayValue("XXXXXXXXXXX");
        operatorValCombo.setActionCommand(OPERATOR_ACTION);
        operatorValCombo.addActionListener(this);
        add(operatorValCombo);

        // panel holding the reference value component
        JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));

        refValComp = new ReferenceValueComponent();
        typePanel.add(refValComp);

        mainValuePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
        // creating the value panel here which is having a card layout
        // we would put both combo and text field in the panel and decide which should be shown
        valueLabel = new JLabel(VALUE_LABEL);
        // Added to the outer panel rather than the card, so the label stays visible when the type
        // card is shown.
        add(valueLabel);

        valuePanel = new JPanel(valPanelCardLayout = new CardLayout(0, 0));
        valTextField = new JTextField();
        valTextField.setColumns(15);
        // Added first, so CardLayout shows the text field initially, which fits the default User
        // ID column.
        valuePanel.add(valTextField, VALUE_TXTFIELD);

        valuesComboBox = new ListExComboBox(valuesComboModel = new SimpleComboBoxModel());
        SearchableUtils.installSearchable(valuesComboBox);
        valuePanel.add(valuesComboBox, VALUE_COMBO);

        mainValuePanel.add(valuePanel);

        typeAndValuePanel = new JPanel(typeAndValCL = new CardLayout(0, 0));
        // The value card is added first and so shows first. The type card appears only for
        // Reference and Parent.
        typeAndValuePanel.add(mainValuePanel, VALUE_PANEL);
        typeAndValuePanel.add(typePanel, TYPE_PANEL);

        add(typeAndValuePanel);
    }

    /**
     * Builds the query condition for the current selection and records the value in the search map.
     * @return the condition, or null when the reference selection is invalid
     */
    public String queryData() {

        StringBuilder query = new StringBuilder();

        // Produces "(<logical column> <mnemonic> '<value>')". The operator combo's selected value
        // must name an Operator constant, or valueOf throws IllegalArgumentException.
        String columnValue = AuditTrailGuiUtils.getLogicalNameForColumn(columnValCombo.getSelectedItem().toString());
        String operatorName = operatorValCombo.getSelectedValue();
        Operator selOperator = Operator.valueOf(operatorName);
        String mnemonicValue = selOperator.getOperatorMnemonic();
        query.append(OPENING_PARANTHESIS).append(columnValue).append(EMPTY_SPACE).append(mnemonicValue);

        String value = null;
        ReferenceData bean = null;
        // Reference and Parent values come from the reference component
        if (isReferenceOrParentType()) {
            // Outside custom query mode the reference selection is not checked here;
            // validateParameters does that. On failure nothing is recorded and null is returned.
            if (customQueryMode) {
                String validationResult = refValComp.validateUserSelection();
                if (!StringUtils.isNullOrWhitespace(validationResult)) {
                    MultiMonitorOptionPane.showMessageDialog(this, validationResult,
                            "Error adding search criteria.", JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }

            bean = refValComp.getSelectedDataForAllComponents();
            value = bean.getReference();
        } else {
            value = getValueField();
        }

        // an empty value is replaced by a single space
        if (value.isEmpty()) {
            value = EMPTY_SPACE;
        }
        // Apostrophes are doubled inside the literal, so it's becomes 'it''s'.
        query.append(EMPTY_SPACE).append(SINGLE_APOSTROPHE).append(quoteLiteralContent(value)).append(SINGLE_APOSTROPHE)
                .append(CLOSING_PARANTHESIS);

        // Keyed by logical column, then by operator. Each call appends, so repeating a call with
        // the same input stores the value twice.
        if (columnNameToValues.get(columnValue) == null) {
            columnNameToValues.put(columnValue, new HashMap<Operator, List<String>>());
        }

        if (columnNameToValues.get(columnValue).get(selOperator) == null) {
            columnNameToValues.get(columnValue).put(selOperator, new ArrayList<String>());
        }

        // add the proper value to the search panel
        if (bean != null) {
            // For Reference and Parent the stored value combines the reference with its type's
            // logical value, while the query holds only the bare reference. The type may be null.
            // Other columns store the value without the apostrophe doubling used in the query.
            String refType = (bean.getReferenceType() != null) ? bean.getReferenceType().getLogicalValue() : null;
            value = AuditTrailUtils.buildReferenceString(bean.getReference(), refType);
        }
        columnNameToValues.get(columnValue).get(selOperator).add(value);

        return query.toString();
    }

    /**
     * Doubles each single apostrophe so the value stays inside its quoted literal.
     * @param value
     * @return String
     */
    private static String quoteLiteralContent(String value) {
        return value.replace(SINGLE_APOSTROPHE, SINGLE_APOSTROPHE + SINGLE_APOSTROPHE);
    }

    /**
     * This method returns the selected logical operator value.
     * @return String
     */
    public String getLogicalOperatorValue() {
        // Null outside custom query mode, where no AND/OR combo exists. Empty when nothing is
        // selected.
        String logicalOperator = null;
        if (andOrCombo != null) {
            logicalOperator = (andOrCombo.getSelectedItem() != null) ? andOrCombo.getSelectedItem().toString() : "";
        }
        return logicalOperator;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // Only column changes are handled. The operator combo's command reaches this method but
        // triggers nothing.
        if (COL_COMBO_ACTION.equals(actionCommand)) {
            String selectedValue = columnValCombo.getSelectedItem().toString();
            // show type panel here
            if (isReferenceOrParentType()) {
                typeAndValCL.show(typeAndValuePanel, TYPE_PANEL);
            } else if (selectedValue.equals(AUDIT_TYPE_COL_NAME) || selectedValue.equals(AUDIT_SUBTYPE_COL_NAME)
                    || selectedValue.equals(SUBSYSTEM_COL_NAME)) {
                typeAndValCL.show(typeAndValuePanel, VALUE_PANEL);
                if (selectedValue.equals(SUBSYSTEM_COL_NAME)) {
                    // Subsystem accepts typed values beyond the list, while audit type and subtype
                    // accept only listed ones.
                    valuesComboBox.setEditable(true);
                    updateValueModel(AuditTrailUtils.getAvailableSubSystem());
                } else if (selectedValue.equals(AUDIT_TYPE_COL_NAME)) {
                    updateValueModel(AuditTrailUtils.getAvailableAuditTypes());
                    valuesComboBox.setEditable(false);
                } else if (selectedValue.equals(AUDIT_SUBTYPE_COL_NAME)) {
                    updateValueModel(AuditTrailUtils.getAvailableAuditSubTypes());
                    valuesComboBox.setEditable(false);
                }
                valPanelCardLayout.show(valuePanel, VALUE_COMBO);
            } else {
                typeAndValCL.show(typeAndValuePanel, VALUE_PANEL);
                valPanelCardLayout.show(valuePanel, VALUE_TXTFIELD);
            }
            // Resets the operator to the first entry of the new set each time the column changes.
            updateOperatorList(selectedValue);
        }
    }

    /**
     * Helper method to update the operator combo according to the column selected.
     * @param selectedCol
     */
    private void updateOperatorList(String selectedCol) {

        // A column outside these groups keeps the current operator set, but the selection still
        // returns to index 0.
        if (selectedCol.equals(USERID_COL_NAME) || selectedCol.equals(SUBSYSTEM_COL_NAME)) {
            operatorValCombo.setData(USERID_SUBSYS_OPERATOR);
        } else if (selectedCol.equals(AUDIT_SUBTYPE_COL_NAME) || selectedCol.equals(AUDIT_TYPE_COL_NAME)) {
            operatorValCombo.setData(ATYPE_SUBTYPE_OPERATORS);
        } else if (selectedCol.equals(REFERENCE_COL_NAME) || selectedCol.equals(PARENT_COL_NAME)) {
            operatorValCombo.setData(OPERATORS_REF_PAR);
        } else if (selectedCol.equals(ACTION_COL_NAME)) {
            operatorValCombo.setData(OPERATORS_MSG);
        }
        operatorValCombo.setSelectedIndex(0);
    }

    /**
     * Method to enable or disable the logical Operator combo.
     * @param state
     */
    public void setLogicalOperatorComboState(boolean state) {
        // Custom query mode only; outside it these components are null.
        andOrCombo.setEnabled(state);
        andOrLabel.setEnabled(state);
    }

    /**
     * Replaces the values of the value combo and selects the first one.
     * @param values
     */
    private void updateValueModel(List<String> values) {
        // Clears the selection before loading. The list must be non-empty, because its first entry
        // is selected at the end.
        valuesComboModel.clear();
        valuesComboModel.setSelectedItem(null);
        valuesComboModel.addAll(values);
        valuesComboModel.setSelectedItem(values.get(0));
    }

    /**
     * Helper method to check the selected value in the Column panel. It checks whether the selected
     * value is Reference or Parent.
     * @return
     */
    private boolean isReferenceOrParentType() {
        String selectedValue = columnValCombo.getSelectedItem().toString();
        if (REFERENCE_COL_NAME.equals(selectedValue) || PARENT_COL_NAME.equals(selectedValue)) {
            return true;
        }
        return false;
    }

    /**
     * Helper method to get the correct value from userDisplay panel. It checks for the selected
     * column, if it belongs to type category, it returns the value selected in the value combo. Else
     * it returns the value from text field.
     * @return
     */
    private String getValueField() {
        String valueToReturn = null;
        String selectedValue = columnValCombo.getSelectedItem().toString();
        // For the combo columns this is null when nothing is selected. Otherwise it is the text
        // field content, which may be empty.
        if (AUDIT_TYPE_COL_NAME.equals(selectedValue) || AUDIT_SUBTYPE_COL_NAME.equals(selectedValue)
                || SUBSYSTEM_COL_NAME.equals(selectedValue)) {
            if (valuesComboBox.getSelectedItem() != null) {
                valueToReturn = valuesComboBox.getSelectedItem().toString();
            }
        } else {
            valueToReturn = valTextField.getText();
        }
        return valueToReturn;
    }

    /**
     * Method to update the Logical operator combo
     */
    public void updateAndOrOperCombo() {
        String selectedValue = getLogicalOperatorValue();
        // Keeps only the connector currently chosen and removes the other. resetAndOrOperCombo
        // restores both.
        if (AND_OPERATOR.equals(selectedValue)) {
            andOrModel.removeElement(OR_OPERATOR);
        } else {
            andOrModel.removeElement(AND_OPERATOR);
        }
    }

    /**
     * Method to reset the logical Operator combo to its defaults
     */
    public void resetAndOrOperCombo() {
        andOrModel.clear();
        andOrModel.addAll(Arrays.asList(LOGICAL_OPERATOR));
        andOrModel.setSelectedItem(AND_OPERATOR);
    }

    /**
     * Helper method to set the all the components to the specified state.
     * @param state
     */
    public void setComponentStates(boolean state) {
        // getComponents returns only direct children, so each nested panel is walked separately
        // and the reference component sets its own parts.
        Component[] allComp = getComponents();
        for (Component comp : allComp) {
            comp.setEnabled(state);
        }
        // enabling or disabling each component
        Component[] valueComp = valuePanel.getComponents();
        for (Component comp : valueComp) {
            comp.setEnabled(state);
        }

        Component[] typeComp = typeAndValuePanel.getComponents();
        for (Component comp : typeComp) {
            comp.setEnabled(state);
        }

        Component[] mainComp = mainValuePanel.getComponents();
        for (Component comp : mainComp) {
            comp.setEnabled(state);
        }

        refValComp.setComponentStates(state);
    }

    /**
     * Helper method to set the dates on the query bean
     * @param bean
     */
    public void setDateParameters(AuditTrailQueryBean bean) {
        // Does nothing in custom query mode, where the date widgets do not exist. Differs from
        // setDateParametersForGMT only in the formatter applied to the dates.
        if (!customQueryMode) {
            bean.setUTC(utcCheckBox.isSelected());
            bean.setStartDate(AuditTrailUtils.getFormattedLocalTime(startDateCombo.getDate().getTime()));
            bean.setEndDate(AuditTrailUtils.getFormattedLocalTime(endDateCombo.getDate().getTime()));
        }
    }

    /**
     * Method to update the query bean with the proper date parameters
     * @param bean
     */
    public void setDateParametersForGMT(AuditTrailQueryBean bean) {
        if (!customQueryMode) {
            bean.setUTC(utcCheckBox.isSelected());
            bean.setStartDate(AuditTrailUtils.getFormattedUTCTime(startDateCombo.getDate().getTime()));
            bean.setEndDate(AuditTrailUtils.getFormattedUTCTime(endDateCombo.getDate().getTime()));
        }
    }

    /**
     * Method to get the internally stored map.
     * @return
     */
    public Map<String, Map<Operator, List<String>>> getColumnNameToValues() {
        // Outside custom query mode the map is rebuilt from the current selection alone, so it
        // holds one column, one operator and one value. The live map is returned, not a copy.
        if (!customQueryMode) {
            columnNameToValues.clear();
            queryData();
        }
        return columnNameToValues;
    }

    /**
     * Method to check if more additional columns could be added for search. Only 3 columns could be
     * added for search.
     * @return
     */
    public boolean allowAdditionalColumnsForSearch() {
        // At most three distinct columns may be used, and a column already present is always
        // allowed. With three columns recorded, a fourth new one is refused while any of the three
        // is still accepted.
        String columnValue = AuditTrailGuiUtils.getLogicalNameForColumn(columnValCombo.getSelectedItem().toString());
        if (columnNameToValues.containsKey(columnValue)) {
            return true;
        }
        if (columnNameToValues.keySet().size() >= 3) {
            return false;
        }
        return true;
    }

    /**
     * Method to validate the parameters entered by the user.
     * @return
     */
    public String validateParameters() {
        // Checks the reference selection first, then the dates. Returns null when both pass.
        String validationResult = null;
        // user must select one id string
        if (isReferenceOrParentType()) {
            validationResult = refValComp.validateUserSelection();
            if (!StringUtils.isNullOrWhitespace(validationResult)) {
                return validationResult;
            }
        }
        validationResult = validateTime();
        return validationResult;
    }

    public void setSearchValuesBSSID(String startDate, String bssID) {

        setSearchValues(startDate);
        // TYPES[2] is the basket symbol status type. Both setters use the date widgets, so they
        // work only outside custom query mode.
        refValComp.setID(bssID, TYPES[2]);
    }

    public void setSearchValuesTicketID(String startDate, String outBoundTicketID) {

        setSearchValues(startDate);
        // TYPES[4] is the outbound ticket type.
        refValComp.setID(outBoundTicketID, TYPES[4]);
    }

    private void setSearchValues(String startDate) {

        utcCheckBox.setSelected(true);

        // The start is parsed as a FIX UTC timestamp into a GMT calendar. The end becomes the
        // current UTC time passed through the same format, so it carries only that format's
        // precision.
        Calendar calStart = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calStart.setTime(Dates.parseFixUtcTimestamp(startDate));
        startDateCombo.setCalendar(calStart);

        Calendar calEnd = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calEnd.setTime(Dates.parseFixUtcTimestamp(Dates.getFixUtcTimestamp()));
        endDateCombo.setCalendar(calEnd);

        colModel.setSelectedItem(REFERENCE_COL_NAME);
        operatorValCombo.setSelectedItem(Operator.EQUAL_TO.getLogicalName());
        typeAndValCL.show(typeAndValuePanel, TYPE_PANEL);
    }

    /**
     * method to clear the map of all the search parameters.
     */
    public void clearSearchParameters() {
        columnNameToValues.clear();
    }

    /**
     * Method to validate time.
     * @return
     */
    public String validateTime() {

        String valToReturn = null;
        if (!customQueryMode) {
            Date startDate = startDateCombo.getDate();
            Date endDate = endDateCombo.getDate();
            // Equal dates are rejected as well as reversed ones. In custom query mode nothing is
            // checked and null is returned.
            if (startDate.after(endDate)) {
                valToReturn = "Start date cannot be after end date.";
            } else if (startDate.equals(endDate)) {
                valToReturn = "Start date cannot be the same as end date.";
            }
        }
        return valToReturn;
    }
}
