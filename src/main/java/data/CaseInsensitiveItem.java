/*
 * An Option with id -1 that can never be selected and that equals any Option whose label matches
 * it ignoring case.
 */
package data;

import com.veltenia.components.Option;

public class CaseInsensitiveItem extends Option {
	
	public CaseInsensitiveItem(String label){
		super(-1, label);
	}
	
	public boolean equals(Object obj){
		
		if(obj instanceof Option){
			Option item = (Option)obj;
			return this.getLabel().toLowerCase().equals(item.getLabel().toLowerCase());
		}
		
		return false;
	}

	public boolean isSelectable() {
		return false;
	}
	
}
