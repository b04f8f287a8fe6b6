package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that adds URL monitors to a device.
 */
public class URLActionHandler implements ActionHandler
{
}
