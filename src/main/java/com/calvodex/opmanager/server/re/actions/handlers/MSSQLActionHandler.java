package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds MSSQL monitors to a device.
 */
public class MSSQLActionHandler implements ActionHandler
{
}
