/*
 * Drives the community screens (friend list, a friend's stations, add contact, requests and
 * friends, notifications) as built activities while MyWeatherService talks to the weather server.
 * Each test registers fresh accounts with registerAndLogin, and login switches which account the
 * service acts for, so the screens show the last account logged in. Server answers arrive on the
 * main looper, so checks first wait with idleUntil for an adapter to fill or a screen to finish.
 * connectionError makes a failed answer by broadcasting the service's answer intent with
 * VALUE_CONNECTION_ERROR set.
 */
package com.elmebex.anywhereweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmebex.anywhereweather.json.FriendList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommunityTest extends UsersTestCase {

	@Test
	public void friendsListOpensStationsAndDeletes() throws Exception {
		loginOwner();
		// Ann is logged in last, so the screens below run as Ann, and her one friend is expected
		// to be the owner account, Bob Tester.
		String ann = registerAndLogin("Ann");
		befriend(ann, OWNER);

		MyWeatherActivity myWeather = open(MyWeatherActivity.class, null);
		click(myWeather, R.id.stationCommunityImageView);
		// The click only records the started intent; opening the activity from that intent hands
		// over its extras.
		CommunityActivity community = open(CommunityActivity.class, nextStarted(CommunityActivity.class));
		ListView friends = (ListView) community.findViewById(R.id.communityListView);
		// The list fills only after the service answers, so the test waits for exactly one row
		// instead of asserting at once.
		idleUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		View row = row(friends, 0);
		assertEquals("Bob Tester", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals(OWNER, ((TextView) row.findViewById(R.id.emailTextView)).getText().toString());
		// The friend's icon loads after the row is shown; the row is looked up again on each poll.
		idleUntil(() -> showsPicture(row(friends, 0).findViewById(R.id.friendIconImageView), 8, 8));

		friends.performItemClick(row, 0, 0);
		CommunityStationActivity stations = open(CommunityStationActivity.class, nextStarted(CommunityStationActivity.class));
		assertEquals("Bob Tester", ((TextView) stations.findViewById(R.id.nameTextView)).getText().toString());
		idleUntil(() -> showsPicture(stations.findViewById(R.id.friendIconImageView), 8, 8));
		ListView stationList = (ListView) stations.findViewById(R.id.stationListView);
		idleUntil(() -> stationList.getAdapter() != null && stationList.getAdapter().getCount() == 1);
		assertEquals("Bob's garden", ((TextView) row(stationList, 0).findViewById(R.id.stationNameTextView)).getText().toString());
		stationList.performItemClick(row(stationList, 0), 0, 0);
		// Tapping the friend's only station starts LiveActivity with that station's MAC address
		// and latitude as extras.
		Intent live = nextStarted(LiveActivity.class);
		assertEquals(STATION, live.getStringExtra("selectedMacAddress"));
		assertEquals(22.3f, live.getFloatExtra("selectedStationLatitude", 0), 0.001);

		// The long click goes straight to the listener and should show the delete confirmation;
		// its positive button then asks the service to delete.
		friends.getOnItemLongClickListener().onItemLongClick(friends, row, 0, 0);
		assertEquals(app.getString(R.string.delete_friend), dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> friends.getAdapter().getCount() == 0);
		assertEquals(0, friendList().getFriends().size());
	}

	@Test
	public void addContactSendsRequestOrShowsServerMessage() {
		// Dee is logged in last, so the contact request below is sent from Dee to Cid.
		String cid = registerAndLogin("Cid");
		String dee = registerAndLogin("Dee");
		click(open(CommunityActivity.class, null), R.id.plusImageView);
		CommunityAddContactActivity add = open(CommunityAddContactActivity.class, nextStarted(CommunityAddContactActivity.class));
		EditText email = (EditText) add.findViewById(R.id.friendEmailEditText);
		// An unknown address brings up the server's message in a dialog, and the screen stays
		// open.
		email.setText("nobody@test.example");
		click(add, R.id.doneImageView);
		idleUntil(() -> "USER NOT FOUND".equals(dialogMessage()));
		assertFalse(add.isFinishing());

		// The trailing space must not stop the lookup: the screen is expected to finish as it does
		// on success.
		email.setText(cid + " "); // as a keyboard may leave it
		click(add, R.id.doneImageView);
		idleUntil(add::isFinishing);
		// Cid sees Dee's request first in Cid's own request list.
		login(cid, "secret1");
		assertEquals(dee, friendList().getRequests().get(0).getEmail());
	}

	@Test
	public void requestsAndFriendsFollowTheServer() {
		// After these steps Bob has Carl as a friend and a pending request from Ann, and Bob is
		// the one logged in.
		String ann = registerAndLogin("Ann");
		String carl = registerAndLogin("Carl");
		String bob = registerAndLogin("Bob");
		befriend(bob, carl);
		login(ann, "secret1");
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", bob);
		login(bob, "secret1");

		ListView notifications = (ListView) open(NotificationActivity.class, null).findViewById(R.id.notificationListView);
		// Two notifications are expected, and only the one whose item map has type FRIEND_REQUEST
		// is tapped, which opens the requests screen.
		idleUntil(() -> notifications.getAdapter() != null && notifications.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++)
			if ("FRIEND_REQUEST".equals(((java.util.Map<?, ?>) notifications.getAdapter().getItem(i)).get("type")))
				notifications.performItemClick(null, i, 0);
		CommunityUpdateActivity updates = open(CommunityUpdateActivity.class, nextStarted(CommunityUpdateActivity.class));
		ListView requests = (ListView) updates.findViewById(R.id.friendRequestedListView);
		ListView friends = (ListView) updates.findViewById(R.id.yourFriendListView);
		idleUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		assertEquals("Ann Tester", ((TextView) row(requests, 0).findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("Carl Tester", ((TextView) row(friends, 0).findViewById(R.id.nameTextView)).getText().toString());

		// Removing Carl empties the friend list, and its title is then hidden.
		row(friends, 0).findViewById(R.id.removeImageView).performClick();
		idleUntil(() -> friends.getAdapter().getCount() == 0);
		assertEquals(View.GONE, updates.findViewById(R.id.yourFriendTitleRelativeLayout).getVisibility());
		// Accepting Ann's request finishes the screen; Ann is then the only friend, and no
		// requests remain.
		row(requests, 0).findViewById(R.id.acceptImageView).performClick();
		idleUntil(updates::isFinishing);
		FriendList now = friendList();
		assertEquals(ann, now.getFriends().get(0).getEmail());
		assertEquals(1, now.getFriends().size());
		assertEquals(0, now.getRequests().size());
	}

	/** A friend-list answer without a list (a network drop, a 401) leaves both screens' rows as they were, still tappable. */
	@Test
	public void failedFriendListKeepsTheRows() {
		String ann = registerAndLogin("Ann");
		// Bob's registration runs first as the argument, so Bob is logged in and Ann is his
		// friend.
		befriend(registerAndLogin("Bob"), ann);
		ListView friends = (ListView) open(CommunityActivity.class, null).findViewById(R.id.communityListView);
		ListView updateFriends = (ListView) open(CommunityUpdateActivity.class, null).findViewById(R.id.yourFriendListView);
		// Both screens must have loaded their rows before the failed answer is sent.
		idleUntil(() -> friends.getAdapter() != null && updateFriends.getAdapter() != null);
		connectionError(MyWeatherService.ACTION_GET_FRIEND_LIST);
		friends.performItemClick(row(friends, 0), 0, 0);
		assertEquals("Ann Tester", nextStarted(CommunityStationActivity.class).getStringExtra("selectedName"));
		// performItemClick returns true only while a click listener is set, so this checks the row
		// is still tappable.
		assertTrue(updateFriends.performItemClick(row(updateFriends, 0), 0, 0));
	}

	/** Accepting a request that its sender withdrew shows the server's message and stays on the screen. */
	@Test
	public void acceptingAWithdrawnRequestStays() {
		String ann = registerAndLogin("Ann");
		String bob = registerAndLogin("Bob");
		// Bob, logged in last, sends Ann a request.
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", ann);
		login(ann, "secret1");
		CommunityUpdateActivity updates = open(CommunityUpdateActivity.class, null);
		ListView requests = (ListView) updates.findViewById(R.id.friendRequestedListView);
		idleUntil(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
		// The row is taken now, while the request still exists, and is tapped after Bob withdraws
		// it.
		View request = row(requests, 0);
		login(bob, "secret1");
		call(MyWeatherService.ACTION_DELETE_FRIEND, "VALUE_USER_ID", ann); // Bob withdraws it; the row stays in hand
		login(ann, "secret1");
		after(MyWeatherService.ACTION_ACCEPT_FRIEND, () -> request.findViewById(R.id.acceptImageView).performClick());
		assertEquals("USER NOT FOUND", dialogMessage());
		assertFalse(updates.isFinishing());
	}

	@Test
	public void friendStationsShowANetworkError() {
		open(CommunityStationActivity.class, null);
		connectionError(MyWeatherService.ACTION_GET_MAP_STATION_LIST);
		assertEquals(app.getString(R.string.network_error), dialogMessage());
	}

	/** The service's answer to this action on a network failure. */
	private void connectionError(int actionId) {
		// A condition that already holds makes idleUntil idle the main looper once, which delivers
		// the broadcast before the caller asserts.
		app.sendBroadcast(serviceAnswer(actionId).putExtra("VALUE_CONNECTION_ERROR", true));
		idleUntil(() -> true);
	}

	@Test
	public void friendScreenGoesBack() {
		CommunityFriendActivity friend = open(CommunityFriendActivity.class, null);
		click(friend, R.id.generalBackImageView);
		assertTrue(friend.isFinishing());
	}
}
