package com.aldavio.audittrail.gui;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Title Panel for Search View.
 */
public class AuditTrailTitlePanel extends JPanel {
    
    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * dateLabel.
     */
    private JLabel dateLabel;

    /**
     * aldavioEnterpriseLabel.
     */
    private JLabel aldavioEnterpriseLabel;

    /**
     * activityHistoryLabel.
     */
    private JLabel activityHistoryLabel;

    /**
     * Constructor
     */
    public AuditTrailTitlePanel() {
        initComponents();
    }

    /**
     * initialize the UIs associated with this panel.
     */
    private void initComponents() {
        // setting GridLayout for 3 grids
        setLayout(new GridLayout(1, 3, 0, 0));

        // Setting the date and adding it in grid.
        String date = DateFormatUtils.format(System.currentTimeMillis(), "MM/dd/yyyy");
        // The date is formatted once, when the panel is built, in the default time zone, so the
        // label keeps that day for as long as this panel instance is shown.
        dateLabel = new JLabel(new StringBuilder("Date : ").append(date).toString());
        // Setting the Bold Font for the date.
        Font boldFont = new Font(dateLabel.getFont().getFontName(), Font.BOLD, dateLabel.getFont().getSize());
        // One bold font, derived from the date label's default font and size, is shared by all
        // three labels so they match.
        dateLabel.setFont(boldFont);
        
        // Aligning the date in leading orientation.
        JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        datePanel.add(dateLabel);
        // The order of the add calls fixes the cells: date left, title centre, activity history
        // right. GridLayout(1, 3) gives each cell equal width.
        add(datePanel);
        
        // Setting the Aldavio Enterprise Label.
        aldavioEnterpriseLabel = new JLabel("Aldavio Enterprise");
        aldavioEnterpriseLabel.setFont(boldFont);

        // Aligning the Aldavio Enterprise in center orientation.
        JPanel PWPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        PWPanel.add(aldavioEnterpriseLabel);
        add(PWPanel);

        // Setting the Activity History Label.
        activityHistoryLabel = new JLabel("Activity History");
        activityHistoryLabel.setFont(boldFont);

        // Aligning the Activity History in trailing orientation.
        JPanel AHPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        AHPanel.add(activityHistoryLabel);
        add(AHPanel);        
    }
}
