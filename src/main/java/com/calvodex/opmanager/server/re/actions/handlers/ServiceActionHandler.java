package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds service (TCP port) monitors to a device.
 */
public class ServiceActionHandler implements ActionHandler
{
}
