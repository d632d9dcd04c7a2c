package data;

public class NamedItem extends CaseInsensitiveItem {

	public NamedItem(String name) {
		super(name);
	}

	/** Runs the entry's own action when it is picked; false means it is plain text. */
	public boolean execute() {
		return false;
	}

}
