/*
 * Holds an in-memory list of Shop entries, loaded from a file of brace-delimited blocks when
 * constructed and written back with save. add merges incoming shops by URL, replacing stored
 * entries whose details differ, and remove drops shops by URL. The constructor, add, remove and
 * save all synchronize on one static lock, so these operations are serialized across every Shops
 * instance.
 */
package garsano.simulator.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import utils.RkProperties;

public class Shops {
	/**
	 * Static, so instances that share one storage file also share one lock.
	 */
	private static final Object _lock = new Object();
	private final List<Shop> _shops = new LinkedList<>();
	
	/**
	 * Each "{" line hands the reader to Shop.load, which consumes the block through its "}". Any
	 * other line between blocks is reported on stderr and skipped. A missing or unreadable file
	 * leaves the list empty, and an exception stops reading but keeps the shops loaded so far. The
	 * loaded list is not sorted here.
	 */
	public Shops(File storage) {
		// Load shops
		synchronized( _lock ) {
			if (storage.exists() && storage.isFile() && storage.canRead()) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(storage), RkProperties.CHARSET_UTF_8));
					while(true) {
						String line = br.readLine();
						if (line == null) {
							break;
						}
						if ("{".equals(line)) {
							Shop shop = Shop.load(br);
							if (shop != null) {
								_shops.add(shop);
							}
						} else {
							System.err.println("Invalid line: "+line);
						}
					}
				} catch(Exception e) {
					// keep the shops loaded so far
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch(Exception e) {
							// ignore close failure
						}
					}
				}
			}
		}
	}
	
	/**
	 * A shop with a new URL is appended. A shop with a known URL replaces the stored one unless
	 * equalsStrict finds an identical entry, in which case it is skipped. For example, a stored
	 * rating 2 entry with URL x, given a rating 3 entry with URL x, is replaced, and the result is
	 * true. The list is re-sorted by ascending rating only when something changed.
	 */
	public boolean add(List<Shop> shops) {
		boolean added = false;
		synchronized (_lock) {
			for (Shop shop : shops) {
				if (_shops.contains(shop)) {
					// Is an identical shop already stored?
					boolean updated = false;
					for(Shop s : _shops) {
						if (s.equalsStrict(shop)) {
							updated = true;
							break;
						}
					}
					
					if (!updated) {
						_shops.remove(shop);
						_shops.add(shop);
					} else {
						// Identical shop already stored, no need to re-add it
						continue;
					}
				} else {
					_shops.add(shop);
				}
				added = true;
			}
			if (added) {
				Collections.sort(_shops); // sort by rating
			}
		}
		return added;
	}
	
	/**
	 * Entries are matched by URL through Shop.equals. The result is true if at least one entry was
	 * removed.
	 */
	public boolean remove(List<Shop> shops) {
		synchronized (_lock) {
			boolean removed = false;
			for (Shop shop : shops) {
				boolean removedTmp = _shops.remove(shop);
				removed |= removedTmp;
			}
			return removed;
		}
	}
	
	/**
	 * The file is overwritten. A write exception is swallowed, so the file can end up holding only
	 * the blocks written before the failure.
	 */
	public void save(File storage) {
		synchronized( _lock ) {
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(storage), RkProperties.CHARSET_UTF_8));
				for(Shop shop : _shops) {
					shop.save(bw);
				}
			} catch(Exception e) {
				// saving is best effort
			} finally {
				if (bw != null) {
					try {
						bw.close();
					} catch(Exception e) {
						// ignore close failure
					}
				}
			}
		}
	}
	
	/**
	 * Returns the internal list itself rather than a copy.
	 */
	public List<Shop> getShops() {
		return _shops;
	}
}
