package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that associates workflows with a device.
 */
public class AssociateWFActionHandler implements ActionHandler
{
}
