package com.aldavio.audittrail.gui;

import com.indigo.ui.SimpleComboBoxModel;
import com.indigo.utils.StringUtils;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.swing.LabeledTextField;
import com.jidesoft.swing.SearchableUtils;
import com.aldavio.audittrail.data.ReferenceType;
import com.aldavio.audittrail.utils.AuditTrailConstants;
import com.aldavio.audittrail.utils.AuditTrailUtils;
import com.aldavio.audittrail.utils.ReferenceData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JPanel;

/**
 * Reference type combo plus a free-text value. TYPES comes through AuditTrailGUIConstants.
 */
public class ReferenceValueComponent extends JPanel implements AuditTrailGUIConstants, ActionListener {

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * typeModel.
     */
    private SimpleComboBoxModel typeModel;

    /**
     * typeComboVal.
     */
    private ListExComboBox typeComboVal;

    private static final String TYPE_AC = "type";

    /**
     * value component.
     */
    private LabeledTextField valTextField;

    /**
     * Constructor
     */
    public ReferenceValueComponent() {
        initComponent();
    }

    /**
     * initialize the type combo and the value field.
     */
    private void initComponent() {
        setLayout(new FlowLayout(FlowLayout.LEADING, 2, 0));
        typeModel = new SimpleComboBoxModel(Arrays.asList(TYPES));
        // The first type is preselected, so the combo is never without a selection. TYPES must be
        // non-empty or this throws.
        typeModel.setSelectedItem(TYPES[0]);
        typeComboVal = new ListExComboBox(typeModel);
        SearchableUtils.installSearchable(typeComboVal);
        // The prototype text sizes the combo to about ten characters, whatever the length of the
        // type names.
        typeComboVal.setPrototypeDisplayValue("XXXXXXXXXX");
        typeComboVal.setActionCommand(TYPE_AC);
        typeComboVal.addActionListener(this);
        add(typeComboVal);
        valTextField = new LabeledTextField();
        valTextField.setColumns(13);
        valTextField.setPreferredSize(new Dimension(110, 21));
        valTextField.setHintText(NA_WATERMARK);
        add(valTextField);
    }

    /**
     * @return the selected data.
     */
    public ReferenceData getSelectedDataForAllComponents() {
        ReferenceData bean = null;
        // The shown display text is mapped back through getTypeToUser and extractReferenceType to
        // build the ReferenceData.
        String type = AuditTrailGuiUtils.getTypeToUser(typeComboVal.getSelectedItem().toString());
        // The text is trimmed, as validateUserSelection trims it before checking.
        String reference = valTextField.getText().trim();
        bean = new ReferenceData(AuditTrailUtils.extractReferenceType(type), reference);
        return bean;
    }

    /**
     * @param state
     *            the desired state for all the enclosed components
     */
    public void setComponentStates(boolean state) {
        // Enables or disables both the type combo and the value field together.
        Component[] allComp = getComponents();
        for (Component comp : allComp) {
            comp.setEnabled(state);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCom = e.getActionCommand();
        if (TYPE_AC.equals(actionCom)) {
            setWaterMarkInValueField();
        }
    }

    /**
     * sets the hint text of the value field according to the selected type.
     */
    private void setWaterMarkInValueField() {
        // These hints give the formats that validateUserSelection expects, e.g. "Basket
        // ID-:-Symbol" for basket symbol status.
        String selVal = typeComboVal.getSelectedItem().toString();
        if (selVal.equals(ReferenceType.BASKET.getDisplayValue())) {
            valTextField.setHintText(BASKET_WATERMARK);
        } else if (selVal.equals(ReferenceType.BASKETSYMBOLSTATUS.getDisplayValue())) {
            valTextField.setHintText(BSS_WATERMARK);
        } else if (selVal.equals(ReferenceType.INBOUND_TKT.getDisplayValue())
                || selVal.equals(ReferenceType.OUTBOUND_TKT.getDisplayValue())) {
            valTextField.setHintText(TKT_WATERMARK);
        } else if (selVal.equals(ReferenceType.INBOUND_EXEC.getDisplayValue())
                || selVal.equals(ReferenceType.OUTBOUND_EXEC.getDisplayValue())) {
            valTextField.setHintText(EXEC_WATERMARK);
        } else
            valTextField.setHintText(NA_WATERMARK);
    }

    /**
     * validates user selection in case of custom reference case
     * 
     * @return validation message if the selection is not proper else null
     */
    public String validateUserSelection() {
        String validationResult = null;
        String selVal = typeComboVal.getSelectedItem().toString();
        // Only the Not Applicable type may have a blank reference; every other type requires text.
        if (!selVal.equals(ReferenceType.NOT_APPLICABLE.getDisplayValue())) {
            String referenceValue = valTextField.getText().trim();
            if (StringUtils.isNullOrWhitespace(referenceValue)) {
                validationResult = "Reference can only be empty for Not Applicable type.";
            } else if (selVal.equals(ReferenceType.BASKETSYMBOLSTATUS.getDisplayValue())) {
                // split drops trailing empty strings, so "B1-:-" gives length 1 and is rejected,
                // while "B1-:-IBM" gives length 2.
                boolean bssFormat = referenceValue.contains(AuditTrailConstants.BSS_SEPARATOR)
                        && referenceValue.split(AuditTrailConstants.BSS_SEPARATOR).length == 2;
                // Split length alone would accept "B1-:-IBM-:-", since the trailing empty string
                // is dropped, and "-:-IBM", since the leading one is kept. Requiring exactly one
                // separator, and not at the start, rejects both.
                bssFormat = bssFormat
                        && org.apache.commons.lang.StringUtils.countMatches(referenceValue, AuditTrailConstants.BSS_SEPARATOR) == 1
                        && !referenceValue.startsWith(AuditTrailConstants.BSS_SEPARATOR);
                if (!bssFormat) {
                    validationResult = "Incorrect format for Basket Symbol Status type. Expected format is BasketID-:-Symbol.";
                }
            }
        }
        return validationResult;
    }

    /**
     * @param id
     * @param type
     */
    public void setID(String id, String type) {
        // The hint is refreshed directly, without relying on a combo event, so it matches the new
        // type before the id is written.
        typeModel.setSelectedItem(type);
        setWaterMarkInValueField();
        valTextField.setText(id);
    }
}
