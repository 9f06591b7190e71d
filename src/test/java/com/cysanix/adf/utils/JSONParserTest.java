/*
 * Checks how JSONParser.parseElement copies a JSON object onto the public fields of response
 * classes. It converts quoted numbers to ints and bare numbers to strings. A JSON null leaves a
 * preset value alone, and absent or null strings read as empty. Nested objects and typed lists are
 * filled, null list entries are dropped, and booleans come from 1 or from the string 'false'. The
 * JSON is written loosely, which org.json's parser accepts.
 */
package com.cysanix.adf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysanix.adf.photopunch.googleimage.GoogleResponse;
import com.cysanix.adf.photopunch.protocol.GetDetailViewResponse;
import com.cysanix.adf.photopunch.protocol.GetNotificationsResponse;
import com.cysanix.adf.photopunch.utils.sns.facebook.FacebookResponseError;
import com.cysanix.adf.utils.jsonparser.JSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	@Test
	public void fillsFieldsNestedItemsAndTypedLists() throws Exception {
		GetDetailViewResponse detail = new GetDetailViewResponse();
		detail.text = "kept";
		// The preset text shows that a JSON null keeps the field's prior value.
		JSONParser.parseElement(detail, new JSONObject("{result:1, width:'640', boardid:17, text:null, errormsg:null,"
				+ " username:{}, toprank:{}, comments:[{id:3, userid:'9', message:'hi', diffTime:'5'}, null]}"));
		assertEquals(1, detail.result);
		assertEquals(640, detail.width);
		assertEquals("17", detail.boardid);
		assertEquals("kept", detail.text);
		// errorcode is absent from the JSON and errormsg is null in it, yet both read as empty
		// strings.
		assertEquals("", detail.errorcode);
		assertEquals("", detail.errormsg);
		// An empty object gives different results for username and toprank, as the next two
		// asserts show.
		assertNull(detail.username);
		assertNotNull(detail.toprank);
		// The trailing null entry in comments is dropped, so one comment remains.
		assertEquals(1, detail.comments.size());
		assertEquals("3", detail.comments.get(0).id);
		assertEquals(5, detail.comments.get(0).diffTime);

		GetNotificationsResponse notis = new GetNotificationsResponse();
		// isRead is filled from the number 1 and from the string 'false'.
		JSONParser.parseElement(notis, new JSONObject("{notifications:[{id:2, isRead:1}, {id:1, isRead:'false'}]}"));
		assertTrue(notis.notifications.get(0).isRead);
		assertFalse(notis.notifications.get(1).isRead);

		GoogleResponse google = new GoogleResponse();
		// The same object is parsed twice: first responseData is set to null, then it is filled
		// from a nested object.
		JSONParser.parseElement(google, new JSONObject("{responseStatus:200, responseData:null}"));
		assertNull(google.responseData);
		JSONParser.parseElement(google, new JSONObject("{responseData:{results:[{tbUrl:'t', width:300}],"
				+ " cursor:{pages:[{label:1, start:'0'}]}}}"));
		// The number 300 lands in a String field as "300".
		assertEquals("300", google.responseData.results.get(0).width);
		assertEquals("0", google.responseData.cursor.pages.get(0).start);

		FacebookResponseError error = new FacebookResponseError();
		JSONParser.parseElement(error, new JSONObject("{CODE_OAUTH:1, error:{code:190, message:'expired'}}"));
		// The nested error object is parsed into its own type, giving code 190.
		assertEquals(190, error.error.code);
	}
}
