package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that suppresses the alarms of one kind of monitor, syslog, trap, event type or sensor on a device.
 */
public class MonitorSuppressionActionHandler implements ActionHandler
{
}
