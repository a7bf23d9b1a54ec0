package danger.system;

import danger.ui.AlertWindow;

// Used internally to associate a status code with an alert displayed to the user.

final class NoServiceErrorAlert {
    /**
     * Pairs an alert with the NoService status code that produced it.
     */
    public NoServiceErrorAlert(final AlertWindow alert, final int status)
    {
	m_alert = alert;
	m_status = status;
    }
    final AlertWindow m_alert;
    final int m_status;
}
