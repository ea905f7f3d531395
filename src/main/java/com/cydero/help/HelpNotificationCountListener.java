/*
 * Callback through which HelpshiftHelper passes each received Helpshift notification count.
 */
package com.cydero.help;

public interface HelpNotificationCountListener {
    void onHelpNotificationCountReceived(int count);
}
