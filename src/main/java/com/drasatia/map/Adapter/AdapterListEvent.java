/*
 * Shows events in a sectioned RecyclerView, with one header row per SectionEvent and one child row
 * per Event. The library base class calls the create and bind methods below. A tap on a child's
 * title or start time opens DetailsEvent with that event's content and title.
 */
package com.drasatia.map.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.sectionlib.SectionRecyclerViewAdapter;
import com.drasatia.map.Entity.Event;
import com.drasatia.map.Entity.SectionEvent;
import com.drasatia.map.R;
import com.drasatia.map.views.DetailsEvent;

import java.util.List;

public class AdapterListEvent extends SectionRecyclerViewAdapter<SectionEvent, Event, SectionViewHolder, ChildViewHolder> {


	private Context context;

	public AdapterListEvent(Context context, List<SectionEvent> sectionItemList) {
		super(context,sectionItemList);
		this.context = context;
	}

	@Override
	public SectionViewHolder onCreateSectionViewHolder(ViewGroup sectionViewGroup, int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.header_layout_event, sectionViewGroup, false);
		return new SectionViewHolder(view);
	}

	@Override
	public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.item_layout_event, childViewGroup, false);
		return new ChildViewHolder(view);
	}

	@Override
	public void onBindSectionViewHolder(SectionViewHolder sectionViewHolder, int sectionPosition, SectionEvent section) {
		// Section headers show only the header text and take no click handler.
		sectionViewHolder.getName().setText(section.getHeader());    }

	@Override
	public void onBindChildViewHolder(ChildViewHolder childViewHolder, final int sectionPosition, int childPosition, final Event event) {
		childViewHolder.getName().setText(event.getTitle());
		// The hour is left unpadded and the minute is padded to two digits, so 9 h 5 min shows as
		// "Start : 9:05".
		String s_hour = String.valueOf(event.getFromDate().getHours());
		String s_minute = String.format("%02d", event.getFromDate().getMinutes());
		String current_Date = s_hour + ":"+s_minute;
		childViewHolder.getStartChild().setText("Start : " + current_Date);
		// The title and the start text get the same handler, so a tap on either opens the same
		// details screen.
		childViewHolder.getName().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(event.getContent(),event.getTitle());
			}
		});
		childViewHolder.getStartChild().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(event.getContent(),event.getTitle());
			}
		});
	}

	/**
	 * Passes the content under "ContentDetails" and the title under "Title", the extra keys
	 * DetailsEvent reads, and starts it from the context given to the constructor.
	 */
	public void startIntent(String content,String title){
		Intent intent = new Intent(context, DetailsEvent.class);
		intent.putExtra("ContentDetails",content);
		intent.putExtra("Title",title);
		context.startActivity(intent);
	}

}
