package loka.newthoughts.familytree1.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.R;

/**
 * Third page of a person screen, holding hobbies and a description. Fields are prefilled from
 * PersonTable when youFullName is set.
 */
public class FragmentYou3 extends Fragment {

	private String hobbies;
	private String desc;
	private String youFullName;
	private String youDOB;
	private String youUniqueId;
	private EditText hobbiesEditText;
	private EditText descEditText;
	private FTDBHelper dbHelper;
	private SQLiteDatabase database;
	private ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = container;
		return inflater.inflate(R.layout.fragment_you3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		refresh();
	}

	/**
	 * As in FragmentYou2, refresh runs only when the view is created, and only non-empty stored
	 * values are written.
	 * The getters below depend on this having run, since it assigns the EditText references.
	 */
	public void refresh() {
		hobbiesEditText = (EditText)container.findViewById(R.id.hobbiesEditText);
		descEditText = (EditText)container.findViewById(R.id.descEditText);

		if(youFullName != null && ! youFullName.isEmpty()){
			dbHelper = new FTDBHelper(getActivity());
			database = dbHelper.getWritableDatabase();
			PersonTable pt = new PersonTable(database);
			hobbies = pt.getHobbies(youFullName, youDOB, youUniqueId);
			if(hobbies != null && !hobbies.isEmpty())
				hobbiesEditText.setText(hobbies);

			desc = pt.getDesc(youFullName, youDOB, youUniqueId);
			if(desc != null && !desc.isEmpty())
				descEditText.setText(desc);
		}
	}

	/**
	 * Each getter reads the live field text and stores it in the matching member before returning
	 * it.
	 */
	public String getHobbies() {
		hobbies = hobbiesEditText.getText().toString();
		return hobbies;
	}

	public String getDesc() {
		desc = descEditText.getText().toString();
		return desc;
	}

	public void setYouFullName(String youFullName) {
		this.youFullName = youFullName;
	}

	public void setYouDOB(String youDOB) {
		this.youDOB = youDOB;
	}

	public void setYouUniqueId(String youUniqueId) {
		this.youUniqueId = youUniqueId;
	}

}
