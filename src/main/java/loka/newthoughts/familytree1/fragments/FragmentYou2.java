/*
 * Shows and acts on one person's contact details: an email, two phone numbers and an address.
 * onActivityCreated calls refresh, which finds the fields and wires seven action buttons. When a
 * full name was set, refresh also loads the stored values from PersonTable. Each button reads the
 * current field text and hands it to another app through an intent: email, plus dial, SMS and a
 * messaging app for each phone. The owner sets the lookup key before the view is built and reads
 * the edited values back through the getters.
 */
package loka.newthoughts.familytree1.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.List;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.R;
import loka.newthoughts.familytree1.helper.FTHelper;

public class FragmentYou2 extends Fragment {

	private String email;
	private String phone1;
	private String address;
	/**
	 * Together with youDOB and youUniqueId, this is the PersonTable lookup key. It must be set
	 * before onActivityCreated, since refresh reads it only then.
	 */
	private String youFullName;
	private String youDOB;
	private String youUniqueId;
	private String phone2;
	private EditText emailEditText;
	private EditText phone1EditText;
	private EditText addressEditText;
	private EditText phone2EditText;
	public static final int PICK_CONTACT = 2015;
	private FTDBHelper dbHelper;
	private SQLiteDatabase database;
	private ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = container;
		return inflater.inflate(R.layout.fragment_you2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// No database is opened here; refresh opens and closes it itself, and only when there is a
		// person to load.
		refresh();
	}

	/**
	 * refresh runs only when the view is created, so a contact pick or dictated text delivered
	 * later is not overwritten. Only non-empty stored values are written.
	 * Every getter and setter below depends on this having run, since it assigns the EditText
	 * references.
	 */
	public void refresh() {
		emailEditText = (EditText)container.findViewById(R.id.emailEditText);
		phone1EditText = (EditText)container.findViewById(R.id.phoneEditText);
		phone2EditText = (EditText)container.findViewById(R.id.phoneEditText2);
		addressEditText = (EditText)container.findViewById(R.id.addressEditText);
		ImageButton mailButton = (ImageButton)container.findViewById(R.id.emailImageButton);
		mailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sendMail(view);
			}
		});

		ImageButton phoneButton = (ImageButton)container.findViewById(R.id.phoneImageButton);
		phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialPhone1(view);
			}
		});

		ImageButton smsButton = (ImageButton)container.findViewById(R.id.smsImageButton);
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				smsPhone1(view);
			}
		});

		ImageButton whatsupButton = (ImageButton)container.findViewById(R.id.whatsupImageButton);
		whatsupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				whatsUpToPhone1(view);
			}
		});

		ImageButton phone2Button = (ImageButton)container.findViewById(R.id.phoneImageButton2);
		phone2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialPhone2(view);
			}
		});

		ImageButton sms2Button = (ImageButton)container.findViewById(R.id.smsImageButton2);
		sms2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				smsPhone2(view);
			}
		});

		ImageButton whatsup2Button = (ImageButton)container.findViewById(R.id.whatsupImageButton2);
		whatsup2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				whatsUpToPhone2(view);
			}
		});

		// The database is opened only when there is a person to load and is closed after the four
		// reads. Each field is written only if its stored value is non-empty.
		if(youFullName != null && ! youFullName.isEmpty()){
			dbHelper = new FTDBHelper(getActivity());
			database = dbHelper.getWritableDatabase();
			PersonTable pt = new PersonTable(database);
			email = pt.getEmail(youFullName, youDOB, youUniqueId);
			if(email != null && !email.isEmpty())
				emailEditText.setText(email);

			phone1 =  pt.getPhone1(youFullName, youDOB, youUniqueId);
			if(phone1 != null && !phone1.isEmpty())
				phone1EditText.setText(phone1);

			phone2 =  pt.getPhone2(youFullName, youDOB, youUniqueId);
			if(phone2 != null && !phone2.isEmpty())
				phone2EditText.setText(phone2);

			address = pt.getAddress(youFullName, youDOB, youUniqueId);
			if(address != null && !address.isEmpty())
				addressEditText.setText(address);
			dbHelper.close();
		}
	}

	public void whatsUpToPhone1(View view){
		String phoneNumberToWU = phone1EditText.getText().toString();
		// An empty field puts an error on the EditText instead of launching anything. Every action
		// button follows this same rule.
		if(phoneNumberToWU != null && !phoneNumberToWU.isEmpty()){
			openWhatsAppContact(phoneNumberToWU);
		}else{
			phone1EditText.setError(getString(R.string.validation_phone_num));
		}
	}
	
	public void whatsUpToPhone2(View view){
		String phoneNumberToWU = phone2EditText.getText().toString();
		if(phoneNumberToWU != null && !phoneNumberToWU.isEmpty()){
			openWhatsAppContact(phoneNumberToWU);
		}else{
			phone2EditText.setError(getString(R.string.validation_phone_num));
		}
	}
	
	public void openWhatsAppContact(String number) {
		// Uses ACTION_SENDTO with an smsto: URI, restricted by setPackage to a single app, so only
		// that app is asked to open a chat with the number. The chooser is given an empty title.
		Uri uri = Uri.parse("smsto:" + number);
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.setPackage("com.whatsapp");
		startActivity(Intent.createChooser(i, ""));
	}

	public void smsPhone1(View view){
		String phoneNumberToSms = phone1EditText.getText().toString();
		if(phoneNumberToSms != null && !phoneNumberToSms.isEmpty()){
			smsPhone(phoneNumberToSms);
		}else{
			phone1EditText.setError(getString(R.string.validation_phone_num));
		}
	}
	
	public void smsPhone2(View view){
		String phoneNumberToSms = phone2EditText.getText().toString();
		if(phoneNumberToSms != null && !phoneNumberToSms.isEmpty()){
			smsPhone(phoneNumberToSms);
		}else{
			phone2EditText.setError(getString(R.string.validation_phone_num));
		}
	}
	
	private void smsPhone(String phoneNumberToSms){
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:" + phoneNumberToSms));
		PackageManager manager = getActivity().getPackageManager();
		// Checks that at least one activity can handle the sms: view before starting it. A device
		// with no SMS app gets a toast instead of an ActivityNotFoundException.
		List<ResolveInfo> infos = manager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean isIntentSafe = infos.size() > 0;
		if(isIntentSafe){
			startActivity(sendIntent);
		}else{
			FTHelper.toastMessage(getActivity(), getString(R.string.validation_phone_app));
		}
	}
	
	public void dialPhone1(View view){
		String phoneNumberToDial = phone1EditText.getText().toString();
		if(phoneNumberToDial != null && !phoneNumberToDial.isEmpty()){
			dialPhone(phoneNumberToDial);
		}else{
			phone1EditText.setError(getString(R.string.validation_phone_num));
		}
	}
	
	public void dialPhone2(View view){
		String phoneNumberToDial = phone2EditText.getText().toString();
		if(phoneNumberToDial != null && !phoneNumberToDial.isEmpty()){
			dialPhone(phoneNumberToDial);
		}else{
			phone2EditText.setError(getString(R.string.validation_phone_num));
		}
	}
	
	private void dialPhone(String phoneNumberToDial){
		Uri number = Uri.parse("tel:" + phoneNumberToDial);
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
		PackageManager manager = getActivity().getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(callIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// Uses the same handler check as smsPhone, with the same phone-app toast when nothing
		// matches.
		boolean isIntentSafe = infos.size() > 0;
		if(isIntentSafe){
			startActivity(callIntent);
		}else{
			FTHelper.toastMessage(getActivity(), getString(R.string.validation_phone_app));
		}
	}
	
	public void sendMail(View view){
		String emailId = emailEditText.getText().toString();
		if(emailId != null && !emailId.isEmpty()){
			// A mailto: URI with ACTION_SENDTO is meant for email clients. It gets the same
			// handler check as the phone actions but its own toast message.
			Uri mailtoUri = Uri.parse("mailto:" + emailId);
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
					mailtoUri);
			PackageManager manager = getActivity().getPackageManager();
			List<ResolveInfo> infos = manager.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
			boolean isIntentSafe = infos.size() > 0;
			if(isIntentSafe){
				startActivity(emailIntent);
			}else{
				FTHelper.toastMessage(getActivity(), getString(R.string.validation_mail_app));
			}
		}else{
			emailEditText.setError(getString(R.string.validation_mail_id));
		}
	}
	
	public String getEmail() {
		// The getters read the live field text and cache it. The setters write only to the field,
		// so a later get reflects both set values and user edits.
		email = emailEditText.getText().toString();
		return email;
	}

	public void setEmail(String email) {
		emailEditText.setText(email);
	}

	public String getPhone1() {
		phone1 = phone1EditText.getText().toString();
		return phone1;
	}

	public void setPhone1(String phone1) {
		phone1EditText.setText(phone1);
	}
	
	public void setPhone2(String phone2) {
		phone2EditText.setText(phone2);
	}
	
	public String getPhone2() {
		phone2 = phone2EditText.getText().toString();
		return phone2;
	}
	
	public String getAddress() {
		address = addressEditText.getText().toString();
		return address;
	}

	public void setAddress(String address) {
		addressEditText.setText(address);
	}

	/**
	 * These key setters take effect only if called before refresh runs in onActivityCreated.
	 */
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
