package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds event-log monitors to a device.
 */
public class EventLogActionHandler implements ActionHandler
{
}
