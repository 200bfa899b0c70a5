package cn.com.ixvozo.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog of wheels (year, month, day, hour, minute) for picking a time between a start and an
 * end given as "yyyy-MM-dd HH:mm". The chosen time, kept within that range, goes to the handler in
 * the same format.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private boolean showTime = true;
    private boolean loop = true;

    public CustomDatePicker(Context context, ResultHandler handler, String startTime, String endTime) {
        this.context = context;
        this.handler = handler;
        start.setTime(parse(startTime, new Date()));
        end.setTime(parse(endTime, start.getTime()));
    }

    /** With false the hour and minute wheels are hidden; the shown time's hour and minute are kept. */
    public void showSpecificTime(boolean show) {
        showTime = show;
    }

    /** Whether the wheels wrap round from their last value to their first. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    /** Opens the dialog on the given time (the start when it cannot be read). */
    public void show(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(clamp(parse(time, start.getTime())));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker year = wheel(layout, start.get(Calendar.YEAR), end.get(Calendar.YEAR), c.get(Calendar.YEAR));
        final NumberPicker month = wheel(layout, 1, 12, c.get(Calendar.MONTH) + 1);
        final NumberPicker day = wheel(layout, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
        final NumberPicker hour = wheel(layout, 0, 23, c.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = wheel(layout, 0, 59, c.get(Calendar.MINUTE));
        if (!showTime) {
            hour.setVisibility(View.GONE);
            minute.setVisibility(View.GONE);
        }
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar m = Calendar.getInstance();
                m.clear();
                m.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
                day.setWrapSelectorWheel(loop);
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(year.getValue(), month.getValue() - 1, day.getValue(),
                                hour.getValue(), minute.getValue());
                        handler.handle(format.format(clamp(picked.getTime())));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(loop);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private Date clamp(Date d) {
        if (d.before(start.getTime())) {
            return start.getTime();
        }
        if (d.after(end.getTime())) {
            return end.getTime();
        }
        return d;
    }

    private Date parse(String text, Date fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return fallback;
        }
    }
}
