/*
 * Helpers for an audit-trail search window opened from an algorithm. One method builds and shows a
 * frame holding an AuditTableSearchGUI, pre-filled from a ticket or basket symbol status, and ties
 * window closing to the algorithm's stop event. Other methods dispose the window or bring it
 * forward. disposeFrame and bringFrameToFront re-post themselves to the Swing event dispatch
 * thread when called from another thread, so algorithm threads can call them directly.
 * notifyAlgoThread wakes threads waiting on a shared monitor object.
 */
package com.aldavio.audittrail.utils;

import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.Ticket;
import com.indigo.neuron.client.AbstractAlgorithm;
import com.indigo.neuron.gui.multimonitor.MultiMonitorUtilities;
import com.indigo.utils.gui.ImageLoader;
import com.aldavio.audittrail.gui.AuditTableSearchGUI;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AuditAlgoUtils {

    /**
     * Holding the monitor's lock is required for notifyAll, which otherwise throws
     * IllegalMonitorStateException; every thread waiting on that monitor is woken.
     */
    public static void notifyAlgoThread(Object monitor) {
        synchronized (monitor) {
            monitor.notifyAll();
        }
    }

    public static void disposeFrame(final JFrame frame, final AuditTableSearchGUI searchGUI) {
        // Off the event thread the call is queued and this invocation returns at once, so the
        // frame may still be open when the method returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    disposeFrame(frame, searchGUI);
                }
            });
            return;
        }
        // The panel is cleaned up before its frame is disposed, and either argument may be null.
        if (searchGUI != null) {
            searchGUI.cleanup();
        }
        if (frame != null) {
            frame.dispose();
        }
    }

    public static AuditTableSearchGUI initFrame(JFrame frame, AuditTableSearchGUI searchGUI, String title,
                                                String startDate, Object algoObject, final AbstractAlgorithm ref) {
        // The frame and searchGUI arguments are only reassigned locally, so the caller gets the
        // new panel through the return value alone and never receives the frame.
        frame = new JFrame(title);
        Image image = ImageLoader.loadAsImage("images/icons/16x16/pw_eye_white-on-blue.png");
        frame.setIconImage(image);
        searchGUI = new AuditTableSearchGUI(frame, true);
        if (algoObject instanceof Ticket) {
            searchGUI.setSearchParamsOutTktID(startDate, ((Ticket) algoObject).getID());
        }
        else if (algoObject instanceof BasketSymbolStatus) {
            // A basket symbol status row is searched by basket ID, BSS_SEPARATOR and symbol, the
            // same separator ReferenceUtils uses for these references; any other object leaves the
            // search parameters unset.
            BasketSymbolStatus selectedBSSRow = (BasketSymbolStatus)algoObject;
            searchGUI.setSearchParamsBSSID(startDate, selectedBSSRow.getBasket().getID() + AuditTrailConstants.BSS_SEPARATOR + selectedBSSRow.getSymbol());
        }
        frame.add(searchGUI);
        frame.setPreferredSize(new Dimension(1130, 500));
        frame.setMinimumSize(new Dimension(1130, 500));

        // Closing the window only signals the owning algorithm to stop; nothing is disposed here.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ref.onStopEvent();
            }
        });

        MultiMonitorUtilities.centerComponent(frame);
        frame.setVisible(true);
        return searchGUI;
    }

    public static void bringFrameToFront(final JFrame frame) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    bringFrameToFront(frame);
                }
            });
            return;
        }
        frame.toFront();
    }

}
