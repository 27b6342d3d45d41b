package eu.dordevik.jgame.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Arrays and their elements in a parsed response are read as ApiArray and ApiObject.
 */
public class ApiObjectTest {

	@Test
	public void arraysAndTheirElementsReadFromAParsedResponse() throws Exception {
		ApiObject response = new ApiObject("{\"list\":[{\"name\":\"ada\"},[\"x\",\"y\"]]}");
		ApiArray list = response.getApiArray("list");
		assertEquals("ada", list.getApiObject(0).getString("name"));
		assertEquals("y", list.getApiArray(1).getString(1));
		assertNull(response.getApiArray("missing"));
	}
}
