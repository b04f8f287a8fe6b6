package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds Windows service monitors to a device.
 */
public class NTActionHandler implements ActionHandler
{
}
