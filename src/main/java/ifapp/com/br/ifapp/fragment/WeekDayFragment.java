/*
 * The factory puts the week day name into the fragment arguments. onCreate loads that day through
 * GradeDAO. onCreateView then reloads it by the day's own week day name and fills a vertical
 * container with one inflated row per period, or with a single text message when the day has no
 * periods.
 */
package ifapp.com.br.ifapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.helper.GradeDAO;
import ifapp.com.br.ifapp.model.Day;
import ifapp.com.br.ifapp.model.Period;

/**
 * Shows the stored schedule periods for one week day, read from the local database each time the
 * fragment's view is created.
 */
public class WeekDayFragment extends Fragment {
    /**
     * Argument key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String WEEK_DAY = "weekDay";
    /**
     * Set in onCreate and replaced in onCreateView; onCreateView reads its week day, so it must be
     * set before the view is built.
     */
    private Day day;

    public static WeekDayFragment newInstance(String weekDay, String param2) {
        WeekDayFragment fragment = new WeekDayFragment();
        Bundle args = new Bundle();
        args.putString(WEEK_DAY, weekDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The day is only loaded when arguments exist, so the fragment has to be created through
        // newInstance for onCreateView to work.
        if (getArguments() != null) {
            String weekDay = getArguments().getString(WEEK_DAY);
            GradeDAO dao = new GradeDAO(getContext());
            day = dao.getDay(weekDay);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_grade_header, container, false);
        // Container that receives either the empty-day message or one row per period, in the order
        // added.
        LinearLayout frameLinear = view.findViewById(R.id.frameLinear);
        // The pager re-attaches this fragment on each resume, so the day is read again here.
        day = new GradeDAO(getContext()).getDay(day.getWeekDay());

        // An empty day gets the message and the loop below then adds nothing, so the two branches
        // never both add views.
        if(day.getPeriodSet().isEmpty()) {
            TextView noPeriodsMessage = new TextView(getContext());
            noPeriodsMessage.setText("Não há períodos cadastrados nesse dia!");
            frameLinear.addView(noPeriodsMessage);
        }

        for(Period period : day.getPeriodSet()) {
            // Each row is inflated with no parent and attached afterwards, so rows follow the
            // start-time order returned by GradeDAO.getDay.
            View rootView = LinearLayout.inflate(getContext(), R.layout.fragment_grade_item, null);
            TextView textStartItem = rootView.findViewById(R.id.textStartItem);
            TextView textSubjectItem = rootView.findViewById(R.id.textSubjectItem);
            TextView textTeacherItem = rootView.findViewById(R.id.textTeacherItem);

            textStartItem.setText(period.getStart());
            textSubjectItem.setText(period.getSubject());
            textTeacherItem.setText(period.getTeacher());

            frameLinear.addView(rootView);
        }

        return view;
    }
}
