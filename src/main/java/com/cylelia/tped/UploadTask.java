/*
 * Posts the user's ranking data to the server on an AsyncTask and returns "success" or "failure",
 * which onPostExecute ignores. Mode 0 posts only the account fields to tkdusrdelexe.php. Any other
 * mode posts the full record to tkdusrexe.php, adding version, monthly and daily figures and the
 * order entries as repeated [] fields. Values are read from the SettingActivity2, encoded by its
 * encodeParams and encodeListParams, and written as EUC-JP.
 */
package com.cylelia.tped;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class UploadTask extends AsyncTask<Void, Void, String> {
	public final int mode;
	final SettingActivity2 activity;

	public UploadTask(SettingActivity2 activity, int mode) {
		super();
		this.mode = mode;
		this.activity = activity;
	}

	protected void onPreExecute() {
	};

	/**
	 * The ranking server's base address, ending in "/": the system property tped.server when set,
	 * so a run can point it at this machine, else the service's own address.
	 */
	static String serverAddress() {
		return System.getProperty("tped.server", "https://service.example/");
	}

	protected String postData() {
		String ret;

		switch (mode) {
		case 0:
			// ret becomes success only after the body is written and a response code is read. Any
			// exception, from the URL, a timeout or the write, is swallowed and leaves failure.
			ret = "failure";

			try {
				String url = serverAddress() + "tkdusrdelexe.php";

				// open connection
				HttpURLConnection connection = (HttpURLConnection) new URL(url)
						.openConnection();
				// Both timeouts are in milliseconds: 15 s to connect and 10 s for each read.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				// setDoOutput(true) is what lets getOutputStream send the POST body.
				connection.setDoOutput(true);

				HashMap<String, String> params = new HashMap<String, String>();

				// put params
				params.put("pswd", activity.tkdId);
				params.put("account", activity.nick);
				params.put("targetC", String.valueOf(activity.days));
				params.put("tkdDst", String.valueOf(activity.distance));
				params.put("tkdKind", String.valueOf(activity.bumIndex));
				params.put("tkdCmpFlg", String.valueOf(activity.kaiNumber));
				// prd is the bare product name here; the full upload adds the version, giving
				// tped(versionCode-versionName).
				params.put("prd", "tped");

				// Upload parameters
				OutputStream os = connection.getOutputStream();
				// The body is written as EUC-JP bytes rather than in the platform's default
				// charset.
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "EUC-JP"));
				writer.write(SettingActivity2.encodeParams(activity, params));
				writer.flush();
				writer.close();
				os.close();

				// response code
				connection.getResponseCode();

				ret = "success";
			} catch (Exception e) {
			}

			break;

		default:
			ret = "failure";

			try {
				String url = serverAddress() + "tkdusrexe.php";

				// open connection
				HttpURLConnection connection = (HttpURLConnection) new URL(url)
						.openConnection();
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				HashMap<String, String> params = new HashMap<String, String>();

				// put params
				params.put("pswd", activity.tkdId);
				params.put("account", activity.nick);
				params.put("targetC", String.valueOf(activity.days));
				params.put("tkdDst", String.valueOf(activity.distance));
				params.put("tkdKind", String.valueOf(activity.bumIndex));
				params.put("tkdCmpFlg", String.valueOf(activity.kaiNumber));
				params.put("prd", "tped(" + activity.versionCode + "-"
						+ activity.versionName + ")");
				params.put("mond0", String.valueOf(activity.monthlyScores[0]));
				params.put("mond1", String.valueOf(activity.monthlyScores[1]));
				params.put("strym0", activity.dates[0]);
				params.put("strym1", activity.dates[1]);
				params.put("accounta", activity.nickAlt);
				params.put("cntry", activity.city);
				params.put("stepd", String.valueOf(TpedActivity.stepLength));
				params.put("lmemo", TpedActivity.lastMemo);
				params.put("fat0",
						String.valueOf(activity.monthlyPaces[0]));
				params.put("fat1",
						String.valueOf(activity.monthlyPaces[1]));
				params.put("fat2",
						String.valueOf(activity.pace));
				params.put("dateup", String.valueOf(activity.today));

				// put list params
				HashMap<String, List<String>> listparams = new HashMap<String, List<String>>();
				ArrayList<String> dailyScoresArr = new ArrayList<String>();
				ArrayList<String> dailyPacesArr = new ArrayList<String>();
				listparams.put("scnt[]", dailyScoresArr);
				listparams.put("wktime[]", dailyPacesArr);

				// daily data
				for (int i = 0; i < 14; i++) {
					listparams.get("scnt[]").add(String.valueOf(activity.dailyScores[i]));
					listparams.get("wktime[]").add(String.valueOf(activity.dailyFat[i]));
				}

				// order entries
				ArrayList<String> entryIdArr = new ArrayList<String>();
				ArrayList<String> entryDateArr = new ArrayList<String>();
				ArrayList<String> entryDistanceArr = new ArrayList<String>();
				listparams.put("orderid[]", entryIdArr);
				listparams.put("orderdate[]", entryDateArr);
				listparams.put("orderkin[]", entryDistanceArr);

				// recordCount sets how many order entries are sent, and each of the three arrays
				// must hold at least that many. With 0, none are sent.
				for (int i = 0; i < activity.recordCount; i++) {
					listparams.get("orderid[]").add(String.valueOf(activity.entryIds[i]));
					listparams.get("orderdate[]").add(String.valueOf(activity.entryDates[i]));
					listparams.get("orderkin[]").add(String.valueOf(activity.entryDistances[i]));
				}
				// andver is added after the lists are built but still goes into params, so it is
				// encoded with the plain fields.
				params.put("andver",
						Build.VERSION.RELEASE + " "
								+ String.valueOf(Build.VERSION.SDK_INT));

				// Upload parameters
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "EUC-JP"));
				writer.write(SettingActivity2.encodeParams(activity, params)
						+ SettingActivity2.encodeListParams(activity, listparams));
				writer.flush();
				writer.close();
				os.close();

				// response code
				connection.getResponseCode();

				ret = "success";
			} catch (Exception e) {
			}

			break;
		}

		return ret;
	}

	@Override
	protected String doInBackground(Void... params) {
		String ret;

		// Both branches call the same postData, which does its own switch on mode.
		switch (mode) {
		case 0:

			ret = postData();

			break;

		default:

			ret = postData();

			break;
		}

		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
	}
}
