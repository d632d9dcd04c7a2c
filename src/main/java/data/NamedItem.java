package data;

public class NamedItem extends CaseInsensitiveItem {

	public NamedItem(String name) {
		super(name);
	}

}
