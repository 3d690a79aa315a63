/*
 * Collects and shows one person's core details in a family-tree form: full name, short name, birth
 * date, sex, whether they are alive (with a death date), and a photo. Before the view is built,
 * the owner sets the lookup key (full name, birth date, unique id), the relation being entered and
 * whether sex is shown. onActivityCreated then opens the database, and refresh wires the views and
 * fills them from PersonTable. A photo comes from a camera or gallery helper activity, goes
 * through a square crop activity, and the cropped result is placed in the image view. The getters
 * read the live widgets, so the owner collects the form through them.
 */
package loka.newthoughts.familytree1.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.R;
import loka.newthoughts.familytree1.helper.CameraUtil;
import loka.newthoughts.familytree1.helper.FTHelper;
import loka.newthoughts.familytree1.helper.FragmentsHelper;
import loka.newthoughts.familytree1.helper.GalleryUtil;

public class FragmentYou1 extends Fragment{

	private String personName;
	private String personDOB;
	private String shortName;
	private String sex;
	private Bitmap photo;
	private String dateOfDeath;
	/**
	 * Starts true and changes only through the alive checkbox listener, so isAlive reports true
	 * until the box is unchecked.
	 */
	private boolean alive = true;

	public EditText personNameEditText;
	public EditText shortNameEditText;
	public EditText dateOfDeathEditText;
	public EditText personDOBEditText;

	private RadioGroup rGroup;
	private CheckBox isAliveCB;
	private ImageView imageView;
	private Button dodIconBtn;
	/**
	 * These request codes let onActivityResult tell which started activity is returning: the
	 * camera helper, the gallery helper or the crop activity.
	 */
	private static final int CAMERA_REQUEST = 188;
	private final int GALLERY_REQUEST_CODE = 222;
	private final int RESULT_CROP = 500;
	private SQLiteDatabase database;
	private FTDBHelper dbHelper;
	ViewGroup container;
	/**
	 * Together with youDOB and youUniqueId, this is the key for the PersonTable queries in
	 * refresh. With a null or empty full name, refresh loads nothing and the form stays blank.
	 */
	private String youFullName;
	private String youDOB;
	private String youUniqueId;
	private int height;
	private int width;
	/**
	 * Set by disableSexOptions and read only in refresh, so it must be set before the view is
	 * built for the sex row to be hidden.
	 */
	private boolean disableSex;
	/**
	 * -9999 matches no relation case in refresh, so unless setFromActivity is called first, the
	 * name hints keep the layout defaults.
	 */
	private int fromActivity = -9999;
	
	@Override
	public void onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its lookup key, relation and collected values, across
		// configuration changes such as rotation instead of recreating it.
		setRetainInstance(true);
		
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState){
		// Every later findViewById call goes through this parent rather than the returned view, so
		// those lookups work only once the inflated layout has been attached to it.
		this.container = container;
		return inflater.inflate(R.layout.fragment_you1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		dbHelper = new FTDBHelper(getActivity());
		database = dbHelper.getWritableDatabase();
		// The target image size is computed by FTHelper from the container's context.
		width = FTHelper.getImageWidth(container.getContext());
		height = FTHelper.getImageHeight(container.getContext());
		refresh();
		// The helper is closed right after refresh, so the database reads happen only during this
		// first fill.
		dbHelper.close();
	}

	/**
	 * Looks up every widget, applies hints and visibility from the relation and disableSex flags,
	 * and registers the listeners. When a full name is set, it then fills the fields from the
	 * stored row. The getters and setters below need this to have run, because it assigns the
	 * EditText and view fields.
	 */
	public void refresh(){
		final PersonTable pt = new PersonTable(database);
		personNameEditText = (EditText)container.findViewById(R.id.nameEditText);
		personDOBEditText = (EditText)container.findViewById(R.id.dobEditText);
		shortNameEditText = (EditText)container.findViewById(R.id.shortNameEditText);
		rGroup = (RadioGroup)container.findViewById(R.id.radioSex);
		RadioButton rbMale = (RadioButton)container.findViewById(R.id.radioButtonMale);
		RadioButton rbFemale = (RadioButton)container.findViewById(R.id.radioButtonFemale);
		if(disableSex){
			TextView sexTextView = (TextView)container.findViewById(R.id.sexTextView);
			sexTextView.setVisibility(View.GONE);
			rGroup.setVisibility(View.GONE);
		}
		
		// hints depend on which relation this form is being filled for
		switch(fromActivity){
		case FragmentsHelper.ACTIVITY_SPOUSE:
			personNameEditText.setHint(R.string.spouseFullName);
			shortNameEditText.setHint(R.string.spouseShortName);
			break;
		case FragmentsHelper.ACTIVITY_FATHER:
			personNameEditText.setHint(R.string.fatherFullName);
			shortNameEditText.setHint(R.string.fatherShortName);
			break;
		case FragmentsHelper.ACTIVITY_MOTHER:
			personNameEditText.setHint(R.string.motherFullName);
			shortNameEditText.setHint(R.string.motherShortName);
			break;
		case FragmentsHelper.ACTIVITY_CHILD:
			personNameEditText.setHint(R.string.childFullName);
			shortNameEditText.setHint(R.string.childShortName);
			break;
		case FragmentsHelper.ACTIVITY_SIBLING:
			personNameEditText.setHint(R.string.siblingFullName);
			shortNameEditText.setHint(R.string.siblingShortName);
			break;
		}
		
		dateOfDeathEditText = (EditText)container.findViewById(R.id.isAliveEditText);
		dodIconBtn = (Button)container.findViewById(R.id.dodIconId);
		isAliveCB = (CheckBox)container.findViewById(R.id.checkAliveId);
		
		isAliveCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean status) {
				// Unchecked means deceased, so the death-date field and its icon button appear.
				// Checking the box again hides them and clears the text, so getDateOfDeath returns
				// an empty string for a living person.
				if(!status){
					alive = false;
					dateOfDeathEditText.setVisibility(View.VISIBLE);
					dodIconBtn.setVisibility(View.VISIBLE);
				}else{
					dateOfDeathEditText.setVisibility(View.INVISIBLE);
					dodIconBtn.setVisibility(View.INVISIBLE);
					dateOfDeathEditText.setText("");
					alive = true;
				}
			}
		});

		imageView = (ImageView)container.findViewById(R.id.photoImageView);
		// Registers the photo view for a long-press context menu, in addition to the gallery and
		// camera buttons below.
		registerForContextMenu(imageView);
		ImageButton gallaryButton = (ImageButton)container.findViewById(R.id.gallaryButton);
		gallaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFromGallary(view);
			}
		});

		ImageButton camaraButton = (ImageButton)container.findViewById(R.id.launchCamaraButton);
		camaraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				takePicture(view);
			}
		});

		if(youFullName != null && !youFullName.isEmpty()){
			String youShortName = pt.getShortName(youFullName, youDOB, youUniqueId);
			// The loaded key also seeds personName and personDOB; the getters overwrite both from
			// the text fields when called.
			personName = youFullName;
			personDOB = youDOB;
			personNameEditText.setText(youFullName);
			if(youShortName != null && !youShortName.isEmpty())
				shortNameEditText.setText(youShortName);
			if(youDOB != null && !youDOB.isEmpty())
				personDOBEditText.setText(youDOB);
			String sexDB = pt.getSex(youFullName, youDOB, youUniqueId);
			if(sexDB != null && !sexDB.isEmpty()){
				// The stored sex is matched ignoring case and normalised to "Male" or "Female".
				// Any other stored text leaves sex and the radio buttons unchanged.
				if(sexDB.equalsIgnoreCase("Male")){
					sex = "Male";
					rbMale.setChecked(true);
				}else if (sexDB.equalsIgnoreCase("Female")){
					sex = "Female";
					rbFemale.setChecked(true);
				}
			}

			String dod = pt.getDod(youFullName, youDOB, youUniqueId);
			if(dod != null && !dod.isEmpty()){
				// A stored death date marks the person as deceased. If the box was checked, this
				// change fires the listener above, which also sets alive to false and shows the
				// icon button.
				isAliveCB.setChecked(false);
				dateOfDeathEditText.setVisibility(View.VISIBLE);
				dateOfDeathEditText.setText(dod);
			}

			byte[] bArray = pt.getPhoto(youFullName, youDOB, youUniqueId);
			if(bArray != null){
				// The stored photo bytes are decoded and wrapped in a BitmapDrawable, which is the
				// type getPhoto casts to.
				Bitmap bmImage = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
				Drawable d = new BitmapDrawable(getResources(), bmImage);
				imageView.setImageDrawable(d);
			}
			// When no photo drawable is present, sex is set again from the stored value, using the
			// same matching as above.
			if(imageView.getDrawable() == null && sexDB != null){
				if(sexDB.equalsIgnoreCase("Male")){
					sex = "Male";
				}else if (sexDB.equalsIgnoreCase("Female")){
					sex = "Female";
				}
			}
		}

		// This listener is registered after the stored values are applied, so loading sets sex
		// directly and only later user choices update it here.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg0.getCheckedRadioButtonId() == R.id.radioButtonMale) {
					sex = "Male";
				} else if(arg0.getCheckedRadioButtonId() == R.id.radioButtonFemale) {
					sex = "Female";
				}
			}
		});

	}

	public void takePicture(View view){
		// The camera helper activity returns the saved picture location in the "picturePath"
		// extra, which onActivityResult handles.
		Intent intent = new Intent(getActivity().getApplicationContext(), CameraUtil.class);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		// Three stages share this callback. Camera and gallery results carry a path that is sent
		// on to the crop activity, and the crop result carries the final bitmap. Every branch
		// ignores results other than RESULT_OK.
		if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) { 
			if(resultCode == Activity.RESULT_OK) { 
				String picturePath = data.getStringExtra("picturePath");
				if(picturePath != null){
					cropFromCamera(picturePath);
				}
			}
		}
		if(data != null && requestCode == GALLERY_REQUEST_CODE)
			if(resultCode == Activity.RESULT_OK) {
				String picturePath = data.getStringExtra("picturePath");
				if(picturePath != null){
					cropFromGallary(picturePath);
				}
			}
		if(requestCode == RESULT_CROP && resultCode == Activity.RESULT_OK){
			Bundle extras = data.getExtras();
			// Because performCrop asks for return-data, the cropped bitmap comes back in the
			// extras under "data". FIT_XY then stretches it to fill the view.
			Bitmap selectedBitmap = extras.getParcelable("data");
			imageView.setImageBitmap(selectedBitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
	
	private void cropFromCamera(String picUri) {
	    Intent cropIntent = new Intent("com.android.camera.action.CROP");

	    // Uri.parse keeps the string as given, so the camera path must already be in URI form.
	    // cropFromGallary instead treats its argument as a file path and builds a file URI from
	    // it.
	    Uri contentUri = Uri.parse(picUri);
	    performCrop(cropIntent, contentUri);
	}
	
	private void cropFromGallary(String picUri) {
	    Intent cropIntent = new Intent("com.android.camera.action.CROP");

	    File f = new File(picUri);
	    Uri contentUri = Uri.fromFile(f);
	    performCrop(cropIntent, contentUri);
	}
	
	private void performCrop(Intent cropIntent, Uri contentUri){
		try {
	        //Start Crop Activity
	    	cropIntent.setDataAndType(contentUri, "image/*");
	        cropIntent.putExtra("crop", "true");
	        // Requests a square 1:1 crop scaled to 280 by 280 pixels, returned inline as data
	        // rather than written to a file.
	        cropIntent.putExtra("aspectX", 1);
	        cropIntent.putExtra("aspectY", 1);
	        cropIntent.putExtra("outputX", 280);
	        cropIntent.putExtra("outputY", 280);
	        cropIntent.putExtra("return-data", true);

	        // If no activity handles the crop action, startActivityForResult throws
	        // ActivityNotFoundException; a short toast is shown instead and the image stays
	        // unchanged.
	        startActivityForResult(cropIntent, RESULT_CROP);
	    }
	    catch(ActivityNotFoundException ex) {
	        //display an error message if user device doesn't support
	        String errorMessage = "your device doesn't support the crop action!";
	        Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
	        toast.show();
	    }
	}
	
	public void getFromGallary(View view){
		// As with the camera helper, the gallery helper's result is read from the "picturePath"
		// extra in onActivityResult.
		Intent gallery_Intent = new Intent(getActivity().getApplicationContext(), GalleryUtil.class);
		startActivityForResult(gallery_Intent, GALLERY_REQUEST_CODE);
	}

	public String getPersonName() {
		// Each getter reads the current widget text and caches it in its field. The setters write
		// only to the widget, so the field catches up on the next get.
		personName = personNameEditText.getText().toString();
		return personName;
	}

	public void setPersonName(String personName) {
		personNameEditText.setText(personName);
	}

	public String getPersonDOB() {
		personDOB = personDOBEditText.getText().toString();
		return personDOB;
	}

	public String getShortName() {
		shortName =  shortNameEditText.getText().toString();
		return shortName;
	}

	public void setShortName(String shortName) {
		shortNameEditText.setText(shortName);
	}

	public void setSex(String sex){
		this.sex = sex;
	}
	
	public String getSex() {
		// Returns lowercase "male" or "female" when a radio button is checked. With none checked,
		// it returns whatever sex last held, which may be null or the value from setSex or
		// refresh.
		final int selectedRadioId = rGroup.getCheckedRadioButtonId();
		if(selectedRadioId == R.id.radioButtonMale){
			sex = "male";
		}else if(selectedRadioId == R.id.radioButtonFemale){
			sex = "female";
		}
		return sex;
	}

	public boolean isAlive() {
		return alive;
	}

	public String getDateOfDeath() {
		dateOfDeath = dateOfDeathEditText.getText().toString();
		return dateOfDeath;
	}

	/**
	 * The cast requires the image to be a BitmapDrawable. With no image set, null is returned.
	 */
	public Bitmap getPhoto() {
		BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
		if(bd != null)
			photo = bd.getBitmap();
		else
			photo = null;
		return photo;
	}
	
	public void setPhoto(Drawable d){
		imageView.setImageDrawable(d);
	}

	/**
	 * The three key setters, disableSexOptions and setFromActivity are read only by refresh, so
	 * they take effect only if called before onActivityCreated runs it.
	 */
	public void setYouFullName(String youFullName) {
		this.youFullName  = youFullName;
	}

	public void setYouDOB(String youDOB) {
		this.youDOB = youDOB;
	}

	public void setYouUniqueId(String youUniqueId) {
		this.youUniqueId = youUniqueId;
	}
	
	public void disableSexOptions(){
		disableSex = true;
	}
	
	public void setFromActivity(int fromActivity){
		this.fromActivity = fromActivity;
	}
	
	public void setDOB(String dob){
		personDOBEditText.setText(dob);
	}
	
	/**
	 * Writes the given text into the death-date field without changing the alive checkbox, so the
	 * field may stay hidden.
	 */
	public void setDOD(String dob){
		dateOfDeathEditText.setText(dob);
	}
}
