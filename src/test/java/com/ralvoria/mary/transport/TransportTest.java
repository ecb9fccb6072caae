/*
 * Tests how ServiceData and BaseDataV2 behave against the backend that AppDriver starts, and
 * checks both the results and how failures reach the caller. One test runs a full flow, from
 * register and login to a review and a check-in. Three tests check how failures surface: a meta
 * error message, an HTTP reason phrase and a DeserializationException. The last two tests use a
 * throwaway local HttpServer to check the headers on a plain get, and to check what DownloadHelper
 * does when the connection drops mid-body.
 */
package com.ralvoria.mary.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.reflect.TypeToken;
import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.data.ServiceData;
import com.ralvoria.mary.models.ActivityModel;
import com.ralvoria.mary.models.CheckinsMenuPayloadModel;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mary.models.RegisterModel;
import com.ralvoria.mary.models.ReviewModel;
import com.ralvoria.mobileportal.lib.data.BaseDataV2;
import com.ralvoria.mobileportal.lib.exception.DeserializationException;
import com.ralvoria.mobileportal.lib.helpers.DownloadHelper;
import com.ralvoria.mobileportal.lib.helpers.HttpHelper.HeaderItem;
import com.ralvoria.mobileportal.lib.model.Meta;
import com.ralvoria.mobileportal.lib.model.ResponseModel;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The app's transport rules (ServiceData over BaseDataV2 / HttpHelper) against the running backend. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	private ServiceData service;

	@Before
	public void setUp() {
		AppDriver.startServer();
		service = new ServiceData(RuntimeEnvironment.getApplication());
		// The session id is held in shared static context, so it is reset before every test. This
		// keeps one test's login from carrying into the next, and the no-session tests depend on
		// it.
		ApplicationUserContext.setSessionId("");
	}

	@Test
	public void registerLoginReviewAndCheckIn() throws Exception {
		// The account must exist before the logins below, and the later review and check-in run as
		// this user.
		RegisterModel m = new RegisterModel();
		m.username = "anna";
		m.email = "anna@example.org";
		m.password = m.password_verification = "secret1";
		m.gender = "f";
		m.date_of_birth = "2000-01-02";
		m.optin = 0;
		m.terms = 1;
		assertTrue(service.registerUser(m, new Meta()).status);

		// wrong password: data comes back and the meta is copied for the caller
		Meta meta = new Meta();
		LoginResponseModel wrong = service.login(null, "anna", "nope", meta);
		assertFalse(wrong.status);
		assertEquals(Integer.valueOf(101), meta.Code);
		assertEquals("Wrong username or password.", meta.ErrorDetail);

		LoginResponseModel ok = service.login(null, "anna", "secret1", new Meta());
		assertFalse(ok.session.isEmpty());
		// The review and check-in below take no session argument, so setting it here is what makes
		// them run as anna.
		ApplicationUserContext.setSessionId(ok.session);

		// text beyond Latin-1 reaches the server unchanged
		service.setGameReview("104", "Świetna zabawa", 4);
		// The review is read back through the game detail, and anna's review is expected at index
		// 0; the rating was sent as the int 4 but comes back as the string "4".
		ReviewModel review = service.getGameDetail("104").payload.reviews.get(0);
		assertEquals("anna", review.username);
		assertEquals("Świetna zabawa", review.comment);
		assertEquals("4", review.rating);

		service.makeCheckin("107");
		// The check-in just made must come first in the user's list, and the activity feed's first
		// entry must record it; joining the three fields gives one failure message that shows all
		// of them.
		CheckinsMenuPayloadModel mine = service.getCheckinList().get(0);
		assertEquals("107", mine.app_id);
		ActivityModel latest = service.getAllActivities().get(0);
		assertEquals("anna checkin 107", latest.username + " " + latest.activity_type + " " + latest.app_id);
	}

	/**
	 * This depends on setUp having cleared the session; if a session were still set, this call
	 * would not fail.
	 */
	@Test
	public void okStatusWithMetaStatusFalseThrowsErrorDetail() {
		// no session: the backend answers 200 with meta.status false
		assertEquals("Please log in first.", thrown(() -> service.getCheckinList()).getMessage());
	}

	/**
	 * This is the same missing-session case, but the failure here is an HTTP status error, so the
	 * message is the reason phrase rather than a meta ErrorDetail.
	 */
	@Test
	public void non200ThrowsReasonPhrase() {
		// a plain call without a session: HTTP 401
		assertEquals("Unauthorized", thrown(() -> service.setPushNotification(1)).getMessage());
	}

	@Test
	public void malformedJsonThrowsDeserializationException() throws Exception {
		// a checked GET pointed at an image the backend serves: PNG bytes are not JSON
		final String png = service.getGameDetail("104").payload.icons.get(0).path;
		// An anonymous subclass lets the test call getModel directly on a URL that answers with
		// image bytes, so the request succeeds and only parsing can fail.
		Exception e = thrown(() -> new BaseDataV2(RuntimeEnvironment.getApplication()) {
			Object call() throws Exception {
				return getModel(png, new TypeToken<ResponseModel<Object>>() {
				}.getType(), null);
			}
		}.call());
		assertTrue(e instanceof DeserializationException);
	}

	@Test
	public void plainGetSendsTheGivenHeaders() throws Exception {
		// A one-element array lets the handler lambda, which runs on the server's thread, hand the
		// header back to the test.
		final String[] session = new String[1];
		HttpServer local = local(exchange -> {
			session[0] = exchange.getRequestHeaders().getFirst("Session");
			// Length -1 sends no response body, since only the request headers matter here.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		final String url = "http://127.0.0.1:" + local.getAddress().getPort() + "/";
		new BaseDataV2(RuntimeEnvironment.getApplication()) {
			void call() throws Exception {
				get(url, Collections.singletonList(new HeaderItem("Session", "s1")));
			}
		}.call();
		local.stop(0);
		// The handler stores the header before it answers, and get has returned, so session[0] is
		// already set.
		assertEquals("s1", session[0]);
	}

	@Test
	public void downloadCutPartWayGivesNullAndLeavesNoFile() throws Exception {
		HttpServer local = local(exchange -> {
			// Length 0 makes the response chunked, so the client has no total length to check;
			// throwing after 4096 bytes ends the stream without its final chunk.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[4096]);
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
		File got = new DownloadHelper().Download("http://127.0.0.1:" + local.getAddress().getPort() + "/game.apk", apk.getPath());
		local.stop(0);
		assertNull(got);
		assertFalse(apk.exists());
	}

	private static HttpServer local(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, which is read back through getAddress, so these
		// servers never clash with the backend's port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/**
	 * Only Exception is caught, so an AssertionError or other Error from the call still
	 * propagates. The return after fail is needed only because Java requires a return statement
	 * there.
	 */
	private static Exception thrown(Callable<?> call) {
		try {
			call.call();
		} catch (Exception e) {
			return e;
		}
		fail("no exception");
		return null;
	}
}
