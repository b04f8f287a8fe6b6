package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds script monitors to a device.
 */
public class ScriptActionHandler implements ActionHandler
{
}
