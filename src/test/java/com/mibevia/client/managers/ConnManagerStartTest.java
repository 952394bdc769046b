/*
 * Checks that a window over no saved state lists four groups in its navigation tree, in order,
 * each row followed by its Add entry, then disposes it on the event thread.
 */
package com.mibevia.client.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConnManagerStartTest {

	@Test
	void startShowsTheFourGroupsEachWithItsAddEntry() {
		ConnManager cm = Desk.fresh();
		List<String> rows = Desk.edt(() -> {
			List<String> ret = new ArrayList<>();
			for (int i = 0; i < cm.navTree.getRowCount(); i++)
				ret.add(cm.navTree.getPathForRow(i).getLastPathComponent().toString());
			return ret;
		});
		assertEquals(List.of("Chat Client", "Add", "File Client", "Add", "Chat Server", "Add", "File Server", "Add"), rows);
		Desk.edt(cm::dispose);
	}
}
