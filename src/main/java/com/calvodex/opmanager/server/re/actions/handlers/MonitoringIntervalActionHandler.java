package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that sets a device's monitoring interval.
 */
public class MonitoringIntervalActionHandler implements ActionHandler
{
}
