/*
 * Describes a shop entry with a title, URL, expiry time, rating, country list, mark and a shown
 * flag. An entry is built either from one tab-separated line (parseLine) or from a brace-delimited
 * property block (load), which is the format save writes. equals matches on URL alone,
 * equalsStrict also compares title, expiry, rating and countries, and compareTo orders by rating;
 * Shops relies on all three to merge and sort its list.
 */
package garsano.simulator.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import utils.RkProperties;

public class Shop implements Comparable<Shop> {
	/**
	 * Dates use day.month.year, so a parsed date becomes midnight at the start of that day in the
	 * default time zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	
	private static final String TITLE = "title";
	private static final String URL = "url";
	private static final String VALID_UNTIL = "validUntil";
	private static final String RATING = "rating";
	private static final String COUNTRY = "country";
	private static final String MARK = "mark";
	private static final String SHOWN = "shown";
	
	public final String _title;
	public final String _url;
	/**
	 * Epoch milliseconds; Long.MAX_VALUE means no expiry, and save then writes no validUntil key.
	 */
	private final long _validUntil;
	/**
	 * An empty list makes the shop valid for every country.
	 */
	private final List<String> _countries;
	private final float _rating;
	public final String _mark;
	private boolean _shown;
	
	public Shop(String title, String url, long validUntil, float rating, List<String> countries, String mark, boolean shown) {
		_title = title;
		_url = url;
		_validUntil = validUntil;
		_countries = countries;
		_rating = rating;
		_mark = mark;
		_shown = shown;
	}

	/**
	 * Each tab-separated field is a two-character prefix followed by its value. Fields of two
	 * characters or fewer, such as an empty "t=", and unknown prefixes are skipped, and a repeated
	 * prefix overwrites the earlier value. For example "t=Ants\tu=abc\tc=DE AT" yields title Ants,
	 * URL abc and countries [DE, AT]. Any exception, such as a bad date or rating, prints a stack
	 * trace and returns null.
	 */
	public static Shop parseLine(String line) {
		try {
			String title = null;
			String url = null;
			long validUntil = Long.MAX_VALUE;
			float rating = 0f;
			List<String> countries = new LinkedList<>();
			String mark = "?";
			
			String[] parts = line.split("\t");
			for(String part : parts) {
				if (part.length() <= 2) {
					continue;
				}

				if (part.startsWith("t=")) {
					// title
					title = part.substring(2);
				} else if (part.startsWith("u=")) {
					// URL
					url = part.substring(2);
				} else if (part.startsWith("v=")) {
					// validUntil
					validUntil = DATE_FORMAT.parse(part.substring(2)).getTime();
				} else if (part.startsWith("r=")) {
					// rating
					rating = Float.parseFloat(part.substring(2));
				} else if (part.startsWith("m=")) {
					// mark
					mark = part.substring(2);
				} else if (part.startsWith("c=")) {
					// countries
					for(String country : part.substring(2).split(" ")) {
						// Repeated spaces produce empty tokens, which are dropped here.
						if (!"".equals(country)) {
							countries.add(country);
						}
					}
				}
			}
			
			// Title and URL are required. A parsed line always starts with shown set to false.
			if (title != null && url != null) {
				return new Shop(title, url, validUntil, rating, countries, mark, false);
			} else {
				return null;
			}
		} catch(Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Expiry is checked before the countries, and a timestamp equal to _validUntil still counts as
	 * valid. Country codes are compared ignoring case.
	 */
	public boolean isValidForCountry(String country, long localTimeStamp) {
		if (localTimeStamp > _validUntil) {
			return false; // expired
		}
		
		if (_countries == null || _countries.isEmpty()) {
			return true; // we treat non-specified countries as valid for all countries
		}
		
		// Check is this shop valid for that country
		for(String c : _countries) {
			if (c.equalsIgnoreCase(country)) {
				return true;
			}
		}
		
		// Not found
		return false;
	}

	/**
	 * The output is a "{" line, the properties indented by a tab, and a "}" line. load reads this
	 * back once the caller has consumed the "{".
	 */
	public final void save(BufferedWriter bw) throws IOException {
		bw.write("{"); bw.newLine();
		RkProperties p = new RkProperties();
		p.addItem(TITLE, _title);
		p.addItem(URL, _url);
		for(String country : _countries) {
			p.addItem(COUNTRY, country);
		}
		if (_validUntil != Long.MAX_VALUE) {
			p.addItem(VALID_UNTIL, ""+DATE_FORMAT.format(new Date(_validUntil)));
		}
		p.addItem(RATING, ""+_rating);
		p.addItem(MARK, _mark);
		p.addItem(SHOWN, _shown ? "1":"0");
		p.save(bw, "\t");
		bw.write("}"); bw.newLine();
	}

	/**
	 * The caller must already have read the opening "{" line. Lines are collected up to "}". If
	 * the end of the input comes first, null is returned and the partial block is discarded.
	 * Leading tabs are stripped to undo the indentation written by save.
	 */
	public static Shop load(BufferedReader br) throws Exception {
		List<String> properties = new LinkedList<>();
		while(true) {
			String line = br.readLine();

			if (line == null) {
				// EOF
				return null;
			}

			// Did we reach the end of current shop's properties
			if (line.equals("}")) {
				break;
			}

			// Remove all tabs at the beginning of the line
			while(line.startsWith("\t")) {
				line = line.substring(1);
			}

			properties.add(line);
		}
		
		RkProperties p = new RkProperties(properties);
		
		// Get shop's properties
		String title = null;
		String url = null;
		long validUntil = Long.MAX_VALUE;
		float rating = 0f;
		String mark = "?";
		boolean shown = false;
		
		// Title, URL are mandatory
		if (p.containsKey(TITLE)) {
			title = p.getStringValue(TITLE);
		}
		
		if (p.containsKey(URL)) {
			url = p.getStringValue(URL);
		}
		
		// Other properties are optional
		if (p.containsKey(VALID_UNTIL)) {
			validUntil =  DATE_FORMAT.parse(p.getStringValue(VALID_UNTIL)).getTime();
		}

		if (p.containsKey(RATING)) {
			rating = p.getFloatValue(RATING);
		}

		List<String> countries = p.getAllProperties(COUNTRY);
		
		if (p.containsKey(MARK)) {
			mark = p.getStringValue(MARK);
		}
		
		if (p.containsKey(SHOWN)) {
			shown = p.getBooleanValue(SHOWN);
		}
		
		// A block without a title or URL still consumes its lines up to "}", so reading continues
		// with the next block.
		if (title != null && url != null) {
			return new Shop(title, url, validUntil, rating, countries, mark, shown);
		} else {
			return null;
		}
	}

	public void setShown() {
		_shown = true;
	}
	
	public boolean wasShown() {
		return _shown;
	}
	
	/**
	 * Equality by URL means List.contains and List.remove in Shops find a stored entry by URL,
	 * even when its other fields differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Shop)) return false;
		Shop s = (Shop)o;
		return _url.equals(s._url);
	}
	
	/**
	 * Mark and shown are not compared, and the countries must match in the same order.
	 */
	public boolean equalsStrict(Shop s) {
		if (!_url.equals(s._url)) return false;
		if (!_title.equals(s._title)) return false;
		if (_validUntil != s._validUntil) return false;
		if (_rating != s._rating) return false;
		if (_countries.size() != s._countries.size()) return false;
		for(int i = 0; i < _countries.size(); i++) {
			if (!_countries.get(i).equals(s._countries.get(i))) return false;
		}
		return true;
	}

	/**
	 * Ascending by rating. Shops with equal ratings return 0, so the stable Collections.sort keeps
	 * their existing order.
	 */
	@Override
	public int compareTo(Shop o) {
		if (_rating > o._rating) return 1;
		if (_rating < o._rating) return -1;
		return 0;
	}
}
