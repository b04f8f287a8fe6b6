package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that sets custom-field values on a device.
 */
public class CustomFieldsActionHandler implements ActionHandler
{
}
