package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds file monitors to a device.
 */
public class FileActionHandler implements ActionHandler
{
}
