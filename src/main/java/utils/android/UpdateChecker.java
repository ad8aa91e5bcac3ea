/*
 * Asks an update server, on a background thread, whether there is a notice to show, and shows it
 * as a dialog. checkForUpdates builds a GET request from the constructor values and reads
 * key=value lines from the reply. A notice with no page is shown every time. A notice with a page
 * is held back until a deadline kept in a private file has passed. onPostExecute then runs the
 * success or failure callback, depending on whether the reply said result=OK.
 */
package utils.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class UpdateChecker extends AsyncTask<String, Void, Boolean> {

	private final Activity _context;
	private final String _php;
	/**
	 * Number of hours to hold back a page notice when the reply has no usable later= line.
	 */
	private final int _defaultLaterHours;
	private final String _applicationName;
	private final String _version;
	private final String _installationId;
	private final String _apiNumber;
	private final String _lang;
	private final String _otherInformations;
	private final Runnable _runnableOnConnectionSuccessfull;
	private final Runnable _runnableOnConnectionFailure;
	private static final long MILLIS_IN_ONE_HOUR = 60l * 60l * 1000l;

	public UpdateChecker(final Activity context,
			final String php,
			final int defaultLaterHours,
			final String applicationName,
			final String version,
			final String installationId,
			final String apiNumber,
			final String lang,
			final String otherInformations,
			final Runnable runnableOnConnectionSuccessfull,
			final Runnable runnableOnConnectionFailure) {

		_context = context;
		_php = php;
		_defaultLaterHours = defaultLaterHours;
		_applicationName = applicationName;
		_version = version;
		_installationId = installationId;
		_apiNumber = apiNumber;
		_lang = lang;
		_otherInformations = otherInformations;
		_runnableOnConnectionSuccessfull = runnableOnConnectionSuccessfull;
		_runnableOnConnectionFailure = runnableOnConnectionFailure;
	}

	@Override
	protected Boolean doInBackground(final String... urls) {

		// The urls arguments are ignored; the address always comes from _php.
		return checkForUpdates();
	}

	private boolean checkForUpdates() {

		boolean successfullyConnected = false;

		try {
			// Each value is URL-encoded as UTF-8, so a version of "1.2 beta" is sent as
			// "1.2+beta". When the application name is null, appName is left out. A null in any
			// other value throws, and the outer catch turns that into a failure.
			final URL url = new URL(_php + "?ver=" + URLEncoder.encode(_version, "UTF-8")
					+ (_applicationName == null ? "" : "&appName=" + URLEncoder.encode(_applicationName, "UTF-8"))
					+ "&id=" + URLEncoder.encode(_installationId, "UTF-8")
					+ "&api=" + URLEncoder.encode(_apiNumber, "UTF-8")
					+ "&lang=" + URLEncoder.encode(_lang, "UTF-8")
					+ "&info=" + URLEncoder.encode(_otherInformations, "UTF-8"));
			final URLConnection con = url.openConnection();
			// Short timeouts make an unreachable server fail within seconds; the timeout exception
			// reaches the outer catch and the task returns false.
			con.setConnectTimeout(3000);
			con.setReadTimeout(3000);
			BufferedReader in = null;
			String title = "Update";
			String message = null;
			String page = null;
			String yes = "OK";
			String no = "Cancel";
			String result = "";
			int laterHours = _defaultLaterHours;
			try {
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String s;
				for (;;) {
					s = in.readLine();
					if (s == null) {
						break;
					}
					// Strip any leading byte order marks
					for (;;) {
						if (!s.startsWith("\uFEFF")) {
							break;
						}
						s = s.substring(1);
					}
					// Only the first '=' splits key from value, so a value may itself contain '='.
					// A repeated key keeps its last value, and unknown keys are ignored.
					if (s.startsWith("message=")) {
						message = s.substring(s.indexOf('=') + 1);
					} else {
						if (s.startsWith("page=")) {
							page = s.substring(s.indexOf('=') + 1);
						} else {
							if (s.startsWith("title=")) {
								title = s.substring(s.indexOf('=') + 1);
							} else {
								if (s.startsWith("yes=")) {
									yes = s.substring(s.indexOf('=') + 1);
								} else {
									if (s.startsWith("no=")) {
										no = s.substring(s.indexOf('=') + 1);
									} else {
										if (s.startsWith("result=")) {
											result = s.substring(s.indexOf('=') + 1);
										} else {
											if (s.startsWith("later=")) {
												try {
													// A negative value becomes 0, and a non-numeric
													// value keeps the previous hours.
													final int v = Integer.parseInt(s.substring(s.indexOf('=') + 1));
													if (v < 0) {
														laterHours = 0;
													} else {
														laterHours = v;
													}
												} catch (final NumberFormatException e) {
												}
											}
										}
									}
								}
							}
						}
					}

				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (final IOException e1) {
					}
				}
			}

			// Only an exact "OK" counts as a successful connection; a message can still be shown
			// when result is missing.
			if ("OK".equals(result)) {
				successfullyConnected = true;
			}
			if (message != null) {
				final String title2 = title, message2 = message, page2 = page, yes2 = yes, no2 = no;
				// A notice with no page is always shown, and the stored deadline is cleared so a
				// later page notice is not held back.
				if (page == null) {
					_context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							displayMessage(title2, message2, null, false, yes2, no2);
						}
					});
					deleteStoredTime();
				} else {
					final long storedTime = readStoredTime();
					// A missing or invalid file reads as -1, so the check passes. Example: a reply
					// with later=24 stores now plus 24 hours, and any check within the next day
					// shows nothing.
					if (System.currentTimeMillis() >= storedTime
							|| storedTime - System.currentTimeMillis() > 48l * MILLIS_IN_ONE_HOUR
					// Cas où la date d'un précédent essai est située
					// beaucoup trop loin dans le futur
					) {
						// The new deadline is written before the dialog is posted, on the
						// background thread.
						storeTime(laterHours);
						_context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								displayMessage(title2, message2, page2, true, yes2, no2);
							}
						});
					}
				}
			} else {
				// With no message, the deadline is cleared so the next page notice appears at
				// once.
				deleteStoredTime();
			}
		} catch (final Exception e) {
		}

		// Any exception above leaves this false, which runs the failure callback.
		return successfullyConnected;
	}

	@Override
	protected void onPostExecute(final Boolean result) {

		// Runs on the UI thread; a null callback is simply skipped.
		if (result) {
			if (_runnableOnConnectionSuccessfull != null) {
				_runnableOnConnectionSuccessfull.run();
			}
		} else {
			if (_runnableOnConnectionFailure != null) {
				_runnableOnConnectionFailure.run();
			}
		}
		super.onPostExecute(result);
	}

	private void displayMessage(final String title, final String mes, final String page, final boolean yesNo, final String yes, final String no) {

		AlertDialog.Builder db = new AlertDialog.Builder(_context);
		db.setCancelable(true);
		db.setMessage(mes);
		db.setTitle(title);
		// With a page, the positive button opens it in a browser and the negative one just closes.
		// Without a page, a single button labelled with yes only closes the dialog.
		if (yesNo) {
			db.setPositiveButton(yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialogInterface, final int i) {

					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
					_context.startActivity(launchBrowser);
				}
			});
			db.setNegativeButton(no, null);
		} else {
			db.setNegativeButton(yes, null);
		}
		db.create().show();
	}

	/**
	 * Returns -1 when the file is missing or unreadable, or when it holds a value of zero or less.
	 */
	private synchronized long readStoredTime() {

		DataInputStream in = null;
		long res = -1;
		try {
			in = new DataInputStream(new FileInputStream(getDateFile()));
			res = in.readLong();
			if (res <= 0) {
				res = -1;
			}
		} catch (final Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final Exception e) {
				}
			}
		}

		return res;
	}

	private synchronized void storeTime(final int laterHours) {

		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(getDateFile()));
			// The deadline is now plus laterHours hours. The int times long product is computed as
			// a long, and laterHours 0 stores the current time, so the next check shows the notice
			// again.
			out.writeLong(System.currentTimeMillis() + laterHours * MILLIS_IN_ONE_HOUR);
		} catch (final Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final Exception e) {
				}
			}
		}
	}

	private synchronized void deleteStoredTime() {

		final File f = getDateFile();
		if (f.exists() && f.isFile()) {
			// A failed delete is ignored, which leaves the old deadline in place.
			f.delete();
		}
	}

	private File getDateFile() {

		// All instances in the app share this one file in its private files directory.
		return new File(_context.getFilesDir(), "updates.date");
	}
}
