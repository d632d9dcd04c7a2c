package data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;

import com.veltenia.panels.Panel;

import midlet.MIDlet;

/**
 *
 * SearchHistory object holds search history data and a data cache
 * of user defined locations.
 */
public final class SearchHistory {

	/**
	 * The three lists form one flat index: favorites, then recents, then others. Every change must
	 * call invalidate so that filter does not return a stale cache.
	 */
	private NamedItem[] favorites;
	private LocationItem[] recents;
	private CaseInsensitiveItem[] others;

	private Date updated;
	private String lastQuery;
	private SearchHistory cachedResult;

	public SearchHistory() {
		favorites = new NamedItem[0];
		recents = new LocationItem[0];
		others = new CaseInsensitiveItem[0];
		updated = new Date(0);
				
	}

	/**
	 * A null array gives an empty list.
	 */
	public SearchHistory(String[] favorites, String[] recents, String[] others, Date updated) {
		this.favorites = new NamedItem[favorites == null ? 0 : favorites.length];
		for (int i = 0; i < this.favorites.length; i++) {
			this.favorites[i] = new NamedItem(favorites[i]);
		}
		
		this.recents = new LocationItem[recents == null ? 0 : recents.length];
		for (int i = 0; i < this.recents.length; i++) {
			this.recents[i] = new LocationItem(recents[i]);
		}
		
		this.others = new CaseInsensitiveItem[others == null ? 0 : others.length];
		for (int i = 0; i < this.others.length; i++) {
			this.others[i] = new CaseInsensitiveItem(others[i]);
		}
		
		this.updated = updated;
	}
	
	/**
	 * Blank labels are ignored. A new item is appended to the list chosen by its runtime type. An
	 * item equal to an existing one in any list is not added again; if that match is in recents,
	 * it moves to the front.
	 */
	public final void add(CaseInsensitiveItem item) {
		if (others == null) return;
		String itemText = item.getLabel();
		if ((itemText == null) || (itemText.trim().length() == 0)) return;
		
		int index = indexOf(item);

		if (index < 0) {
			if (item instanceof NamedItem) {
				NamedItem[] temp = new NamedItem[favorites.length + 1];
				System.arraycopy(favorites, 0, temp, 0, favorites.length);
				temp[favorites.length] = (NamedItem)item;
				favorites = temp;
			} else if (item instanceof LocationItem) {
				LocationItem[] temp = new LocationItem[recents.length + 1];
				System.arraycopy(recents, 0, temp, 0, recents.length);
				temp[recents.length] = (LocationItem)item;
				recents = temp;
			} else {
				CaseInsensitiveItem[] temp = new CaseInsensitiveItem[others.length + 1];
				System.arraycopy(others, 0, temp, 0, others.length);
				temp[others.length] = item;
				others = temp;
			}
		} else {
			// Converts the flat index to a recents index; with 2 favorites, flat index 3 is
			// recents[1].
			if ((index >= favorites.length) && ((index - favorites.length) < recents.length)) {
				moveToFront(index - favorites.length);
			}
		}

		invalidate();
	}
	
	/**
	 * Shifts entries 0..i-1 right by one and keeps their order; [a,b,c] with i=2 becomes [c,a,b].
	 */
	private void moveToFront(int i) {		
		LocationItem temp = recents[i];
		for (int j = i; j > 0; j--) {
			recents[j] = recents[j - 1];
		}
		recents[0] = temp;
	}

	public final int size() {
		return favorites.length + recents.length + others.length;
	}

	private int indexOf(CaseInsensitiveItem item) {	
		for (int i = 0; i < favorites.length; i++) {
			if (favorites[i].equals(item)) return i;
		}
		for (int i = 0; i < recents.length; i++) {
			if (recents[i].equals(item)) return i + favorites.length;
		}
		for (int i = 0; i < others.length; i++) {
			if (others[i].equals(item)) return i + favorites.length + recents.length;
		}
		return -1;
	}

	/**
	 * With 2 favorites, 3 recents and 4 others, i=6 returns others[1], and i of 9 or more returns
	 * null.
	 */
	public final CaseInsensitiveItem get(int i) {
		if ((i >= 0) && (i < favorites.length)) return favorites[i];
		if ((i - favorites.length) < recents.length) return recents[i - favorites.length];
		if ((i - (favorites.length + recents.length)) < others.length) return others[i - (favorites.length + recents.length)];
		
		return null;
	}

	/**
	 * Builds the result through add, so duplicates and blank labels are dropped. When location is
	 * disabled only favorites are returned, and lastQuery is cleared so the next call recomputes.
	 * Otherwise the cached result is reused while the query equals lastQuery.
	 */
	public final SearchHistory filter(String query) {
		query = query == null ? "" : query;

		SearchHistory result = new SearchHistory();
		
		if (!((MIDlet) Panel.midlet).isLocationEnabled()) {
			for (int i = 0; i < favorites.length; i++) {
				result.add(favorites[i]);
			}
			lastQuery = null;
			cachedResult = result;
			return cachedResult;			
		}
			
		if ((lastQuery == null) || (!lastQuery.equals(query))) {
			lastQuery = query.toLowerCase().trim();
			for (int i = 0; i < favorites.length; i++) {
				result.add(favorites[i]);
			}

			//Recents
			for (int i = 0; i < recents.length; i++) {
				// An empty query keeps every recent; otherwise the lowercased label must start
				// with the query.
				if ((lastQuery == null) || lastQuery.length() == 0 || recents[i].getLabel().toLowerCase().startsWith(lastQuery)) {
					result.add(recents[i]);
				}
			}


			// Others are only searched for a non-empty query.
			if ((lastQuery != null) && lastQuery.length() > 0) {
				//Add all the matching found items
				String modQuery = lastQuery;
				String addString = "";
				int spaceIdx;
				// Only the last word is matched; the words before it are kept as a prefix
				if ((spaceIdx = modQuery.lastIndexOf(' ')) > -1) {
					// For "coffee be" the matched word is "be" and the prefix is "coffee", so a
					// stored "Bern" is suggested as "coffee Bern".
					if (spaceIdx < modQuery.length() - 1) {
						modQuery = modQuery.substring(spaceIdx).trim();
						addString = lastQuery.substring(0, spaceIdx).trim();
					} else {
						modQuery = "";
						addString = lastQuery.trim();
					}
				}

				for (int i = 0; i < others.length; i++) {
					if (others[i].getLabel().toLowerCase().startsWith(modQuery)) {
						if (addString.length() > 0) {
							result.add(new CaseInsensitiveItem(addString + " " + others[i].getLabel()));
						} else {
							result.add(new CaseInsensitiveItem(others[i].getLabel()));
						}

					}
				}
			}

			cachedResult = result;
		}

		return cachedResult;
	}

	/**
	 * Only recents are searched, and only the first exact, case-sensitive label match is removed.
	 * With 4 recents and i=1, temp gets recents[0] and then recents[2..3].
	 */
	private void removeByName(String n) {
		if (n == null || n.length() <= 0)
			return;
		for (int i = 0; i < recents.length; i++) {
			if (n.equals(recents[i].getLabel())) {
				LocationItem[] temp = new LocationItem[recents.length - 1];
				//Copy before
				if (i > 0) {
					System.arraycopy(recents, 0, temp, 0, i);
				}

				//copy after
				if (i < recents.length) {
					System.arraycopy(recents, i + 1, temp, i, temp.length - i);
				}

				recents = temp;
				invalidate();
				return;
			}
		}
	}

	public final void remove(LocationItem item) {
		if (item != null) {
			removeByName(item.getLabel());
		}
	}

	/**
	 * Format: an int count followed by one UTF label per entry; loadRecents reads the same layout.
	 */
	public final byte[] serializeRecents() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeInt(recents.length);
			for (int i = 0; i < recents.length; i++) {
				dos.writeUTF(recents[i].getLabel());
			}
			dos.flush();
		} catch (IOException e) {
		}
		return bos.toByteArray();
	}

	/**
	 * Format: updated as a long in milliseconds, an int count, then UTF labels; loadOthers reads
	 * the same layout. updated must not be null.
	 */
	public final byte[] serializeOthers() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeLong(updated.getTime());
			dos.writeInt(others.length);
			for (int i = 0; i < others.length; i++) {
				dos.writeUTF(others[i].getLabel());
			}
			dos.flush();
		} catch (IOException e) {
		}
		return bos.toByteArray();
	}

	/**
	 * Null data leaves the state unchanged. If the data ends early, the labels read so far are
	 * kept; a count of 5 with only 3 labels leaves 3. If the count itself is missing, the previous
	 * recents stay. Any other IOException empties the list.
	 */
	public final void loadRecents(byte[] data) {
		if (data != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			try {
				recents = new LocationItem[dis.readInt()];
				for (int i = 0; i < recents.length; i++) {
					recents[i] = new LocationItem(dis.readUTF());
				}
			} catch (EOFException e) {
				e.printStackTrace();
				for (int i = 0; i < recents.length; i++) {
					if (recents[i] == null) {
						LocationItem[] temp = new LocationItem[i];
						System.arraycopy(recents, 0, temp, 0, temp.length);
						recents = temp;
						break;
					}
				}
			} catch (IOException e) {
				recents = new LocationItem[0];
			}
			invalidate();
		}
	}

	/**
	 * Unlike loadRecents, any read failure resets others to empty and updated to the epoch.
	 */
	public final void loadOthers(byte[] data) {
		if (data != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			try {
				updated = new Date(dis.readLong());
				others = new CaseInsensitiveItem[dis.readInt()];
				for (int i = 0; i < others.length; i++) {
					others[i] = new CaseInsensitiveItem(dis.readUTF());
				}
			} catch (IOException e) {
				e.printStackTrace();
				updated = new Date(0);
				others = new CaseInsensitiveItem[0];
			}
			invalidate();
		}
	}

	private void invalidate() {
		lastQuery = null;
		cachedResult = null;
	}

	/**
	 * Merge existing data with new data. For fields where new data are set the old data is replaced by the new values.
	 * <p>
	 * Merge mask select what data to use:
	 * <br/>
	 * bit 1 - Favorites
	 * <br/>
	 * bit 2 - Others
	 * <br/>
	 * bit 3 - Recents
	 * @param sh new data to merge
	 * @param mask merge mask
	 */
	public final void merge(SearchHistory sh, int mask) {
		// The arrays are shared with sh rather than copied, so a later moveToFront on either
		// object reorders both.
		if ((mask & 1) == 1) favorites = sh.favorites;
		if ((mask & 2) == 2) {
			others = sh.others;
			updated = sh.updated;
		}
		if ((mask & 4) == 4) recents = sh.recents;
		invalidate();
	}

	public final Date getUpdated() {
		return updated;
	}

	public final void clearFavorites() {
		favorites = new NamedItem[0];
		invalidate();
	}
}
