/*
 * Activity that lists the sound files offered by an FTP server and downloads the ones the user
 * picks. onCreate records which music files are already stored. When the device is online, it
 * starts FTPOperation, which logs in off the UI thread, fills listofModel from the server listing
 * and attaches downloadAdapter. Each row's checkbox writes straight into its DataModel, so
 * listofModel is the selection state that both download buttons read. "Download selected"
 * confirms, sums the checked sizes against Utils.getSpace() and hands listofModel to DownloadFTP.
 * "Download all" marks every entry in DownloadAllOperation and follows the same space check.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garravan.android.ambiscience.puresleeplite.R;
import com.garravan.android.ambiscience.puresleeplite.utils.AmbiFTPClient;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;
import com.garravan.android.ambiscience.puresleeplite.utils.DataModel;
import com.garravan.android.ambiscience.puresleeplite.utils.DownloadFTP;
import com.garravan.android.ambiscience.puresleeplite.utils.Log;
import com.garravan.android.ambiscience.puresleeplite.utils.Storage;
import com.garravan.android.ambiscience.puresleeplite.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AmbiSciSound extends Activity {
	/**
	 * Gets an adapter only after FTPOperation or DownloadAllOperation succeeds, so it stays empty
	 * while offline or after a login error.
	 */
	private ListView dowsound_lstviewSound;
	/**
	 * Result of Storage.verifyMusicAvailable(Const.DATA_MUSIC), read once in onCreate and passed
	 * to the FTP client when the listing is built.
	 */
	private String[] strExisted;
	/**
	 * Shared by the adapter, both download paths and the async tasks; it stays empty until a
	 * listing arrives, so "download selected" then reports that nothing is selected.
	 */
	private List<DataModel> listofModel = new ArrayList<DataModel>();
	private AmbiFTPClient appFTP;
	/**
	 * 0 means the login succeeded; 201 and 401 are the error codes FTPOperation maps to a
	 * login-error dialog.
	 */
	private int intftpconn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialogs built later by the button listener and the file-size formatting in the adapter
		// go through Const.CONTEXT, so it must point at this activity before any of them run.
		Const.CONTEXT = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloadsound);
		Button ds_btndownSelected = (Button) findViewById(R.id.ds_btndownSelected);
		ds_btndownSelected.setOnClickListener(mButtonClickListener);
		Button ds_btndSelectedAll = (Button) findViewById(R.id.ds_btndSelectedAll);
		ds_btndSelectedAll.setOnClickListener(mButtonClickListener);
		Button ds_btnHome = (Button) findViewById(R.id.ds_btnHome);
		ds_btnHome.setOnClickListener(mButtonClickListener);
		dowsound_lstviewSound = (ListView) findViewById(R.id.dowsound_lstviewSound);
		// Computed before FTPOperation starts because its doInBackground reads this array.
		strExisted = Storage.verifyMusicAvailable(Const.DATA_MUSIC);
		// When offline, no listing is fetched and only the error dialog appears.
		if (Utils.isOnline()) {
			new FTPOperation().execute();
		} else {
			showErrorDialog(" Internet Information ", "Please check internet connection!!!")
					.show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println(" [[ onResume called ]]");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println(" [[ onRestart called ]]");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(" [[ onDestroy called ]]");
	}

	/**
	 * Builds an error dialog
	 */
	private Dialog showErrorDialog(String title, String body) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(body);
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * A custom adapter that lists the downloadable files.
	 */
	private class downloadAdapter extends BaseAdapter {
		LayoutInflater inflaterLayout;

		public downloadAdapter(Context context) {
			inflaterLayout = LayoutInflater.from(context);
		}

		public int getCount() {
			return listofModel.size();
		}

		public Object getItem(int position) {
			return null;

		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Caches the row's views in the row's tag so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private TextView vh_txtFileName;
			private TextView vh_txtFileSize;
			private CheckBox ckbox;
		}

		/**
		 * Recycled rows keep their holder and listener, and only their checkbox tag is pointed at
		 * the DataModel for the new position. The tag is set before setChecked because setChecked
		 * can fire the listener, which writes into whatever model the tag holds at that moment.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflaterLayout.inflate(R.layout.downsound_listview, null);
				holder.vh_txtFileName = (TextView) convertView
						.findViewById(R.id.ds_listTextFileName);
				holder.vh_txtFileSize = (TextView) convertView
						.findViewById(R.id.ds_listTextFileSize);
				holder.ckbox = (CheckBox) convertView.findViewById(R.id.ds_list_ckboxdownload);
				// Added once per inflated row; it reads the tag when the event fires instead of
				// capturing a position, so it follows the row through recycling.
				holder.ckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						DataModel element = (DataModel) holder.ckbox.getTag();
						element.setBoolChecked(buttonView.isChecked());
					}
				});
				convertView.setTag(holder);
				holder.ckbox.setTag(listofModel.get(position));
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.ckbox.setTag(listofModel.get(position));
			}
			holder.vh_txtFileName.setText(listofModel.get(position).getStrName());
			holder.vh_txtFileSize.setText(Formatter.formatFileSize(Const.CONTEXT, listofModel
					.get(position).getLngSize()));
			// When the state changes, this fires the listener, which writes the model's own value
			// back into that same model.
			holder.ckbox.setChecked(listofModel.get(position).isBoolChecked());
			return convertView;
		}
	}

	/**
	 * Click Event Listener for Dsound Button
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ds_btndownSelected:

					// Const.FLAG becomes true as soon as one checked row is found, and the loop
					// stops there. It starts false on every press.
					Const.FLAG = false;
					for (DataModel iterable_element : listofModel) {
						if (iterable_element.isBoolChecked()) {
							Const.FLAG = true;
							break;
						}
					}

					if (Const.FLAG) {
						AlertDialog alertDialogDownload = new AlertDialog.Builder(Const.CONTEXT)
								.create();
						alertDialogDownload
								.setMessage("Would you like to download selected file ?");
						alertDialogDownload.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
							                     KeyEvent event) {
								boolean handled = false;
								if (keyCode == KeyEvent.KEYCODE_SEARCH
										&& event.getRepeatCount() == 0) {
									System.out.println(" [ SEARCH CALLED  ]");
									handled = true;
								}
								return handled;
							}
						});
						alertDialogDownload.setButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Index kept in step with the for-each so
										// listofModel.get(iterEletwo) is the current element; e.g.
										// sizes 10, 20, 30 with rows 0 and 2 checked give
										// lngTotalSize 40.
										int iterEletwo = 0;
										long lngTotalSize = 0;
										ArrayList<String> arryStrName = new ArrayList<String>();
										ArrayList<Long> arrylngSize = new ArrayList<Long>();
										for (DataModel iterable_element : listofModel) {

											if (iterable_element.isBoolChecked()) {
												lngTotalSize += listofModel.get(iterEletwo)
														.getLngSize();
												System.out
														.println("[File Name]\t"
																+ listofModel.get(iterEletwo)
																.getStrName()
																+ " [ File Size ] "
																+ listofModel.get(iterEletwo)
																.getLngSize());
											}
											iterEletwo++;
										}
										System.out.println("[ Total Download Size ][ "
												+ lngTotalSize + " ]");
										System.out.println("[ Total  Memory  Available ][ "
												+ Utils.getSpace() + " ]");
										Log.debug("AmbiSciSound,ds_btndownSelected ",
												" Total File Size"
														+ Formatter.formatFileSize(
														Const.CONTEXT, lngTotalSize));
										Log.debug("AmbiSciSound,ds_btndownSelected ",
												" Total  Memory  Available"
														+ Formatter.formatFileSize(
														Const.CONTEXT, Utils.getSpace()));
										// Strict comparison: a total equal to the free space
										// counts as insufficient and shows the storage dialog.
										if (lngTotalSize < Utils.getSpace()) {
											String[] arrFileName = new String[arryStrName.size()];
											arrFileName = arryStrName.toArray(arrFileName);
											Long[] lngFileSize_two = new Long[arrylngSize.size()];
											lngFileSize_two = arrylngSize.toArray(lngFileSize_two);
											// Connectivity is checked again when the download
											// starts, independently of the check in onCreate.
											if (Utils.isOnline()) {
												// DownloadFTP receives the full listofModel with
												// each entry's checked flag, not a filtered list.
												new DownloadFTP(AmbiSciSound.this, listofModel,
														AmbiSciSound.this).execute();
											} else {
												showErrorDialog(" Internet Information ",
														"Please check internet connection!!!")
														.show();
											}
										} else {
											AlertDialog alertDialog = new AlertDialog.Builder(
													Const.CONTEXT).create();
											alertDialog
													.setMessage("You don't have sufficient space. Please check storage capacity.");
											alertDialog.setButton("Dismiss",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
														                    int which) {
															dialog.dismiss();
														}
													});
											alertDialog.show();
										}
									}
								});
						// setButton2 adds the "No" button, which only dismisses.
						alertDialogDownload.setButton2("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
									                    int which) {
										dialog.dismiss();
									}
								});
						alertDialogDownload.show();
					} else {
						showErrorDialog("Missing Information",
								"You need to select name for download ").show();
					}
					break;
				// Download all: after confirmation, DownloadAllOperation marks every row and checks
				// space off the UI thread.
				case R.id.ds_btndSelectedAll:
					AlertDialog dialogDownAll = new AlertDialog.Builder(Const.CONTEXT).create();
					dialogDownAll.setMessage("Would you like to download all files ?");
					dialogDownAll.setButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (Utils.isOnline()) {
								new DownloadAllOperation().execute();
							} else {
								showErrorDialog(" Internet Information ",
										"Please check internet connection!!!").show();
							}
						}
					});
					dialogDownAll.setButton2("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialogDownAll.show();
					break;
				case R.id.ds_btnHome:
					// Finishing after starting HomeView removes this screen from the back stack.
					startActivity(new Intent(AmbiSciSound.this, HomeView.class));
					AmbiSciSound.this.finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * FTP login connection. Loads the list of file names and sizes and
	 * sets up the custom adapter for the ListView.
	 */
	private class FTPOperation extends AsyncTask<Void, Void, Integer> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(AmbiSciSound.this);
			mProgressDialog.setMessage("Connecting to server.....");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			int errorNo = 0;
			// A new client is created for each run; it is kept in a field because onPostExecute
			// releases its connection.
			appFTP = new AmbiFTPClient();
			intftpconn = appFTP.getFTPConn();
			if (intftpconn == 0) {
				System.out.println("[   Ftp Login Successfully ]");
				// The list is replaced before any adapter exists, so the ListView sees it only
				// after onPostExecute attaches one.
				listofModel = appFTP.arrayLstFileName(strExisted);

			} else {
				// Both codes produce the same message; onPostExecute tells them apart only for
				// logging.
				if (intftpconn == 201) {
					errorNo = 201;
					System.out.println("!!!  \t\tLogin Error Please try Again \t!!!!!");
				} else if (intftpconn == 401) {
					errorNo = 401;
					System.out.println("!!!  \t\tLogin Error Please try Again \t!!!!!");
				}
			}
			return errorNo;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressDialog.dismiss();
			if (result == 0) {
				dowsound_lstviewSound.setAdapter(new downloadAdapter(AmbiSciSound.this));
				// The connection is released once the listing is attached, because the adapter
				// needs only the in-memory list.
				appFTP.releaseConnection();
			} else if (result == 201) {
				System.out.println("!!!  \t\tLogin Error Please try Again \t!!!!!");
				showErrorDialog(" Server Information ", "Login Error Please try Again").show();
			} else if (result == 401) {
				System.out.println("!!!  \t\tLogin Error Please try Again \t!!!!!");
				showErrorDialog(" Server Information ", "Login Error Please try Again").show();
			}
		}
	}

	/**
	 * Select all files: marks every file for download and starts the download
	 * if there is enough free space, otherwise shows a storage warning.
	 */
	private class DownloadAllOperation extends AsyncTask<Void, Void, Integer> {

		ProgressDialog mProgressDialog;
		int iterEletOne = 0;
		ArrayList<String> arryName = new ArrayList<String>();
		ArrayList<Long> arrySize = new ArrayList<Long>();
		long lngTotalSize = 0;
		String[] arrAllFileName;
		Long[] lngAllFileSize;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(AmbiSciSound.this);
			mProgressDialog.setMessage("Please wait.......");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int intErrorNo = 0;
			// Each entry is replaced in place by a new DataModel carrying the same name and size
			// with the checked flag set; e.g. entries of 5 MB and 7 MB give lngTotalSize 12 MB for
			// the space check.
			for (DataModel dm : listofModel) {
				DataModel dataModel = new DataModel();
				dataModel.setBoolChecked(true);
				dataModel.setStrName(dm.getStrName());
				dataModel.setLngSize(dm.getLngSize());
				lngTotalSize += dataModel.getLngSize();

				// set keeps the list size unchanged, so iterEletOne stays aligned with the
				// for-each position.
				listofModel.set(iterEletOne, dataModel);
				iterEletOne++;
			}

			System.out.println("[ Total Download File Size ][ " + lngTotalSize + " ]");
			System.out.println("[ Total  Memory  Available ][ " + Utils.getSpace() + " ]");
			Log.debug("AmbiSciSound,ds_btndSelectedAll ", " Total File Size"
					+ Formatter.formatFileSize(Const.CONTEXT, lngTotalSize));
			Log.debug("AmbiSciSound,ds_btndSelectedAll ", " Total  Memory  Available"
					+ Formatter.formatFileSize(Const.CONTEXT, Utils.getSpace()));
			// Uses the same strict comparison as the selected-files path; 101 is this task's code
			// for insufficient space.
			if (lngTotalSize < Utils.getSpace()) {
				arrAllFileName = new String[arryName.size()];
				arrAllFileName = arryName.toArray(arrAllFileName);
				lngAllFileSize = new Long[arrySize.size()];
				lngAllFileSize = arrySize.toArray(lngAllFileSize);
			} else {
				intErrorNo = 101;
			}
			return intErrorNo;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressDialog.dismiss();
			if (result == 0) {
				// A new adapter is needed because the entries are new objects, and existing
				// checkbox tags still point at the old ones; the rows then show every file
				// checked.
				dowsound_lstviewSound.setAdapter(new downloadAdapter(AmbiSciSound.this));
				// No online check here; it was done just before this task started.
				new DownloadFTP(AmbiSciSound.this, listofModel, AmbiSciSound.this).execute();
			} else if (result == 101) {
				AlertDialog alertDialogDismiss = new AlertDialog.Builder(Const.CONTEXT).create();
				alertDialogDismiss
						.setMessage("You don't have sufficient space. Please check storage capacity.");
				alertDialogDismiss.setButton("Dismiss", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialogDismiss.show();
			}
		}

	}
}
