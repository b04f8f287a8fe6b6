package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds folder monitors to a device.
 */
public class FolderActionHandler implements ActionHandler
{
}
