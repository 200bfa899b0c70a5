/*
 * Fixes its month once, in the constructor: year, month, selected day, number of days and the
 * column of the 1st. onMeasure makes one header row plus the week rows, 44dp each. onDraw paints
 * the weekday names, then each day at column (firstColumn + day - 1) % 7, with a circle behind the
 * selected day and a dot coloured by DayManager.stateOf. onTouchEvent runs the same grid
 * arithmetic backwards, selects the tapped day, redraws and passes its date to
 * YXTCalendarActivity.selectTime. Changing dateTime later does not affect a view already built.
 */
package cn.com.ixvozo.shopping.yunxiaotong.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCalendarActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month of days under a row of weekday names. The month and the selected day come from
 * dateTime ("yyyy-MM-dd"), which the attendance screen sets before it opens the calendar. Each day
 * punched gets a dot from DayManager (blue when normal, orange otherwise); tapping a day selects it
 * and shows its punches through YXTCalendarActivity.selectTime.
 */
public class CalendarView extends View {

	/**
	 * Read only in the constructor, so it has to be set before the view is inflated. Null, or a
	 * value without three dash-separated parts, leaves the current date.
	 */
	public static String dateTime;

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int BLUE = 0xFF3A8EE6;
	private static final int ORANGE = 0xFFF5A623;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int year;
	private final int month;
	private int selectedDay;
	/** Weekday column (0 = Sunday) of the 1st, and the number of days in the month. */
	private final int firstColumn;
	private final int days;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		Calendar calendar = Calendar.getInstance();
		if (dateTime != null && dateTime.split("-").length == 3) {
			String[] parts = dateTime.split("-");
			// Calendar months count from 0, so month 3 is set as 2.
			calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		}
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Taken before the date is moved to the 1st, while the calendar is still on the chosen
		// day.
		days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK counts from SUNDAY, so a month starting on a Sunday gives column 0 and one
		// starting on a Saturday gives 6.
		firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int rows() {
		// Rounds (firstColumn + days) / 7 up. Example: 31 days starting in column 5 give (5 + 31 +
		// 6) / 7 = 6 rows.
		return (firstColumn + days + 6) / 7;
	}

	private float cellHeight() {
		return 44 * density;
	}

	private String dateOf(int day) {
		// Zero-padded to the "yyyy-MM-dd" form DayManager compares against. For example, day 7 of
		// month 3 ends in "-03-07".
		return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The extra row is the weekday header. The width is taken as given.
		setMeasuredDimension(width, (int) (cellHeight() * (rows() + 1)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = cellHeight();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * density);
		paint.setColor(0xFF999999);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight * 0.6f, paint);
		}
		for (int day = 1; day <= days; day++) {
			// Day 1 sits at firstColumn. Example: with firstColumn 3, day 10 is cell 12, column 5,
			// in the second week row, so top is two cell heights down.
			int cell = firstColumn + day - 1;
			float cx = cellWidth * (cell % 7 + 0.5f);
			float top = cellHeight * (cell / 7 + 1);
			float cy = top + cellHeight * 0.45f;
			if (day == selectedDay) {
				paint.setColor(BLUE);
				canvas.drawCircle(cx, cy, cellHeight * 0.36f, paint);
			}
			paint.setColor(day == selectedDay ? 0xFFFFFFFF : 0xFF333333);
			canvas.drawText(String.valueOf(day), cx, cy + paint.getTextSize() * 0.35f, paint);
			int state = DayManager.stateOf(dateOf(day));
			if (state != DayManager.NONE) {
				paint.setColor(state == DayManager.NORMAL ? BLUE : ORANGE);
				canvas.drawCircle(cx, top + cellHeight * 0.9f, 2.5f * density, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming ACTION_DOWN is what lets this view receive the matching ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The inverse of onDraw's placement, with minus 1 skipping the header. Example:
			// firstColumn 3 and a tap in row 1, column 5 give 1 * 7 + 5 - 3 + 1 = 10.
			int row = (int) (event.getY() / cellHeight()) - 1;
			int column = (int) (event.getX() / (getWidth() / 7f));
			int day = row * 7 + column - firstColumn + 1;
			// Taps on the header, or on empty cells before the 1st or after the last day, change
			// nothing, but the gesture is still consumed.
			if (row >= 0 && column < 7 && day >= 1 && day <= days) {
				selectedDay = day;
				invalidate();
				YXTCalendarActivity.selectTime(dateOf(day));
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
