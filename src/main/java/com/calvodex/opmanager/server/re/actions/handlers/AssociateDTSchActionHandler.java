package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that associates downtime schedules with a device.
 */
public class AssociateDTSchActionHandler implements ActionHandler
{
}
