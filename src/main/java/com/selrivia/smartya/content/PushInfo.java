/*
 * Push message holder. Every field is fixed by the constructor except the read flag, which setRead
 * can change.
 */
package com.selrivia.smartya.content;

public class PushInfo {

	private int infotype;
	private String id;
	private String title;
	private String date;
	private String content;
	private boolean read;
	private String nid;
	/**
	 * Kept as a raw int rather than a boolean; getIsImportant returns it unchanged.
	 */
	private int isImportant;
	private int period;

	/**
	 * The type argument is stored in infotype and read back through getType.
	 */
	public PushInfo(String id, String title, String content, int type, String date, boolean read, String nid, int isImportant, int period) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.content = content;
		this.infotype = type;
		this.read = read;
		this.nid = nid;
		this.isImportant=isImportant;
		this.period=period;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getDate() {
		return date;
	}

	public int getType() {
		return infotype;
	}
	
	public boolean getRead() {
		return read;
	}
	
	public void setRead(boolean read) {
		this.read = read;
	}

    public int getPeriod() {
        return period;
    }

    public String getNid() {
        return nid;
    }

    public int getIsImportant() {
        return isImportant;
    }
}
