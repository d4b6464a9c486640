package vax.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class DisabledSetTest {
	/** A no-op set, and the views of a no-op map, iterate and copy as empty collections. */
	@Test
	public void noOpCollectionsIterateAndCopyAsEmpty() {
		Set<String> set = new DisabledSet.NoOp<>();
		for (String s : set) fail(s);
		for (Map.Entry<String, String> e : new DisabledMap.NoOp<String, String>().entrySet()) fail(e.toString());
		assertTrue(new ArrayList<>(set).isEmpty());
		assertArrayEquals(new String[0], set.toArray(new String[0]));
	}
}
