/*
 * Exercises PhotoPunchProtocolUtils against the in-process server. After an upload, the board must
 * appear the same way in the latest list, in the user's photos and in the detail view. An offset
 * past the end gives an empty page. Each notification setting is accepted both off and on. The
 * list and detail calls return their response directly. The settings calls answer through an
 * Answer callback, which the test blocks on.
 */
package com.cysanix.adf.photopunch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cysanix.adf.photopunch.protocol.GetDetailViewResponse;
import com.cysanix.adf.photopunch.protocol.GetMainBoardListResponse;
import com.cysanix.adf.photopunch.protocol.GetUserBoardListResponse;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.utils.http.ProtocolResponse;

import org.junit.Test;

import java.util.ArrayList;

public class PhotoPunchProtocolTest extends LoginTestBase {

	private final PhotoPunchProtocolUtils ppu = PhotoPunchProtocolUtils.getInstance();

	/**
	 * A linear search by id that returns null when the id is absent. Dereferencing that null then
	 * fails the test with a NullPointerException.
	 */
	private static Boards find(ArrayList<Boards> boards, String id) {
		for (Boards b : boards) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void uploadedBoardIsInLatestUserPhotosAndDetail() throws Exception {
		String userid = loginAs("uploader");
		String id = uploadBoard("PUBLIC", "hello");

		Boards latest = find(((GetMainBoardListResponse) ppu.getLatestList(0)).boards, id);
		assertEquals(userid, latest.userid);
		// The uploaded image is 40 by 30, and the list reports those dimensions back.
		assertEquals(40, latest.width);
		assertEquals(30, latest.height);
		// A PUBLIC upload is reported with publicType 0.
		assertEquals(0, latest.publicType);
		GetUserBoardListResponse photos = (GetUserBoardListResponse) ppu.getPhotos(0, userid);
		assertNotNull(find(photos.boards, id));
		// The count must agree with the number of boards the same call returned.
		assertEquals(photos.boards.size(), photos.photosCount);
		GetDetailViewResponse detail = (GetDetailViewResponse) ppu.getDetailView(id, null);
		assertEquals(id, detail.boardid);
		assertEquals(latest.contentImageUrl, detail.imageUrl);
		assertEquals("hello", detail.text);
		// The viewer is the uploader, so the detail view marks them as the owner.
		assertEquals(1, detail.isOwner);

		// Offset 1000 is past every board, so the page is empty and hasMore is 0.
		GetMainBoardListResponse end = (GetMainBoardListResponse) ppu.getLatestList(1000);
		assertEquals(0, end.boards.size());
		assertEquals(0, end.hasMore);
	}

	@Test
	public void settingsTogglesAreAcceptedOnAndOff() throws Exception {
		loginAs("settler");
		for (boolean op : new boolean[] { false, true }) {
			// Each Answer's queue holds one item, so fresh callbacks are made for each pass. get
			// returns null after 10 seconds without an answer, and reading result from that null
			// then fails.
			Answer funs = new Answer(), comments = new Answer(), ranking = new Answer();
			ppu.updateNotiFuns(op, funs);
			assertEquals(1, funs.<ProtocolResponse>get().result);
			ppu.updateNotiComments(op, comments);
			assertEquals(1, comments.<ProtocolResponse>get().result);
			ppu.updateNotiRanking(op, ranking);
			assertEquals(1, ranking.<ProtocolResponse>get().result);
		}
	}
}
