package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds process monitors to a device.
 */
public class ProcessActionHandler implements ActionHandler
{
}
