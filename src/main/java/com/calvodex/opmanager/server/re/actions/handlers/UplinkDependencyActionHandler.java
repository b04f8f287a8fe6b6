package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that sets a device's uplink dependency.
 */
public class UplinkDependencyActionHandler implements ActionHandler
{
}
