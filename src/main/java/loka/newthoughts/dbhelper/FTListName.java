package loka.newthoughts.dbhelper;

/**
 * One row of the ftlist table: the tree's name, the person the tree opens on (name and date of
 * birth), the member count and the unique id its persons carry. selected is not stored; it marks
 * a tree checked in the list.
 */
public class FTListName {

	private String ftName;
	private String personName;
	private String personDOB;
	private int count;
	private String uniqueId;
	private boolean selected;

	public String getFtName() {
		return ftName;
	}

	public void setFtName(String ftName) {
		this.ftName = ftName;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonDOB() {
		return personDOB;
	}

	public void setPersonDOB(String personDOB) {
		this.personDOB = personDOB;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
