package com.calvodex.opmanager.server.re.actions.handlers;

/**
 * The type of the rule-engine action handlers that {@link com.calvodex.opmanager.server.re.actions.ActionTypes}
 * builds by class name, one class per kind of action.
 */
public interface ActionHandler
{
}
