package com.cysanix.adf.photopunch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cysanix.adf.photopunch.protocol.CommentResponse;
import com.cysanix.adf.photopunch.protocol.GetAppInfoResponse;
import com.cysanix.adf.photopunch.protocol.GetCountNewNotificationsResponse;
import com.cysanix.adf.photopunch.protocol.GetDetailViewResponse;
import com.cysanix.adf.photopunch.protocol.GetGalleryCategoryListResponse;
import com.cysanix.adf.photopunch.protocol.GetMainBoardListResponse;
import com.cysanix.adf.photopunch.protocol.GetNotificationsResponse;
import com.cysanix.adf.photopunch.protocol.GetSampleGalleryListResponse;
import com.cysanix.adf.photopunch.protocol.GetStickerListResponse;
import com.cysanix.adf.photopunch.protocol.GetUserBoardListResponse;
import com.cysanix.adf.photopunch.protocol.LikeResponse;
import com.cysanix.adf.photopunch.protocol.PublicTypeChangeResponse;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.stubserver.StubServer;
import com.cysanix.adf.utils.http.ProtocolResponse;
import com.skplanet.pics.URLFactory;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class PhotoPunchProtocolTest extends LoginTestBase {

	private final PhotoPunchProtocolUtils ppu = PhotoPunchProtocolUtils.getInstance();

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
		assertEquals(40, latest.width);
		assertEquals(30, latest.height);
		assertEquals(0, latest.publicType);
		GetUserBoardListResponse photos = (GetUserBoardListResponse) ppu.getPhotos(0, userid);
		assertNotNull(find(photos.boards, id));
		assertEquals(photos.boards.size(), photos.photosCount);
		GetDetailViewResponse detail = (GetDetailViewResponse) ppu.getDetailView(id, null);
		assertEquals(id, detail.boardid);
		assertEquals(latest.contentImageUrl, detail.imageUrl);
		assertEquals("hello", detail.text);
		assertEquals(1, detail.isOwner);

		GetMainBoardListResponse end = (GetMainBoardListResponse) ppu.getLatestList(1000);
		assertEquals(0, end.boards.size());
		assertEquals(0, end.hasMore);
	}

	@Test
	public void likeAndCommentNotifyTheOwnerUntilRead() throws Exception {
		String owner = loginAs("painter");
		String id = uploadBoard("PUBLIC", "look");
		String fan = loginAs("fan");
		LikeResponse like = (LikeResponse) ppu.like(id, fan, 1, null);
		assertEquals(1, like.likeCount);
		assertEquals(1, like.userlike);
		CommentResponse comment = (CommentResponse) ppu.comment(id, fan, "nice", null);
		assertEquals(1, comment.commentCount);
		assertEquals("nice", comment.comments.message);

		assertEquals(owner, loginAs("painter"));
		assertEquals(2, ((GetCountNewNotificationsResponse) ppu.getCountNewNotifications(owner)).notificationsCount);
		GetNotificationsResponse notis = (GetNotificationsResponse) ppu.getNotifications(0, owner);
		assertEquals("comment", notis.notifications.get(0).notiType);
		assertEquals("fun", notis.notifications.get(1).notiType);
		assertEquals(Integer.parseInt(id), notis.notifications.get(1).board);
		assertFalse(notis.notifications.get(1).isRead);
		ppu.updateNotiDone(notis.notifications.get(0).id, owner);
		assertEquals(0, ((GetCountNewNotificationsResponse) ppu.getCountNewNotifications(owner)).notificationsCount);
		assertTrue(((GetNotificationsResponse) ppu.getNotifications(0, owner)).notifications.get(1).isRead);
	}

	@Test
	public void onlyTheOwnerChangesPublicTypeOrDeletes() throws Exception {
		loginAs("keeper");
		String id = uploadBoard("PUBLIC", "mine");
		loginAs("stranger");
		assertEquals(0, ppu.publicTypeChange(id, "PRIVATE", null).result);
		assertEquals(0, ppu.deleteBoard(id, null).result);

		loginAs("keeper");
		PublicTypeChangeResponse change = (PublicTypeChangeResponse) ppu.publicTypeChange(id, "PRIVATE", null);
		assertEquals(PhotoPunchConstants.PUBLIC_TYPE_PRIVATE, change.publicType);
		loginAs("stranger");
		assertEquals(null, find(((GetMainBoardListResponse) ppu.getLatestList(0)).boards, id));
		assertEquals(0, ppu.getDetailView(id, null).result);

		loginAs("keeper");
		assertEquals(1, ppu.deleteBoard(id, null).result);
		assertEquals(0, ppu.getDetailView(id, null).result);
	}

	@Test
	public void settingsTogglesAreAcceptedOnAndOff() throws Exception {
		loginAs("settler");
		for (boolean op : new boolean[] { false, true }) {
			Answer funs = new Answer(), comments = new Answer(), ranking = new Answer();
			ppu.updateNotiFuns(op, funs);
			assertEquals(1, funs.<ProtocolResponse>get().result);
			ppu.updateNotiComments(op, comments);
			assertEquals(1, comments.<ProtocolResponse>get().result);
			ppu.updateNotiRanking(op, ranking);
			assertEquals(1, ranking.<ProtocolResponse>get().result);
		}
	}

	@Test
	public void stickersAndBackgroundsWithTheirImages() throws Exception {
		GetStickerListResponse stickers = (GetStickerListResponse) ppu.sticker("HILARIOUS", 0, null);
		assertTrue(stickers.stickers.get(0).image.endsWith(".png"));
		assertEquals(1, stickers.stickers.get(0).n);

		GetGalleryCategoryListResponse categories = (GetGalleryCategoryListResponse) ppu.sampleGalleryCategory(null);
		assertNotNull(categories.categories.get(0).name);
		GetSampleGalleryListResponse all = (GetSampleGalleryListResponse) ppu.sampleGallery("0", 0, null);
		assertEquals(1, all.hasMore);
		GetSampleGalleryListResponse end = (GetSampleGalleryListResponse) ppu.sampleGallery("0", 1000, null);
		assertEquals(0, end.backgrounds.size());
		assertEquals(0, end.hasMore);

		String image = all.backgrounds.get(0).image;
		String url = URLFactory.getImageURLString(image.substring(0, image.lastIndexOf('.')), 60, 40, "warp", "png");
		assertTrue(url.startsWith(server.baseUrl() + "/photopunch/"));
		BufferedImage picture = ImageIO.read(new URL(url));
		assertEquals(60, picture.getWidth());
		assertEquals(40, picture.getHeight());
	}

	@Test
	public void appInfoForcesUpdateOnlyBelowTheServersMinimum() throws Exception {
		Answer current = new Answer();
		ppu.getAppInfo(current);
		assertEquals("false", current.<GetAppInfoResponse>get().forcedUpdate);

		StubServer strict = StubServer.start(0, null, LoginManager.getInstance().version + 1);
		try {
			System.setProperty("photopunch.server", strict.baseUrl());
			Answer old = new Answer();
			ppu.getAppInfo(old);
			assertEquals("true", old.<GetAppInfoResponse>get().forcedUpdate);
		} finally {
			strict.stop();
		}
	}
}
