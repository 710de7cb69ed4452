/*
 * Shows the notification list in a ListView. Each onResume asks NotificationListController to load
 * the notifications, and the result arrives through manageNotificationList or
 * manageEmptyNotificationList, which switch between the list and an empty-state layout. Taps on
 * rows go to the listener the controller supplies.
 */
package it.cae.droidmaps2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.cae.droidmaps2.R;
import it.cae.droidmaps2.adapter.NotificationListAdapter;
import it.cae.droidmaps2.controller.NotificationListController;
import it.cae.droidmaps2.model.DTO.NotificationDTO;

import java.util.List;

public class NotificationListFragment extends Fragment
{
	private final String TAG = NotificationListFragment.class.getName();

	//COMPONENTS
	private ListView notificationlistView;
	private LinearLayout emptyNotificationListLayout;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View layout = inflater.inflate(R.layout.notification_list_fragment, container, false);

		notificationlistView = layout.findViewById(R.id.list_view_notification_list);
		emptyNotificationListLayout = layout.findViewById(R.id.empty_notification_list);

		// Both views stay hidden until the controller reports a list or an empty result.
		hideViewComponents();

		initializeActions();

		return layout;
	}


	@Override
	public void onResume()
	{
		super.onResume();

		NotificationListController.getSingleton().getNotificationsList();
	}


	private void hideViewComponents()
	{
		notificationlistView.setVisibility(View.GONE);
		emptyNotificationListLayout.setVisibility(View.GONE);
	}


	private void initializeActions()
	{
		// Set once here and kept when manageNotificationList replaces the adapter.
		notificationlistView.setOnItemClickListener(NotificationListController.getSingleton().getOnNotificationClickAction());
	}


	public void manageNotificationList(final List<NotificationDTO> notificationList)
	{
		// Each call builds a new adapter, replacing the previous rows rather than updating them.
		final NotificationListAdapter adapter = new NotificationListAdapter(notificationList, getActivity());

		notificationlistView.setVisibility(View.VISIBLE);
		notificationlistView.setAdapter(adapter);
		emptyNotificationListLayout.setVisibility(View.GONE);
	}


	public void manageEmptyNotificationList()
	{
		notificationlistView.setVisibility(View.GONE);
		emptyNotificationListLayout.setVisibility(View.VISIBLE);
	}
}
