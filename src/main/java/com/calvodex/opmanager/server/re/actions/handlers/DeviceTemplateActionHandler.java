package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * Rule-engine action handler that applies a device template to a device.
 */
public class DeviceTemplateActionHandler implements ActionHandler
{
}
