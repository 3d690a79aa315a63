/*
 * A date dialog for a person's date of death. The "dateOfDeath" argument, in day/month/year form,
 * sets where the picker starts, and today is used when that argument is absent or malformed. On
 * confirmation, the "activity_number" argument picks which host activity's FragmentYou1 gets the
 * date through setDOD. Both arguments are read from getArguments, so they must be supplied when
 * the fragment is created.
 */
package loka.newthoughts.familytree1.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import loka.newthoughts.familytree1.ChildActivity;
import loka.newthoughts.familytree1.FatherActivity;
import loka.newthoughts.familytree1.MotherActivity;
import loka.newthoughts.familytree1.SiblingActivity;
import loka.newthoughts.familytree1.SpouseActivity;
import loka.newthoughts.familytree1.YourActivity;
import loka.newthoughts.familytree1.helper.FragmentsHelper;

public class DatePickerDODFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Filled in by getAndSetFragment1 each time a date is confirmed.
     */
    FragmentYou1 fy1;
    String dodStr;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dodStr = getArguments().getString("dateOfDeath");
        int day;
        int month;
        int year;

        // A null or empty string, or one without a slash, skips parsing and starts the picker on
        // today's date.
        if(!(dodStr == null || dodStr.isEmpty() || !dodStr.contains("/"))) {
            String[] dobArr = dodStr.split("/");
            // "20/11/1999" becomes day 20, month 10 and year 1999, since the dialog takes a
            // zero-based month.
            if (dobArr.length == 3) {
                day = Integer.parseInt(dobArr[0]);
                month = Integer.parseInt(dobArr[1])-1;
                year = Integer.parseInt(dobArr[2]);
            } else {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
        }else {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Adds one to the zero-based month before building the text, so 9 July 2010 becomes
     * "9/7/2010", and fy1 must be resolved before setDOD is called.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        getAndSetFragment1();
        fy1.setDOD(day+"/"+(month+1)+"/"+year);
    }

    /**
     * Chooses the host activity type from the "activity_number" argument; an unmatched value keeps
     * whatever fy1 already held.
     */
    private void getAndSetFragment1() {
        int activityNumber = getArguments().getInt("activity_number");
        switch (activityNumber) {
            case FragmentsHelper.ACTIVITY_YOU: {
                YourActivity youractivity = (YourActivity) getActivity();
                fy1 = youractivity.fy1;
                break;
            }
            case FragmentsHelper.ACTIVITY_SPOUSE: {
                SpouseActivity spouseactivity = (SpouseActivity) getActivity();
                fy1 = spouseactivity.fy1;
                break;
            }
            case FragmentsHelper.ACTIVITY_FATHER: {
                FatherActivity activity = (FatherActivity) getActivity();
                // fy1 is taken from the FatherActivity class itself, not from the cast activity.
                fy1 = FatherActivity.fy1;
                break;
            }
            case FragmentsHelper.ACTIVITY_MOTHER: {
                MotherActivity motheractivity = (MotherActivity) getActivity();
                fy1 = motheractivity.fy1;
                break;
            }
            case FragmentsHelper.ACTIVITY_CHILD: {
                ChildActivity childactivity = (ChildActivity) getActivity();
                fy1 = childactivity.fy1;
                break;
            }
            case FragmentsHelper.ACTIVITY_SIBLING: {
                SiblingActivity siblingactivity = (SiblingActivity) getActivity();
                fy1 = siblingactivity.fy1;
                break;
            }
        }
    }
}
