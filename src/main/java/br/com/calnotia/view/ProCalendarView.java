/*
 * Caldroid calendar fragment that applies an optional Typeface to the month title, weekday headers
 * and date cells, and can paint selected dates with a shared background resource. Caldroid itself
 * calls onCreateView, getNewWeekdayAdapter and getNewDatesGridAdapter, and each returns the
 * default view or adapter with the font applied. The selected-date background is a static field,
 * so every instance reads the same value. It gives way to any background set for a single date.
 */
package br.com.calnotia.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;
import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.Date;
import java.util.Map;

import hirondelle.date4j.DateTime;

/**
 * Calendário (Caldroid) com a fonte do app e o fundo configurável para as datas selecionadas.
 */
public class ProCalendarView extends CaldroidFragment {

    /** Recurso (drawable ou cor) de fundo das datas selecionadas; -1 mantém o padrão do Caldroid. */
    public static int selectedBackgroundDrawable = -1;

    /**
     * This is null when the fragment is built with the no-argument constructor, and then the font
     * changes are skipped.
     */
    private Typeface typeface;

    public ProCalendarView() {
    }

    /**
     * The typeface is kept only in this field and not in the fragment arguments, so a fragment the
     * system re-creates through the no-argument constructor has none.
     */
    public ProCalendarView(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Fundo de uma data a partir de um recurso (drawable ou cor). */
    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        // With no attached activity there is no context to load the drawable from, so the call
        // does nothing.
        if (getActivity() != null) {
            setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), backgroundRes), date);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView builds the month title, so the font can only be applied after it
        // returns.
        if (typeface != null && getMonthTitleTextView() != null) {
            getMonthTitleTextView().setTypeface(typeface);
        }
        return view;
    }

    @Override
    public WeekdayArrayAdapter getNewWeekdayAdapter(int themeResource) {
        // Reuses Caldroid's weekday adapter and only restyles each row; the cast relies on
        // simple_list_item_1 being a TextView.
        return new WeekdayArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, getDaysOfWeek(), themeResource) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
                return textView;
            }
        };
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData) {
            @Override
            @SuppressWarnings("unchecked")
            protected void customizeTextView(int position, CellView cellView) {
                // The defaults run first, so the font and background set below override Caldroid's
                // styling of the cell.
                super.customizeTextView(position, cellView);

                if (typeface != null) {
                    cellView.setTypeface(typeface);
                }

                DateTime dateTime = datetimeList.get(position);
                // Reads the per-date backgrounds from Caldroid's data map; the cast is unchecked
                // because generic types are not checked at runtime.
                Map<DateTime, Drawable> backgrounds = (Map<DateTime, Drawable>) caldroidData.get(CaldroidFragment._BACKGROUND_FOR_DATETIME_MAP);

                // The shared background applies only when one is configured, the date is selected
                // and the date has no background of its own. A date with its own background keeps
                // it even while selected.
                if (selectedBackgroundDrawable != -1 && selectedDates != null && selectedDatesMap.containsKey(dateTime)
                        && (backgrounds == null || backgrounds.get(dateTime) == null)) {
                    // setBackgroundResource can replace the padding with the new drawable's
                    // padding, so the padding is saved first and restored afterwards.
                    int top = cellView.getPaddingTop();
                    int left = cellView.getPaddingLeft();
                    int bottom = cellView.getPaddingBottom();
                    int right = cellView.getPaddingRight();
                    cellView.setBackgroundResource(selectedBackgroundDrawable);
                    cellView.setPadding(left, top, right, bottom);
                }
            }
        };
    }
}
