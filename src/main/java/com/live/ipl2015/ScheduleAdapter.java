package com.live.ipl2015;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.ipl2015.data.MatchInfo;

import java.util.List;

/**
 * Binds each MatchInfo to a schedule row. It holds the caller's list rather than a copy, so changes
 * show once the adapter is notified.
 */
public class ScheduleAdapter extends BaseAdapter {

	// inner class to hold the view variables, to avoid repeated call to findViewById()
	static class ScheduleViewHolder {
		TextView dateText;		
		TextView dayText;
		TextView timeText;		
		
		ImageView teamAIcon;
		ImageView teamBIcon;
		
		TextView teamAName;
		TextView teamBName;
		TextView stadiumText;
		TextView team1ScoreText;
		TextView team2ScoreText;
		TextView resultText;
	}
	// store the datasource
	public List<MatchInfo> items;
	// use an inflator to get the layout
	private LayoutInflater inflater;
	// constructor
	public ScheduleAdapter(Context context, List<MatchInfo> items) {
		// save the datasource
		this.items = items;
		// get the inflater
		inflater = LayoutInflater.from(context);
	}
	// total number of cells
	@Override
	public int getCount() {
		return items.size();
	}
	// return the datasource at the specified position
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	// return the row id associated with the specified position in the list
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// check if the view already exists
		// if so, no need to inflate and findViewById again !!
		if (convertView == null) {
			// inflate the layout
			convertView = inflater.inflate(R.layout.scheulelist_layout, null);
			// well set up the ViewHolder
			ScheduleViewHolder viewHolder = new ScheduleViewHolder();
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.matchDate);
			viewHolder.dayText = (TextView) convertView.findViewById(R.id.matchDay);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.matchTime);
			
			viewHolder.teamAIcon = (ImageView) convertView.findViewById(R.id.teamAicon);
			viewHolder.teamBIcon = (ImageView) convertView.findViewById(R.id.teamBicon);
			
			viewHolder.teamAName = (TextView ) convertView.findViewById(R.id.teamA_name);
			viewHolder.teamBName = (TextView ) convertView.findViewById(R.id.teamB_name);
			viewHolder.stadiumText = (TextView ) convertView.findViewById(R.id.matchStadium);
			
			viewHolder.team1ScoreText =(TextView) convertView.findViewById(R.id.txtT1score);
		
			viewHolder.team2ScoreText =(TextView) convertView.findViewById(R.id.txtT2score);
			viewHolder.resultText =(TextView) convertView.findViewById(R.id.txtResult);
			
			// store the holder with the view.
			convertView.setTag(viewHolder);
		}
		// we've just avoided calling findViewById() on resource everytime
		// just use the viewHolder
		ScheduleViewHolder holder = (ScheduleViewHolder) convertView.getTag();
		// object item based on the position
		MatchInfo  objItem = items.get(position);
		holder.dateText.setText(objItem.dateText);
		holder.dayText.setText(objItem.dayName);
		holder.timeText.setText(objItem.timeText);
		holder.stadiumText.setText(objItem.venue);
		holder.teamAName.setText(objItem.team1);
		holder.teamBName.setText(objItem.team2);
		
		// teamAIcon and teamBIcon are drawable resource ids, not bitmaps.
		holder.teamAIcon.setImageResource(objItem.team1Icon);
		holder.teamBIcon.setImageResource(objItem.team2Icon);
		
		// the score block is shown only once a result exists
		if(objItem.result.equals(""))
		{
			convertView.findViewById(R.id.relScore).setVisibility(View.GONE);
		}
		else {
			convertView.findViewById(R.id.relScore).setVisibility(View.VISIBLE);
		}
		
		// The scores are bound even while the block is hidden, so a later result needs no extra
		// step.
		holder.team1ScoreText.setText(objItem.team1Score);
		holder.team2ScoreText.setText(objItem.team2Score);
		holder.resultText.setText(objItem.result);
		
		return convertView;
	}

}
