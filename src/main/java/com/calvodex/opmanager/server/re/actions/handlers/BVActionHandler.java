package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds a device to a business view.
 */
public class BVActionHandler implements ActionHandler
{
}
