package utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

/**
 * Ordered list of key=value items and free text lines. Keys may repeat, lookups take the first
 * match, and save writes everything back in insertion order.
 */
public class RkProperties {
	/**
	 * Holds the platform line separator, which is "\n" rather than CRLF on systems other than
	 * Windows.
	 */
	private static final String CRLF = System.getProperty("line.separator");
	public static final Charset CHARSET_UTF_8 = Charset.forName("UTF-8");
	private final List<AbstractItem> _items = new LinkedList<>();

	/**
	 * Creates empty object.
	 */
	public RkProperties() {
		// nothing to do
	}

	/**
	 * Copy constructor.
	 * 
	 * @param aSource
	 *            Source object.
	 */
	public RkProperties(final RkProperties aSource) {
		// Keys and values are reused, not rebuilt. A null entry raises NullPointerException and
		// any other item type raises IllegalArgumentException.
		for (final AbstractItem item : aSource._items) {
			if (item == null) {
				throw new NullPointerException();
			} else if (item instanceof Item) {
				_items.add(new Item(((Item) item)._key, ((Item) item)._value));
			} else if (item instanceof Separator) {
				_items.add(new Separator(((Separator) item)._line));
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Создает объект из файла с указанным именем и кодировкой.
	 * 
	 * @param aFileName
	 *            имя файла
	 * @param aCharset
	 *            кодировка
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public RkProperties(final String aFileName, final Charset aCharset) throws IOException {
		this(new File(aFileName), aCharset);
	}

	/**
	 * Создает объект из указанного файла (в кодировке по умолчанию).
	 * 
	 * @param aFileName
	 *            имя файла (в кодировке по умолчанию)
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public RkProperties(final String aFileName) throws IOException {
		this(new File(aFileName));
	}

	/**
	 * Создает объект из файла с указанной кодировкой.
	 * 
	 * @param aFile
	 *            файл
	 * @param aCharset
	 *            кодировка
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public RkProperties(final File aFile, final Charset aCharset) throws IOException {
		// The file constructors close their reader.
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(aFile), aCharset));
			readLines(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Создает объект из указанного файла (в кодировке по умолчанию).
	 * 
	 * @param aFile
	 *            файл (в кодировке по умолчанию)
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public RkProperties(final File aFile) throws IOException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(aFile));
			readLines(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}


	/**
	 * Создает объект из входного потока с указанной кодировкой.
	 * 
	 * @param aStream
	 *            входной поток
	 * @param aCharset
	 *            кодировка
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public RkProperties(final InputStream aStream, final Charset aCharset) throws IOException {
		// The stream is not closed here; the caller owns it.
		readLines(new BufferedReader(new InputStreamReader(aStream, aCharset)));
	}

	/**
	 * Создает объект из входного потока (в кодировке по умолчанию).
	 * 
	 * @param aStream
	 *            входной поток (в кодировке по умолчанию)
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public RkProperties(final InputStream aStream) throws IOException {
		readLines(new BufferedReader(new InputStreamReader(aStream)));
	}

	/**
	 * Создает объект из потока данных.
	 * 
	 * @param aData
	 *            поток данных для чтения
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public RkProperties(final DataInput aData) throws IOException {
		while (true) {
			final String line = aData.readLine();
			if (line == null)
				break; // EOF
			int i = line.indexOf('=');
			if (i != -1) {
				// Parsing is the same as in readLines, but DataInput.readLine turns each byte into
				// one char, so multi-byte encodings are not decoded.
				_items.add(new Item(trim(line.substring(0, i)), line.substring(i + 1)));
			}
		}
	}

	/**
	 * Создает объект из списка строк.
	 * 
	 * @param aLines
	 *            список строк для разбора
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public RkProperties(final List<String> aLines) throws IOException {
		// The same rule as readLines applies: lines without '=' are skipped and only the key is
		// trimmed.
		for (final String line : aLines) {
			int i = line.indexOf('=');
			if (i != -1) {
				_items.add(new Item(trim(line.substring(0, i)), line.substring(i + 1)));
			}
		}
	}

	/**
	 * Добавляет новый параметр. Если параметр с указанным именем существует, он будет продублирован.
	 * 
	 * @param aKey
	 *            имя параметра
	 * @param aValue
	 *            значение параметра
	 */
	public void addItem(final String aKey, final String aValue) {
		_items.add(new Item(aKey, aValue));
	}

	/**
	 * Добавляет несколько новых параметров с указанным именем. Если такие параметры имеются, они будут продублированы.
	 * 
	 * @param aKey
	 *            имя параметров
	 * @param aValues
	 *            значения параметра
	 */
	public void addItems(final String aKey, final List<String> aValues) {
		for (String s : aValues) {
			_items.add(new Item(aKey, s));
		}
	}

	/**
	 * Добавляет пустую строку.
	 */
	public void addSeparator() {
		_items.add(new Separator());
	}

	/**
	 * Добавляет произвольный текст.
	 * 
	 * @param aLines
	 *            текст для вставки
	 * @throws IllegalArgumentException
	 *             если вставляемая строка содержит символ '='
	 */
	public void addSeparator(final String... aLines) {
		for (final String line : aLines) {
			// A separator line containing '=' would be read back as an item, so it is refused. A
			// null line is allowed and is saved as an empty line.
			if (line != null && line.indexOf('=') != -1) {
				throw new IllegalArgumentException("Cannot add a separator line with '='");
			}
			_items.add(new Separator(line));
		}
	}

	/**
	 * Удаляет все параметры с указанным именем.
	 * 
	 * @param aKey
	 *            ключ для удаления параметра
	 * @return true если параметр был удален успешно, и false иначе
	 */
	public boolean removeItems(final String aKey) {
		boolean removed = false;
		for (int i = 0; i < _items.size(); i++) {
			final AbstractItem item = _items.get(i);
			if (item instanceof Item && ((Item) item)._key.equals(aKey)) {
				_items.remove(i);
				// Step back after a removal so the element that moved into slot i is checked as
				// well.
				i--;
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Обновляет указанный параметр. Все параметры с указанным именем будут удалены.
	 * 
	 * @param aKey
	 *            ключ для обновления
	 * @param aValue
	 *            новое значение параметра
	 * @return <b>true</b> если был удален хотя бы один параметр с указанным именем
	 */
	public boolean replaceItems(final String aKey, final String aValue) {
		final boolean removed = removeItems(aKey);
		// The new item is appended at the end, not placed where the removed ones were.
		addItem(aKey, aValue);
		return removed;
	}

	/**
	 * Проверяет наличие в списке параметра с указанным именем.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return <b>true</b> если параметр с указанным именем существует, и <b>false</b> если нет
	 */
	public boolean containsKey(final String aKey) {
		for (final AbstractItem item : _items) {
			if (item instanceof Item && ((Item) item)._key.equals(aKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Возвращает значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return значение параметра или <b>null</b>, если параметр не найден, если существует несколько параметров с указанным
	 *         именем, будет возвращено значение первого
	 */
	public String getProperty(String aKey) {
		for (final AbstractItem item : _items) {
			if (item instanceof Item && ((Item) item)._key.equals(aKey)) {
				return ((Item) item)._value;
			}
		}
		return null;
	}

	/**
	 * Возвращает значение всех параметров с указанным именем.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return значения параметров или пустой список
	 */
	public List<String> getAllProperties(final String aKey) {
		final List<String> res = new LinkedList<>();
		for (final AbstractItem item : _items) {
			if (item instanceof Item && ((Item) item)._key.equals(aKey)) {
				res.add(((Item) item)._value);
			}
		}
		return res;
	}

	/**
	 * Возвращает список всех имеющихся параметров.
	 * 
	 * @return список пар &lt;имя параметра, значение&gt;
	 */
	public List<String[]> getAllProperties() {
		final List<String[]> res = new LinkedList<>();
		for (final AbstractItem item : _items) {
			if (item instanceof Item) {
				res.add(new String[] { ((Item) item)._key, ((Item) item)._value });
			}
		}
		return res;
	}

	/**
	 * Возвращает список ключей всех имеющихся параметров.
	 * 
	 * @return список ключей
	 */
	public List<String> getAllKeys() {
		final List<String> res = new LinkedList<>();
		for (final AbstractItem item : _items) {
			// Each key appears once, in the order of its first occurrence.
			if (item instanceof Item && !res.contains(((Item) item)._key)) {
				res.add(((Item) item)._key);
			}
		}
		return res;
	}

	/**
	 * Возвращает значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return значение параметра
	 * @throws IOException
	 *             параметр не найден
	 */
	public String getStringValue(String aKey) throws IOException {
		String res = getProperty(aKey);
		if (res == null) {
			// A missing key is reported as an IOException, the same way as a format error.
			throw new IOException("Parameter '" + aKey + "' not found");
		}
		return res;
	}

	/**
	 * Вернуть строковое значение параметра с "обрезанием" комментария
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return значение параметра
	 * @throws IOException
	 *             параметр не найден
	 */
	public String getStringValueWithoutComment(String aKey) throws IOException {
		String s = getStringValue(aKey);

		// Everything from the first ';' is cut off as a comment, and trailing spaces and tabs are
		// removed only in that case. "10 ; note" gives "10", while "10 " stays as it is.
		if (s.contains(";")) {
			s = s.substring(0, s.indexOf(";"));
			s = rTrim(s);
		}

		return s;
	}

	/**
	 * Возвращает числовое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public int getIntegerValue(String aKey) throws IOException {
		try {
			// The value is not trimmed before parsing, so "n= 5" fails with an IOException while
			// "n=5" gives 5.
			return Integer.parseInt(getStringValue(aKey));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
	}

	/**
	 * Возвращает числовое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @param aMinValue
	 *            минимальное допустимое значение
	 * @param aMaxValue
	 *            максимальное допустимое значение
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public int getIntegerValue(String aKey, int aMinValue, int aMaxValue) throws IOException {
		int res;
		try {
			res = Integer.parseInt(getStringValue(aKey));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
		// Both bounds are inclusive.
		if (res < aMinValue) {
			throw new IOException("Value of the parameter '" + aKey + "' must be min. " + aMinValue);
		} else if (res > aMaxValue) {
			throw new IOException("Value of the parameter '" + aKey + "' must be max. " + aMaxValue);
		}
		return res;
	}

	/**
	 * Возвращает числовое шестнадцатеричное значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public int getHexIntegerValue(String aKey) throws IOException {
		try {
			// No "0x" prefix is accepted, and values above 7FFFFFFF fail: "FFFFFFFF" throws rather
			// than returning -1.
			return Integer.parseInt(getStringValue(aKey), 16);
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
	}

	/**
	 * Возвращает числовое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public long getLongValue(String aKey) throws IOException {
		try {
			return Long.parseLong(getStringValue(aKey));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
	}

	/**
	 * Возвращает числовое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @param aMinValue
	 *            минимальное допустимое значение
	 * @param aMaxValue
	 *            максимальное допустимое значение
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public long getLongValue(String aKey, long aMinValue, long aMaxValue) throws IOException {
		long res;
		try {
			res = Long.parseLong(getStringValue(aKey));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
		if (res < aMinValue) {
			throw new IOException("Value of the parameter '" + aKey + "' must be min. " + aMinValue);
		} else if (res > aMaxValue) {
			throw new IOException("Value of the parameter '" + aKey + "' must be max. " + aMaxValue);
		}
		return res;
	}

	/**
	 * Возвращает числовое шестнадцатеричное значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public long getHexLongValue(String aKey) throws IOException {
		try {
			return Long.parseLong(getStringValue(aKey), 16);
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
	}

	/**
	 * Возвращает числовое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public float getFloatValue(String aKey) throws IOException {
		try {
			return Float.parseFloat(getStringValue(aKey));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
	}

	/**
	 * Возвращает числовое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @param aMinValue
	 *            минимальное допустимое значение
	 * @param aMaxValue
	 *            максимальное допустимое значение
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public float getFloatValue(String aKey, float aMinValue, float aMaxValue) throws IOException {
		float res;
		try {
			res = Float.parseFloat(getStringValue(aKey));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
		// A value of "NaN" passes both bounds checks, since every comparison with NaN is false.
		if (res < aMinValue) {
			throw new IOException("Value of the parameter '" + aKey + "' must be min. " + aMinValue);
		} else if (res > aMaxValue) {
			throw new IOException("Value of the parameter '" + aKey + "' must be max. " + aMaxValue);
		}
		return res;
	}

	/**
	 * Возвращает числовое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public double getDoubleValue(String aKey) throws IOException {
		try {
			return Double.parseDouble(getStringValue(aKey));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
	}

	/**
	 * Возвращает числовое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @param aMinValue
	 *            минимальное допустимое значение
	 * @param aMaxValue
	 *            максимальное допустимое значение
	 * @return числовое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public double getDoubleValue(String aKey, double aMinValue, double aMaxValue) throws IOException {
		double res;
		try {
			res = Double.parseDouble(getStringValue(aKey));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
		if (res < aMinValue) {
			throw new IOException("Value of the parameter '" + aKey + "' must be min. " + aMinValue);
		} else if (res > aMaxValue) {
			throw new IOException("Value of the parameter '" + aKey + "' must be max. " + aMaxValue);
		}
		return res;
	}

	/**
	 * Возвращает логическое значение параметра.
	 * 
	 * @param aKey
	 *            ключ для поиска
	 * @return логическое значение параметра
	 * @throws IOException
	 *             неверный формат значения
	 */
	public boolean getBooleanValue(String aKey) throws IOException {
		try {
			// Only "0" and "1" are accepted; "true" and "false" fail.
			int res = Integer.parseInt(getStringValue(aKey));
			if (res == 0) {
				return false;
			} else if (res == 1) {
				return true;
			} else {
				throw new IOException("Value of the parameter '" + aKey + "' must be 0 or 1");
			}
		} catch (NumberFormatException e) {
			throw new IOException("Invalid value of the parameter '" + aKey + "'");
		}
	}

	/**
	 * Сохраняет параметры в поток.
	 * 
	 * @param aStream
	 *            поток
	 * @param aCharset
	 *            кодировка
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public void save(OutputStream aStream, Charset aCharset) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(aStream, aCharset));
		save(writer);
		// Flushes but does not close, so the caller's stream stays open.
		writer.flush();
	}

	/**
	 * Сохраняет параметры в указанный буфер вывода.
	 * 
	 * @param aOut
	 *            буферизованный писатель
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public void save(BufferedWriter aOut) throws IOException {
		save(aOut, null);
	}

	/**
	 * Сохраняет параметры в указанный буфер вывода.
	 * 
	 * @param aOut
	 *            буферизованный писатель
	 * @param aLinePrefix
	 *            префикс строки или null, если префикс не нужен
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public void save(BufferedWriter aOut, String aLinePrefix) throws IOException {
		for (final AbstractItem item : _items) {
			// The prefix goes only before items, never before separator lines.
			if (aLinePrefix != null && item instanceof Item) {
				aOut.write(aLinePrefix);
			}
			aOut.write(item.toString());
			aOut.newLine();
		}
	}

	/**
	 * Сохраняет параметры в указанный файл.
	 * 
	 * @param aFileName
	 *            имя файла назначения
	 * @param aCharset
	 *            кодировка файла или null, если кодировка по умолчанию
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public void save(String aFileName, Charset aCharset) throws IOException {
		File file = new File(aFileName);
		String tempFileName;
		// Rewriting an existing file goes through a temporary file in the target's folder, so the
		// rename stays on the same volume.
		if (file.exists() && file.isFile() && file.canRead()) {
			// write to a temporary file first
			tempFileName = new File(file.getAbsoluteFile().getParentFile(), "$TEMP_" + System.currentTimeMillis()).getPath();
		} else {
			tempFileName = aFileName;
		}
		BufferedWriter out = null;
		try {
			if (aCharset == null) {
				out = new BufferedWriter(new FileWriter(tempFileName));
			} else {
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFileName), aCharset));
			}
			save(out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		if (!tempFileName.equals(aFileName)) {
			// When the content is identical, the target is left untouched and only the temporary
			// file is removed.
			if (compareFiles(aFileName, tempFileName)) {
				// delete temp file (no changes)
				if (!new File(tempFileName).delete()) {
					throw new IOException("Cannot delete file '" + tempFileName + "'");
				}
			} else {
				// rename temp file
				file = new File(aFileName);
				// The target is deleted first because File.renameTo is not guaranteed to replace
				// an existing file. If the rename then fails, the new content remains in the
				// temporary file.
				if (!file.delete()) {
					throw new IOException("Cannot delete file '" + aFileName + "'");
				}
				if (!new File(tempFileName).renameTo(file)) {
					throw new IOException("Cannot rename file '" + tempFileName + "' to '" + aFileName + "'");
				}
			}
		}
	}

	/**
	 * Сохраняет параметры в указанный файл (в кодировке по умолчанию).
	 * 
	 * @param aFileName
	 *            имя файла назначения
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public void save(String aFileName) throws IOException {
		save(aFileName, null);
	}

	/**
	 * Сохраняет параметры в поток данных.
	 * 
	 * @param aData
	 *            поток данных
	 * @throws IOException
	 *             ошибка ввода/вывода
	 */
	public void save(DataOutput aData) throws IOException {
		// writeBytes keeps only the low byte of each char, so text outside Latin-1 is not
		// preserved. Lines end with the platform separator.
		for (final AbstractItem item : _items) {
			aData.writeBytes(item.toString());
			aData.writeBytes(CRLF);
		}
	}

	/**
	 * Проверка ОС на совместимость с Windows.
	 * 
	 * @return <b>true</b> если ОС совместима с Windows
	 */
	public static boolean isWindows() {
		// Matches any os.name that starts with "win", ignoring case.
		return System.getProperty("os.name").toLowerCase().startsWith("win");
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final AbstractItem item : _items) {
			sb.append(item.toString()).append(CRLF);
		}
		return sb.toString();
	}

	private void readLines(BufferedReader aReader) throws IOException {
		while (true) {
			final String line = aReader.readLine();
			if (line == null)
				break; // EOF
			int i = line.indexOf('=');
			if (i != -1) {
				// Only lines holding '=' are kept, so blank lines and separators written by save
				// are dropped on reading. The split is at the first '=' and only the key is
				// trimmed: "a = b=c" gives key "a" and value " b=c".
				_items.add(new Item(trim(line.substring(0, i)), line.substring(i + 1)));
			}
		}
	}

	private boolean compareFiles(String aFileName1, String aFileName2) throws IOException {
		boolean res = false;
		// Files of different length count as unequal without being read; otherwise bytes are
		// compared one by one up to that length.
		long length = new File(aFileName1).length();
		if (length == new File(aFileName2).length()) {
			BufferedInputStream in1 = null;
			BufferedInputStream in2 = null;
			try {
				in1 = new BufferedInputStream(new FileInputStream(aFileName1));
				in2 = new BufferedInputStream(new FileInputStream(aFileName2));
				for (long i = 0; i < length; i++) {
					if (in1.read() != in2.read()) {
						return res;
					}
				}
				res = true;
			} finally {
				if (in1 != null) {
					in1.close();
				}
				if (in2 != null) {
					in2.close();
				}
			}
		}
		return res;
	}

	/**
	 * Strips only spaces, not tabs, from both ends: "  key  " gives "key". Trailing spaces are
	 * removed first, so the leading loop never needs to reach the last char.
	 */
	private String trim(final String aSource) {
		int lng = aSource.length();
		while (lng > 0 && aSource.charAt(lng - 1) == ' ') {
			lng--;
		}
		String s = aSource.substring(0, lng);
		int beg = 0;
		while (beg < s.length() - 1 && s.charAt(beg) == ' ') {
			beg++;
		}
		return s.substring(beg);
	}

	/**
	 * Strips trailing spaces and tabs; null or "" gives "".
	 */
	private String rTrim(String aSource) {
		String resStr;

		if ((aSource == null) || (aSource.equals("")))
			resStr = "";
		else {
			int n = 0;

			for (n = aSource.length() - 1; (n >= 0) && ((aSource.charAt(n) == ' ') || (aSource.charAt(n) == '\t')); n--)
				;
			resStr = aSource.substring(0, n + 1);
		}
		return resStr;
	}


	/**
	 * Item and Separator are the only subclasses the copy constructor accepts.
	 */
	private abstract class AbstractItem {
		private AbstractItem() {
		}
	}

	private class Item extends AbstractItem {
		private final String _key;
		private final String _value;

		private Item(final String aKey, final String aValue) {
			_key = aKey;
			_value = aValue;
		}

		@Override
		public String toString() {
			// A null value is written as the text "null" and reads back as that string, not as
			// null.
			return _key + "=" + _value;
		}
	}

	private class Separator extends AbstractItem {
		private final String _line;

		private Separator() {
			_line = null;
		}

		private Separator(final String aLine) {
			_line = aLine;
		}

		@Override
		public String toString() {
			// A separator with no text is written as an empty line.
			return (_line == null) ? "" : _line;
		}
	}
}
