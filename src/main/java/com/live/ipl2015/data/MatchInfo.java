package com.live.ipl2015.data;

import java.util.Date;

/**
 * One schedule record, as scheduleListActivity parses it and ScheduleAdapter binds it.
 */
public class MatchInfo {
	public String matchTitle;
	public String matchId;
	public String team1;
	public String team2;
	public String venue;
	public Date matchDate;
	public String dateText;
	public String dayName;
	public String timeText;
	public String status;
	public String result;
	public String link;
	public int team1Icon;
	public int team2Icon;
	public String team1Score;
	public String team2Score;
}
