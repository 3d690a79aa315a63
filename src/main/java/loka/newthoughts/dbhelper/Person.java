/*
 * A plain holder for one person's stored columns, read from and written to the person table; it
 * keeps no rules of its own, so every setter takes any value, null included, and every getter
 * hands back exactly what was set.
 */
package loka.newthoughts.dbhelper;

import java.util.ArrayList;

/**
 * One row of the person table. spouse, father and mother hold "name:dob" keys, children a list of
 * such keys, and uniqueId the tree the person belongs to.
 */
public class Person {

	private String personName;
	/**
	 * Together with personName this forms the "name:dob" key by which other persons point at this
	 * one, so two persons of one tree need not differ in name alone.
	 */
	private String dob;
	private String shortName;
	private String sex;
	private String dod;
	/**
	 * The getter and setter pass the same array, so changing its bytes after setPhoto changes this
	 * person's photo too.
	 */
	private byte[] photo;
	private String email;
	private String phone1;
	private String phone2;
	private String address;
	private String hobbies;
	private String desc;
	private String spouse;
	private String father;
	private String mother;
	/**
	 * getChildren hands out this very list, so adding to it edits the person; it stays null until
	 * setChildren is called.
	 */
	private ArrayList<String> children;
	/**
	 * Matches the uniqueId of the tree's FTListName row, which is how the persons of one tree are
	 * found.
	 */
	private String uniqueId;

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDod() {
		return dod;
	}

	public void setDod(String dod) {
		this.dod = dod;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHobbies() {
		return hobbies;
	}

	public void setHobbies(String hobbies) {
		this.hobbies = hobbies;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSpouse() {
		return spouse;
	}

	public void setSpouse(String spouse) {
		this.spouse = spouse;
	}

	public String getFather() {
		return father;
	}

	public void setFather(String father) {
		this.father = father;
	}

	public String getMother() {
		return mother;
	}

	public void setMother(String mother) {
		this.mother = mother;
	}

	public ArrayList<String> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<String> children) {
		this.children = children;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
