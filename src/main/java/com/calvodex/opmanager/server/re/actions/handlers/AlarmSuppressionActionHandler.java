package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that suppresses a device's alarms.
 */
public class AlarmSuppressionActionHandler implements ActionHandler
{
}
