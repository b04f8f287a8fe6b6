package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that associates a device with notification profiles.
 */
public class NotificationActionHandler implements ActionHandler
{
}
