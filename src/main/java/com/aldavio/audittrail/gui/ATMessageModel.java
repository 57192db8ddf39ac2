package com.aldavio.audittrail.gui;

import com.aldavio.audittrail.data.ATMessage;
import com.aldavio.audittrail.utils.AuditTrailConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table Model used to display the audit trail messages on the gui.
 */
public class ATMessageModel extends AbstractTableModel implements AuditTrailConstants
{
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Column names.
     */
    private List<String> columnNames;

    /**
     * Messages to be displayed.
     */
    private List<ATMessage> messages = null;

    /**
     * Constructor.
     * 
     * @param columnNames
     * @param messages
     */
    public ATMessageModel(List<String> columnNames, List<ATMessage> messages)
    {
        this.columnNames = columnNames;
        // The caller's list is copied, so later changes to it do not reach the table. A null list
        // throws here.
        this.messages = Collections.synchronizedList(new ArrayList<ATMessage>(messages));
    }

    /**
     * Only the message column is editable.
     * 
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Column 7 is the message column (see getValueAt).
        return columnIndex == 7;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.AbstractTableModel #getColumnName(int)
     */
    @Override
    public String getColumnName(int column)
    {
        // columnNames is kept by reference, so its size and order define the columns.
        return columnNames.get(column);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.AbstractTableModel #getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Columns 0 and 1 hold the UTC and local times as formatted text, like the other columns
        return String.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        return messages.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return columnNames.size();
    }

    /**
     * Refreshes the messages to be displayed.
     * 
     * @param messages
     *            Messages to be displayed.
     */
    public void setData(final List<ATMessage> messages)
    {
        // Calls off the event dispatch thread are re-posted to it, so the list is only replaced
        // there. In that case this method returns before the new data is in place.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    setData(messages);
                }

            });
            return;
        }
        
        // The list is cleared and refilled in place so it stays the synchronized wrapper built in
        // the constructor.
        this.messages.clear();
        this.messages.addAll(messages);
        fireTableDataChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        String valueToReturn = null;

        // A row or column at or past the end yields null rather than an exception. Negative
        // indexes are not checked.
        if (rowIndex < messages.size() && columnIndex < getColumnCount())
        {
            ATMessage message = messages.get(rowIndex);

            switch (columnIndex)
            {
                case 0: // UTC time
                    valueToReturn = message.getUtcTime().toString();
                    break;

                case 1: // local time
                    valueToReturn = message.getLocalTime().toString();
                    break;

                case 2: // user id
                    valueToReturn = message.getUserID();
                    break;

                case 3: // audit type
                    valueToReturn = message.getAuditType().getDisplayValue();
                    break;

                case 4: // audit sub type
                    valueToReturn = message.getAuditSubType().getDisplayValue();
                    break;

                case 5: // sub system
                    valueToReturn = message.getSubSystem();
                    break;

                case 6: // reference
                    valueToReturn = message.getReference();
                    break;

                case 7: // message
                    valueToReturn = message.getMessage();
                    break;

                case 8: // parent
                    valueToReturn = message.getParent();
                    break;

                // A column inside getColumnCount but above 8 also yields null.
                default:
                    break;
            }
        }

        return valueToReturn;
    }

}
