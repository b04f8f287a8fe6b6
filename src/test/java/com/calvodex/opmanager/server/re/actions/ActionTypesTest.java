/*
 * Checks that each ActionTypes constant's id resolves consistently through the name map,
 * getHandlerName, getHandler, the constant's own handler and a freshly built handler, and that an
 * id no constant holds gives null from every lookup.
 */
package com.calvodex.opmanager.server.re.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calvodex.opmanager.server.re.actions.handlers.ActionHandler;

import org.junit.jupiter.api.Test;

class ActionTypesTest {

	@Test
	void everyIdGivesAHandlerOfItsNamedClass() {
		// One map entry per id; this count has to change whenever a constant is added or removed.
		assertEquals(38, ActionTypes.getActionTypeHandlerMap().size());
		for (ActionTypes at : ActionTypes.values()) {
			String name = ActionTypes.getHandlerName(at.getValue());
			assertEquals(ActionTypes.getHandlerNameMap().get(at.getValue()), name);
			assertSame(at, ActionTypes.getHandler(at.getValue()));
			assertEquals(name, at.getHandler().getClass().getName());
			ActionHandler fresh = ActionTypes.getNewActionHandler(at.getValue());
			assertEquals(name, fresh.getClass().getName());
			// getNewActionHandler must build a new instance each time rather than return the one
			// the constant holds.
			assertNotSame(at.getHandler(), fresh);
		}
		assertEquals("com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler", ActionTypes.getHandlerName(35));
	}

	@Test
	void unknownIdGivesNull() {
		assertNull(ActionTypes.getHandlerName(99));
		assertNull(ActionTypes.getHandler(99));
		assertNull(ActionTypes.getNewActionHandler(99));
	}
}
